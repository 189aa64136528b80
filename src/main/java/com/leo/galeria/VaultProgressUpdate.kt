/*
 * Shows the progress of ciphering media as a one-based count of the item list.
 */
package com.leo.galeria

import androidx.compose.runtime.MutableState
import com.leo.galeria.data.MediaItem

/**
 * Updates vault progress for media ciphering.
 */
class VaultProgressUpdate(
    private val index: Int,
    private val items: List<MediaItem>,
    private val vaultProgress: MutableState<String>
) {
    fun execute() {
        // Index 2 of 5 items reads "Protegiendo 3 de 5".
        vaultProgress.value = "Protegiendo ${index + 1} de ${items.size}"
    }
}
