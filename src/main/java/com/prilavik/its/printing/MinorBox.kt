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
        val canvas0 = Bitmap.createBitmap(across, length, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(canvas0)
        canvas.drawColor(Color.WHITE)

        val teal = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        canvas.drawRoundRect(RectF(0f, 0f, across.toFloat(), length.toFloat()), 12f, 12f, teal)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; isFakeBoldText = true
            typeface = ResourcesCompat.getFont(context, FontMeasure.res(BandFont.MEDIUM)) ?: Typeface.DEFAULT
        }
        // y is the top of the current line. Each line advances by its size plus 8, so sizes 20 and
        // 16 start at 14 and 42.
        var y = 14
        for ((text, size) in ArmbandLayout.minorLines(minorAge)) {
            paint.textSize = size.toFloat()
            // Subtracting the (negative) ascent turns the line top into a baseline.
            canvas.drawText(text, (across - paint.measureText(text)) / 2f, y - paint.fontMetrics.ascent, paint)
            y += size + 8
        }

        val box = Matrix().apply { postRotate(-90f) } // quarter turn counter-clockwise
        // The result is length wide and across tall. Passing true filters the pixels while
        // rotating.
        return Bitmap.createBitmap(canvas0, 0, 0, canvas0.width, canvas0.height, box, true)
    }
}
