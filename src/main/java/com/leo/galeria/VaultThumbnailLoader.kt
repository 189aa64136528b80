package com.leo.galeria

import android.content.Context
import android.graphics.Bitmap
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads vault thumbnails off the main thread and keeps them by item id until [stop]. Used from the
 * main thread; only the decryption runs on the IO dispatcher.
 */
class VaultThumbnailLoader(context: Context) {
    private val crypto = VaultCrypto(context)
    private val bitmaps = mutableMapOf<String, Bitmap>()
    private var stopped = false

    fun cached(id: String): Bitmap? = bitmaps[id]

    /** Null when the thumbnail cannot be made, or once the loader is stopped. */
    suspend fun load(item: VaultItem): Bitmap? {
        if (stopped) return null
        val bitmap = withContext(Dispatchers.IO) { runCatching { crypto.thumbnail(item) }.getOrNull() }
        if (bitmap != null && !stopped) bitmaps[item.id] = bitmap
        return bitmap
    }

    /** Only tiles among the grid entries on screen load, and none after [stop]. */
    fun shouldLoad(index: Int, visibleCount: Int): Boolean = !stopped && index in 0 until visibleCount

    fun stop() {
        stopped = true
        bitmaps.values.forEach(Bitmap::recycle)
        bitmaps.clear()
    }
}
