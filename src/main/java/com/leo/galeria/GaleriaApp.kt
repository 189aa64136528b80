/*
 * Creates every piece of app state once with remember and passes the same MutableState holders to
 * the bar and content slots, the dialogs and the helper functions, which all read and write them
 * directly. Media reaches the screens only through reload, which runs refreshPublicMedia into
 * media and loading. Reload is triggered on resume, by debounced media-store changes, after a
 * permission grant and after Android's delete or hide prompts. Lifecycle observers also lock the
 * vault on stop, and back presses unwind the selection, then the open album, then the current
 * screen.
 */
package com.leo.galeria

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaRepository
import com.leo.galeria.vault.PinLock
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultHiddenMediaStore
import com.leo.galeria.vault.VaultIndex
import com.leo.galeria.vault.VaultItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the app's state and objects, applies the chosen theme and lays out the bars, the current
 * screen and the dialogs. Theme, density, video labels, autoplay and favorites are kept in
 * SETTINGS_PREFS.
 */
@Composable
fun GaleriaApp(activity: FragmentActivity) {
    val context: Context = activity
    val scope = rememberCoroutineScope()
    // Opened once; the favorites are read from it and the settings effect below writes to it.
    val settings = remember { context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE) }
    val screen = remember { mutableStateOf<Screen>(Screen.Home) }
    val section = remember { mutableStateOf(Section.Gallery) }
    val media = remember { mutableStateOf(emptyList<MediaItem>()) }
    val searchQuery = remember { mutableStateOf("") }
    val mediaFilter = remember { mutableStateOf(MediaFilter.All) }
    val loading = remember { mutableStateOf(true) }
    val favoriteIds = remember {
        // Ids are stored as strings; any entry that does not parse as a Long is dropped, while
        // "42" becomes 42L.
        mutableStateOf(settings.getStringSet(FAVORITE_IDS_KEY, emptySet()).orEmpty().mapNotNull { it.toLongOrNull() }.toSet())
    }
    val themeMode = remember {
        // Saved choices are matched by enum name; a missing or unknown name falls back to System,
        // just as density falls back to Comfortable.
        mutableStateOf(AppThemeMode.entries.firstOrNull { it.name == settings.getString("theme", null) } ?: AppThemeMode.System)
    }
    val gridDensity = remember {
        mutableStateOf(AppGridDensity.entries.firstOrNull { it.name == settings.getString("density", null) } ?: AppGridDensity.Comfortable)
    }
    val showVideoLabels = remember { mutableStateOf(settings.getBoolean("video_labels", true)) }
    val autoPlayVideos = remember { mutableStateOf(settings.getBoolean("autoplay", true)) }
    // Selection is a set of selectionKey strings, and a non-empty set is what puts the app into
    // selection mode.
    val selectedMediaKeys = remember { mutableStateOf(emptySet<String>()) }
    val selectedAlbum = remember { mutableStateOf<String?>(null) }
    val showSettingsDialog = remember { mutableStateOf(false) }
    val showPinDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val vaultUnlocked = remember { mutableStateOf(false) }
    val vaultItems = remember { mutableStateOf(emptyList<VaultItem>()) }
    val vaultBusy = remember { mutableStateOf(false) }
    val vaultProgress = remember { mutableStateOf("") }
    val refreshJob = remember { mutableStateOf<Job?>(null) }
    val ignoreAlbumClickUntil = remember { mutableStateOf(0L) }
    // One grid state per list, so each keeps its own scroll position when the user switches
    // sections or leaves an album.
    val galleryState = rememberLazyGridState()
    val albumsState = rememberLazyGridState()
    val favoritesState = rememberLazyGridState()
    val albumDetailState = rememberLazyGridState()
    val pinLock = remember { PinLock(context) }
    val vaultCrypto = remember { VaultCrypto(context) }
    val hiddenMediaStore = remember { VaultHiddenMediaStore(context) }
    val vaultIndex = remember { VaultIndex(context) }
    val repository = remember { MediaRepository(context) }
    val adsConsent = remember { AdsConsentState(activity) }
    // Not remembered, so it is a new lambda on each recomposition, but it always captures the same
    // remembered objects and so does the same work.
    val reload = { refreshPublicMedia(scope, refreshJob, context, repository, hiddenMediaStore, media, loading) }

    // Delete and hide requests that Android shows the user; whatever the answer, the gallery reloads.
    val deleteMediaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { reload() }
    // Remembered so the import coroutine receives one stable callback; hiding goes through
    // deleteMediaLauncher, so Android's answer reloads the gallery too.
    val hideOriginalAfterVaultImport: (List<Uri>) -> Unit =
        remember { { uris -> context.hideOriginalMedia(uris, scope, repository, deleteMediaLauncher) } }
    val vaultImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) {
            // Set on the main thread before the IO work starts, so the UI shows busy at once;
            // picking no files leaves everything untouched.
            vaultBusy.value = true
            scope.launch(
                Dispatchers.IO,
                block = VaultImportCoroutine(
                    uris, vaultProgress, vaultCrypto, hiddenMediaStore, vaultIndex, context, hideOriginalAfterVaultImport,
                    vaultItems, vaultBusy, scope, refreshJob, repository, media, loading,
                ),
            )
        }
    }

    // From Android 13, media access is split into image and video permissions; older versions use
    // the single storage permission.
    val mediaPermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    // Any one grant counts, so a user who allows only images or only videos still gets a load.
    val hasMediaPermission = {
        mediaPermissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
    // With nothing granted, loading is turned off so the screens stop waiting for media that will
    // not come.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) reload() else loading.value = false
    }
    LaunchedEffect(Unit) {
        // With the permissions already granted, the resume observer below loads media at once.
        if (!hasMediaPermission()) permissionLauncher.launch(mediaPermissions)
        // Runs right after the permission request is launched, without waiting for its answer.
        adsConsent.start()
    }
    // Keyed on allowed, so a later change of consent runs the setup again.
    LaunchedEffect(adsConsent.allowed) { adsConsent.initializeIfAllowed() }
    LaunchedEffect(vaultUnlocked.value) { if (vaultUnlocked.value) vaultItems.value = vaultIndex.all() }
    // Runs on first composition and whenever any of the four values changes, rewriting all four
    // together; favorites are not written here.
    LaunchedEffect(themeMode.value, gridDensity.value, showVideoLabels.value, autoPlayVideos.value) {
        settings.edit()
            .putString("theme", themeMode.value.name)
            .putString("density", gridDensity.value.name)
            .putBoolean("video_labels", showVideoLabels.value)
            .putBoolean("autoplay", autoPlayVideos.value)
            .apply()
    }

    // Media-store changes come in bursts, so they are folded into one reload after a short pause.
    DisposableEffect(activity) {
        // A mutable box shared by the observer and the disposable, so the pending reload can still
        // be cancelled on dispose.
        val pending = Ref.ObjectRef<Job?>()
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                // Each change cancels the previous pending reload: twenty changes 100 ms apart end
                // in a single reload 500 ms after the last one.
                pending.element?.cancel()
                pending.element = scope.launch { delay(500); reload() }
            }
        }
        // Added while the activity is already resumed, so it sees ON_RESUME at once.
        val resumeObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && hasMediaPermission()) reload()
        }
        // notifyForDescendants is true, so changes to single items under either collection reach
        // the same observer.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        context.contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        activity.lifecycle.addObserver(resumeObserver)
        MediaObserverDisposable(pending, context, observer, activity, resumeObserver)
    }
    // The vault locks whenever the app leaves the screen.
    DisposableEffect(activity) {
        // Stopping also covers the screen turning off or another app coming to the front, and here
        // only the PIN dialog sets the flag back to true.
        val lockObserver = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) vaultUnlocked.value = false }
        activity.lifecycle.addObserver(lockObserver)
        LifecycleObserverDisposable(activity, lockObserver)
    }

    val selectionMode = selectedMediaKeys.value.isNotEmpty()
    // Back unwinds one level per press, in the order selection, open album, screen: with items
    // selected inside an album, the first press clears the selection and the second closes the
    // album. With none of these active, the handler is off and the system handles back.
    BackHandler(enabled = selectionMode || selectedAlbum.value != null || screen.value != Screen.Home) {
        when {
            selectionMode -> clearSelection(selectedMediaKeys, showDeleteConfirm)
            selectedAlbum.value != null -> selectedAlbum.value = null
            else -> screen.value = Screen.Home
        }
    }

    MaterialTheme(colorScheme = colorSchemeFor(themeMode.value)) {
        // Recomputed on every recomposition from the current media; keys whose items are no longer
        // in media are left out, so the dialog counts only items that still exist.
        val selectedMediaItems = media.value.filter { it.selectionKey() in selectedMediaKeys.value }
        Scaffold(
            // The slots are called inside lambdas: a class with a composable function type as its
            // supertype cannot be handed over as that function type itself.
            topBar = {
                GaleriaAppTopBarSlot(
                    selectionMode, context, selectedMediaItems, scope, vaultCrypto, hiddenMediaStore, vaultIndex, repository,
                    hideOriginalAfterVaultImport, screen, selectedMediaKeys, section, vaultBusy, vaultProgress, vaultItems,
                    showDeleteConfirm, refreshJob, media, loading, searchQuery, showSettingsDialog,
                )()
            },
            bottomBar = { GaleriaAppBottomSlot(adsConsent, screen, section, selectedMediaKeys, showDeleteConfirm, selectedAlbum, ignoreAlbumClickUntil)() },
        ) { paddingValues ->
            GaleriaAppContentSlot(
                galleryState, context, albumsState, favoritesState, pinLock, activity, vaultImportLauncher, scope, vaultCrypto,
                hiddenMediaStore, vaultIndex, repository, deleteMediaLauncher, screen, section, media, searchQuery, mediaFilter,
                loading, favoriteIds, gridDensity, showVideoLabels, selectedMediaKeys, selectedAlbum, albumDetailState,
                showSettingsDialog, vaultUnlocked, vaultItems, vaultBusy, vaultProgress, showPinDialog, refreshJob,
                autoPlayVideos, showDeleteConfirm,
            )(paddingValues)
        }
        // The dialogs are composed inside MaterialTheme, so they use the chosen color scheme.
        if (showSettingsDialog.value) {
            SettingsDialog(themeMode, gridDensity, showVideoLabels, autoPlayVideos, adsConsent) { showSettingsDialog.value = false }
        }
        if (showPinDialog.value) {
            PinDialog(
                pinLock,
                onUnlocked = {
                    showPinDialog.value = false
                    vaultUnlocked.value = true
                },
                onDismiss = { showPinDialog.value = false },
            )
        }
        if (showDeleteConfirm.value) {
            // Confirming passes this composition's selectedMediaItems; deleteMediaItems clears the
            // selection and closes this dialog before trashing.
            DeleteConfirmDialog(
                count = selectedMediaItems.size,
                onConfirm = {
                    context.deleteMediaItems(
                        deleteMediaLauncher, selectedMediaKeys, showDeleteConfirm, scope, refreshJob, repository,
                        hiddenMediaStore, media, loading, selectedMediaItems,
                    )
                },
                onDismiss = { showDeleteConfirm.value = false },
            )
        }
    }
}

/**
 * System reads isSystemInDarkTheme during composition, so a system theme change recomposes with
 * the new scheme.
 */
@Composable
private fun colorSchemeFor(mode: AppThemeMode): ColorScheme =
    when (mode) {
        AppThemeMode.System -> if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()
        AppThemeMode.Light -> lightColorScheme()
        AppThemeMode.Dark -> darkColorScheme()
        // Amoled is the default dark scheme with background and surface made black.
        AppThemeMode.Amoled -> darkColorScheme(background = Color.Black, surface = Color.Black, surfaceVariant = Color(0xFF111111))
        AppThemeMode.Neon ->
            darkColorScheme(
                primary = Color(0xFF00E5FF),
                secondary = Color(0xFFFF2BD6),
                background = Color(0xFF0B0820),
                surface = Color(0xFF140F33),
                surfaceVariant = Color(0xFF24195A),
            )
    }
