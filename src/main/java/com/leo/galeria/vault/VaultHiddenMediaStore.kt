/*
 * Records which gallery media have been moved into the vault so they can be filtered out of
 * listings. Items are recognised three ways: by URI strings (with MediaStore aliases of document
 * URIs), by signatures built from MIME type, name and size, and by loose MIME-plus-name keys. hide
 * adds an item's keys, and also records under the item id the URI aliases and signature it read
 * from the incoming source. unhide removes those recorded keys together with the ones derivable
 * from the item. all() reads the three sets and filters the loose names against the current
 * VaultIndex.
 */
package com.leo.galeria.vault

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import com.leo.galeria.data.HiddenMediaKeys
import com.leo.galeria.data.mediaLooseNameKey
import com.leo.galeria.data.mediaSignature

class VaultHiddenMediaStore(private val context: Context) {
    private val preferences = context.getSharedPreferences("vault_hidden_media", Context.MODE_PRIVATE)

    fun all(): HiddenMediaKeys {
        // Los nombres sueltos solo cuentan para items sin firma con tamano positivo; los demas se
        // reconocen por su firma.
        val validItems = VaultIndex(context).all().filterNot { item ->
            item.hiddenSignature?.substringAfterLast("|")?.toLongOrNull()?.let { it > 0L } == true
        }
        val validLooseNames = validItems.map { mediaLooseNameKey(it.mimeType, it.originalName) }.toSet()
        // A stored loose name is returned only while some remaining vault item still produces that
        // same key, so stale names stop matching.
        return HiddenMediaKeys(
            preferences.getStringSet(KEY_URIS, emptySet()).orEmpty(),
            preferences.getStringSet(KEY_SIGNATURES, emptySet()).orEmpty(),
            preferences.getStringSet(KEY_LOOSE_NAMES, emptySet()).orEmpty().intersect(validLooseNames)
        )
    }

    fun hide(sourceUri: Uri, item: VaultItem) {
        // The sets from getStringSet are copied into new mutable sets because Android does not
        // allow modifying the returned instance.
        val uris = preferences.getStringSet(KEY_URIS, emptySet()).orEmpty().toMutableSet()
        val signatures = preferences.getStringSet(KEY_SIGNATURES, emptySet()).orEmpty().toMutableSet()
        val looseNames = preferences.getStringSet(KEY_LOOSE_NAMES, emptySet()).orEmpty().toMutableSet()
        val sourceAliases = uriAliases(sourceUri)
        uris.addAll(sourceAliases)
        // The item's recorded source URI may differ from the URI passed in, so its aliases are
        // added as well.
        item.sourceUri?.let { uris.addAll(uriAliases(Uri.parse(it))) }
        item.hiddenSignature?.let(signatures::add)
        looseNames.add(mediaLooseNameKey(item.mimeType, item.originalName))

        // Huella: marca solo la firma del archivo ocultado.
        val sourceSignature = readSignature(sourceUri)
        // The signature read from the live source is added even when the item already carries one,
        // so either form matches.
        sourceSignature?.let(signatures::add)
        // What the incoming URI gave is kept under the item's id, so unhide removes it too where it
        // differs from the item's recorded source and signature.
        val itemKeys = preferences.getStringSet(KEY_ITEM_KEYS + item.id, emptySet()).orEmpty() +
            sourceAliases + listOfNotNull(sourceSignature)
        Log.d(TAG, "hide name=${item.originalName} aliases=${uris.size} signatures=${signatures.size} loose=${looseNames.size}")
        preferences.edit()
            .putStringSet(KEY_URIS, uris)
            .putStringSet(KEY_SIGNATURES, signatures)
            .putStringSet(KEY_LOOSE_NAMES, looseNames)
            .putStringSet(KEY_ITEM_KEYS + item.id, itemKeys)
            .apply()
    }

    fun unhide(item: VaultItem) {
        val uris = preferences.getStringSet(KEY_URIS, emptySet()).orEmpty().toMutableSet()
        val signatures = preferences.getStringSet(KEY_SIGNATURES, emptySet()).orEmpty().toMutableSet()
        val loose = preferences.getStringSet(KEY_LOOSE_NAMES, emptySet()).orEmpty().toMutableSet()
        // The aliases of item.sourceUri are removed with the URI and signature that hide stored
        // for this item.
        val itemKeys = preferences.getStringSet(KEY_ITEM_KEYS + item.id, emptySet()).orEmpty()
        // The per-item set mixes URI strings and signatures, so it is subtracted from both sets.
        uris.removeAll(itemKeys)
        signatures.removeAll(itemKeys)
        item.sourceUri?.let { uris.removeAll(uriAliases(Uri.parse(it)).toSet()) }
        item.hiddenSignature?.let(signatures::remove)
        // All four edits go into one apply, so the shared sets and the per-item key are written
        // together.
        loose.remove(mediaLooseNameKey(item.mimeType, item.originalName))
        Log.d(TAG, "unhide name=${item.originalName}")
        preferences.edit()
            .putStringSet(KEY_URIS, uris)
            .putStringSet(KEY_SIGNATURES, signatures)
            .putStringSet(KEY_LOOSE_NAMES, loose)
            .remove(KEY_ITEM_KEYS + item.id)
            .apply()
    }

    /**
     * Un item puede llegar como URI de documento del proveedor de medios mientras MediaStore
     * lo lista como content://media/external/images/media/<id>. Se devuelven ambas formas.
     */
    private fun uriAliases(uri: Uri): List<String> {
        // The original string is always the first alias, so callers get at least one entry.
        val aliases = mutableListOf(uri.toString())
        // Only document URIs from the media documents provider are translated; any other URI is
        // returned as its own single alias.
        if (!DocumentsContract.isDocumentUri(context, uri) ||
            uri.authority != MEDIA_DOCUMENTS_AUTHORITY
        ) return aliases.distinct()

        runCatching { DocumentsContract.getDocumentId(uri).split(":") }.getOrNull()
            ?.takeIf { it.size == 2 }
            ?.let { (type, rawId) ->
                val base = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }
                val id = rawId.toLongOrNull()
                // Types other than image or video, or a non-numeric id, add no alias.
                if (base != null && id != null) aliases += ContentUris.withAppendedId(base, id).toString()
            }
        return aliases.distinct()
    }

    /** Firma (MIME + nombre + tamano) del archivo, o null si no se puede leer. */
    private fun readSignature(uri: Uri): String? {
        // The result is null when the query returns no cursor, the cursor is empty, or the name
        // column is missing or null.
        val info = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE), null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val name = if (nameIndex >= 0 && !cursor.isNull(nameIndex)) cursor.getString(nameIndex) else null
            // A missing or null size is taken as 0 rather than rejecting the file.
            val size = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else 0L
            name?.let { it to size }
        } ?: return null
        // Without a MIME type from the resolver no signature is built.
        val mime = context.contentResolver.getType(uri) ?: return null
        return mediaSignature(mime, info.first, info.second)
    }

    private companion object {
        const val KEY_URIS = "hidden_uris"
        const val KEY_SIGNATURES = "hidden_signatures"
        const val KEY_LOOSE_NAMES = "hidden_loose_names"
        const val KEY_ITEM_KEYS = "hidden_item_keys_"
        const val MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents"
        const val TAG = "XgaleryVault"
    }
}
