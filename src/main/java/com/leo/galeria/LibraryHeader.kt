/*
 * Draws the heading shared by the library screens. A 44dp rounded square in primaryContainer holds
 * the icon, followed by a text column with a one-line title over a subtitle.
 */
package com.leo.galeria

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Heading of a library screen: the icon in a tinted square, then title over subtitle. */
@Composable
fun LibraryHeader(title: String, subtitle: String, icon: ImageVector) {
    val colors = MaterialTheme.colorScheme
    // Vertical centring keeps the icon box level with the text column whether the subtitle takes
    // one line or several.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(colors.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative; the title beside it already names the screen.
            Icon(icon, contentDescription = null, tint = colors.onPrimaryContainer)
        }
        Spacer(Modifier.width(12.dp))
        Column {
            // The title is cut to one line with an ellipsis, while the subtitle below has no line
            // limit and wraps.
            Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleLarge)
            Text(subtitle, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
