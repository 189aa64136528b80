/*
 * Decides whether a media item is hidden by matching it against exact URI strings, type-name-size
 * signatures or looser type-name keys; a match on any one set is enough.
 */
package com.leo.galeria.data

data class HiddenMediaKeys(
    val uriStrings: Set<String> = emptySet(),
    val signatures: Set<String> = emptySet(),
    val looseNames: Set<String> = emptySet(),
) {
    fun contains(item: MediaItem): Boolean =
        uriStrings.contains(item.uri.toString()) ||
            signatures.contains(mediaSignature(item.mimeType, item.name, item.sizeBytes)) ||
            looseNames.contains(mediaLooseNameKey(item.mimeType, item.name))
}

fun mediaSignature(mimeType: String, name: String, sizeBytes: Long): String =
    listOf(mimeType.lowercase(), name.lowercase(), sizeBytes.coerceAtLeast(0L).toString()).joinToString("|")

fun mediaLooseNameKey(mimeType: String, name: String): String =
    listOf(mimeType.lowercase(), name.lowercase()).joinToString("|")
