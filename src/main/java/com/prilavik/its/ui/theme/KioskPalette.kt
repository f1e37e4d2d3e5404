package com.prilavik.its.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 深 / 浅模式全屏共用色板.
 *
 * 页面特有色仍各 Composable 内硬编码.
 */
data class KioskPalette(
    /** 是否浅色模式 */
    val isLight: Boolean,
    /** 整体背景. Dark #0F0F23 / Light #F4F2EC */
    val bg: Color,
    /** 主文字 / 主按钮底 / 反白面板底. Dark #FFFFFF / Light #0F0F23 */
    val ink: Color,
    /** 次文字 lv0. Dark #EBFFFFFF / Light #F50F0F23 */
    val textEb: Color,
    /** 次文字 lv1. Dark #CCFFFFFF / Light #E60F0F23 */
    val textCc: Color,
    /** 次文字 lv2. Dark #B8FFFFFF / Light #D60F0F23 */
    val textB8: Color,
    /** 次文字 lv3. Dark #B3FFFFFF / Light #D60F0F23 */
    val textB3: Color,
    /** 次文字 lv4. Dark #A6FFFFFF / Light #C70F0F23 */
    val textA6: Color,
    /** 次文字 lv5. Dark #99FFFFFF / Light #B80F0F23 */
    val text99: Color,
    /** 次文字 lv6. Dark #8CFFFFFF / Light #B80F0F23 */
    val text8c: Color,
    /** 次文字 lv7 / hairline 字. Dark #80FFFFFF / Light #B30F0F23 */
    val text80: Color,
    /** 次文字 lv8. Dark #73FFFFFF / Light #A60F0F23 */
    val text73: Color,
    /** 次文字 lv9. Dark #66FFFFFF / Light #990F0F23 */
    val text66: Color,
    /** 次文字 lv10. Dark #4DFFFFFF / Light #800F0F23 */
    val text4d: Color,
    /** 卡片底. Dark #0AFFFFFF / Light #0A0F0F23 */
    val cardBg: Color,
    /** 卡片描边. Dark #1AFFFFFF / Light #1A0F0F23 */
    val cardBorder: Color,
    /** 横隔线 / 列表 divider. Dark #14FFFFFF / Light #140F0F23 */
    val divider: Color,
    /** chip 底 (未选). Dark #0FFFFFFF / Light #0F0F0F23 */
    val chipBg: Color,
    /** 面板底. Dark #1A1A2E / Light #FFFFFF */
    val surfacePanel: Color,
    /** 面板描边. Dark #2E2E47 / Light #1A0F0F23 */
    val surfacePanelBorder: Color,
    /** 单分区大卡 · 有车底. Dark #171728 / Light #FFFFFF */
    val ecmCardBg: Color,
    /** 单分区大卡 · 空底. Dark #99171728 / Light #E9E6DF */
    val ecmCardOutBg: Color,
    /** 满 chip 文字. Dark #86EFAC / Light #1F8438 */
    val chipFullText: Color,
    /** 部分 chip 文字. Dark #A8CBEA / Light #2F6EA6 */
    val chipPartText: Color,
    /** 空 chip 文字. Dark #F8C36A / Light #A86A00 */
    val chipOutText: Color,
    /** usedGreen. Dark #86EFAC / Light #1F9D57 */
    val usedGreen: Color,
    /** 车位号 B 标识. Dark #7FA9D4 / Light #3F7CAD */
    val slotB: Color
) {
    /**
     * Neither constructor parameter has a default, so a new field must be set in Dark, Light and
     * lerp, or the build fails.
     */
    companion object {
        /** 深色. */
        val Dark = KioskPalette(
            isLight = false,
            bg = Color(0xFF0F0F23),
            ink = Color(0xFFFFFFFF),
            textEb = Color(0xEBFFFFFF),
            textCc = Color(0xCCFFFFFF),
            textB8 = Color(0xB8FFFFFF),
            textB3 = Color(0xB3FFFFFF),
            textA6 = Color(0xA6FFFFFF),
            text99 = Color(0x99FFFFFF),
            text8c = Color(0x8CFFFFFF),
            text80 = Color(0x80FFFFFF),
            text73 = Color(0x73FFFFFF),
            text66 = Color(0x66FFFFFF),
            text4d = Color(0x4DFFFFFF),
            cardBg = Color(0x0AFFFFFF),
            cardBorder = Color(0x1AFFFFFF),
            divider = Color(0x14FFFFFF),
            chipBg = Color(0x0FFFFFFF),
            surfacePanel = Color(0xFF1A1A2E),
            surfacePanelBorder = Color(0xFF2E2E47),
            ecmCardBg = Color(0xFF171728),
            ecmCardOutBg = Color(0x99171728),
            chipFullText = Color(0xFF86EFAC),
            chipPartText = Color(0xFFA8CBEA),
            chipOutText = Color(0xFFF8C36A),
            usedGreen = Color(0xFF86EFAC),
            slotB = Color(0xFF7FA9D4)
        )

        /** 浅色. */
        val Light = KioskPalette(
            isLight = true,
            bg = Color(0xFFF4F2EC),
            ink = Color(0xFF0F0F23),
            textEb = Color(0xF50F0F23),
            textCc = Color(0xE60F0F23),
            textB8 = Color(0xD60F0F23),
            textB3 = Color(0xD60F0F23),
            textA6 = Color(0xC70F0F23),
            text99 = Color(0xB80F0F23),
            text8c = Color(0xB80F0F23),
            text80 = Color(0xB30F0F23),
            text73 = Color(0xA60F0F23),
            text66 = Color(0x990F0F23),
            text4d = Color(0x800F0F23),
            cardBg = Color(0x0A0F0F23),
            cardBorder = Color(0x1A0F0F23),
            divider = Color(0x140F0F23),
            chipBg = Color(0x0F0F0F23),
            surfacePanel = Color(0xFFFFFFFF),
            surfacePanelBorder = Color(0x1A0F0F23),
            ecmCardBg = Color(0xFFFFFFFF),
            ecmCardOutBg = Color(0xFFE9E6DF),
            chipFullText = Color(0xFF1F8438),
            chipPartText = Color(0xFF2F6EA6),
            chipOutText = Color(0xFFA86A00),
            usedGreen = Color(0xFF1F9D57),
            slotB = Color(0xFF3F7CAD)
        )

        /** 两 palette 间线性插值; isLight 在 t 过半时切到 b. */
        fun lerp(a: KioskPalette, b: KioskPalette, t: Float): KioskPalette = KioskPalette(
            isLight = if (t >= 0.5f) b.isLight else a.isLight,
            bg = androidx.compose.ui.graphics.lerp(a.bg, b.bg, t),
            ink = androidx.compose.ui.graphics.lerp(a.ink, b.ink, t),
            textEb = androidx.compose.ui.graphics.lerp(a.textEb, b.textEb, t),
            textCc = androidx.compose.ui.graphics.lerp(a.textCc, b.textCc, t),
            textB8 = androidx.compose.ui.graphics.lerp(a.textB8, b.textB8, t),
            textB3 = androidx.compose.ui.graphics.lerp(a.textB3, b.textB3, t),
            textA6 = androidx.compose.ui.graphics.lerp(a.textA6, b.textA6, t),
            text99 = androidx.compose.ui.graphics.lerp(a.text99, b.text99, t),
            text8c = androidx.compose.ui.graphics.lerp(a.text8c, b.text8c, t),
            text80 = androidx.compose.ui.graphics.lerp(a.text80, b.text80, t),
            text73 = androidx.compose.ui.graphics.lerp(a.text73, b.text73, t),
            text66 = androidx.compose.ui.graphics.lerp(a.text66, b.text66, t),
            text4d = androidx.compose.ui.graphics.lerp(a.text4d, b.text4d, t),
            cardBg = androidx.compose.ui.graphics.lerp(a.cardBg, b.cardBg, t),
            cardBorder = androidx.compose.ui.graphics.lerp(a.cardBorder, b.cardBorder, t),
            divider = androidx.compose.ui.graphics.lerp(a.divider, b.divider, t),
            chipBg = androidx.compose.ui.graphics.lerp(a.chipBg, b.chipBg, t),
            surfacePanel = androidx.compose.ui.graphics.lerp(a.surfacePanel, b.surfacePanel, t),
            surfacePanelBorder = androidx.compose.ui.graphics.lerp(a.surfacePanelBorder, b.surfacePanelBorder, t),
            ecmCardBg = androidx.compose.ui.graphics.lerp(a.ecmCardBg, b.ecmCardBg, t),
            ecmCardOutBg = androidx.compose.ui.graphics.lerp(a.ecmCardOutBg, b.ecmCardOutBg, t),
            chipFullText = androidx.compose.ui.graphics.lerp(a.chipFullText, b.chipFullText, t),
            chipPartText = androidx.compose.ui.graphics.lerp(a.chipPartText, b.chipPartText, t),
            chipOutText = androidx.compose.ui.graphics.lerp(a.chipOutText, b.chipOutText, t),
            usedGreen = androidx.compose.ui.graphics.lerp(a.usedGreen, b.usedGreen, t),
            slotB = androidx.compose.ui.graphics.lerp(a.slotB, b.slotB, t)
        )
    }
}
