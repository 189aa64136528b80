/*
 * Runs a fresh gestureBlock for each gesture in the pointer input scope, built from the movement
 * limit and the click and reveal callback states, until the scope's coroutine is cancelled.
 */
package com.leo.galeria

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

class PrivateAlbumGestureHandler(
    private val movementLimit: Float,
    private val currentOnClick: State<() -> Unit>,
    private val currentOnReveal: State<() -> Unit>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.awaitEachGesture(gestureBlock(movementLimit, currentOnClick, currentOnReveal))
    }
}
