/*
 * Lists every screen the app can show as a sealed set; each variant carries the data it needs to
 * open.
 */
package com.leo.galeria

import android.net.Uri
import com.leo.galeria.data.MediaItem

sealed interface Screen {
    data object Home : Screen
    /**
     * initialIndex picks the starting entry within items; nothing here checks that it is in range.
     */
    data class Viewer(val items: List<MediaItem>, val initialIndex: Int) : Screen
    data class Slideshow(val items: List<MediaItem>, val initialIndex: Int) : Screen
    data class Search(val seedQuery: String = "") : Screen
    data class Insights(val mode: InsightMode) : Screen
    data class VaultViewer(val uri: Uri, val name: String, val mimeType: String) : Screen
    data class Info(val item: MediaItem) : Screen
    data class Editor(val item: MediaItem) : Screen
}
