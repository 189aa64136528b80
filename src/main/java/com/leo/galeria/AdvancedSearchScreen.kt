/*
 * Filters the passed media list against three locally remembered states, the query text, a kind
 * chip and a favorites chip, and shows the matches in a grid. The grid's first, full-width cell
 * holds the back button, header, field and chips. Every keystroke or chip tap writes a state,
 * which recomposes the screen and recomputes the results from scratch. Opening and favoriting go
 * back to the caller. The tiles get no-op selection and edit actions, so they only open and
 * favorite.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/**
 * Searches all media: the text matches name, album, MIME type or the full date ("marzo", "2024"),
 * and the chips narrow to a kind or to favorites.
 */
@Composable
fun AdvancedSearchScreen(
    media: List<MediaItem>,
    favoriteKeys: Set<Long>,
    initialQuery: String,
    density: AppGridDensity,
    showVideoLabels: Boolean,
    onBack: () -> Unit,
    onOpen: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
) {
    // Seeded from initialQuery only on first composition; a later initialQuery from the caller
    // does not replace what the user typed.
    val query = remember { mutableStateOf(initialQuery) }
    val kind = remember { mutableStateOf<MediaKind?>(null) }
    val favoritesOnly = remember { mutableStateOf(false) }
    // A blank query trims to "", which every string contains, so with no chips set every item is
    // shown.
    val text = query.value.trim()
    // Not remembered: the filter runs over the whole list, formatting a date for each item, on
    // every recomposition.
    val results = media.filter { item ->
        (kind.value == null || item.kind == kind.value) &&
            (!favoritesOnly.value || item.id in favoriteKeys) &&
            listOf(item.name, item.bucketName, item.mimeType, formatFullDate(item.dateTakenMillis))
                .any { it.contains(text, ignoreCase = true) }
    }
    LazyVerticalGrid(
        GridCells.Fixed(density.columns), Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onBack) { BackLabel() }
                LibraryHeader(title = "Busqueda avanzada", subtitle = "${results.size} resultados", icon = Icons.Default.Search)
                OutlinedTextField(
                    query.value, { query.value = it }, Modifier.fillMaxWidth(),
                    placeholder = { Text("Nombre, album, tipo, fecha y favoritos") }, singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(null to "Todo", MediaKind.Image to "Fotos", MediaKind.Video to "Videos").forEach { (value, label) ->
                        FilterChip(kind.value == value, { kind.value = value }, { Text(label) })
                    }
                    // Independent of the kind chips; an item must pass both restrictions.
                    FilterChip(favoritesOnly.value, { favoritesOnly.value = !favoritesOnly.value }, { Text("Favoritos") })
                }
            }
        }
        // Keyed by id, so ids must be unique within results, as lazy grid keys must be.
        items(results, key = { it.id }) { item ->
            MediaTile(
                item = item,
                isEnabled = true,
                isFavorite = item.id in favoriteKeys,
                selected = false,
                selectionActive = false,
                showVideoLabels = showVideoLabels,
                onOpen = OpenItemAction(onOpen, item),
                onToggleSelected = {},
                onStartSelection = {},
                onEdit = {},
                onFavorite = FavoriteItemAction(onToggleFavorite, item),
            )
        }
    }
}
