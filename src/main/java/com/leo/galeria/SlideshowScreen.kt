package com.leo.galeria

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.leo.galeria.data.MediaItem
import kotlinx.coroutines.delay

/** Shows items full screen from initialIndex, moving on every 3 seconds and wrapping at either end. */
@Composable
fun SlideshowScreen(items: List<MediaItem>, initialIndex: Int, onClose: () -> Unit, onInfo: (MediaItem) -> Unit) {
    val index = remember { mutableIntStateOf(initialIndex) }
    // Keyed on the index, so a manual step also restarts the wait for the next slide.
    LaunchedEffect(index.intValue) {
        delay(3000)
        index.intValue = (index.intValue + 1) % items.size
    }
    val item = items[index.intValue]
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AsyncImage(item.uri, item.name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClose) { WhiteBackLabel() }
            Spacer(Modifier.weight(1f))
            IconButton({ onInfo(item) }) { InfoIcon() }
        }
        Row(Modifier.align(Alignment.BottomCenter).padding(16.dp)) {
            TextButton({ index.intValue = (index.intValue + items.size - 1) % items.size }) { PreviousLabel() }
            TextButton({ index.intValue = (index.intValue + 1) % items.size }) { NextLabel() }
        }
    }
}
