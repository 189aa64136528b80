/*
 * Cleans up a video view when its disposable effect leaves composition. It detaches the lifecycle
 * observer first, so later lifecycle events no longer reach the view, then stops playback.
 */
package com.leo.galeria

import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class VideoPlayerDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val view: VideoView,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        view.stopPlayback()
    }
}
