package com.leo.galeria

import android.content.Context
import android.content.Intent
import com.leo.galeria.data.MediaItem

/**
 * Opens the system share sheet; one item goes as ACTION_SEND, several as ACTION_SEND_MULTIPLE.
 */
internal fun Context.shareMediaItems(items: List<MediaItem>) {
    val uris = ArrayList(items.map { it.uri })
    val intent = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
    }
    // Mixed types are shared as any file.
    intent.type = items.map { it.mimeType }.distinct().singleOrNull() ?: "*/*"
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(Intent.createChooser(intent, "Compartir"))
}
