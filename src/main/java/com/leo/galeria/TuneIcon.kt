/*
 * Draws the default filled Tune icon in white; its accessibility description is "Editar".
 */
package com.leo.galeria

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun TuneIcon() {
    // The tint overrides the inherited content color.
    Icon(
        imageVector = Icons.Default.Tune,
        contentDescription = "Editar",
        tint = Color.White
    )
}
