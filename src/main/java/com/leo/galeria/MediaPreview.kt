/*
 * Shows a media item's picture through Coil's AsyncImage, cropped to fill by default, with the
 * item name as its accessibility text.
 */
package com.leo.galeria

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.leo.galeria.data.MediaItem

/** The item's picture, loaded by coil from its uri as the viewer loads it. */
@Composable
fun MediaPreview(item: MediaItem, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    // The uri is the model Coil loads; callers set the size through modifier, since nothing here
    // fixes one.
    AsyncImage(model = item.uri, contentDescription = item.name, modifier = modifier, contentScale = contentScale)
}
