/*
 * Binds one media item to an edit callback, callable with no arguments.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem

class EditItemAction(
    private val onEdit: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {

    override fun invoke() {
        onEdit(item)
    }
}
