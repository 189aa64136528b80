/*
 * Shows the three grid densities as equal-width choices side by side and marks the one equal to
 * gridDensity as selected. A tap only reports its density through onGridDensitySelected. The row
 * never changes the selection itself, so the caller must pass the new density back in.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SettingsDensityRow(
    gridDensity: AppGridDensity,
    onGridDensitySelected: (AppGridDensity) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) on each choice splits the width left after the 8.dp gaps evenly.
        SettingChoice("Compacta", gridDensity == AppGridDensity.Compact, Modifier.weight(1f), { onGridDensitySelected(AppGridDensity.Compact) })
        SettingChoice("Comoda", gridDensity == AppGridDensity.Comfortable, Modifier.weight(1f), { onGridDensitySelected(AppGridDensity.Comfortable) })
        SettingChoice("Grande", gridDensity == AppGridDensity.Large, Modifier.weight(1f), { onGridDensitySelected(AppGridDensity.Large) })
    }
}
