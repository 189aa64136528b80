/*
 * Shows the vault import position as a one-based count of the URI list.
 */
package com.leo.galeria

import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Updates vault progress for imported files.
 */
class VaultImportProgressUpdate(
    private val index: Int,
    private val uris: List<Uri>,
    private val vaultProgress: MutableState<String>
) {
    fun execute() {
        // Index 0 of 4 URIs reads "Protegiendo 1 de 4".
        vaultProgress.value = "Protegiendo ${index + 1} de ${uris.size}"
    }
}
