/*
 * Lays out a label and its value side by side, with a fixed label column so the values of stacked
 * rows line up.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One labelled line of the file info list; the value takes the width the label leaves. */
@Composable
fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp)) {
        // The fixed 96dp width puts every row's value at the same x; a longer label wraps inside
        // it.
        Text(label, Modifier.width(96.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // weight(1f) gives the value all width left after the label and the 12dp gap; long values
        // wrap there.
        Text(value, Modifier.weight(1f))
    }
}
