/*
 * Builds the More tab as a lazy column of cards and works out the counts they show from the media
 * list: videos, duplicates by equal size and resolution, and files at or above LARGE_FILE_BYTES.
 * The duplicate and large-file counts are remembered per items instance and follow the same rules
 * as the insight screens their cards open.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/** Files from this size on count as large (More's cleanup card and the Cleanup insight). */
internal const val LARGE_FILE_BYTES = 50L * 1024 * 1024

/**
 * The More section: counts header and tool cards. Duplicates are the items that share size and
 * resolution with at least one other item.
 */
@Composable
fun MoreScreen(
    items: List<MediaItem>,
    favoritesCount: Int,
    onOpenSearch: () -> Unit,
    onStartSlideshow: () -> Unit,
    onOpenTrash: () -> Unit,
    onOpenDuplicates: () -> Unit,
    onOpenCleanup: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Counts every member of each duplicate group, so three equal files add 3, not 2; unique files
    // add nothing.
    val duplicateCount = remember(items) {
        items.groupBy { Triple(it.sizeBytes, it.width, it.height) }.values.filter { it.size > 1 }.sumOf { it.size }
    }
    // This is recomputed only when a different items list arrives.
    val largeCount = remember(items) { items.count { it.sizeBytes >= LARGE_FILE_BYTES } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each More*Item value is invoked with the LazyItemScope. The video count passed here is
        // not remembered, so it is counted again on each recomposition.
        item { MoreHeaderItem(items, favoritesCount, items.count { it.kind == MediaKind.Video })(this) }
        item { MoreSearchItem(onOpenSearch)(this) }
        item { MoreSlideshowItem(onStartSlideshow)(this) }
        item { MoreTrashItem(onOpenTrash)(this) }
        item { MoreDuplicatesItem(duplicateCount, onOpenDuplicates)(this) }
        item { MoreCleanupItem(largeCount, onOpenCleanup)(this) }
        // The settings card is a plain MoreToolCard with fixed text and no count.
        item { MoreToolCard("Ajustes", "Tema, cuadricula, videos y privacidad", Icons.Default.Settings, onOpenSettings) }
    }
}
