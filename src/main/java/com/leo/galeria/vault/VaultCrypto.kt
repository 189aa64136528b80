/*
 * Keeps photos and videos in an app-private directory, encrypted with an AES-GCM key held in the
 * Android keystore, and moves them into and out of that store. Every encrypted file, whether a
 * vault item or a thumbnail, is laid out as one byte giving the IV length, then the IV, then the
 * GCM ciphertext. importUri and saveThumbnail write this layout and decryptToOutput reads it back.
 * importUri copies a content Uri into a randomly named file, records it in VaultIndex and caches a
 * thumbnail. thumbnail, decryptToCache and restoreToGallery turn stored items back into a bitmap,
 * a plaintext cache file or a new MediaStore entry.
 */
package com.leo.galeria.vault

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Size
import com.leo.galeria.data.mediaSignature
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Holds no state of its own beyond the context; the key, the vault directory and the index are all
 * looked up again on each call.
 */
class VaultCrypto(private val context: Context) {
    /**
     * Holds the instance lock, so calls on one instance never interleave their reads and writes of
     * a .thumb file. It tries three sources in order: the cached encrypted thumbnail, the
     * still-present source media, and finally a full decrypt of the stored item.
     */
    @Synchronized
    fun thumbnail(item: VaultItem, sourceUri: Uri? = null): Bitmap? {
        val directory = vaultDir()
        val thumbnail = File(directory, "${item.id}$THUMB_SUFFIX")
        if (thumbnail.exists()) {
            runCatching {
                val plain = ByteArrayOutputStream()
                decryptToOutput(thumbnail, plain)
                plain.toByteArray().let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
            }.getOrNull()?.let { return it }
            // A cached thumbnail that fails to decrypt or decode is removed so that a new one is
            // built below.
            thumbnail.delete()
        }

        // An explicit sourceUri is trusted as is; importUri passes the Uri it has just read. A
        // stored Uri is used only if its name equals originalName and its size equals the number
        // after the last "|" of hiddenSignature. For example, a signature ending "|2048" needs
        // readSize to return 2048, otherwise the method falls back to decrypting.
        val sourceThumbnail = sourceUri ?: item.sourceUri?.let { raw ->
            runCatching {
                val uri = Uri.parse(raw)
                val currentName = readDisplayName(uri)
                val expectedSize = item.hiddenSignature?.substringAfterLast("|")?.toLongOrNull()
                val currentSize = readSize(uri)
                uri.takeIf { currentName == item.originalName && expectedSize == currentSize }
            }.getOrNull()
        }
        sourceThumbnail?.let { uri ->
            runCatching {
                // Below Q there is no loadThumbnail, so null here falls through to decoding the
                // source directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    context.contentResolver.loadThumbnail(uri, Size(THUMB_SIZE, THUMB_SIZE), null)
                } else {
                    null
                }
            }.getOrNull()?.let { thumbnailBitmap ->
                saveThumbnail(thumbnail, thumbnailBitmap)
                return thumbnailBitmap
            }

            runCatching {
                if (item.mimeType.startsWith("video/")) {
                    MediaMetadataRetriever().run {
                        try {
                            setDataSource(context, uri)
                            videoFrame(this)
                        } finally {
                            release()
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri)) { decoder, info, _ ->
                        val scale = THUMB_SIZE.toFloat() / maxOf(info.size.width, info.size.height).coerceAtLeast(THUMB_SIZE)
                        decoder.setTargetSize(
                            (info.size.width * scale).toInt().coerceAtLeast(1),
                            (info.size.height * scale).toInt().coerceAtLeast(1),
                        )
                    }
                } else {
                    null
                }
            }.getOrNull()?.let { bitmap ->
                saveThumbnail(thumbnail, bitmap)
                return bitmap
            }
        }

        // The decrypted plaintext goes to a temporary file because the retriever and decoders read
        // from a path or file. The finally block deletes it on every exit.
        val temp = File.createTempFile("vault_thumb_", ".tmp", context.cacheDir)
        try {
            temp.outputStream().use { output -> decryptToOutput(File(vaultDir(), item.storedName), output) }
            val bitmap = if (item.mimeType.startsWith("video/")) {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(temp.absolutePath)
                        videoFrame(this)
                    } finally {
                        release()
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(temp)) { decoder, info, _ ->
                    val scale = THUMB_SIZE.toFloat() / maxOf(info.size.width, info.size.height).coerceAtLeast(THUMB_SIZE)
                    decoder.setTargetSize(
                        (info.size.width * scale).toInt().coerceAtLeast(1),
                        (info.size.height * scale).toInt().coerceAtLeast(1),
                    )
                }
            } else {
                // Before P, the first decode reads only the bounds. This gives the power-of-two
                // sample that brings the longest side to 720 or less: 4000 tries 1, 2 and 4, then
                // stops at 8, which gives 500. Missing bounds of -1 give a sample of 1.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(temp.absolutePath, bounds)
                val sample = generateSequence(1) { it * 2 }.first {
                    maxOf(bounds.outWidth, bounds.outHeight) / it <= 720
                }
                BitmapFactory.decodeFile(temp.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            }
            // A null bitmap is returned without caching, so the next call retries the whole chain.
            bitmap?.let { created -> saveThumbnail(thumbnail, created) }
            return bitmap
        } finally {
            temp.delete()
        }
    }

    /**
     * Takes the sync frame closest to time 0. Before O_MR1 it scales by hand with the same
     * no-upscale rule and recycles the source only when createScaledBitmap returned a new bitmap.
     */
    private fun videoFrame(retriever: MediaMetadataRetriever): Bitmap? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            retriever.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, THUMB_SIZE, THUMB_SIZE)
        } else {
            retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.let { source ->
                val scale = THUMB_SIZE.toFloat() / maxOf(source.width, source.height).coerceAtLeast(THUMB_SIZE)
                Bitmap.createScaledBitmap(
                    source,
                    (source.width * scale).toInt().coerceAtLeast(1),
                    (source.height * scale).toInt().coerceAtLeast(1),
                    true,
                ).also { scaled -> if (scaled !== source) source.recycle() }
            }
        }
    }

    /**
     * Encrypts to a temporary file inside the vault directory and then renames it over the target,
     * so a failed write never leaves a partial .thumb. The finally delete has nothing to remove
     * after a successful rename.
     */
    private fun saveThumbnail(target: File, bitmap: Bitmap) {
        val encrypted = File.createTempFile("thumb_", ".tmp", vaultDir())
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, getOrCreateKey()) }
            FileOutputStream(encrypted).use { file ->
                file.write(cipher.iv.size)
                file.write(cipher.iv)
                // A false return from compress becomes an exception, and the temporary file is
                // then deleted.
                CipherOutputStream(file, cipher).use { check(bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)) }
            }
            check(encrypted.renameTo(target)) { "No se pudo guardar la miniatura" }
        } finally {
            encrypted.delete()
        }
    }

    /**
     * The name, type and size are read before validation. Only image/ and video/ types are
     * accepted, and a type inferred from the name counts too.
     */
    fun importUri(uri: Uri): VaultItem {
        val originalName = readDisplayName(uri)
        val mimeType = context.contentResolver.getType(uri) ?: inferMimeType(originalName)
        val sourceSize = readSize(uri)
        require(mimeType.startsWith("image/") || mimeType.startsWith("video/")) { "Selecciona una foto o un video" }
        // A Uri already imported returns its existing item, so importing the same item twice does
        // not create a second encrypted copy.
        VaultIndex(context).all().firstOrNull { it.sourceUri == uri.toString() }?.let { return it }
        // The random stored name carries nothing from the original file name.
        val storedName = "${UUID.randomUUID()}.vault"
        val target = File(vaultDir(), storedName)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            // Se cifra al meter al vault, queda ilegible sin la llave.
            init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        }

        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { output ->
                    output.write(cipher.iv.size)
                    output.write(cipher.iv)
                    CipherOutputStream(output, cipher).use { input.copyTo(it) }
                }
            } ?: throw IllegalArgumentException("No se pudo abrir el archivo seleccionado")
        } catch (error: Throwable) {
            target.delete()
            throw error
        }

        // The thumbnail is built from the original Uri while it is still at hand. Failures are
        // ignored, and the bitmap is recycled because only its encrypted cache file is kept.
        return VaultIndex(context).add(
            originalName = originalName,
            storedName = storedName,
            mimeType = mimeType,
            sourceUri = uri.toString(),
            hiddenSignature = mediaSignature(mimeType, originalName, sourceSize),
        ).also { item ->
            runCatching { thumbnail(item, uri) }.getOrNull()?.recycle()
        }
    }

    /**
     * Clearing first means that, after success, this item's file is the only preview file left in
     * the cache. A failed decrypt leaves no preview at all.
     */
    fun decryptToCache(item: VaultItem): Uri {
        clearPreviewCache()
        val target = File(context.cacheDir, "$PREVIEW_PREFIX${item.id}")
        try {
            target.outputStream().use { decryptToOutput(File(vaultDir(), item.storedName), it) }
            return Uri.fromFile(target)
        } catch (error: Throwable) {
            target.delete()
            throw error
        }
    }

    /**
     * The cached thumbnail is deleted even if the restore later fails; thumbnail() will build it
     * again on demand.
     */
    fun restoreToGallery(item: VaultItem): Uri {
        val encrypted = File(vaultDir(), item.storedName)
        File(vaultDir(), "${item.id}$THUMB_SUFFIX").delete()

        // When the original media still exists unchanged in MediaStore, nothing is written: the
        // vault copy and its index entry are dropped and the original Uri is returned.
        existingPublicUri(item)?.let { publicUri ->
            encrypted.delete()
            VaultIndex(context).remove(item.id)
            clearPreviewCache()
            return publicUri
        }

        val resolver = context.contentResolver
        // On Q and later the row is inserted as pending (see publicContentValues), so it stays
        // hidden until the decrypted bytes are written and the flag is cleared below.
        val publicUri = resolver.insert(publicCollection(item), publicContentValues(item))
            ?: throw IllegalStateException("No se pudo crear el archivo restaurado")

        try {
            resolver.openOutputStream(publicUri)?.use { output ->
                decryptToOutput(encrypted, output)
            } ?: throw IllegalArgumentException("No se pudo escribir el archivo restaurado")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                check(resolver.update(publicUri, values, null, null) > 0) { "No se pudo publicar el archivo restaurado" }
            }

            // The vault copy and its index entry are removed only after the public file is fully
            // written and published.
            encrypted.delete()
            VaultIndex(context).remove(item.id)
            clearPreviewCache()
            return publicUri
        } catch (error: Throwable) {
            // On any failure the half-written MediaStore row is deleted, while the encrypted vault
            // file stays in place.
            resolver.delete(publicUri, null, null)
            throw error
        }
    }

    /**
     * Reads the length byte, the IV and then streams the plaintext using a 128-bit GCM tag. An
     * empty file gives -1 and fails the first check, and a short IV read fails the second.
     */
    private fun decryptToOutput(source: File, output: OutputStream) {
        source.inputStream().use { file ->
            val ivSize = file.read()
            require(ivSize > 0) { "Archivo privado invalido" }
            val iv = ByteArray(ivSize)
            require(file.read(iv) == ivSize) { "No se pudo leer el vector de cifrado" }
            val cipher = Cipher.getInstance(TRANSFORMATION).apply {
                init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(128, iv))
            }
            CipherInputStream(file, cipher).use { it.copyTo(output) }
        }
    }

    fun clearPreviewCache() {
        // Deletes only files carrying the preview prefix; other files in the cache directory are
        // left untouched.
        context.cacheDir.listFiles()?.filter { it.name.startsWith(PREVIEW_PREFIX) }?.forEach { it.delete() }
    }

    /**
     * Creates the directory on each call, so callers never need to check that it exists.
     */
    private fun vaultDir(): File = File(context.filesDir, "private_vault").apply { mkdirs() }

    /**
     * Returns the existing key under KEY_ALIAS or generates one. Because randomized encryption is
     * required, encrypting callers take the IV from cipher.iv instead of supplying one. Every
     * stored file depends on this single alias.
     */
    private fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        return generator.generateKey()
    }

    private fun readDisplayName(uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0)?.let { return it }
        }
        // With no display name, a timestamped .jpg name is used; inferMimeType would then map it
        // to image/jpeg.
        return "Privada_${System.currentTimeMillis()}.jpg"
    }

    private fun readSize(uri: Uri): Long {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0)
        }
        // Zero means an unknown size; existingPublicUri then skips the size condition.
        return 0
    }

    /**
     * Builds the MediaStore id from the source Uri: a media Uri's last segment, or the number
     * after ':' in a documents id such as "image:1234". It then looks for a row with that id,
     * name, type and size that is neither trashed nor pending.
     */
    private fun existingPublicUri(item: VaultItem): Uri? {
        val source = item.sourceUri?.let(Uri::parse) ?: return null
        val id = runCatching {
            when (source.authority) {
                MediaStore.AUTHORITY -> ContentUris.parseId(source)
                "com.android.providers.media.documents" ->
                    DocumentsContract.getDocumentId(source).substringAfter(':').toLong()
                else -> null
            }
        }.getOrNull() ?: return null
        // The size placeholder and its argument are added under the same condition, so the
        // selection and the arguments stay aligned.
        val expectedSize = item.hiddenSignature?.substringAfterLast("|")?.toLongOrNull() ?: 0L
        val selection = buildList {
            add("${MediaStore.MediaColumns._ID} = ?")
            add("${MediaStore.MediaColumns.DISPLAY_NAME} = ?")
            add("${MediaStore.MediaColumns.MIME_TYPE} = ?")
            if (expectedSize > 0) add("${MediaStore.MediaColumns.SIZE} = ?")
            // These conditions are literal and take no arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) add("${MediaStore.MediaColumns.IS_TRASHED} = 0")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) add("${MediaStore.MediaColumns.IS_PENDING} = 0")
        }.joinToString(" AND ")
        val arguments = buildList {
            add(id.toString())
            add(item.originalName)
            add(item.mimeType)
            if (expectedSize > 0) add(expectedSize.toString())
        }.toTypedArray()
        val restoredUri = context.contentResolver.query(publicCollection(item), arrayOf(MediaStore.MediaColumns._ID), selection, arguments, null)?.use { cursor ->
            if (!cursor.moveToFirst()) null
            else ContentUris.withAppendedId(publicCollection(item), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)))
        }
        return restoredUri
    }

    /**
     * Chooses the collection by MIME prefix; everything that is not a video goes to Images.
     */
    private fun publicCollection(item: VaultItem): Uri =
        if (item.mimeType.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    private fun publicContentValues(item: VaultItem): ContentValues = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, item.originalName)
        put(MediaStore.MediaColumns.MIME_TYPE, item.mimeType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val directory = if (item.mimeType.startsWith("video/")) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
            // Restored files land in an Xgalery subfolder of Pictures or Movies.
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$directory/Xgalery")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
    }

    /**
     * Looks only at the extension. Any unknown or missing extension becomes image/jpeg, so
     * importUri's type check accepts it.
     */
    private fun inferMimeType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        "mov" -> "video/quicktime"
        "mkv" -> "video/x-matroska"
        "webm" -> "video/webm"
        "heic" -> "image/heic"
        "heif" -> "image/heif"
        else -> "image/jpeg"
    }

    companion object {
        private const val KEY_ALIAS = "galeria_private_vault_key"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val PREVIEW_PREFIX = "vault_preview_"
        /**
         * The thumbnail bounding box in pixels, used for both the loadThumbnail request and the
         * manual scaling.
         */
        private const val THUMB_SIZE = 360
        private const val THUMB_SUFFIX = ".thumb"
    }
}
