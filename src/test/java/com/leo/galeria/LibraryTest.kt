/*
 * Drives MainActivity under Robolectric to check two tabs. On the gallery tab it checks the
 * newest-first grid, the day headers, the search box and the kind filters. On the albums tab it
 * checks one card per folder. It also calls filteredMedia directly on a fixed list. Each UI test
 * first fills the StandInMediaStore created in setUp with JPEGs and videos written under
 * filesDir/pics and dated through at. Only then does it launch the activity, waiting for the item
 * count so the media has loaded. Layout checks compare semantics bounds, not pixels.
 */
package com.leo.galeria

import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind
import com.leo.galeria.standin.StandInMediaStore
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
class LibraryTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var store: StandInMediaStore
    /**
     * Computed on each read, so it resolves against the current test's application; each file
     * lands in pics/<folder>, matching the folder name passed to addFile.
     */
    private val root get() = File(RuntimeEnvironment.getApplication().filesDir, "pics")

    @Before
    fun setUp() {
        store = installStandInDevice()
    }

    /**
     * Local time in March 2024 at the given day and hour; set leaves the millisecond field from
     * the current clock, so only day and hour order matter here.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, hour, 0, 0) }.timeInMillis

    /**
     * Writes a decodable JPEG, registers it with folder as its album and taken as its date, and
     * returns what addFile returns.
     */
    private fun addJpeg(folder: String, name: String, taken: Long) = store.addFile(writeTestJpeg(File(root, folder), name), folder, taken)

    /**
     * The activity reads the store on start, so every addJpeg call must come before this.
     */
    private fun launchAndWaitFor(text: String) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText(text)
    }

    /**
     * Bounds are relative to the compose root, so comparing left, top and bottom tells grid order
     * inside one layout.
     */
    private fun bounds(description: String) = compose.onNodeWithContentDescription(description).fetchSemanticsNode().boundsInRoot

    private fun textTop(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun galleryShowsNewestFirstUnderDateHeadersAndFilters() {
        addJpeg("Camera", "old.jpg", at(10, 12))
        addJpeg("Camera", "early.jpg", at(12, 9))
        addJpeg("Screenshots", "Screenshot_1.jpg", at(12, 13))
        store.addFile(writeTestVideo(File(root, "Movies"), "clip.mp4"), "Movies", at(12, 18))
        // Four files make "4 archivos"; seeing it means the store was read before any position is
        // measured.
        launchAndWaitFor("4 archivos")

        compose.onNodeWithText("3 fotos  1 videos").assertExists()
        // One header per day, the newer day first; same-day items share a row, newest on the left.
        compose.onAllNodesWithText("12 de marzo de 2024").assertCountEquals(1)
        // A smaller top is higher on screen, so the 12 March header sits above the 10 March one.
        assertTrue(textTop("12 de marzo de 2024") < textTop("10 de marzo de 2024"))
        // Times 18h, 13h and 9h on the same day run left to right, so within a row the newer item
        // comes first.
        assertTrue(bounds("clip.mp4").left < bounds("Screenshot_1.jpg").left)
        assertTrue(bounds("Screenshot_1.jpg").left < bounds("early.jpg").left)
        // old.jpg is on another day, so it starts a new row below the 12 March row instead of
        // continuing it.
        assertTrue(bounds("early.jpg").bottom < bounds("old.jpg").top)

        // The search field is the only node with a set-text action; uppercase "EARLY" still
        // finding early.jpg shows matching ignores case.
        compose.onNode(hasSetTextAction()).performTextInput("EARLY")
        compose.onNodeWithText("1 archivos").assertExists()
        compose.onNodeWithContentDescription("early.jpg").assertExists()
        compose.onNodeWithContentDescription("old.jpg").assertDoesNotExist()
        // Clearing the query first makes the counts below depend on the kind filter alone.
        compose.onNode(hasSetTextAction()).performTextClearance()

        compose.onNodeWithText("Videos").performClick()
        compose.onNodeWithText("1 archivos").assertExists()
        compose.onNodeWithContentDescription("clip.mp4").assertExists()
        // Capturas keeps the Screenshots folder's file and drops the Camera photos.
        compose.onNodeWithText("Capturas").performClick()
        compose.onNodeWithContentDescription("Screenshot_1.jpg").assertExists()
        compose.onNodeWithContentDescription("early.jpg").assertDoesNotExist()
        compose.onNodeWithText("Fotos").performClick()
        compose.onNodeWithText("3 archivos").assertExists()
        compose.onNodeWithText("Todo").performClick()
        compose.onNodeWithText("4 archivos").assertExists()
    }

    @Test
    fun albumsShowOneCardPerFolderAndOpenItsGrid() {
        // Camera's items are not next to each other in time, and still make one album.
        addJpeg("Camera", "c1.jpg", at(14, 12))
        addJpeg("Trips", "t1.jpg", at(13, 12))
        addJpeg("Camera", "c2.jpg", at(11, 12))
        launchAndWaitFor("3 archivos")

        // Tapped through touch input rather than performClick; the Albumes tab tells taps, holds
        // and drags apart by gesture.
        compose.onNodeWithText("Albumes").performTouchInput { click() }
        compose.onNodeWithText("2 albumes").assertExists()
        compose.onNodeWithText("3 archivos organizados por carpeta").assertExists()
        compose.onNodeWithText("Camera").assertExists()
        // Camera's two files give "2 archivos" and Trips' single file gives "1 archivos" on the
        // cards.
        compose.onNodeWithText("2 archivos").assertExists()
        compose.onNodeWithText("1 archivos").assertExists()

        compose.onNodeWithText("Trips").performClick()
        // Opening a folder replaces the album list, so only that folder's items remain.
        compose.onNodeWithText("2 albumes").assertDoesNotExist()
        compose.onNodeWithContentDescription("t1.jpg").assertExists()
        compose.onNodeWithContentDescription("c1.jpg").assertDoesNotExist()
    }

    /**
     * Builds a MediaItem without the store; the id comes from the name's hash, and the remaining
     * fields are fixed values.
     */
    private fun item(name: String, folder: String, kind: MediaKind = MediaKind.Image) =
        MediaItem(name.hashCode().toLong(), Uri.parse("content://media/$name"), name, 0, folder, "", 1, 1, 1, 0, kind)

    @Test
    fun filteredMediaMatchesNameOrAlbumAndTheChosenKind() {
        val photo = item("IMG_1.jpg", "Camera")
        val clip = item("clip.mp4", "Camera", MediaKind.Video)
        val namedShot = item("Screenshot_2024.png", "Pictures")
        val folderShot = item("a.png", "Screenshots")
        val all = listOf(photo, clip, namedShot, folderShot)

        // Surrounding spaces are trimmed and case is ignored, so "  img_ " matches only IMG_1.jpg.
        assertEquals(listOf(photo), all.filteredMedia("  img_ ", MediaFilter.All))
        // "camera" matches no file name, yet both Camera items come back, so the album name is
        // searched too.
        assertEquals(listOf(photo, clip), all.filteredMedia("camera", MediaFilter.All))
        assertEquals(listOf(clip), all.filteredMedia("", MediaFilter.Videos))
        // Images keeps every non-video item, both screenshots included.
        assertEquals(listOf(photo, namedShot, folderShot), all.filteredMedia("", MediaFilter.Images))
        // namedShot qualifies by its file name and folderShot by its folder; either one is enough.
        assertEquals(listOf(namedShot, folderShot), all.filteredMedia("", MediaFilter.Screenshots))
        // Query and kind must both match: "img" matches only a photo, so Videos yields nothing.
        assertEquals(emptyList<MediaItem>(), all.filteredMedia("img", MediaFilter.Videos))
    }
}
