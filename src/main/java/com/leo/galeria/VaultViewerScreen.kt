package com.leo.galeria

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage

/**
 * Shows the decrypted preview at [uri], a video when [mimeType] is video, otherwise an image. Back,
 * from the button or the system, goes through [onClose], which clears the preview cache.
 */
@Composable
fun VaultViewerScreen(uri: Uri, name: String, mimeType: String, onClose: () -> Unit) {
    BackHandler(onBack = onClose)
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose) { WhiteBackLabel() }
            Text(name, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (mimeType.startsWith("video/")) {
            AndroidView(
                factory = { context ->
                    VideoView(context).apply { setMediaController(MediaController(context)); setVideoURI(uri); start() }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = VideoView::stopPlayback,
            )
        } else {
            AsyncImage(model = uri, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
    }
}
