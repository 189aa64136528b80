/*
 * Renders the fixed text "Anterior" as a label, callable only within a RowScope.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PreviousLabel() {
    Text(text = "Anterior")
}
