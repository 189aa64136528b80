package com.leo.galeria.data

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.result.IntentSenderRequest
import com.leo.galeria.MediaTrashResult
import com.leo.galeria.OriginalHideResult

/**
 * The device's photos and videos as MediaStore lists them, and the requests that take them out of
 * the gallery.
 */
class MediaRepository(private val context: Context) {
    /** Images and videos together, newest first. */
    fun load(): List<MediaItem> =
        (query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaKind.Image) +
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaKind.Video))
            .sortedByDescending { it.dateTakenMillis }

    private fun query(collection: Uri, kind: MediaKind): List<MediaItem> {
        val projection = listOfNotNull(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.SIZE,
            // Before Android 10 only the video table has a duration column.
            MediaStore.MediaColumns.DURATION.takeIf { kind == MediaKind.Video },
        ).toTypedArray()
        // Items in Android's trash are left out; before Android 11 there is no trash column.
        val trashAware = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        val selection = if (trashAware) "${MediaStore.MediaColumns.IS_TRASHED} = ?" else null
        val arguments = if (trashAware) arrayOf("0") else null
        val sortOrder = "${MediaStore.MediaColumns.DATE_TAKEN} DESC"
        return context.contentResolver.query(collection, projection, selection, arguments, sortOrder)?.use { cursor ->
            fun column(name: String) = cursor.getColumnIndex(name)
            val id = column(MediaStore.MediaColumns._ID)
            val name = column(MediaStore.MediaColumns.DISPLAY_NAME)
            val taken = column(MediaStore.MediaColumns.DATE_TAKEN)
            val modified = column(MediaStore.MediaColumns.DATE_MODIFIED)
            val bucket = column(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
            val mime = column(MediaStore.MediaColumns.MIME_TYPE)
            val width = column(MediaStore.MediaColumns.WIDTH)
            val height = column(MediaStore.MediaColumns.HEIGHT)
            val size = column(MediaStore.MediaColumns.SIZE)
            val duration = column(MediaStore.MediaColumns.DURATION)
            buildList {
                while (cursor.moveToNext()) {
                    val rowId = cursor.getLong(id)
                    add(
                        MediaItem(
                            id = rowId,
                            uri = ContentUris.withAppendedId(collection, rowId),
                            name = cursor.getString(name).orEmpty(),
                            // Files without a capture date (no EXIF) are dated by their last change, in seconds.
                            dateTakenMillis = cursor.getLong(taken).takeIf { it > 0 } ?: (cursor.getLong(modified) * 1000),
                            bucketName = cursor.getString(bucket).orEmpty(),
                            mimeType = cursor.getString(mime).orEmpty(),
                            width = cursor.getInt(width),
                            height = cursor.getInt(height),
                            sizeBytes = cursor.getLong(size),
                            durationMillis = if (duration >= 0) cursor.getLong(duration) else 0L,
                            kind = kind,
                        ),
                    )
                }
            }
        }.orEmpty()
    }

    /** Moves the items to Android's trash. */
    fun trash(uris: List<Uri>): MediaTrashResult =
        runCatching { trashRequest(uris) }.fold(
            { request -> request?.let { MediaTrashResult.NeedsConsent(it) } ?: MediaTrashResult.Trashed },
            { MediaTrashResult.NotTrashed(it.message ?: "No se pudo borrar") },
        )

    /**
     * Takes the originals of media now kept in the vault out of the gallery, through the same trash.
     * Picker URIs are turned into their MediaStore rows first; files outside MediaStore stay.
     */
    fun hideOriginals(uris: List<Uri>): OriginalHideResult {
        val mediaUris = uris.mapNotNull { uri ->
            when {
                uri.authority == MediaStore.AUTHORITY -> uri
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DocumentsContract.isDocumentUri(context, uri) ->
                    runCatching { MediaStore.getMediaUri(context, uri) }.getOrNull()
                else -> null
            }
        }
        if (mediaUris.isEmpty()) return OriginalHideResult.NotHidden("El original no esta en la galeria")
        return runCatching { trashRequest(mediaUris) }.fold(
            { request -> request?.let { OriginalHideResult.NeedsConsent(it) } ?: OriginalHideResult.Hidden },
            { OriginalHideResult.NotHidden(it.message ?: "No se pudo ocultar el original") },
        )
    }

    /**
     * Trashes what the app may change at once and returns, for the rest, the request Android shows
     * the user; null when nothing is left to ask.
     */
    private fun trashRequest(uris: List<Uri>): IntentSenderRequest? {
        val resolver = context.contentResolver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val trashed = ContentValues().apply { put(MediaStore.MediaColumns.IS_TRASHED, 1) }
            // Rows of other apps throw a security exception here and go to the request instead.
            val others = uris.filterNot { uri -> runCatching { resolver.update(uri, trashed, null, null) > 0 }.getOrDefault(false) }
            if (others.isEmpty()) return null
            return IntentSenderRequest.Builder(MediaStore.createTrashRequest(resolver, others, true)).build()
        }
        // Before Android 11 there is no trash, so the rows are deleted; on Android 10 another app's row
        // asks the user first.
        uris.forEach { uri ->
            try {
                resolver.delete(uri, null, null)
            } catch (error: SecurityException) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || error !is RecoverableSecurityException) throw error
                return IntentSenderRequest.Builder(error.userAction.actionIntent.intentSender).build()
            }
        }
        return null
    }
}
