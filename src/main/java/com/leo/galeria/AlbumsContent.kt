/*
 * Builds the content lambda that AlbumsScreen calls with an album name; each call filters media
 * down to that bucketName and lays out a header plus one tile per item. Every input is a shared
 * MutableState, and the small lambdas write straight into those states. Open swaps the screen for
 * a viewer over only this album's items, and start replaces any selection with one key. Edit
 * leaves the screen unchanged for videos, and favorite stores the set returned by
 * context.toggleFavorite. Because the states are read inside the composable lambda, a change to
 * any of them recomposes the album.
 */
package com.leo.galeria

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/**
 * The chosen album's grid for AlbumsScreen. It reads the shared states while it draws, so its
 * tiles select, favorite, edit and open the viewer (over this album's items) as the gallery's do.
 */
internal fun albumsContent(
    albumDetailState: LazyGridState,
    context: Context,
    media: MutableState<List<MediaItem>>,
    favoriteIds: MutableState<Set<Long>>,
    gridDensity: MutableState<AppGridDensity>,
    showVideoLabels: MutableState<Boolean>,
    selectedMediaKeys: MutableState<Set<String>>,
    screen: MutableState<Screen>,
): @Composable (String) -> Unit = { album ->
    val albumItems = media.value.filter { it.bucketName == album }
    val open: (MediaItem) -> Unit = { screen.value = Screen.Viewer(albumItems, albumItems.viewerIndexOf(it)) }
    val toggle: (MediaItem) -> Unit = { toggleSelection(selectedMediaKeys, it) }
    val start: (MediaItem) -> Unit = { selectedMediaKeys.value = setOf(it.selectionKey()) }
    val edit: (MediaItem) -> Unit = { if (it.kind == MediaKind.Image) screen.value = Screen.Editor(it) }
    val favorite: (MediaItem) -> Unit = { favoriteIds.value = context.toggleFavorite(favoriteIds.value, it.id) }
    LazyVerticalGrid(
        GridCells.Fixed(gridDensity.value.columns), Modifier.fillMaxSize(), albumDetailState, PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Spans the whole row whatever the column count.
        item(span = { GridItemSpan(maxLineSpan) }) { LibraryHeader(album, "${albumItems.size} archivos", Icons.Default.Folder) }
        // Keyed by selectionKey, the same key the selection set holds, so a tile keeps its
        // identity across reloads.
        items(albumItems.size, GalleryItemsKey({ (it as MediaItem).selectionKey() }, albumItems)) { index ->
            val item = albumItems[index]
            // Tiles ignore input while the grid scrolls, and selection mode counts keys selected
            // anywhere, not just in this album.
            MediaTile(
                item = item,
                isEnabled = !albumDetailState.isScrollInProgress,
                isFavorite = item.id in favoriteIds.value,
                selected = item.selectionKey() in selectedMediaKeys.value,
                selectionActive = selectedMediaKeys.value.isNotEmpty(),
                showVideoLabels = showVideoLabels.value,
                onOpen = OpenItemAction(open, item),
                onToggleSelected = ToggleSelectionAction(toggle, item),
                onStartSelection = StartSelectionAction(start, item),
                onEdit = EditItemAction(edit, item),
                onFavorite = FavoriteItemAction(favorite, item),
            )
        }
    }
}
