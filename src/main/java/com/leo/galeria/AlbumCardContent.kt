/*
 * Draws one album tile for a grid. It shows a preview of the album's first item, with a darkening
 * gradient and the item count layered over it, then the album name and a file-count caption below.
 * The class is itself a composable lambda, so the album name and its items are fixed when it is
 * built and drawn each time it is invoked.
 */
package com.leo.galeria

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem

internal class AlbumCardContent(private val album: String, private val albumItems: List<MediaItem>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(8.dp)) {
            Box(contentAlignment = Alignment.TopStart) {
                // first() throws on an empty list, so each album passed in needs at least one
                // item. The preview fills the cell width, and its height follows from the 1.18
                // width-to-height ratio.
                MediaPreview(
                    albumItems.first(),
                    Modifier.fillMaxWidth().aspectRatio(1.18f).clip(RoundedCornerShape(6.dp))
                )
                // Gradient overlay behind the item count
                Box(
                    modifier = Modifier.matchParentSize().clip(RoundedCornerShape(6.dp)).background(
                        brush = Brush.verticalGradient(listOf(Color.Transparent, Color(2567506702L)), 40f)
                    )
                )
                // Box draws its children in order, so the count sits above both the preview and
                // the gradient. The gradient's matchParentSize keeps it the preview's size without
                // changing how the Box is measured.
                Text(
                    albumItems.size.toString(),
                    Modifier.align(Alignment.BottomEnd).padding(8.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Spacer(Modifier.height(8.dp))
            // Long names are cut to one line with an ellipsis.
            Text(
                album,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                "${albumItems.size} archivos",
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
