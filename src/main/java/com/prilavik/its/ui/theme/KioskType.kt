/*
 * Builds the kiosk's text styles: black, bold and body each return a sans-serif TextStyle at one
 * fixed weight with font padding turned off, and SectionLabel is a preset made from black. Callers
 * supply the size. black and bold also take letter spacing, and body takes line height instead;
 * each left out defaults to Unspecified. For SectionLabel, 0.18 em at 15 sp gives about 2.7 sp of
 * letter spacing.
 */
package com.prilavik.its.ui.theme

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 大屏端字号工具。
 *
 * 每档 TextStyle 只设字号（sp）+ 字重 + 字距（或行高），统一无衬线字体、不含字体额外 padding。
 */
object KioskType {
    // 关闭字体额外 padding，行盒由字号 / 行高决定
    private val NoPad = PlatformTextStyle(includeFontPadding = false)

    /** 分组标题（导航分组 / 表单分节）：Black 字重 + 较宽字距。 */
    val SectionLabel = black(15.sp, 0.18f.em)

    /** 标题/强调档（Black）。 */
    fun black(fontSize: androidx.compose.ui.unit.TextUnit, letterSpacing: androidx.compose.ui.unit.TextUnit = TextUnit.Unspecified) =
        TextStyle(fontSize = fontSize, fontWeight = FontWeight.Black, fontFamily = FontFamily.SansSerif, letterSpacing = letterSpacing, platformStyle = NoPad)

    /**
     * Same shape as black but with Bold weight.
     */
    fun bold(fontSize: androidx.compose.ui.unit.TextUnit, letterSpacing: androidx.compose.ui.unit.TextUnit = TextUnit.Unspecified) =
        TextStyle(fontSize = fontSize, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif, letterSpacing = letterSpacing, platformStyle = NoPad)

    /**
     * Takes line height instead of letter spacing, so body text keeps the font's own spacing.
     */
    fun body(fontSize: androidx.compose.ui.unit.TextUnit, lineHeight: androidx.compose.ui.unit.TextUnit = TextUnit.Unspecified) =
        TextStyle(fontSize = fontSize, fontWeight = FontWeight.Normal, fontFamily = FontFamily.SansSerif, lineHeight = lineHeight, platformStyle = NoPad)
}
