package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

/** Muestra el album al que pertenece el archivo. */
internal class FileInfoAlbumRow(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Shows the item's bucket name as stored, without formatting.
        InfoRow("Album", item.bucketName)
    }
}
