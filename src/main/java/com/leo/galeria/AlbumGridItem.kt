/*
 * Renders one album card in a lazy grid. It takes the name and items of the album at the given
 * index, shows them as the card body, and passes that name to the selection callback on a tap.
 */
package com.leo.galeria

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem

/** Tarjeta de album con portada dentro de la rejilla de albumes. */
@Composable
internal fun LazyGridItemScope.AlbumGridItem(
    albums: List<Pair<String, List<MediaItem>>>,
    index: Int,
    onSelectAlbum: (String) -> Unit,
) {
    // The pair at index must exist, or the list lookup throws.
    val (bucketName, bucketItems) = albums[index]
    // Keyed on the callback and the name, so the same click lambda is kept across recompositions
    // until either one changes.
    val selectAlbum = remember(onSelectAlbum, bucketName) {
        { onSelectAlbum(bucketName) }
    }
    // Clipping before clickable keeps the touch ripple inside the same rounded corners as the
    // surface shape.
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = selectAlbum), // Abre el album al pulsar la tarjeta.
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        // The result of AlbumCardContent for this name and list is called at once to emit the card
        // body.
        AlbumCardContent(bucketName, bucketItems)()
    }
}
