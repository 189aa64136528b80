/*
 * Draws the default filled Share icon in white, described as "Compartir" for accessibility
 * services.
 */
package com.leo.galeria

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun ShareIcon() {
    // The tint overrides the icon's inherited content color.
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "Compartir",
        tint = Color.White
    )
}
