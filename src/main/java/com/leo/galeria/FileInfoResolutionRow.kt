package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

/** Muestra la resolucion del archivo como ancho x alto. */
internal class FileInfoResolutionRow(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Raw dimensions with width first, for example 4000 x 3000.
        InfoRow("Resolucion", "${item.width} x ${item.height}")
    }
}
