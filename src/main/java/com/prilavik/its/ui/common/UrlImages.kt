/*
 * Fetches bitmaps over HTTP and keeps every successful decode in a process-wide map, locking on
 * that map for each read and write; entries are keyed by the URL as given and are never evicted.
 */
package com.prilavik.its.ui.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

/** Tiny thread-safe URL→Bitmap cache. Blocking fetch — call from a background thread. */
object UrlImages {
    private val cache = HashMap<String, Bitmap>()
    fun cached(url: String): Bitmap? = synchronized(cache) { cache[url] }

    fun fetch(url: String?): Bitmap? {
        if (url.isNullOrEmpty()) return null
        cached(url)?.let { return it }
        // Any exception, such as a malformed URL, a timeout or a read error, becomes null, and
        // nothing is cached.
        return runCatching {
            val conn = (URL(url.replace(" ", "%20")).openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000; readTimeout = 8000; connect()
            }
            conn.inputStream.use { BitmapFactory.decodeStream(it) }?.also {
                synchronized(cache) { cache[url] = it }
            }
        }.getOrNull()
    }
}
