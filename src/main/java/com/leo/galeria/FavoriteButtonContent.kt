/*
 * Draws the inside of the favorite button: a heart icon, a 6 dp gap and the label, placed in the
 * caller's Row.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FavoriteButtonContent(
    private val isFavorite: Boolean,
) {
    @Composable
    fun RowScope.Content() {
        // A null content description leaves the accessible label to the Text beside it. The heart
        // is WarmFavorite when isFavorite is true, otherwise the theme's onSurface color.
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (isFavorite) WarmFavorite else MaterialTheme.colorScheme.onSurface,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Favorito")
    }
}
