/*
 * Draws a bottom navigation row of four equal-width tabs and highlights the current section. Three
 * tabs select their section with a plain clickable. The Albums tab instead runs
 * PrivateAlbumGestureHandler, built from the touch slop and two updated-state callbacks, which
 * tells a tap from a still hold. The handler survives recomposition and reads its callbacks
 * through State, so new onSelect or onVault lambdas take effect without restarting the pointer
 * input.
 */
package com.leo.galeria

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp

/**
 * Gallery, Albums, Favorites and More. The Albums tab has no click handler of its own: its gesture
 * handler selects Albums on a tap and calls onVault when the tab is held still.
 */
@Composable
internal fun PremiumBottomNavigation(section: Section, onSelect: (Section) -> Unit, onVault: () -> Unit) {
    // The platform touch slop is the distance a pointer may move before it counts as dragging; the
    // Albums gesture uses it as its movement limit.
    val movementLimit = LocalViewConfiguration.current.touchSlop
    // rememberUpdatedState keeps one State whose value follows the newest lambda, so the
    // long-lived gesture always calls the current onSelect.
    val currentOnClick = rememberUpdatedState { onSelect(Section.Albums) }
    val currentOnReveal = rememberUpdatedState(onVault)
    // The handler is rebuilt only when the slop changes; that also changes the pointerInput key
    // below and restarts the Albums input.
    val albumsGesture = remember(movementLimit) { PrivateAlbumGestureHandler(movementLimit, currentOnClick, currentOnReveal) }
    val shape = RoundedCornerShape(16.dp)
    Surface(tonalElevation = 3.dp, shadowElevation = 8.dp, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp)) {
            listOf(
                Triple(Section.Gallery, "Galeria", Icons.Default.PhotoLibrary),
                Triple(Section.Albums, "Albumes", Icons.Default.PhotoAlbum),
                Triple(Section.Favorites, "Favoritos", Icons.Default.Favorite),
                Triple(Section.More, "Mas", Icons.Default.MoreHoriz),
            ).forEach { (item, label, icon) ->
                val input = if (item == Section.Albums) {
                    // pointerInput restarts its block whenever albumsGesture changes, and it hands
                    // its pointer scope to the handler.
                    Modifier.pointerInput(albumsGesture) { albumsGesture(this) }
                } else {
                    // The other tabs select their section on an ordinary tap.
                    Modifier.clickable { onSelect(item) }
                }
                val selected = section == item
                // clip comes before the input and the background, so the ripple and the selected
                // highlight are drawn inside the 16dp rounded shape. The padding comes last, so it
                // lies inside both.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(shape)
                        .then(input)
                        .background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon is decorative; the label beneath names the tab.
                    Icon(icon, contentDescription = null)
                    Text(label, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
