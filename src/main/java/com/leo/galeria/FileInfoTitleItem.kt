/*
 * Builds the header of the file info screen from the item's name, a subtitle for its media kind,
 * and an info icon.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/** Presenta nombre y tipo de medio como encabezado de archivo. */
internal class FileInfoTitleItem(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Only the Video kind gets a subtitle of "Video" followed by the formatted duration, and
        // every other kind is labelled "Foto".
        LibraryHeader(
            title = item.name,
            subtitle = if (item.kind == MediaKind.Video) "Video ${formatDuration(item.durationMillis)}" else "Foto",
            icon = Icons.Default.Info,
        )
    }
}
