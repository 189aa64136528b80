/*
 * Checks the app shell around the gallery. It covers cache cleanup on start, the top bar and tabs,
 * and the ad banner with its consent and privacy options. It also covers favorites and settings
 * that survive recreation, selection with share and trash, and how the Albumes tab handles taps,
 * holds and drags. Each test fills the StandInMediaStore first; launch then starts MainActivity
 * and waits for a count text so the UI has loaded. Banners are counted by walking the window's
 * View tree, because AdView is a platform view rather than a Compose node.
 */
package com.leo.galeria

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.ads.AdView
import com.leo.galeria.standin.StandInMediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
class ShellTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var store: StandInMediaStore
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = installStandInDevice()
    }

    /**
     * Every file goes into the Camera folder; the value returned is compared later with intent
     * extras and passed to isTrashed as the item's URI.
     */
    private fun addJpeg(name: String, taken: Long) = store.addFile(writeTestJpeg(File(app.filesDir, "pics/Camera"), name), "Camera", taken)

    private fun launch(waitFor: String): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { compose.waitForText(waitFor) }

    /**
     * Depth-first: an AdView is returned as is without searching inside it, a ViewGroup's children
     * are searched in order, and any other view yields an empty list.
     */
    private fun adViews(view: View): List<AdView> =
        if (view is AdView) listOf(view) else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { adViews(group.getChildAt(it)) } }.orEmpty()

    /**
     * onActivity runs the block on the activity's thread, so the result is carried out through a
     * local var.
     */
    private fun banners(scenario: ActivityScenario<MainActivity>): List<AdView> {
        var found = emptyList<AdView>()
        scenario.onActivity { found = adViews(it.window.decorView) }
        return found
    }

    @Test
    fun startClearsVaultCacheAndShowsBarsAndGallery() {
        // Two vault-named files must be gone after start while keep.txt stays, so the cleanup is
        // selective.
        val leftovers = listOf("vault_thumb_1.tmp", "vault_preview_2", "keep.txt").map { File(app.cacheDir, it).apply { writeText("x") } }
        addJpeg("a.jpg", 1_000L)
        val scenario = launch("1 archivos")

        assertEquals(listOf(false, false, true), leftovers.map(File::exists))
        // The top bar's title and the first tab both read "Galeria".
        assertEquals(2, compose.onAllNodesWithText("Galeria").fetchSemanticsNodes().size)
        listOf("Albumes", "Favoritos", "Mas").forEach { compose.onNodeWithText(it).assertExists() }
        listOf("Buscar", "Actualizar", "Ajustes").forEach { compose.onNodeWithContentDescription(it).assertExists() }
        compose.onNodeWithContentDescription("a.jpg").assertExists()
        // The banner loads asynchronously, so the test waits up to ten seconds for exactly one
        // AdView.
        compose.waitUntil(10_000) { banners(scenario).size == 1 }
    }

    @Test
    fun favoriteIsListedAndKeptAcrossRestarts() {
        addJpeg("a.jpg", 1_000L)
        val scenario = launch("1 archivos")
        // The tile's Favorito control marks a.jpg, which then appears under the Favoritos tab.
        compose.onNodeWithContentDescription("Favorito").performClick()
        compose.onNodeWithText("Favoritos").performClick()
        compose.onNodeWithContentDescription("a.jpg").assertExists()

        // A new activity builds the app again from what was stored.
        scenario.recreate()
        // Waiting for the count again confirms the new activity has reloaded the media.
        compose.waitForText("1 archivos")
        compose.onNodeWithText("Favoritos").performClick()
        compose.onNodeWithContentDescription("a.jpg").assertExists()
        // Tapping the same control again removes the favorite, and the list empties at once.
        compose.onNodeWithContentDescription("Favorito").performClick()
        compose.onNodeWithContentDescription("a.jpg").assertDoesNotExist()
    }

    @Test
    fun selectionSharesAndTrashesAfterConfirmAndBackLeavesIt() {
        val a = addJpeg("a.jpg", 2_000L)
        val b = addJpeg("b.jpg", 1_000L)
        val scenario = launch("2 archivos")

        // A long press starts selection mode; after that, single taps toggle items in and out, as
        // the counts show.
        compose.onNodeWithContentDescription("a.jpg").performTouchInput { longClick() }
        compose.onNodeWithText("1 seleccionados").assertExists()
        compose.onNodeWithContentDescription("b.jpg").performClick()
        compose.onNodeWithText("2 seleccionados").assertExists()
        compose.onNodeWithContentDescription("b.jpg").performClick()
        compose.onNodeWithText("1 seleccionados").assertExists()

        compose.onNodeWithContentDescription("Compartir").performClick()
        // Compartir starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the only
        // selected item, a, as its stream.
        scenario.onActivity {
            val chooser = shadowOf(it).nextStartedActivity
            val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, shared.action)
            assertEquals(a, shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        }

        // Back ends the selection first; the app stays open.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("1 seleccionados").assertDoesNotExist()
        scenario.onActivity { assertFalse(it.isFinishing) }

        // Selection ended with Back, so a fresh long press starts it again before deleting.
        compose.onNodeWithContentDescription("a.jpg").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Borrar").performClick()
        // Cancelling the confirm dialog must leave the file untouched.
        compose.onNodeWithText("Cancelar").performClick()
        assertFalse(isTrashed(a))
        compose.onNodeWithContentDescription("Borrar").performClick()
        compose.onNodeWithText("Borrar 1 archivos").assertExists()
        // Confirming trashes only a; the count drops to one, a toast reports it, and selection
        // mode ends.
        compose.onNodeWithText("Mover a la papelera").performClick()
        compose.waitForText("1 archivos")
        assertTrue(isTrashed(a))
        assertFalse(isTrashed(b))
        assertEquals("1 archivos en la papelera", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithContentDescription("a.jpg").assertDoesNotExist()
        compose.onNodeWithText("seleccionados", substring = true).assertDoesNotExist()
    }

    /**
     * Tile width tracks the grid density setting, so it is compared before and after.
     */
    private fun tileWidth() = compose.onNodeWithContentDescription("a.jpg").fetchSemanticsNode().boundsInRoot.width

    @Test
    fun settingsApplyAndAreKeptAcrossRestarts() {
        addJpeg("a.jpg", 1_000L)
        val scenario = launch("1 archivos")
        compose.onNodeWithContentDescription("Ajustes").performClick()
        // Listo closes settings; the tile width is measured under the compact density.
        compose.onNodeWithText("Compacta").performClick()
        compose.onNodeWithText("Listo").performClick()
        val compactWidth = tileWidth()

        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Oscuro").performClick()
        // Grande gives wider tiles than Compacta, which the width check below relies on.
        compose.onNodeWithText("Grande").performClick()
        // These two switches start on, so one tap each turns them off, as checked after
        // recreation.
        compose.onNodeWithText("Etiquetas de video").performClick()
        compose.onNodeWithText("Reproducir videos automaticamente").performClick()
        compose.onNodeWithText("Listo").performClick()
        assertTrue(tileWidth() > compactWidth)

        // Recreation rebuilds the UI from stored settings; the larger tiles and the chosen options
        // must survive it.
        scenario.recreate()
        compose.waitForText("1 archivos")
        assertTrue(tileWidth() > compactWidth)
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Oscuro").assertIsSelected()
        compose.onNodeWithText("Grande").assertIsSelected()
        compose.onNodeWithText("Etiquetas de video").assertIsOff()
        compose.onNodeWithText("Reproducir videos automaticamente").assertIsOff()
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun albumsTabTapSelectsHoldRevealsVaultAndDragDoesNeither() {
        // No files are added, so the count reads "0 archivos".
        launch("0 archivos")
        // The tab is the last "Albumes" on screen; the title may read the same.
        val albums = compose.onAllNodesWithText("Albumes").onLast()
        // Press, drag 60 px up, release: a moved gesture is neither tap nor hold, so no second
        // "Albumes" appears and the vault stays hidden.
        albums.performTouchInput { down(center); moveBy(Offset(0f, -60f)); up() }
        assertEquals(1, count("Albumes"))
        compose.onNodeWithText("Desbloquear").assertDoesNotExist()

        albums.performTouchInput { click() }
        // A tap opens the albums tab, whose title adds a second "Albumes".
        assertEquals(2, count("Albumes"))
        // A long press on the same tab reveals the Privado section with its Desbloquear action.
        albums.performTouchInput { longClick() }
        compose.onNodeWithText("Privado").assertExists()
        compose.onNodeWithText("Desbloquear").assertExists()
    }

    @Test
    fun consentAtStartThenBannerAndPrivacyOptions() {
        val scenario = launch("0 archivos")
        // The banner is awaited after start; the test then checks that it uses a fixed ad unit id.
        compose.waitUntil(10_000) { banners(scenario).isNotEmpty() }
        assertEquals("ca-app-pub-3940256099942544/6300978111", banners(scenario).single().adUnitId)

        compose.onNodeWithContentDescription("Ajustes").performClick()
        // After the ad privacy options are handled, exactly one banner must remain.
        compose.onNodeWithText("Privacidad de anuncios").performClick()
        compose.waitUntil(10_000) { banners(scenario).size == 1 }
    }
}
