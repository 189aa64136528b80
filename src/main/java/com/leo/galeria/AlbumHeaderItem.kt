/*
 * Renders a lazy-grid header that shows the album count and the total item count under a folder
 * icon, with both counts taken straight from the list sizes.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

internal class AlbumHeaderItem(private val albums: List<Pair<String, List<MediaItem>>>, private val items: List<MediaItem>) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope
    ) {
        LibraryHeader("${albums.size} albumes", "${items.size} archivos organizados por carpeta", Icons.Default.Folder)
    }
}
