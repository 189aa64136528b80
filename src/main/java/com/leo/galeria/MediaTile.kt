/*
 * Renders one grid cell: a square, clipped preview with overlays stacked in a Box. The overlays
 * are a duration badge for videos, a check mark when selected, and an action strip in the bottom
 * corner. The caller owns all state; the tile only uses selectionActive to choose which callback a
 * tap or long press runs, and draws selected and isFavorite. isEnabled turns off the tile's own
 * clicks and its buttons together.
 */
package com.leo.galeria

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/**
 * Square tile of one item. A tap opens it, or toggles it while a selection is active; a long press
 * starts a selection, or toggles it while one is active. Edit (images only) and favorite buttons sit in the bottom corner.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MediaTile(
    item: MediaItem,
    isEnabled: Boolean,
    isFavorite: Boolean,
    selected: Boolean,
    selectionActive: Boolean,
    showVideoLabels: Boolean,
    onOpen: () -> Unit,
    onToggleSelected: () -> Unit,
    onStartSelection: () -> Unit,
    onEdit: () -> Unit,
    onFavorite: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // One shape serves both the clip and the border, so the selection outline follows the rounded
    // corners.
    val shape = RoundedCornerShape(6.dp)
    // aspectRatio(1f) makes the height match the width the grid gives the cell. When the tile is
    // unselected the border is 0dp and transparent, so nothing is drawn.
    Box(
        Modifier.aspectRatio(1f).clip(shape).background(colors.surfaceVariant)
            .border(if (selected) 3.dp else 0.dp, if (selected) colors.primary else Color.Transparent, shape)
            .combinedClickable(
                enabled = isEnabled,
                onClick = if (selectionActive) onToggleSelected else onOpen,
                onLongClick = if (selectionActive) onToggleSelected else onStartSelection,
            ),
    ) {
        // The preview is placed first so every overlay after it draws on top.
        MediaPreview(item, Modifier.fillMaxSize())
        // The badge needs both the caller's permission and a video item; images never get one.
        if (showVideoLabels && item.kind == MediaKind.Video) {
            // The half-transparent black pill keeps the white icon and text readable over bright
            // pictures.
            Row(
                Modifier.align(Alignment.TopStart).padding(4.dp)
                    .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.PlayArrow, contentDescription = null, Modifier.size(14.dp), tint = Color.White)
                // The duration text comes from formatDuration applied to durationMillis.
                Text(formatDuration(item.durationMillis), color = Color.White, style = MaterialTheme.typography.labelSmall)
            }
        }
        if (selected) {
            // Unlike the other overlay icons, the check has a content description, so screen
            // readers announce the selection.
            Icon(Icons.Default.CheckCircle, "Seleccionado", Modifier.align(Alignment.TopEnd).padding(4.dp), tint = colors.primary)
        }
        // Only the strip's top-start corner is rounded, since its other edges lie along the tile's
        // own edge.
        Row(Modifier.align(Alignment.BottomEnd).background(Color.Black.copy(alpha = 0.35f), RoundedCornerShape(topStart = 8.dp))) {
            // Edit appears for images only, so video tiles show just the favorite button. Each
            // button handles its own tap, so pressing it does not also open or toggle the tile.
            if (item.kind == MediaKind.Image) IconButton(onEdit, Modifier.size(32.dp), enabled = isEnabled) { EditIcon() }
            // A favorite shows filled in WarmFavorite; otherwise the icon is a white outline.
            IconButton(onFavorite, Modifier.size(32.dp), enabled = isEnabled) {
                Icon(
                    if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "Favorito",
                    tint = if (isFavorite) WarmFavorite else Color.White,
                )
            }
        }
    }
}
