/*
 * Picks the select-all button's label from the selection state alone.
 */
package com.leo.galeria

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label of the vault's select-all button, which selects every visible item when nothing is
 * selected and clears the selection otherwise.
 */
@Composable
internal fun SelectAllLabel(selected: MutableState<Set<String>>) {
    // Reading the State's value makes the label recompose whenever the set changes; any non-empty
    // set shows the clear text.
    Text(if (selected.value.isEmpty()) "Seleccionar todo" else "Quitar selección")
}
