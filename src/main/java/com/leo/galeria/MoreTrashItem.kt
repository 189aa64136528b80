/*
 * Shows the trash tool card with a fixed title, subtitle and delete icon. It takes no counts, so
 * the card is the same on every composition, and a click only calls onOpenTrash.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.runtime.Composable

internal class MoreTrashItem(
    private val onOpenTrash: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreToolCard(
                title = "Papelera",
                subtitle = "Control de borrado protegido por Android",
                icon = Icons.Default.DeleteSweep,
                onClick = onOpenTrash
            )
    }
}
