/*
 * Fetches logo images on a new background thread and hands the result to a callback on the main
 * thread.
 */
package com.prilavik.its

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.prilavik.its.ui.common.UrlImages

object BitmapUtils {
    /**
     * Loads the band's logo bitmaps (track, warning, app) off the main thread and hands them back
     * on it, in that order. Null when the track or warning logo can't be had; a missing app logo
     * only shortens the array.
     */
    class LoadBitmapTask(private val callback: (Array<Bitmap>?) -> Unit) {
        fun execute(vararg urls: String?) {
            Thread {
                val bitmaps = urls.map { UrlImages.fetch(it) }
                // Example: fetching (track, warning, app) with the app logo missing gives a
                // two-bitmap array, and a missing warning logo gives null. takeWhile stops at the
                // first null, so nothing after a missing image is kept.
                val result = if (bitmaps.size < 2 || bitmaps[0] == null || bitmaps[1] == null) null
                    else bitmaps.takeWhile { it != null }.map { it!! }.toTypedArray()
                Handler(Looper.getMainLooper()).post { callback(result) }
            }.start()
        }
    }
}
