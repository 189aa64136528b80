/*
 * Keeps the multi-selection as an immutable set of uri strings inside a MutableState. Every change
 * assigns a new set, so Compose sees it and recomposes.
 */
package com.leo.galeria

import androidx.compose.runtime.MutableState
import com.leo.galeria.data.MediaItem

/**
 * The uri tells items apart, also an image and a video that share a row id.
 */
internal fun MediaItem.selectionKey(): String = uri.toString()

/**
 * Removes the item's key if it is present and adds it otherwise, so two calls for the same item
 * cancel out.
 */
internal fun toggleSelection(selectedMediaKeys: MutableState<Set<String>>, item: MediaItem) {
    val key = item.selectionKey()
    // A new set replaces the old one instead of being mutated in place, which is what makes the
    // State notice the change.
    selectedMediaKeys.value = if (key in selectedMediaKeys.value) selectedMediaKeys.value - key else selectedMediaKeys.value + key
}

/**
 * Ends the selection together with its delete prompt.
 */
internal fun clearSelection(selectedMediaKeys: MutableState<Set<String>>, showDeleteConfirm: MutableState<Boolean>) {
    // Clearing the set also ends selection mode for any screen that checks whether the set is
    // empty.
    selectedMediaKeys.value = emptySet()
    showDeleteConfirm.value = false
}
