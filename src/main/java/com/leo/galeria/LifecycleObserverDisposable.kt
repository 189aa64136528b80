/*
 * Removes a lifecycle observer when its Compose disposable effect is disposed.
 */
package com.leo.galeria

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Dispose block for lifecycle observer registration.
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // After this, the observer gets no further events from this owner.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
