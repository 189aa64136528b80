/*
 * Runs the app as a one-off Robolectric launch. The outer rule fills the store from the folder
 * named by the galeria.media property before the compose rule starts MainActivity. start then lets
 * the app settle, saves a screenshot and prints every text on screen.
 */
package com.leo.galeria

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.MimeTypeMap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test: `mvn test -Dtest=StartApp -Dgaleria.media=<folder>` launches MainActivity
 * with the stand-in media store filled from the folder, writes target/start.png and prints the texts
 * on screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Not a rule by itself; it runs only inside the chain, which orders it after the store is
     * filled.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Files are walked recursively and sorted by path, and only those whose extension maps to an
     * image or video MIME type are added, each with addFile's default folder and date.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standInDeviceRule { store ->
        File(System.getProperty("galeria.media", "")).walk().filter { it.isFile }.sorted()
            .filter { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.extension.lowercase())?.substringBefore('/') in setOf("image", "video") }
            .forEach { store.addFile(it) }
    }).around(compose)

    @Test
    fun start() {
        // Sleeps and idles in turns for about two seconds so background loading can finish before
        // the capture.
        repeat(10) { Thread.sleep(200); compose.waitForIdle() }
        val view = compose.activity.window.decorView
        // The bitmap matches the window's size, so the whole decor view is drawn; PNG keeps it
        // lossless.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A node's text property holds a list of strings, so they are flattened and printed one
        // per line.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
    }
}
