/*
 * Renders the vault grid's header: three filter chips that store their index in the shared filter
 * state, then either a progress bar with status text while busy or, when there are items, a
 * selection summary with a select-all toggle. Values passed to the constructor stay fixed for that
 * instance, while clicks write into the filter and selected MutableState holders, whose readers
 * recompose. If not busy and there are no items, only the chips appear.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.leo.galeria.vault.VaultItem

class VaultHeaderItem(
    private val busy: Boolean,
    private val colors: ColorScheme,
    private val progress: String,
    private val items: List<VaultItem>,
    private val filter: MutableState<Int>,
    private val selected: MutableState<Set<String>>,
    private val visible: List<VaultItem>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top
        ) {

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {

                listOf("Todo", "Fotos", "Videos").forEachIndexed { i, label ->
                    FilterChip(
                        selected = filter.value == i,
                        onClick = {
                            filter.value = i
                        },
                        label = {
                            Text(
                                text = label
                            )
                        }
                    )
                }
            }

            when {
                // The first matching branch wins, so busy hides the selection row even when items
                // is non-empty.
                busy -> {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                    )
                    Text(
                        text = progress,
                        modifier = Modifier.padding(top = 8.dp),
                        color = colors.onSurfaceVariant
                    )
                }

                // The row's presence depends on the full items list, while select-all acts on
                // visible, so with a filter that hides everything the button leaves the selection
                // empty.
                items.isNotEmpty() -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight lets the text take the leftover width, pushing the button to
                        // the row's end; with three selected ids it reads "3 seleccionados".
                        Text(
                            text = if (selected.value.isEmpty())
                                "Mantén pulsado para seleccionar" else
                                "${selected.value.size} seleccionados",
                            modifier = Modifier
                                .weight(1f),
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium
                        )
                        TextButton(

                            modifier = Modifier,
                            onClick = {
                                toggleSelectAll(visible, selected)
                            },
                            content = {
                                SelectAllLabel(
                                    selected = selected
                                )
                            }
                        )

                    }
                }
            }
        }
    }

    // Selects every visible item when nothing is selected, otherwise clears the selection.
    fun toggleSelectAll(
        visible: List<VaultItem>,
        selected: MutableState<Set<String>>
    ) {
        // Ids go into a Set, so visible ids a, b, a select {a, b} and the count shows 2; any
        // non-empty selection, even a partial one, is cleared by the next click.
        selected.value = if (selected.value.isEmpty())
            visible.map { it.id }.toSet()
        else emptySet()
    }

}
