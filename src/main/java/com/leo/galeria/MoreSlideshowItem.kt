/*
 * Shows the slideshow tool card with a fixed title, subtitle and slideshow icon. It takes no
 * counts, so the card is the same on every composition, and a click only calls onOpenSlideshow.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.runtime.Composable

internal class MoreSlideshowItem(
    private val onOpenSlideshow: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreToolCard(
                title = "Presentacion",
                subtitle = "Reproduce tus fotos a pantalla completa",
                icon = Icons.Default.Slideshow,
                onClick = onOpenSlideshow
            )
    }
}
