/*
 * Measures text width for the armband layout using one fake-bold Paint per BandFont, built once at
 * construction. res maps each font to its resource and is shared with MinorBox, so both draw with
 * the same font.
 */
package com.prilavik.its.printing

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.prilavik.its.R
import com.prilavik.its.scan.BandFont
import com.prilavik.its.scan.TextMeasure
import kotlin.math.ceil

/** Text width measurement with the armband's Barlow Condensed fonts. */
class FontMeasure(context: Context) : TextMeasure {
    private val paints: Map<BandFont, Paint> = BandFont.values().associateWith { variant ->
        // Fake bold matches what MinorBox draws, so measured width tracks rendered width.
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = ResourcesCompat.getFont(context, res(variant)) ?: Typeface.DEFAULT
            isFakeBoldText = true
        }
    }

    override fun width(text: String, font: BandFont, size: Int): Int {
        val paint = paints.getValue(font)
        // The paint is reused for every size, so textSize must be set on each call.
        paint.textSize = size.toFloat()
        // Rounds up so a fractional width is never undercounted, e.g. 33.2 px becomes 34.
        return ceil(paint.measureText(text)).toInt()
    }

    companion object {
        fun res(font: BandFont): Int = when (font) {
            BandFont.MEDIUM -> R.font.barlowcondensed_medium
            BandFont.MEDIUM_ITALIC -> R.font.barlowcondensed_mediumitalic
        }
    }
}
