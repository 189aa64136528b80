/*
 * Watches one pointer after its down event and returns true once that gesture ends early: the
 * pointer lifts, drops out of the event, or moves farther than movementLimit from its down
 * position. The shared released and canceled refs record which case happened.
 */
package com.leo.galeria

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

class FinishedBeforeReveal(
    private val released: Ref.BooleanRef,
    private val canceled: Ref.BooleanRef,
    private val down: PointerInputChange,
    private val movementLimit: Float,
) {
    // Waits until the tracked pointer is released, lost, or moved beyond the limit.
    suspend operator fun AwaitPointerEventScope.invoke(): Boolean {
        // Returns at once, reading no event, if an earlier step already ended the gesture.
        if (released.element || canceled.element) return true
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id }
            if (change == null) {
                canceled.element = true
            } else {
                // Straight-line distance: a move of (3, 4) is 5, so it cancels only when
                // movementLimit is below 5.
                val movedTooFar = (change.position - down.position).getDistance() > movementLimit
                released.element = !change.pressed
                canceled.element = movedTooFar
            }
            if (released.element || canceled.element) return true
        }
    }
}
