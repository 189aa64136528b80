/*
 * Applies a text match and a category filter to a media list; an item must pass both.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

/**
 * Keeps the items whose name or album contains query (ignoring case) and that pass filter. A
 * screenshot is told only by a folder or file name that says "screenshot".
 */
fun List<MediaItem>.filteredMedia(query: String, filter: MediaFilter): List<MediaItem> {
    // A blank query trims to "", which matches every item, so only the filter narrows the list.
    val text = query.trim()
    return filter { item ->
        (item.name.contains(text, ignoreCase = true) || item.bucketName.contains(text, ignoreCase = true)) &&
            when (filter) {
                MediaFilter.All -> true
                MediaFilter.Images -> item.kind == MediaKind.Image
                MediaFilter.Videos -> item.kind == MediaKind.Video
                // Screenshots ignore kind, so a video in a screenshot folder is kept.
                MediaFilter.Screenshots ->
                    item.bucketName.contains("screenshot", ignoreCase = true) || item.name.contains("screenshot", ignoreCase = true)
            }
    }
}
