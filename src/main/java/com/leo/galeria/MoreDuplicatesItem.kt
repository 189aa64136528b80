/*
 * Shows the duplicates tool card, whose subtitle depends on duplicateCount. A positive count such
 * as 4 is shown as 4 posibles coincidencias, while zero or any negative count falls back to the
 * fixed no-matches text. A click only calls onOpenDuplicates.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composable

internal class MoreDuplicatesItem(
    private val duplicateCount: Int,
    private val onOpenDuplicates: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreToolCard(
                title = "Duplicados",
                subtitle = if (duplicateCount > 0) {
                    "$duplicateCount posibles coincidencias"
                } else {
                    "Sin coincidencias por tamano y resolucion"
                },
                icon = Icons.Default.PhotoLibrary,
                onClick = onOpenDuplicates
            )
    }
}
