package com.prilavik.its.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads an absolute image URL and renders it via Compose. Decodes off the main
 * thread; caches results for the process. Returns null while loading or if the
 * URL/decode fails.
 */
@Composable
fun rememberUrlImage(url: String?): ImageBitmap? {
    // Keyed on url so a new URL resets the state. Seeding from the cache shows an already-fetched
    // image on the first frame without a fetch.
    val state = remember(url) { mutableStateOf(url?.let { UrlImages.cached(it)?.asImageBitmap() }) }
    LaunchedEffect(url) {
        // Skip the fetch when the cache already supplied the image or there is no URL.
        if (state.value != null || url.isNullOrEmpty()) return@LaunchedEffect
        val bmp = withContext(Dispatchers.IO) { UrlImages.fetch(url) }
        // A failed fetch sets null, so the caller renders nothing.
        state.value = bmp?.asImageBitmap()
    }
    return state.value
}
