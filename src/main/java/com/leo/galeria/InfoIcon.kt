/*
 * Draws the default filled Info icon in white; screen readers announce it as "Informacion".
 */
package com.leo.galeria

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun InfoIcon() {
    // The fixed white tint ignores the surrounding content color.
    Icon(
        imageVector = Icons.Default.Info,
        contentDescription = "Informacion",
        tint = Color.White
    )
}
