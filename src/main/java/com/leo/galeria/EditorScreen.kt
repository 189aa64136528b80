/*
 * Loads the image once per item into source, keeps the slider values in one ImageAdjustments state
 * and shows preview, which starts as the unedited source. Moving a slider only replaces
 * adjustments; nothing is rendered until a button renders a fresh bitmap from source through
 * EditorEnhanceAction. Saving renders again and then hands the result to SaveEditedCopyAction,
 * which also receives the busy flag that disables both buttons.
 */
package com.leo.galeria

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.editor.ImageAdjustments
import com.leo.galeria.editor.ImageIo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits a copy of the item's image: "Aplicar" previews the slider values, "Guardar copia" applies
 * them and saves the result as a new JPEG.
 */
@Composable
fun EditorScreen(item: MediaItem, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on item, so opening another item drops the old bitmaps and resets the sliders; busy is
    // not keyed and carries over.
    val source = remember(item) { mutableStateOf<Bitmap?>(null) }
    val preview = remember(item) { mutableStateOf<Bitmap?>(null) }
    val adjustments = remember(item) { mutableStateOf(ImageAdjustments()) }
    val busy = remember { mutableStateOf(false) }
    LaunchedEffect(item) {
        // Decoding runs on IO; until it finishes, preview is null and the box shows a spinner.
        source.value = withContext(Dispatchers.IO) { ImageIo.loadBitmap(context, item.uri) }
        preview.value = source.value
    }
    Column(Modifier.fillMaxSize().background(Color.Black).padding(12.dp), Arrangement.spacedBy(8.dp)) {
        TextButton(onDone) { WhiteBackLabel() }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            val shown = preview.value
            if (shown != null) {
                Image(shown.asImageBitmap(), item.name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            } else {
                CircularProgressIndicator()
            }
        }
        // Each slider move stores a new copy built by change into adjustments, which recomposes
        // the sliders with the new values.
        @Composable fun Adjustment(label: String, value: Float, range: ClosedFloatingPointRange<Float>, change: ImageAdjustments.(Float) -> ImageAdjustments) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(label, Modifier.width(96.dp), color = Color.White)
                Slider(value, { adjustments.value = adjustments.value.change(it) }, Modifier.weight(1f), valueRange = range)
            }
        }
        Adjustment("Brillo", adjustments.value.brightness, -0.5f..0.5f) { copy(brightness = it) }
        Adjustment("Contraste", adjustments.value.contrast, 0.5f..1.5f) { copy(contrast = it) }
        Adjustment("Saturacion", adjustments.value.saturation, 0f..2f) { copy(saturation = it) }
        // Requiring a loaded source is what makes source.value!! in both handlers hold; while busy
        // is true, both buttons stay disabled as well.
        val ready = source.value != null && !busy.value
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Renders from source each time, so pressing Aplicar twice does not stack the
            // adjustments; the state holder is passed, not its value.
            Button(
                onClick = { scope.launch { preview.value = EditorEnhanceAction(source.value!!, adjustments)(this) } },
                modifier = Modifier.weight(1f),
                enabled = ready,
            ) { TuneIcon(); Text("Aplicar") }
            FilledTonalButton(
                onClick = {
                    scope.launch {
                        // Renders again instead of reusing preview, so the saved copy matches the
                        // current sliders even if Aplicar was never pressed.
                        val edited = EditorEnhanceAction(source.value!!, adjustments)(this)
                        preview.value = edited
                        // Runs after the render in the same coroutine, so it always receives the
                        // freshly edited bitmap.
                        SaveEditedCopyAction(busy, context, edited)(this)
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = ready,
            ) { Text("Guardar copia") }
        }
    }
}
