/*
 * Shared Robolectric setup for the UI tests. installStandInDevice prepares each test's device,
 * either from @Before or through standInDeviceRule placed outside the compose rule, and must
 * finish before MainActivity starts. The other functions write test media files, wait for text on
 * screen and read trash state through the app's content resolver.
 */
package com.leo.galeria

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.leo.galeria.standin.StandInKeyStore
import com.leo.galeria.standin.StandInMediaStore
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Installs the stand-in keystore, registers a fresh stand-in media store and grants the media
 * permissions; call before the activity launches.
 */
fun installStandInDevice(): StandInMediaStore {
    // Runs first, so a dispatch lost when the previous test cleared the looper is re-posted before
    // this test's UI starts.
    restartComposeMainDispatcher()
    StandInKeyStore.install()
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    // Each call registers a new StandInMediaStore under MediaStore.AUTHORITY, so the app's content
    // resolver queries reach this test's instance.
    return Robolectric.setupContentProvider(StandInMediaStore::class.java, MediaStore.AUTHORITY)
}

/**
 * Robolectric clears the main looper between tests. A dispatch that Compose's process-wide main
 * dispatcher had posted just then is lost, and the dispatcher waits for it forever, so state written
 * outside composition stops reaching the screen. Posting its callback again runs what is queued.
 */
private fun restartComposeMainDispatcher() {
    // Fields are read by name through reflection; getDeclaredField throws if a name is absent.
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
    // Re-posts only when a dispatch is marked scheduled, so an idle dispatcher is left alone.
    if (field("scheduledTrampolineDispatch") == true) (field("handler") as Handler).post(field("dispatchCallback") as Runnable)
}

/**
 * A rule that installs the stand-in device and lets [fill] add files before the rules inside it
 * (such as createAndroidComposeRule) launch the activity.
 */
fun standInDeviceRule(fill: (StandInMediaStore) -> Unit = {}): TestRule = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            // fill runs after install and before base, which holds the inner rules' activity
            // launch.
            fill(installStandInDevice())
            base.evaluate()
        }
    }
}

/** Waits up to ten seconds for a node showing text. */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Whether the media-store row at uri is in Android's trash. */
fun isTrashed(uri: Uri): Boolean =
    RuntimeEnvironment.getApplication().contentResolver
        .query(uri, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.IS_TRASHED} = 1", null, null)!!
        .use { it.count == 1 }

/** Writes a solid-color JPEG of the given size. */
fun writeTestJpeg(dir: File, name: String, width: Int = 64, height: Int = 48, color: Int = Color.RED): File {
    // eraseColor fills every pixel, so equal arguments produce equal images.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    return File(dir.apply { mkdirs() }, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
}

/** Writes a small file named as a video: an MP4 header box only, no frames. */
fun writeTestVideo(dir: File, name: String): File =
    File(dir.apply { mkdirs() }, name).apply { writeBytes(byteArrayOf(0, 0, 0, 16) + "ftypisom".toByteArray() + ByteArray(4)) }
