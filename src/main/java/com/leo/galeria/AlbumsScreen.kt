/*
 * Shows either the album list or, when an album name is set, the caller's content for that album.
 * The list groups items by bucketName and draws a full-width header followed by one card per
 * group.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem

/**
 * With no album chosen, one card per folder (bucketName) in the order the folders first appear in
 * items; with one chosen, albumContent shows it. Cards take one column fewer than media tiles.
 */
@Composable
fun AlbumsScreen(
    items: List<MediaItem>,
    selectedAlbum: String?,
    state: LazyGridState,
    density: AppGridDensity,
    onAlbumClick: (String) -> Unit,
    albumContent: @Composable (String) -> Unit,
) {
    // Returns before the remembered grouping below, so while an album is open that grouping is not
    // kept and is rebuilt on the way back.
    if (selectedAlbum != null) {
        albumContent(selectedAlbum)
        return
    }
    // Regrouped only when a different items list arrives; groupBy keeps keys in first-seen order.
    val albums = remember(items) { items.groupBy { it.bucketName }.toList() }
    // One column fewer than tiles: a density of 4 columns gives 3 cards per row.
    LazyVerticalGrid(
        GridCells.Fixed(density.columns - 1), Modifier.fillMaxSize(), state, PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) { AlbumHeaderItem(albums, items)(this) }
        items(albums.size, contentType = AlbumsItemContentType(AlbumsDefaultKey, albums)) { AlbumGridItem(albums, it, onAlbumClick) }
    }
}
