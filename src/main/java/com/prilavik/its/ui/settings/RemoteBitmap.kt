package com.prilavik.its.ui.settings

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import java.net.URL

/** Plain blocking download. null on failure. */
internal fun loadRemoteBitmap(url: String): ImageBitmap? = try {
    // Undecodable data makes decodeStream return null, so inkAtSize is then skipped.
    URL(url).openStream().use { s ->
        BitmapFactory.decodeStream(s)?.inkAtSize(
            92,
            56,
        )
    }
} catch (e: Exception) {
    null
}
