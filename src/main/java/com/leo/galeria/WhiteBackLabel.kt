/*
 * Renders "Volver" like BackLabel but in an explicit white, callable only within a RowScope.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.WhiteBackLabel() {
    Text(text = "Volver", color = Color.White)
}
