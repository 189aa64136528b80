/*
 * Builds the app's bottom area as a composable function object: a full-width column above the
 * navigation bar that always calls the banner slot and adds the bottom navigation only on the Home
 * screen. The navigation callbacks write straight into the MutableState holders passed to the
 * constructor. Reading screenState and sectionState during composition makes this slot recompose
 * when they change.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class GaleriaAppBottomSlot(
    private val adsConsent: AdsConsentState,
    private val screenState: MutableState<Screen>,
    private val sectionState: MutableState<Section>,
    private val selectedMediaKeysState: MutableState<Set<String>>,
    private val showDeleteConfirmState: MutableState<Boolean>,
    private val selectedAlbumState: MutableState<String?>,
    private val ignoreAlbumClickUntilState: MutableState<Long>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppBannerSlot(adsConsent = adsConsent)

            val current = screenState.value
            // On any screen other than Screen.Home, only the banner slot is composed.
            if (current is Screen.Home) {
        // Every section switch passes the selection and delete-confirm states to clearSelection
        // first. The vault button also sets an album-click cutoff 900 ms ahead and always clears
        // the album, e.g. a tap at 10 000 ms blocks album clicks until 10 900 ms.
        PremiumBottomNavigation(
            section = sectionState.value,
            onSelect = { selectedSection ->
                clearSelection(selectedMediaKeysState, showDeleteConfirmState)
                if (selectedSection != Section.Albums) {
                    // The chosen album is kept only when Albums itself is picked, e.g. Albums to
                    // Gallery resets it to null, while Albums to Albums leaves it unchanged.
                    selectedAlbumState.value = null
                }
                sectionState.value = selectedSection
            },
            onVault = {
                // Album clicks are ignored for the next 900 ms.
                ignoreAlbumClickUntilState.value = System.currentTimeMillis() + 900L
                clearSelection(selectedMediaKeysState, showDeleteConfirmState)
                selectedAlbumState.value = null
                sectionState.value = Section.Vault
            }
        )
            }
        }
    }
}
