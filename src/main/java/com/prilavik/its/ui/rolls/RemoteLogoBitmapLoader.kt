package com.prilavik.its.ui.rolls

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

// Loads a remote image into an ImageBitmap; null while loading or on failure.
@Composable
private fun rememberRemoteBitmap(url: String?): ImageBitmap? = produceState<ImageBitmap?>(null, url) {
    // A null url starts no load, so the value stays null; a new url restarts the producer.
    val u = url ?: return@produceState
    val loader = RemoteLogoBitmapLoader(u)
    value = loader.load()
}.value

private class RemoteLogoBitmapLoader(
    private val url: String,
) {
    /**
     * Network read and decode run on the IO dispatcher, off the main thread.
     */
    suspend fun load(): ImageBitmap? = withContext(Dispatchers.IO) {
        try {
            URL(url).openStream().use { stream ->
                BitmapFactory.decodeStream(stream)?.asImageBitmap()
            }
        } catch (e: Exception) {
            null
        }
    }
}
