/*
 * Gives composables the kiosk palette provided by the nearest KioskTheme, brand colours that stay
 * fixed across themes, and em text units from Float or Double values.
 */
package com.prilavik.its.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

/** The palette [KioskTheme] provides now. */
object Kiosk {
    val palette: KioskPalette
        @Composable @ReadOnlyComposable get() = LocalKioskPalette.current
}

/** The brand colours, the same in dark and light. */
object Brand {
    val orange = Color(0xFFFA4616)
    val green = Color(0xFF22C55E)
    val red = Color(0xFFED4337)
    val yellow = Color(0xFFFACC15)
    val white = Color(0xFFFFFFFF)
}

/** Em size or letter spacing, as [Float.em]. */
fun em(v: Float): TextUnit = v.em

/**
 * Converts to Float first, so 1.5.em equals 1.5f.em.
 */
val Double.em: TextUnit get() = toFloat().em
