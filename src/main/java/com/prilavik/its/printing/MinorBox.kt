package com.prilavik.its.printing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.prilavik.its.scan.ArmbandLayout
import com.prilavik.its.scan.BandFont

/**
 * Draws the minor patient label as a bitmap: a black rounded box with centered white text
 * lines, drawn `across` wide and then rotated a quarter turn for vertical printing.
 */
object MinorBox {

    fun render(context: Context, minorAge: String, length: Int, across: Int): Bitmap {
        // Drawn across wide and length tall. After the rotation these swap.
        val bitmap = Bitmap.createBitmap(across, length, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        val radius = ArmbandLayout.MINOR_RADIUS.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, across.toFloat(), length.toFloat()), radius, radius, fill)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; isFakeBoldText = true
            typeface = ResourcesCompat.getFont(context, FontMeasure.res(BandFont.MEDIUM)) ?: Typeface.DEFAULT
        }
        // y is the top of the current line. Each line advances by its size plus LINE_GAP (8), so
        // sizes 20 and 16 start at MINOR_PAD (14) and 42.
        var y = ArmbandLayout.MINOR_PAD
        for ((text, size) in ArmbandLayout.minorLines(minorAge)) {
            paint.textSize = size.toFloat()
            // Subtracting the (negative) ascent turns the line top into a baseline.
            canvas.drawText(text, (across - paint.measureText(text)) / 2f, y - paint.fontMetrics.ascent, paint)
            y += size + ArmbandLayout.LINE_GAP
        }

        val rotation = Matrix().apply { postRotate(-90f) } // quarter turn counter-clockwise
        // The result is length wide and across tall. Passing true filters the pixels while
        // rotating.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotation, true)
    }
}
