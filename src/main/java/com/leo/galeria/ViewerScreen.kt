package com.leo.galeria

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/** Full screen pager over items from initialIndex; the bar acts on the page shown. */
@Composable
fun ViewerScreen(
    items: List<MediaItem>,
    initialIndex: Int,
    favoriteKeys: Set<Long>,
    autoPlayVideos: Boolean,
    onClose: () -> Unit,
    onEdit: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
    onShare: (MediaItem) -> Unit,
    onInfo: (MediaItem) -> Unit,
    onHide: (MediaItem) -> Unit,
) {
    val pagerState = rememberPagerState(initialIndex) { items.size }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        val pageContent = remember(items, pagerState, autoPlayVideos) { ViewerPageContent(items, pagerState, autoPlayVideos) }
        // Called on the class, not passed as the pager's lambda: the Compose compiler leaves the
        // generic invoke bridge of a class with a composable function supertype unimplemented.
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page -> pageContent(this, page) }
        val item = items[pagerState.currentPage]
        val favorite = item.id in favoriteKeys
        Row(Modifier.fillMaxWidth().background(Color.Black.copy(0.45f)).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClose) { WhiteBackLabel() }
            Spacer(Modifier.weight(1f))
            IconButton({ onShare(item) }) { ShareIcon() }
            IconButton({ onInfo(item) }) { InfoIcon() }
            if (item.kind == MediaKind.Image) IconButton({ onEdit(item) }) { EditIcon() }
            IconButton({ onToggleFavorite(item) }) {
                Icon(
                    if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    "Favorito",
                    tint = if (favorite) WarmFavorite else Color.White,
                )
            }
            IconButton({ onHide(item) }) { Icon(Icons.Default.VisibilityOff, "Ocultar", tint = Color.White) }
        }
    }
}
