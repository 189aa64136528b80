/*
 * Draws the default filled Edit icon in white, with "Editar" as its accessibility description.
 */
package com.leo.galeria

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun EditIcon() {
    // The tint overrides the color the icon would otherwise inherit.
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = "Editar",
        tint = Color.White
    )
}
