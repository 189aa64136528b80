package com.leo.galeria

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem

/** Muestra una previsualizacion del archivo dentro de la pantalla de informacion. */
internal class FileInfoPreviewItem(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Crop fills the fixed box, cutting edges instead of letterboxing. For example, 400px of
        // width gives 320px of height at 1.25. The clip rounds the cropped corners.
        MediaPreview(
            item = item,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth() // La vista previa ocupa todo el ancho disponible.
                .aspectRatio(1.25f) // Mantiene una altura fija sin depender de la foto original.
                .clip(RoundedCornerShape(8.dp)),
        )
    }
}
