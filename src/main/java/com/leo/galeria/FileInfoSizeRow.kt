/*
 * Shows the file's size as a labelled info row inside a lazy list.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

/** Muestra el tamano del archivo. */
internal class FileInfoSizeRow(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The raw byte count goes through formatFileSize before display.
        InfoRow("Tamano", formatFileSize(item.sizeBytes))
    }
}
