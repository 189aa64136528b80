/*
 * Builds the gallery subtitle by counting videos and treating every other item as a photo.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/** Photo and video counts of items, e.g. "3 fotos  1 videos". */
fun gallerySubtitle(items: List<MediaItem>): String {
    val videos = items.count { it.kind == MediaKind.Video }
    // Three images and one video give "3 fotos  1 videos"; an empty list gives zero for both.
    return "${items.size - videos} fotos  $videos videos"
}
