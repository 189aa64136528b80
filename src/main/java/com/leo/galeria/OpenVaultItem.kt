/*
 * Decrypts one vault item to a cached copy on the IO dispatcher, then back on the caller's context
 * clears the busy state and either switches the screen to the viewer or drops the cached copy.
 * Errors from decryption surface as a toast.
 */
package com.leo.galeria

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decrypts the preview in the background and navigates to the viewer. Discards the result if the user
// locked or left the vault meanwhile.
internal suspend fun openVaultItem(
    vaultCrypto: VaultCrypto,
    item: VaultItem,
    vaultBusy: MutableState<Boolean>,
    vaultProgress: MutableState<String>,
    vaultUnlocked: MutableState<Boolean>,
    section: MutableState<Section>,
    screen: MutableState<Screen>,
    context: Context,
) {
    // Any exception thrown by decryptToCache becomes a failed Result here instead of propagating,
    // so the state resets below still run.
    val result = withContext(Dispatchers.IO) { runCatching { vaultCrypto.decryptToCache(item) } }
    // Busy and progress are reset before branching, so success and failure both leave the vault
    // idle.
    vaultBusy.value = false
    vaultProgress.value = ""
    result.onSuccess { uri ->
        if (vaultUnlocked.value && section.value == Section.Vault) {
            screen.value = Screen.VaultViewer(uri = uri, name = item.originalName, mimeType = item.mimeType)
        } else {
            // No viewer will show this preview, so the decrypted copy is removed from the cache.
            vaultCrypto.clearPreviewCache()
        }
    }
        .onFailure { Toast.makeText(context, "No se pudo abrir: ${it.message}", Toast.LENGTH_LONG).show() }
}
