/*
 * Provides the kiosk's Compose theme: the first composition loads the stored light or dark choice
 * through ThemeController, then a 0-to-1 progress is animated toward it and the Dark and Light
 * palettes are blended by that progress. The blended palette is published through
 * LocalKioskPalette. The Material color scheme switches straight to the target mode and takes its
 * background and surface from the blended palette. Content outside KioskTheme sees only the Dark
 * default of LocalKioskPalette.
 */
package com.prilavik.its.ui.theme

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** 当前生效调色板（由 [KioskTheme] 提供）：[KioskPalette.Dark]/[KioskPalette.Light] 经 lerp 插值。 */
val LocalKioskPalette = compositionLocalOf { KioskPalette.Dark }

/** Em 单位字号 / 字距：与 TextUnit.em 同语义。 */
val Float.em: androidx.compose.ui.unit.TextUnit
    get() = androidx.compose.ui.unit.TextUnit(this, androidx.compose.ui.unit.TextUnitType.Em)

/**
 * 大屏端专用 Compose 主题（与手机端分离）：
 * - 收敛 M3 [ColorScheme]（primary=橙 / background=bg / surface=bg；深浅各一套）。
 * - 注入当前 [KioskPalette]（[LocalKioskPalette]）：深/浅按 [ThemeController.isLight] 经动画插值过渡。
 */
@Composable
fun KioskTheme(content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // 确保已从持久化偏好初始化深浅状态（仅首次组合时执行）
    remember { ThemeController.load(ctx); true }
    // Reading the State here subscribes this composable, so a change made by
    // ThemeController.setLight recomposes it.
    val light by ThemeController.isLight
    // 深/浅 → 0..1 动画进度，经 lerp 得到当前调色板（动画驱动重组）
    val t by animateFloatAsState(
        if (light) 1f else 0f,
        tween(380, easing = FastOutSlowInEasing),
        label = "kioskTheme",
    )

    // t moves from 0 to 1 over 380 ms, so each frame gives a palette between Dark (t = 0) and
    // Light (t = 1), for example halfway at t = 0.5.
    val palette = KioskPalette.lerp(KioskPalette.Dark, KioskPalette.Light, t)

    // The scheme type follows the target flag, not t, so it flips at once while background and
    // surface still fade through palette.bg.
    val scheme = if (light)
        lightColorScheme(primary = Brand.orange, background = palette.bg, surface = palette.bg)
    else
        darkColorScheme(primary = Brand.orange, background = palette.bg, surface = palette.bg)

    // The palette is provided outside MaterialTheme, so content can read both the palette and the
    // scheme.
    CompositionLocalProvider(LocalKioskPalette provides palette) {
        MaterialTheme(
            colorScheme = scheme,
            content = content,
        )
    }
}
