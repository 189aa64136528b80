/*
 * Drives MainActivity under Robolectric through the private vault's user flows (creating and
 * checking a PIN, importing two JPEGs through the document picker, previewing and restoring them)
 * and then checks VaultCrypto, VaultIndex and VaultHiddenMediaStore directly. Each test starts
 * from setUp, which registers the two test files with the media store that installStandInDevice
 * returns and keeps their content URIs in the same order as files. The UI tests launch the
 * activity and wait until the gallery counts both files before acting. unlockAndImport is the
 * shared path the later UI tests build on, so its PIN and two-file result fix the texts they wait
 * for. MainLooperToast is installed for the whole class so toasts raised off the main thread can
 * still be read back.
 */
package com.leo.galeria

import android.app.Activity
import android.content.ClipData
import android.content.ContentUris
import android.hardware.biometrics.BiometricManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultHiddenMediaStore
import com.leo.galeria.vault.VaultIndex
import java.io.File
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast

// 320 dp wide, so the PIN dialog fills the width: a narrower dialog with a text field never gets
// idle under Robolectric (robolectric/robolectric#8460).
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h1100dp", shadows = [MainLooperToast::class])
class VaultTest {
    /**
     * An empty rule, because ActivityScenario launches the activity itself and the rule only finds
     * its composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Created on first use, in setUp; later tests compare ciphered, previewed and restored bytes
     * against these same files.
     */
    private val files by lazy { listOf("uno.jpg", "dos.jpg").map { writeTestJpeg(File(app.filesDir, "pics/Camera"), it) } }
    /**
     * Same order as files: uris[0] is uno.jpg and uris[1] is dos.jpg.
     */
    private lateinit var uris: List<Uri>

    @Before
    fun setUp() {
        val store = installStandInDevice()
        uris = files.map { store.addFile(it) }
    }

    /**
     * Waiting for "2 archivos" makes sure the gallery has loaded both files before any step runs.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { compose.waitForText("2 archivos") }

    /**
     * The vault opens on a long press of Albumes, not a click; the wait makes sure the lock screen
     * is shown before the caller acts on it.
     */
    private fun openVault() = compose.onNodeWithText("Albumes").performTouchInput { longClick() }.also { compose.waitForText("Desbloquear") }

    private fun enterPin(pin: String, button: String) {
        // The PIN dialog has a single text field, so this is the node with a set-text action;
        // replacing rather than appending means a retry after a rejected PIN starts from an empty
        // field.
        compose.onNode(hasSetTextAction()).performTextReplacement(pin)
        compose.onNodeWithText(button).performClick()
        // Idle before returning, so the error or success text the caller checks next is already
        // composed.
        compose.waitForIdle()
    }

    /** Opens the vault, sets PIN 1234 and imports both files through the document picker. */
    private fun unlockAndImport(scenario: ActivityScenario<MainActivity>) {
        openVault()
        // On a first unlock no PIN exists yet, so this opens the dialog that creates one,
        // confirmed with Guardar.
        compose.onNodeWithText("Desbloquear").performClick()
        enterPin("1234", "Guardar")
        compose.waitForText("Tu bóveda está lista")
        compose.onNodeWithText("+ Importar medios").performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            // Both URIs go in the ClipData, as a multi-select picker returns them, rather than in
            // the intent's data field.
            val result = Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result)
        }
        // The vault lists both files only once the import has finished, so later steps can rely on
        // them.
        compose.waitForText("2 archivos protegidos")
    }

    @Test
    fun firstUnlockSetsPinRejectingShortOneAndLaterVerifiesIt() {
        val scenario = launch()
        openVault()
        compose.onNodeWithText("Desbloquear").performClick()
        compose.waitForText("Crea una clave")
        // Two digits are rejected with the minimum-length message and the dialog stays open, so
        // the next enterPin types into the same field.
        enterPin("12", "Guardar")
        compose.onNodeWithText("La clave debe tener al menos 4 digitos").assertExists()
        enterPin("1234", "Guardar")
        compose.waitForText("Tu bóveda está lista")

        // Leaving the app locks the vault; without usable biometrics the stored PIN is then asked.
        scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        // Set after the resume and before the Desbloquear click, so the unlock falls back to the
        // PIN dialog titled Clave del privado instead of a biometric prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        compose.waitForText("Desbloquear")
        compose.onNodeWithText("Desbloquear").performClick()
        compose.waitForText("Clave del privado")
        // A wrong PIN of valid length shows Clave incorrecta and keeps the dialog open for the
        // next try.
        enterPin("4321", "Entrar")
        compose.onNodeWithText("Clave incorrecta").assertExists()
        enterPin("1234", "Entrar")
        compose.waitForText("Tu bóveda está lista")
    }

    @Test
    fun importCiphersBothFilesAndHidesThemFromGallery() {
        val scenario = launch()
        unlockAndImport(scenario)
        listOf("uno.jpg", "dos.jpg").forEach { compose.onNodeWithText(it).assertExists() }
        // The toast reports the count of ciphered files.
        assertEquals("2 archivos cifrados en privado", ShadowToast.getTextOfLatestToast())
        // Trashing the originals may finish after the UI has updated, so this polls for up to 5
        // seconds until both URIs report trashed.
        compose.waitUntil(5_000) { uris.all(::isTrashed) }
        // Exactly two .vault files, neither byte-identical to either source, shows each file was
        // stored ciphered and not just copied.
        val stored = File(app.filesDir, "private_vault").listFiles()!!.filter { it.name.endsWith(".vault") }
        assertEquals(2, stored.size)
        assertTrue(stored.none { bytes -> files.any { it.readBytes().contentEquals(bytes.readBytes()) } })

        compose.onNodeWithText("Galeria").performClick()
        // The gallery no longer counts the imported files, so both are hidden from it.
        compose.waitForText("0 archivos")
    }

    @Test
    fun tapDecryptsPreviewIntoViewerAndClosingClearsIt() {
        val scenario = launch()
        unlockAndImport(scenario)
        // Vault thumbnails are decrypted after the list appears, so this waits up to 10 seconds
        // for uno.jpg's preview.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("Previsualización de uno.jpg").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Videos").performClick()
        compose.waitForText("Nada en este filtro")
        compose.onNodeWithText("Todo").performClick()

        compose.onNodeWithText("uno.jpg").performClick()
        compose.waitForText("Volver")
        // single() requires exactly one preview file in the cache while the viewer is open.
        val preview = app.cacheDir.listFiles()!!.single { it.name.startsWith("vault_preview_") }
        // The preview holds the original plaintext bytes of uno.jpg.
        assertArrayEquals(files[0].readBytes(), preview.readBytes())
        compose.onNodeWithContentDescription("uno.jpg").assertExists()

        compose.onNodeWithText("Volver").performClick()
        compose.waitForText("2 archivos protegidos")
        // Closing the viewer deletes the decrypted preview from the cache.
        assertFalse(preview.exists())
    }

    @Test
    fun restoreBringsSelectedFileBackToGallery() {
        val scenario = launch()
        unlockAndImport(scenario)
        compose.onNodeWithText("Mantén pulsado para seleccionar").assertExists()
        // Select all sets the count in both the header and the restore button, here 2.
        compose.onNodeWithText("Seleccionar todo").performClick()
        compose.waitForText("2 seleccionados")
        compose.onNodeWithText("Restaurar 2 a Fotos").assertExists()
        compose.onNodeWithText("Quitar selección").performClick()
        compose.waitForText("Mantén pulsado para seleccionar")
        // Once the selection is cleared, no node mentions Restaurar, so the restore action only
        // exists while something is selected.
        assertTrue(compose.onAllNodesWithText("Restaurar", substring = true).fetchSemanticsNodes().isEmpty())
        // A long press selects a single item, so the button counts 1.
        compose.onNodeWithText("uno.jpg").performTouchInput { longClick() }
        compose.onNodeWithText("Restaurar 1 a Fotos").performClick()
        compose.waitForText("¿Restaurar archivos?")
        compose.onNodeWithText("Restaurar").performClick()
        // Only dos.jpg is left in the vault after confirming.
        compose.waitForText("1 archivos protegidos")
        assertEquals("Restauradas a Fotos", ShadowToast.getTextOfLatestToast())
        assertTrue(compose.onAllNodesWithText("uno.jpg").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("Galeria").performClick()
        // The gallery counts one file again, and it is uno.jpg, while dos.jpg stays hidden.
        compose.waitForText("1 archivos")
        compose.onNodeWithContentDescription("uno.jpg").assertExists()
    }

    // Rules the jobs rest on.

    @Test
    fun cipherRoundTripsAndRejectsTamperedFile() {
        val crypto = VaultCrypto(app)
        val item = crypto.importUri(uris[0])
        // The signature joins MIME type, display name and byte length with |, here
        // image/jpeg|uno.jpg| followed by the file's length.
        assertEquals("image/jpeg|uno.jpg|${files[0].length()}", item.hiddenSignature)
        // The same source is not ciphered twice.
        assertEquals(item, crypto.importUri(uris[0]))
        // decryptToCache returns a file URI whose path holds the original plaintext.
        assertArrayEquals(files[0].readBytes(), File(crypto.decryptToCache(item).path!!).readBytes())

        val stored = File(app.filesDir, "private_vault/${item.storedName}")
        // Adding one to the last byte changes it whatever its value (0xFF wraps to 0x00), so the
        // stored file no longer matches what was ciphered.
        stored.writeBytes(stored.readBytes().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() })
        // Decrypting the altered file must throw.
        assertTrue(runCatching { crypto.decryptToCache(item) }.isFailure)
        // A failed decryption must leave no preview file behind in the cache.
        assertTrue(app.cacheDir.listFiles()!!.none { it.name.startsWith("vault_preview_") })
    }

    @Test
    fun restoreWithOriginalStillPresentWritesNoCopy() {
        val crypto = VaultCrypto(app)
        val item = crypto.importUri(uris[1])
        // With the original still in the media store, restore returns its URI instead of inserting
        // a new row.
        assertEquals(uris[1], crypto.restoreToGallery(item))
        // Restoring removes the item from the vault index.
        assertTrue(VaultIndex(app).all().isEmpty())
        // Still the two rows setUp added, so no copy was inserted.
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(2, it.count) }
    }

    @Test
    fun indexReadsAllRecordFormatsNewestFirstAndRemovesById() {
        // Three stored records: a with an empty fourth field and 5 after it, b with 7 as its
        // fourth field, and one with only two fields; the assertions below expect the short one
        // dropped.
        val old = setOf("a|old.png|s1||5", "b|clip.MOV|s2|7", "broken|line")
        // commit() writes synchronously, so the records are in place before VaultIndex reads them.
        app.getSharedPreferences("vault_index", Context.MODE_PRIVATE).edit().putStringSet("items", old).commit()
        val index = VaultIndex(app)
        // The display name holds the | separator, yet fresh must equal added below, so such names
        // survive being stored and read back.
        val added = index.add("x|y.jpg", "s3", "image/jpeg", null, "image/jpeg|x|y.jpg|10")

        // Newest first: the just-added item, then b (7), then a (5).
        assertEquals(listOf(added.id, "b", "a"), index.all().map { it.id })
        val (fresh, clip, png) = index.all()
        assertEquals(added, fresh)
        // The MIME type comes from the extension case-insensitively (.MOV gives video/quicktime),
        // and the time is b's fourth field.
        assertEquals("video/quicktime" to 7L, clip.mimeType to clip.createdAtMillis)
        assertEquals("image/png", png.mimeType)
        // Removing by id leaves the other records in the same order.
        index.remove("b")
        assertEquals(listOf(added.id, "a"), index.all().map { it.id })
    }

    @Test
    fun hiddenKeysUseLooseNamesOnlyWithoutKnownSize() {
        val index = VaultIndex(app)
        val hidden = VaultHiddenMediaStore(app)
        val elsewhere = Uri.parse("content://media/external/images/media/900")
        // A signature carrying a real size (2048); its recorded source URI points at id 900.
        val sized = index.add("Sized.jpg", "s1", "image/jpeg", elsewhere.toString(), "image/jpeg|sized.jpg|2048")
        // Size 0 in the signature, so this item has no known size.
        val unsized = index.add("Loose.jpg", "s2", "image/jpeg", null, "image/jpeg|loose.jpg|0")
        hidden.hide(elsewhere, sized)
        hidden.hide(uris[0], unsized)

        // Only the id, its URI, the name and the size vary; the other fields are fixed.
        fun media(id: Long, name: String, size: Long) =
            MediaItem(id, Uri.parse("content://media/external/images/media/$id"), name, 0, "", "image/jpeg", 1, 1, size, 0, MediaKind.Image)
        val keys = hidden.all()
        // Id 900 matches the recorded source URI whatever the name and size.
        assertTrue(keys.contains(media(900, "other.jpg", 1)))
        // Matching by name ignores case, and the size must equal the signature's 2048.
        assertTrue(keys.contains(media(5, "SIZED.JPG", 2048)))
        // The same name with a different size does not match the sized item.
        assertFalse(keys.contains(media(6, "sized.jpg", 99)))
        // With no known size, the name alone matches, so any size passes.
        assertTrue(keys.contains(media(7, "loose.jpg", 99)))

        // Unhiding drops the loose name match along with the item.
        hidden.unhide(unsized)
        assertFalse(hidden.all().contains(media(7, "loose.jpg", 99)))
        // The other item's key by id 900 is kept.
        assertTrue(hidden.all().contains(media(900, "other.jpg", 1)))
        // What hide read from the incoming URI goes with the item, though it had no recorded source.
        assertFalse(hidden.all().contains(media(ContentUris.parseId(uris[0]), "other.jpg", 1)))
        // The name and size of uno.jpg, read when hiding uris[0], were dropped along with the item
        // too.
        assertFalse(hidden.all().contains(media(8, "uno.jpg", files[0].length())))
    }
}

/**
 * The test's unconfined effect dispatcher resumes app coroutines on the IO thread that ends their
 * withContext, where a device resumes them on the main thread; their toasts use the main looper.
 */
@Implements(Toast::class)
class MainLooperToast : ShadowToast() {
    /**
     * A null looper falls back to the main looper, where Toast would take the calling thread's
     * looper and fail on an IO thread without one.
     */
    @Implementation
    protected fun getLooper(looper: Looper?): Looper = looper ?: Looper.getMainLooper()
}
