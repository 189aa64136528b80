package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Tile columns of the media grids for each density. */
internal val AppGridDensity.columns: Int
    get() = when (this) {
        AppGridDensity.Compact -> 4
        AppGridDensity.Comfortable -> 3
        AppGridDensity.Large -> 2
    }

/**
 * Grid of Gallery and Favorites: the header with search and chips, then the items in the order
 * given, under one date header per day they were taken. The grid stays while loading, with a
 * spinner over it.
 */
@Composable
fun GalleryScreen(
    loading: Boolean,
    items: List<MediaItem>,
    favoriteKeys: Set<Long>,
    state: LazyGridState,
    density: AppGridDensity,
    showVideoLabels: Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
    selectedFilter: MediaFilter,
    onFilterChange: (MediaFilter) -> Unit,
    selectedSet: Set<String>,
    onToggleSelect: (MediaItem) -> Unit,
    onLongPress: (MediaItem) -> Unit,
    onOpen: (MediaItem) -> Unit,
    onEdit: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
) {
    val days = remember(items) {
        val format = SimpleDateFormat("d 'de' MMMM 'de' yyyy", Locale.forLanguageTag("es"))
        items.groupBy { format.format(Date(it.dateTakenMillis)) }
    }
    Box(Modifier.fillMaxSize()) {
        LazyVerticalGrid(
            GridCells.Fixed(density.columns), Modifier.fillMaxSize(), state, PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                with(GalleryHeaderItem(items, true, query, onQueryChange, selectedFilter, onFilterChange)) { Content() }
            }
            days.forEach { (day, dayItems) ->
                item(span = { GridItemSpan(maxLineSpan) }) { with(DateHeaderItem(day)) { Content() } }
                val tile = GalleryItemContent(
                    dayItems, selectedSet, state, favoriteKeys, showVideoLabels,
                    onOpen, onToggleSelect, onLongPress, onEdit, onToggleFavorite,
                )
                items(
                    dayItems.size,
                    GalleryItemsKey({ (it as MediaItem).selectionKey() }, dayItems),
                    contentType = GalleryItemsContentType(GalleryItemsNullKey, dayItems),
                ) { tile(this, it) }
            }
        }
        if (loading) CircularProgressIndicator(Modifier.align(Alignment.Center))
    }
}
