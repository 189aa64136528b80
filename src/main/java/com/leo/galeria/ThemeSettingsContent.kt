/*
 * Shows a theme picker made of five labelled choices split over two rows, two then three. Each
 * choice is marked selected when its mode equals themeMode. A tap only reports its mode through
 * onThemeSelected, so the caller keeps the current mode and passes it back in.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own. With themeMode = Dark, only "Oscuro" is selected. Tapping "Neon"
 * calls onThemeSelected(Neon), but the mark moves only after the caller recomposes with Neon.
 */
@Composable
internal fun ThemeSettingsContent(
    themeMode: AppThemeMode,
    onThemeSelected: (AppThemeMode) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each choice has weight(1f), so the two choices in this row share the width equally
            // after the 8dp gap.
            SettingChoice(
                label = "Sistema",
                selected = themeMode == AppThemeMode.System,
                onClick = { onThemeSelected(AppThemeMode.System) },
                modifier = Modifier.weight(1f)
            )
            SettingChoice(
                label = "Claro",
                selected = themeMode == AppThemeMode.Light,
                onClick = { onThemeSelected(AppThemeMode.Light) },
                modifier = Modifier.weight(1f)
            )
        }
        // This row has three weighted choices, so each one is narrower than a choice in the first
        // row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            SettingChoice(
                label = "Oscuro",
                selected = themeMode == AppThemeMode.Dark,
                onClick = { onThemeSelected(AppThemeMode.Dark) },
                modifier = Modifier.weight(1f)
            )
            SettingChoice(
                label = "AMOLED",
                selected = themeMode == AppThemeMode.Amoled,
                onClick = { onThemeSelected(AppThemeMode.Amoled) },
                modifier = Modifier.weight(1f)
            )
            // Neon is the last of the five modes, and no two choices can be selected at once.
            SettingChoice(
                label = "Neon",
                selected = themeMode == AppThemeMode.Neon,
                onClick = { onThemeSelected(AppThemeMode.Neon) },
                modifier = Modifier.weight(1f)
            )
        }
    }
}
