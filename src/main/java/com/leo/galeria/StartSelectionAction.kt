/*
 * Binds one media item to a start-selection callback, invoked later with no arguments.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem

class StartSelectionAction(
    private val onStartSelection: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {

    override fun invoke() {
        onStartSelection(item)
    }
}
