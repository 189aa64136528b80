/*
 * Builds one gallery grid cell from an index: it looks up the MediaItem, derives selected,
 * favorite and enabled flags from the shared sets and scroll state, and passes them to MediaTile
 * with item-bound callbacks.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.leo.galeria.data.MediaItem

class GalleryItemContent(
    private val items: List<MediaItem>,
    private val selectedKeys: Set<Any>,
    private val state: LazyGridState,
    private val favoriteIds: Set<Any>,
    private val showVideoLabels: Boolean,
    private val onOpen: (MediaItem) -> Unit,
    private val onToggleSelected: (MediaItem) -> Unit,
    private val onStartSelection: (MediaItem) -> Unit,
    private val onEdit: (MediaItem) -> Unit,
    private val onFavorite: (MediaItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        val selectionKey = item.selectionKey()
        val selected = selectedKeys.contains(selectionKey)
        // Tiles are marked disabled for as long as the grid reports a scroll in progress.
        val isEnabled = !state.isScrollInProgress
        val isFavorite = favoriteIds.contains(item.id)
        // Any selected key makes this true for every tile, whether this tile is selected or not.
        val selectionActive = selectedKeys.isNotEmpty()
        // Each callback is bound to item inside remember keyed on the callback and the item, so
        // one lambda instance is reused across recompositions until either of them changes.
        MediaTile(
            item = item,
            isEnabled = isEnabled,
            isFavorite = isFavorite,
            selected = selected,
            selectionActive = selectionActive,
            showVideoLabels = showVideoLabels,
            onOpen = remember(onOpen, item) { { onOpen(item) } },
            onToggleSelected = remember(onToggleSelected, item) { { onToggleSelected(item) } },
            onStartSelection = remember(onStartSelection, item) { { onStartSelection(item) } },
            onEdit = remember(onEdit, item) { { onEdit(item) } },
            onFavorite = remember(onFavorite, item) { { onFavorite(item) } }
        )
    }
}
