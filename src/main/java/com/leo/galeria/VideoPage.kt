package com.leo.galeria

import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.leo.galeria.data.MediaItem

/** Plays the item's video with system controls; it starts by itself only on the current page with autoPlay. */
@Composable
fun VideoPage(item: MediaItem, isCurrent: Boolean, autoPlay: Boolean, modifier: Modifier) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val view = remember(item.uri) {
        VideoView(context).apply {
            setVideoURI(item.uri)
            setMediaController(MediaController(context))
        }
    }
    DisposableEffect(view, lifecycle) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) view.pause() }
        lifecycle.addObserver(observer)
        VideoPlayerDisposable(lifecycle, observer, view)
    }
    LaunchedEffect(view, isCurrent, autoPlay) { if (isCurrent && autoPlay) view.start() else view.pause() }
    AndroidView({ view }, modifier)
}
