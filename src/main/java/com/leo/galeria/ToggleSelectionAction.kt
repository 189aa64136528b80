/*
 * Binds one media item to a selection-toggle callback, invoked later with no arguments.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem

class ToggleSelectionAction(
    private val onToggleSelected: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {

    override fun invoke() {
        onToggleSelected(item)
    }
}
