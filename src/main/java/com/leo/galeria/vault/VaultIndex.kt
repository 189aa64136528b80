/*
 * Persists vault items as one string set in private preferences. Each item is a line of seven
 * URI-encoded fields joined by '|'. add creates an item with a random UUID and the current time
 * and appends its line. all parses the current seven-field lines and also unencoded five- and
 * four-field lines, newest first. remove drops the line whose first field is the given id.
 */
package com.leo.galeria.vault

import android.content.Context
import android.net.Uri
import java.util.UUID

class VaultIndex(context: Context) {
    private val preferences = context.getSharedPreferences("vault_index", Context.MODE_PRIVATE)

    fun all(): List<VaultItem> {
        val values = preferences.getStringSet(KEY_ITEMS, emptySet()).orEmpty()
        return values.mapNotNull { line ->
            // limit = 7: el ultimo campo conserva cualquier '|' restante.
            val parts = line.split("|", limit = 7)
            // Any line with a field count other than 7, 5 or 4 is skipped silently.
            when (parts.size) {
                7 -> VaultItem(
                    id = decode(parts[0]),
                    originalName = decode(parts[1]),
                    storedName = decode(parts[2]),
                    mimeType = decode(parts[3]).ifBlank { inferMimeType(decode(parts[1])) },
                    createdAtMillis = decode(parts[4]).toLongOrNull() ?: 0L,
                    sourceUri = decode(parts[5]).takeIf { it.isNotBlank() },
                    hiddenSignature = decode(parts[6]).takeIf { it.isNotBlank() }
                )
                // Formato anterior sin URI ni firma.
                5 -> VaultItem(
                    id = parts[0],
                    originalName = parts[1],
                    storedName = parts[2],
                    mimeType = parts[3].ifBlank { inferMimeType(parts[1]) },
                    createdAtMillis = parts[4].toLongOrNull() ?: 0L,
                    sourceUri = null,
                    hiddenSignature = null
                )
                // Formato anterior sin tipo MIME: se deduce del nombre.
                4 -> VaultItem(
                    id = parts[0],
                    originalName = parts[1],
                    storedName = parts[2],
                    mimeType = inferMimeType(parts[1]),
                    createdAtMillis = parts[3].toLongOrNull() ?: 0L,
                    sourceUri = null,
                    hiddenSignature = null
                )
                else -> null
            }
        }.sortedByDescending { it.createdAtMillis }
    }

    fun add(
        originalName: String,
        storedName: String,
        mimeType: String,
        sourceUri: String?,
        hiddenSignature: String?
    ): VaultItem {
        val item = VaultItem(
            id = UUID.randomUUID().toString(),
            originalName = originalName,
            storedName = storedName,
            mimeType = mimeType,
            createdAtMillis = System.currentTimeMillis(),
            sourceUri = sourceUri,
            hiddenSignature = hiddenSignature
        )
        val values = preferences.getStringSet(KEY_ITEMS, emptySet()).orEmpty().toMutableSet()
        // Each field is encoded before joining, so a name such as "a|b.jpg" is stored as
        // "a%7Cb.jpg" and cannot add an extra '|' split.
        val encoded = listOf(
            item.id,
            item.originalName,
            item.storedName,
            item.mimeType,
            item.createdAtMillis.toString(),
            item.sourceUri.orEmpty(),
            item.hiddenSignature.orEmpty()
        ).joinToString("|") { encode(it) }
        values.add(encoded)
        preferences.edit().putStringSet(KEY_ITEMS, values).apply()
        return item
    }

    fun remove(id: String) {
        val values = preferences.getStringSet(KEY_ITEMS, emptySet()).orEmpty()
            .filterNot { it.startsWith("$id|") }
            .toSet()
        preferences.edit().putStringSet(KEY_ITEMS, values).apply()
    }

    private companion object {
        const val KEY_ITEMS = "items"

        fun encode(value: String): String = Uri.encode(value)
        fun decode(value: String): String = Uri.decode(value)

        /**
         * Matching is case-insensitive on the last extension: "clip.MOV" gives video/quicktime. A
         * name with no dot, or any unlisted extension including "jpg", falls to image/jpeg.
         */
        fun inferMimeType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
            "heic" -> "image/heic"
            "heif" -> "image/heif"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "mkv" -> "video/x-matroska"
            "webm" -> "video/webm"
            else -> "image/jpeg"
        }
    }
}
