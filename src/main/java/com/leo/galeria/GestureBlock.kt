/*
 * Turns one press into a click, a reveal or nothing. It waits for the first down, then races the
 * FinishedBeforeReveal wait against the long-press timeout. The flags that wait sets decide the
 * outcome when it ends first.
 */
package com.leo.galeria

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref

/**
 * One gesture on the Albums tab: a release before the long-press timeout is a click, holding still
 * until the timeout reveals the vault, and moving beyond movementLimit does neither.
 */
internal fun gestureBlock(
    movementLimit: Float,
    currentOnClick: State<() -> Unit>,
    currentOnReveal: State<() -> Unit>,
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown()
    val released = Ref.BooleanRef()
    val canceled = Ref.BooleanRef()
    val finished = FinishedBeforeReveal(released, canceled, down, movementLimit)
    // null means the timeout came first: the pointer is still down and has not moved too far.
    val ended = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) { with(finished) { invoke() } }
    when {
        // Both callbacks are read through State at call time, so the newest lambdas run even
        // though this block was built once.
        ended == null -> currentOnReveal.value()
        // Only a release without the canceled flag counts as a click; a canceled press runs no
        // callback.
        released.element && !canceled.element -> currentOnClick.value()
    }
}
