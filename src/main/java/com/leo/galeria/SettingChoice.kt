package com.leo.galeria

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * One option of a settings row; the chosen one is outlined in the primary colour.
 */
@Composable
internal fun SettingChoice(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(14.dp)
    Text(
        text = label,
        modifier = modifier
            .clip(shape)
            .background(if (selected) colors.primaryContainer else colors.surfaceVariant)
            .border(2.dp, if (selected) colors.primary else Color.Transparent, shape)
            .selectable(selected, onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelLarge,
    )
}
