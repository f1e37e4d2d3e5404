package com.prilavik.its.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按亮度把像素换算成墨迹浓度（越暗越浓，alpha ≤ 10 的像素忽略），裁掉浓度不超过 0.15 的空白边，
 * 再按块平均缩放到不超过 maxW×maxH（只缩不放），输出只带 alpha 的图；没有墨迹时返回 null。
 */
private fun inkAtSize(src: android.graphics.Bitmap, maxW: Int, maxH: Int): androidx.compose.ui.graphics.ImageBitmap? {
    val n = src.width * src.height
    val px = IntArray(n); src.getPixels(px, 0, src.width, 0, 0, src.width, src.height)
    val ink = FloatArray(n); var x0 = src.width; var y0 = src.height; var x1 = -1; var y1 = -1
    for (i in 0 until n) {
        val a = px[i] ushr 24
        if (a <= 10) continue
        // The weights 299, 587 and 114 add up to 1000, so lum / 1000 is a 0–255 gray level.
        val lum = ((px[i] shr 16) and 0xFF) * 299 + ((px[i] shr 8) and 0xFF) * 587 + (px[i] and 0xFF) * 114
        // Gray 220 or lighter gives no ink; gray 0 gives 1.0 and gray 110 gives 0.5.
        val v = ((220 - lum / 1000).coerceAtLeast(0)) / 220f
        ink[i] = v
        if (v > 0.15f) { val x = i % src.width; val y = i / src.width
            if (x < x0) x0 = x; if (x > x1) x1 = x
            if (y < y0) y0 = y; if (y > y1) y1 = y
        }
    }
    if (x1 < 0) return null
    val bw = x1 - x0 + 1; val bh = y1 - y0 + 1
    // For a 400×100 ink box and a 200×200 limit, s is 0.5, so the output is 200×50.
    val s = minOf(maxW.toFloat() / bw, minOf(maxH.toFloat() / bh, 1f))
    val oW = (bw * s).toInt().coerceAtLeast(1); val oH = (bh * s).toInt().coerceAtLeast(1)
    val out = IntArray(oW * oH)
    // Keeping at least one source row and column per block keeps c at 1 or more, so the average
    // never divides by zero.
    for (oy in 0 until oH) { val sy0 = y0 + oy * bh / oH; val sy1 = (y0 + (oy + 1) * bh / oH).coerceAtLeast(sy0 + 1)
        for (ox in 0 until oW) { val sx0 = x0 + ox * bw / oW; val sx1 = (x0 + (ox + 1) * bw / oW).coerceAtLeast(sx0 + 1)
            var sum = 0f; var c = 0; for (yy in sy0 until sy1) for (xx in sx0 until sx1) { sum += ink[yy * src.width + xx]; c++ }
            // An average ink of about 0.75 already maps to full alpha 255; stronger ink is
            // clamped.
            val av = (sum / c) * 340f; out[oy * oW + ox] = (av.toInt().coerceIn(0, 255)) shl 24 }
    }
    return android.graphics.Bitmap.createBitmap(out, oW, oH, android.graphics.Bitmap.Config.ARGB_8888).asImageBitmap()
}

/** 按给定颜色(Color)给 ImageBitmap 染色——只保留原 alpha，RGB 全部换成这个颜色。 */
private fun silhouette(color: Color) = ColorFilter.colorMatrix(
    androidx.compose.ui.graphics.ColorMatrix(floatArrayOf(
        0f, 0f, 0f, 0f, color.red * 255f,
        0f, 0f, 0f, 0f, color.green * 255f,
        0f, 0f, 0f, 0f, color.blue * 255f,
        0f, 0f, 0f, 1f, 0f,
    ))
)

@Composable
private fun remoteBitmap(url: String?): ImageBitmap? {
    val bmp = produceState<ImageBitmap?>(initialValue = null, url) {
        if (url.isNullOrEmpty()) return@produceState
        value = withContext(Dispatchers.IO) { loadRemoteBitmap(url)?.asImageBitmap() }
    }
    return bmp.value
}
