/*
 * Draws one tappable tool card for the More screen: a Material Surface that handles its own click
 * and holds a primary-tinted icon beside a title and a smaller subtitle.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** A tappable card of the More screen: icon, then title over subtitle. */
@Composable
fun MoreToolCard(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    // Passing onClick to Surface makes the whole card the touch target, with its ripple clipped to
    // the 16dp rounded shape. surfaceVariant at 0.72 alpha lets what lies behind show through.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative; the title next to it names the card.
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            // The column has no weight, so a long subtitle wraps within the width left after the
            // icon and the 16dp gap.
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
