/*
 * Holds one media entry's identifying, descriptive and size data, plus whether it is an image or
 * video.
 */
package com.leo.galeria.data

import android.net.Uri

data class MediaItem(
    val id: Long,
    val uri: Uri,
    val name: String,
    val dateTakenMillis: Long,
    val bucketName: String,
    val mimeType: String,
    val width: Int,
    val height: Int,
    val sizeBytes: Long,
    val durationMillis: Long,
    val kind: MediaKind,
)
