// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: the Images and
// Video collections of any volume in one in-memory SQLite table, rows backed by real files.
package com.leo.galeria.standin

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

class StandInMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER, " +
                "_display_name TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER, " +
                "datetaken INTEGER, date_added INTEGER, date_modified INTEGER, relative_path TEXT, " +
                "bucket_display_name TEXT, is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0)",
        )
        return true
    }

    /** Adds a row for an existing image or video file, as the device's media scanner would. */
    fun addFile(file: File, folder: String = file.parentFile?.name ?: "", dateTakenMillis: Long = file.lastModified()): Uri {
        val mimeType = checkNotNull(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()))
        return insert(
            if (mimeType.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaColumns.DATA, file.path)
                put(MediaColumns.DISPLAY_NAME, file.name)
                put(MediaColumns.MIME_TYPE, mimeType)
                put(MediaColumns.DATE_TAKEN, dateTakenMillis)
                put(MediaColumns.RELATIVE_PATH, "DCIM/$folder/")
                put(MediaColumns.BUCKET_DISPLAY_NAME, folder)
            },
        )
    }

    /** Like MediaStore, trashed rows are left out unless the selection names is_trashed. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val trashed = if (selection?.contains(MediaColumns.IS_TRASHED) == true) null else "${MediaColumns.IS_TRASHED} = 0"
        val (where, args) = where(uri, listOfNotNull(trashed, selection).joinToString(" AND ").ifEmpty { null }, selectionArgs)
        return db.query(TABLE, projection, where, args, null, null, sortOrder)
            .apply { setNotificationUri(context!!.contentResolver, uri) }
    }

    override fun getType(uri: Uri): String? {
        // For a collection uri this gives the first row's MIME type, or null when it is empty,
        // where MediaStore answers with the collection's directory type such as
        // vnd.android.cursor.dir/image.
        val (where, args) = where(uri, null, null)
        return db.query(TABLE, arrayOf(MediaColumns.MIME_TYPE), where, args, null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }
    }

    /** Rows without a file get a new empty one under the app's files dir, at their relative path. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply {
            put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri))
            if (!containsKey(MediaColumns.RELATIVE_PATH)) put(MediaColumns.RELATIVE_PATH, if (mediaType(uri) == VIDEO) "Movies/" else "Pictures/")
            if (!containsKey(MediaColumns.DATA)) {
                val file = File(File(context!!.filesDir, "media/" + getAsString(MediaColumns.RELATIVE_PATH)), getAsString(MediaColumns.DISPLAY_NAME))
                file.parentFile!!.mkdirs()
                // An existing file of the same name is reused as it is, where MediaStore picks a
                // new name by adding a suffix such as (1).
                file.createNewFile()
                put(MediaColumns.DATA, file.path)
                put(MediaColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
            }
            put(MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        val id = db.insert(TABLE, null, row)
        scan(id, File(row.getAsString(MediaColumns.DATA)))
        return ContentUris.withAppendedId(uri, id).also(::notifyChange)
    }

    /** File-backed columns are read again after each change, e.g. when IS_PENDING is cleared after writing. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        val rows = rows(where, args)
        // Setting IS_TRASHED only changes the column, and the file keeps its name, where
        // MediaStore renames a trashed file with a .trashed- prefix.
        val count = db.update(TABLE, values, where, args)
        rows.forEach { (id, file) -> scan(id, file) }
        if (count > 0) notifyChange(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        rows(where, args).forEach { (_, file) -> file.delete() }
        val count = db.delete(TABLE, where, args)
        if (count > 0) notifyChange(uri)
        return count
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (where, args) = where(uri, null, null)
        val file = rows(where, args).firstOrNull()?.second ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun rows(where: String, args: Array<String>): List<Pair<Long, File>> =
        db.query(TABLE, arrayOf(MediaColumns._ID, MediaColumns.DATA), where, args, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) to File(cursor.getString(1)) else null }.toList()
        }

    /** Size, dimensions (images) and modification time from the row's file. */
    private fun scan(id: Long, file: File) {
        // Videos get no width, height or duration here, which the device's media scanner fills in.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        file.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        db.update(TABLE, ContentValues().apply {
            put(MediaColumns.SIZE, file.length())
            put(MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
            if (bounds.outWidth > 0) {
                put(MediaColumns.WIDTH, bounds.outWidth)
                put(MediaColumns.HEIGHT, bounds.outHeight)
            }
        }, "${MediaColumns._ID} = ?", arrayOf("$id"))
    }

    /** Uris look like content://media/<volume>/(images|video)/media[/<id>]. */
    private fun mediaType(uri: Uri) =
        if (uri.pathSegments[1] == "video") VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE

    /** The uri's collection and item id as conditions ahead of the caller's selection. */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String, Array<String>> {
        val id = uri.pathSegments.getOrNull(3)
        val conditions = listOfNotNull("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?", id?.let { "${MediaColumns._ID} = ?" }, selection?.let { "($it)" })
        return conditions.joinToString(" AND ") to (listOfNotNull(mediaType(uri).toString(), id) + selectionArgs.orEmpty()).toTypedArray()
    }

    private fun notifyChange(uri: Uri) = context!!.contentResolver.notifyChange(uri, null)

    private companion object {
        const val TABLE = "files"
        const val VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
    }
}
