/*
 * Shows one of three library insights in a single adaptive grid. The mode turns the item list into
 * groups, a full-width header row sums them up, and each group's items follow as tiles that only
 * open the viewer. Duplicates match on equal size, width and height; Cleanup uses the
 * LARGE_FILE_BYTES threshold that also feeds the More screen's count.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem

/**
 * Trash explains what deleting does; Duplicates lists groups of two or more items with equal size
 * and resolution; Cleanup lists the large files, largest first. A tile opens the viewer.
 */
@Composable
fun InsightsScreen(
    mode: InsightMode,
    items: List<MediaItem>,
    favoriteKeys: Set<Long>,
    onBack: () -> Unit,
    onOpen: (MediaItem) -> Unit,
) {
    // Every mode yields a list of groups, so the grid code below serves all three.
    val groups = when (mode) {
        // Trash shows only its explanation, so it has no groups and count is 0.
        InsightMode.Trash -> emptyList()
        // Items are keyed by size, width and height. Two 2 MB 4000x3000 photos form one group of
        // 2, and a lone item is dropped. groupBy keeps first-seen order.
        InsightMode.Duplicates -> items.groupBy { Triple(it.sizeBytes, it.width, it.height) }.values.filter { it.size > 1 }
        // Builds one group holding every file of at least 50 MiB (52,428,800 bytes), biggest
        // first; it can be empty, giving count 0.
        InsightMode.Cleanup -> listOf(items.filter { it.sizeBytes >= LARGE_FILE_BYTES }.sortedByDescending { it.sizeBytes })
    }
    // Total of all group sizes, e.g. groups of 2 and 3 give 5; the Duplicates and Cleanup
    // subtitles use it.
    val count = groups.sumOf { it.size }
    LazyVerticalGrid(
        GridCells.Adaptive(110.dp), Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The header spans the whole row, whatever column count the 110dp adaptive cells produce.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onBack) { BackLabel() }
                when (mode) {
                    InsightMode.Trash -> {
                        LibraryHeader(title = "Papelera", subtitle = "Control de borrado protegido por Android", icon = Icons.Default.DeleteSweep)
                        Text(
                            "Al eliminar, los archivos pasan a la papelera de Android. El sistema pide tu confirmacion " +
                                "y los guarda protegidos hasta que caducan o los restauras desde su papelera.",
                        )
                    }
                    // With no matches the subtitle states that instead of reporting zero files in
                    // zero groups.
                    InsightMode.Duplicates -> LibraryHeader(
                        title = "Duplicados",
                        subtitle = if (count > 0) "$count archivos en ${groups.size} grupos" else "Sin coincidencias por tamano y resolucion",
                        icon = Icons.Default.PhotoLibrary,
                    )
                    // Adds up the sizes in the one cleanup group, so the subtitle reports how much
                    // space the large files take.
                    InsightMode.Cleanup -> LibraryHeader(
                        title = "Liberar espacio",
                        subtitle = "$count archivos grandes, ${formatFileSize(groups.sumOf { g -> g.sumOf { it.sizeBytes } })}",
                        icon = Icons.Default.Storage,
                    )
                }
            }
        }
        // Each group adds an optional full-width caption and then its tiles, all in the same grid.
        groups.forEach { group ->
            if (mode == InsightMode.Duplicates) item(span = { GridItemSpan(maxLineSpan) }) {
                // The caption reads size and resolution from the first item; the grouping key
                // makes every member share them.
                val first = group.first()
                Text(
                    "${group.size} archivos · ${formatFileSize(first.sizeBytes)} · ${first.width} x ${first.height}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Tiles are keyed by item id. Each tile is read-only here: selection, edit and
            // favorite callbacks do nothing, and because selectionActive is false a tap always
            // opens the item.
            items(group, key = { it.id }) { item ->
                MediaTile(
                    item = item,
                    isEnabled = true,
                    isFavorite = item.id in favoriteKeys,
                    selected = false,
                    selectionActive = false,
                    showVideoLabels = true,
                    onOpen = OpenItemAction(onOpen, item),
                    onToggleSelected = {},
                    onStartSelection = {},
                    onEdit = {},
                    onFavorite = {},
                )
            }
        }
    }
}
