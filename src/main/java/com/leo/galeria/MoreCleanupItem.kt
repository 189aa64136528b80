/*
 * Shows the cleanup tool card, whose subtitle reports largeCount, so 12 reads as 12 archivos
 * grandes detectados, and whose click only calls onOpenCleanup without passing any data.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable

internal class MoreCleanupItem(
    private val largeCount: Int,
    private val onOpenCleanup: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreToolCard(
                title = "Liberar espacio",
                subtitle = "$largeCount archivos grandes detectados",
                icon = Icons.Default.Storage,
                onClick = onOpenCleanup
            )
    }
}
