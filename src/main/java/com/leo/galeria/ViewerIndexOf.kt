package com.leo.galeria

import com.leo.galeria.data.MediaItem

/** Where the viewer starts for item in this list; 0 when the list does not hold it. */
fun List<MediaItem>.viewerIndexOf(item: MediaItem): Int = indexOf(item).coerceAtLeast(0)
