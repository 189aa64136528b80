package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

/** Muestra la fecha de captura completa del archivo. */
internal class FileInfoDateRow(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The capture timestamp in milliseconds, formatted as a full date.
        InfoRow("Fecha", formatFullDate(item.dateTakenMillis))
    }
}
