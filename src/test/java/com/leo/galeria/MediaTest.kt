/*
 * Tests the viewer, file info, editor, advanced search, slideshow, duplicates, cleanup and trash
 * screens end to end. It also unit-tests the size, duration and date formatters and ImageEnhancer.
 * Every UI test goes through launch, which dates the files one minute apart in descending order so
 * the first argument is newest and shown first, then waits for that file. The helpers match either
 * text or content description through has, because tiles expose names as descriptions while
 * screens show them as text. click always acts on the first match, and screens under the Mas tab
 * are reached through openMore.
 */
package com.leo.galeria

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.leo.galeria.editor.ImageAdjustments
import com.leo.galeria.editor.ImageEnhancer
import com.leo.galeria.standin.StandInMediaStore
import java.io.File
import java.io.RandomAccessFile
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A phone-sized screen: at Robolectric's default 320x470 the gallery grid gets no height.
@Config(qualifiers = "w400dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var store: StandInMediaStore
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        store = installStandInDevice()
    }

    /** Adds the files newest first in the order given (folder from the file's dir), then starts the app. */
    private fun launch(vararg files: File) {
        // File i is dated i minutes before the fixed base, e.g. the second file is 60 000 ms
        // older; no folder is passed.
        files.forEachIndexed { i, file -> store.addFile(file, dateTakenMillis = 1_700_000_000_000 - i * 60_000L) }
        ActivityScenario.launch(MainActivity::class.java)
        // Waiting for the newest file's name ensures the grid has loaded before any interaction.
        waitFor(files.first().name)
    }

    private fun dir(name: String) = File(app.filesDir, name)

    private fun has(text: String) = hasText(text) or hasContentDescription(text)

    /**
     * Polls up to five seconds until some node shows text in its text or description.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodes(has(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks presence at this instant without waiting; callers idle or wait beforehand.
     */
    private fun exists(text: String) = rule.onAllNodes(has(text)).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) = rule.onAllNodes(has(text)).onFirst().performClick()

    /**
     * Opens the Mas tab, waits for the named card, taps it and lets the new screen settle.
     */
    private fun openMore(card: String) {
        click("Mas")
        waitFor(card)
        click(card)
        rule.waitForIdle()
    }

    @Test fun viewerSwipesToTheVideoAndItsBarActsOnIt() {
        launch(writeTestJpeg(dir("Camara"), "a.jpg"), writeTestVideo(dir("Camara"), "b.mp4"))
        click("a.jpg")
        waitFor("Informacion")
        assertTrue(exists("Editar"))
        // Swiping left pages to the next item, b.mp4, which launch dated as the second newest.
        rule.onNodeWithContentDescription("a.jpg").performTouchInput { swipeLeft() }
        rule.waitForIdle()
        // Video pages offer no editing, and info opens for the page now shown.
        assertTrue(!exists("Editar"))
        click("Informacion")
        // The video file has no frames and its info shows a duration of 0:00.
        waitFor("Video 0:00")
        assertTrue(exists("b.mp4"))
    }

    @Test fun fileInfoShowsTheItemAndOpensTheEditor() {
        // A non-default size, so "128 x 96" can only come from this file.
        val file = writeTestJpeg(dir("Viaje"), "foto.jpg", width = 128, height = 96)
        launch(file)
        click("foto.jpg")
        waitFor("Informacion")
        click("Informacion")
        waitFor("Foto")
        // Size and date are built with the app's own formatters, and the date is launch's base
        // time because this is the only file.
        for (text in listOf("image/jpeg", "128 x 96", "Viaje", formatFileSize(file.length()), formatFullDate(1_700_000_000_000))) {
            assertTrue(text, exists(text))
        }
        rule.onNodeWithText("Editar").performClick()
        waitFor("Guardar copia")
    }

    @Test fun editorSavesABrighterCopyAndKeepsTheOriginal() {
        // Red with green at 0 makes a brightness shift measurable on both a clamped and a free
        // channel.
        val original = writeTestJpeg(dir("Camara"), "rojo.jpg", color = Color.rgb(200, 0, 0))
        // Kept to prove below that saving writes a separate copy and leaves this file's bytes
        // unchanged.
        val before = original.readBytes()
        launch(original)
        rule.onNodeWithContentDescription("Editar").performClick()
        waitFor("rojo.jpg")
        // The first slider is brightness, from -0.5 to 0.5.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onFirst()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
        // Saving is asynchronous; the toast is the signal that the copy is written.
        click("Guardar copia")
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Copia editada guardada" }
        // The JPEG row with the highest id that is no longer pending is taken as the saved copy,
        // and its content URI is built from that id.
        val copy = app.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID),
            "${MediaStore.MediaColumns.MIME_TYPE} = ? AND ${MediaStore.MediaColumns.IS_PENDING} = 0", arrayOf("image/jpeg"),
            "${MediaStore.MediaColumns._ID} DESC",
        )!!.use { it.moveToFirst(); MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(it.getString(0)).build() }
        // Sampled at the centre of the 64x48 image; red 200 + 64 clamps at 255, and green 0 + 64
        // lands near 64, with the range allowing for JPEG loss.
        val pixel = app.contentResolver.openInputStream(copy)!!.use { BitmapFactory.decodeStream(it) }.getPixel(32, 24)
        // 0.25 of the range adds about 64 to every channel.
        assertTrue(Color.red(pixel) > 250 && Color.green(pixel) in 54..74)
        // A byte-for-byte match proves the original file was not rewritten.
        assertTrue(before.contentEquals(original.readBytes()))
        // The copy joins the gallery; waiting for it also lets the media reload finish inside this test.
        click("Volver")
        // The original plus the copy make "2 archivos".
        waitFor("2 archivos")
    }

    @Test fun advancedSearchFiltersByAlbumAndTypeAndOpensAResult() {
        launch(
            writeTestJpeg(dir("Vacaciones"), "playa.jpg"),
            writeTestJpeg(dir("Mascotas"), "gato.jpg"),
            writeTestVideo(dir("Vacaciones"), "clip.mp4"),
        )
        openMore("Busqueda avanzada")
        // The query is the album name, not a file name, so both Vacaciones items show and gato.jpg
        // does not.
        rule.onNode(hasSetTextAction()).performTextReplacement("vacaciones")
        rule.waitForIdle()
        assertTrue(exists("playa.jpg") && exists("clip.mp4") && !exists("gato.jpg"))
        // Fotos narrows to images, leaving playa.jpg as the single result.
        click("Fotos")
        rule.waitForIdle()
        assertTrue(exists("1 resultados") && !exists("clip.mp4"))
        click("playa.jpg")
        waitFor("Informacion")
    }

    @Test fun slideshowShowsOnlyPhotosAndMovesOnByItself() {
        // Dated uno, v, dos from newest, so a photo-only show runs uno then dos.
        launch(writeTestJpeg(dir("Camara"), "uno.jpg"), writeTestVideo(dir("Camara"), "v.mp4"), writeTestJpeg(dir("Camara"), "dos.jpg"))
        openMore("Presentacion")
        waitFor("uno.jpg")
        // Moves the Compose test clock a little over three seconds so the show advances by itself,
        // skipping v.mp4 to land on dos.jpg.
        rule.mainClock.advanceTimeBy(3_100)
        waitFor("dos.jpg")
        // After the last photo the show wraps to the first; the video is never shown.
        click("Siguiente")
        waitFor("uno.jpg")
        click("Anterior")
        waitFor("dos.jpg")
        // Info from the slideshow opens for the photo shown, hence "Foto".
        click("Informacion")
        waitFor("Foto")
    }

    @Test fun duplicatesGroupEqualSizeAndResolutionAndOpenTheViewer() {
        // copia1 and copia2 are identical default 64x48 JPEGs in different folders, sharing size
        // and resolution; otra.jpg differs in both.
        launch(
            writeTestJpeg(dir("A"), "copia1.jpg"),
            writeTestJpeg(dir("B"), "copia2.jpg"),
            writeTestJpeg(dir("C"), "otra.jpg", width = 80, height = 60),
        )
        openMore("Duplicados")
        waitFor("copia1.jpg")
        assertTrue(exists("copia2.jpg") && !exists("otra.jpg"))
        // One group holds the two copies; otra.jpg matches nothing, so it forms no group.
        assertTrue(exists("2 archivos en 1 grupos"))
        click("copia2.jpg")
        waitFor("Informacion")
    }

    @Test fun cleanupListsOnlyLargeFilesLargestFirst() {
        // setLength sizes the file to mb mebibytes (shl 20 multiplies by 1 048 576) without
        // writing its contents.
        fun sparse(name: String, mb: Long) =
            File(dir("Videos").apply { mkdirs() }, name).apply { RandomAccessFile(this, "rw").use { it.setLength(mb shl 20) } }
        // 55 and 70 MB are listed and 49 MB is not, so the size cutoff lies above 49 MB and at or
        // below 55 MB.
        launch(sparse("medio.mp4", 55), sparse("grande.mp4", 70), sparse("chico.mp4", 49))
        openMore("Liberar espacio")
        waitFor("grande.mp4")
        assertTrue(!exists("chico.mp4"))
        val grande = rule.onNode(hasContentDescription("grande.mp4")).fetchSemanticsNode().boundsInRoot
        val medio = rule.onNode(hasContentDescription("medio.mp4")).fetchSemanticsNode().boundsInRoot
        // Largest first in a grid means grande is left of medio in the same row or on an earlier
        // row.
        assertTrue(grande.left < medio.left || grande.top < medio.top)
    }

    @Test fun trashExplainsAndroidsProtectedTrash() {
        launch(writeTestJpeg(dir("Camara"), "a.jpg"))
        openMore("Papelera")
        // Only a fragment of the explanation is matched, so the surrounding wording can change.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("pasan a la papelera de Android", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun fileSizesAndDurationsPickTheirUnits() {
        // Below 1024 bytes a size is a whole number of B; above that it gets one decimal in KB, MB
        // or GB, and GB is the largest unit, so 2 TiB is "2048.0 GB".
        assertEquals("0 B", formatFileSize(0))
        assertEquals("1023 B", formatFileSize(1023))
        assertEquals("1.5 KB", formatFileSize(1536))
        assertEquals("5.0 MB", formatFileSize(5L shl 20))
        assertEquals("3.0 GB", formatFileSize(3L shl 30))
        assertEquals("2048.0 GB", formatFileSize(2L shl 40))
        // Durations drop partial seconds (999 ms gives 0:00) and leave minutes unpadded; hours
        // appear from 3600 s, e.g. 3 723 000 ms is 1 h 2 min 3 s.
        assertEquals("0:00", formatDuration(999))
        assertEquals("1:05", formatDuration(65_000))
        assertEquals("12:34", formatDuration(754_000))
        assertEquals("59:59", formatDuration(3_599_000))
        assertEquals("1:02:03", formatDuration(3_723_000))
        // Calendar.set with minutes keeps the current seconds, which the format does not show;
        // weekday and month come out in Spanish with 24-hour time.
        val march = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 14, 7) }.timeInMillis
        assertEquals("martes, 5 de marzo de 2024, 14:07", formatFullDate(march))
    }

    @Test fun enhancerChangesPixelsOfANewBitmapOnly() {
        // ARGB_8888 keeps each channel exact, so expected values can be computed by hand.
        val source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply {
            setPixel(0, 0, Color.rgb(64, 128, 192))
            setPixel(1, 0, Color.rgb(200, 100, 0))
        }
        // Allows a difference of 2 per channel for rounding in the colour math.
        fun near(expected: Int, actual: Int) = assertTrue("$expected vs $actual", Math.abs(expected - actual) <= 2)
        // Default adjustments must leave every channel of both pixels within that tolerance.
        val neutral = ImageEnhancer.apply(source, ImageAdjustments())
        for (x in 0..1) listOf(Color::red, Color::green, Color::blue).forEach { near(it(source.getPixel(x, 0)), it(neutral.getPixel(x, 0))) }
        val grey = ImageEnhancer.apply(source, ImageAdjustments(saturation = 0f)).getPixel(1, 0)
        // Saturation 0 must turn (200, 100, 0) into an exact grey.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))
        // Contrast 2 doubles the distance from mid grey, clamped to the channel range.
        val contrast = ImageEnhancer.apply(source, ImageAdjustments(contrast = 2f)).getPixel(0, 0)
        // For (64, 128, 192): 128 + 2·(64 − 128) = 0, green stays 128, and 128 + 2·(192 − 128) =
        // 256 clamps to 255.
        near(0, Color.red(contrast)); near(128, Color.green(contrast)); near(255, Color.blue(contrast))
        val darker = ImageEnhancer.apply(source, ImageAdjustments(brightness = -0.25f)).getPixel(0, 0)
        // −0.25 of the range subtracts about 64: red 64 drops to 0 and green 128 to 64.
        near(0, Color.red(darker)); near(64, Color.green(darker))
        // The source pixel is unchanged, so apply wrote to a new bitmap.
        assertEquals(Color.rgb(64, 128, 192), source.getPixel(0, 0))
    }
}
