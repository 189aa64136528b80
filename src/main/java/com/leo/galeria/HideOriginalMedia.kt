/*
 * Asks the repository to hide a batch of originals off the main thread, then acts on its three-way
 * answer back on the main thread. It does nothing, shows a long toast with the reason, or sends
 * the system consent request through the launcher.
 */
package com.leo.galeria

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import com.leo.galeria.data.MediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The action handed around as hideOriginalAfterVaultImport: the originals of media now ciphered in
 * the vault leave the gallery; when Android asks the user, its request goes to launcher.
 */
internal fun Context.hideOriginalMedia(
    uris: List<Uri>,
    scope: CoroutineScope,
    repository: MediaRepository,
    launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) {
    // Uses the Main dispatcher so the toast and the launcher call run on the UI thread, whatever
    // dispatcher the scope has.
    scope.launch(Dispatchers.Main) {
        // Only the repository call moves to IO; its result comes back to Main before the branch
        // below runs.
        when (val result = withContext(Dispatchers.IO) { repository.hideOriginals(uris) }) {
            // A full success needs no feedback.
            OriginalHideResult.Hidden -> Unit
            is OriginalHideResult.NotHidden -> Toast.makeText(this@hideOriginalMedia, result.reason, Toast.LENGTH_LONG).show()
            is OriginalHideResult.NeedsConsent -> launcher.launch(result.request)
        }
    }
}
