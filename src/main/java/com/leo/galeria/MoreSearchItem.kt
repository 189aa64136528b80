/*
 * Shows the advanced search tool card with a fixed title, subtitle and search icon. It takes no
 * counts, so the card is the same on every composition, and a click only calls onOpenSearch.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable

internal class MoreSearchItem(
    private val onOpenSearch: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreToolCard(
                title = "Busqueda avanzada",
                subtitle = "Nombre, album, tipo, fecha y favoritos",
                icon = Icons.Default.Search,
                onClick = onOpenSearch
            )
    }
}
