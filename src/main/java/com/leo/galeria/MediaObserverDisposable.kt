/*
 * Tears down a media watch when its Compose effect is disposed. It cancels any queued job,
 * unregisters the content observer and detaches the resume lifecycle observer.
 */
package com.leo.galeria

import android.content.Context
import android.database.ContentObserver
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * Dispose block for media observer registration.
 */
class MediaObserverDisposable(
    private val pending: Ref.ObjectRef<Job?>,
    private val context: Context,
    private val observer: ContentObserver,
    private val lifecycleOwner: LifecycleOwner,
    private val resumeObserver: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // The job reference may hold null when nothing is queued. Cancelling comes first, before
        // the observers that could queue work are removed.
        pending.element?.cancel()
        context.contentResolver.unregisterContentObserver(observer)
        lifecycleOwner.lifecycle.removeObserver(resumeObserver)
    }
}
