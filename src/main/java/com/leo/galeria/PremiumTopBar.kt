/*
 * Shows the screen's top app bar in one of two modes chosen by selectionMode. While selecting, a
 * close icon on the left ends the selection and the actions work on the selected items. Otherwise
 * the actions are search, an optional refresh and settings. The bar only forwards taps to its
 * callbacks and holds no state.
 */
package com.leo.galeria

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * In selection mode the bar offers share, move to the vault, delete and clear; otherwise search,
 * refresh (only when canRefresh) and settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PremiumTopBar(
    title: String,
    selectionMode: Boolean,
    canRefresh: Boolean,
    onShare: () -> Unit,
    onLock: () -> Unit,
    onDelete: () -> Unit,
    onClearSelection: () -> Unit,
    onSearch: () -> Unit,
    onRefresh: () -> Unit,
    onSettings: () -> Unit,
) {
    // The explicit bold headlineSmall style replaces the bar's default title style. Outside
    // selection the navigation slot stays empty, so no back arrow appears.
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) },
        navigationIcon = {
            if (selectionMode) IconButton(onClearSelection) { Icon(Icons.Default.Close, "Cancelar seleccion") }
        },
        actions = {
            if (selectionMode) {
                // The selection actions appear in this order: share, move to the vault, delete.
                IconButton(onShare) { Icon(Icons.Default.Share, "Compartir") }
                // The lock icon stands for moving the selection into the vault, as its description
                // says.
                IconButton(onLock) { Icon(Icons.Default.Lock, "Mover a privado") }
                // The bar itself asks for no confirmation; what a delete tap does is left to
                // onDelete.
                IconButton(onDelete) { Icon(Icons.Default.Delete, "Borrar") }
            } else {
                IconButton(onSearch) { Icon(Icons.Default.Search, "Buscar") }
                // When canRefresh is false the button is left out rather than disabled, so search
                // and settings sit next to each other.
                if (canRefresh) IconButton(onRefresh) { Icon(Icons.Default.Refresh, "Actualizar") }
                IconButton(onSettings) { Icon(Icons.Default.Settings, "Ajustes") }
            }
        },
        // Transparent, so the gradient behind the content shows through the bar as well.
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}
