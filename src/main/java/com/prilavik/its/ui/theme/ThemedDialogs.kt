/*
 * Builds a context for dialogs whose night mode comes from the kiosk's stored light/dark setting
 * rather than the system's. It copies the activity configuration, replaces only the night bits,
 * and wraps the activity theme with that configuration.
 */
package com.prilavik.its.ui.theme

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import com.prilavik.its.KioskTheme

/**
 * 为对话框构建跟随 kiosk 深浅设置的上下文，而非跟随宿主 / 系统的夜间模式。
 */
fun Activity.themedDialogContext(): Context {
    val raw = resources.configuration
    // 独立 Configuration：清掉原有夜间位，仅注入 kiosk 的深浅
    val light = KioskTheme.isLight(this)
    val cfg = Configuration(raw).apply {
        // The night bits are cleared and then NIGHT_NO or NIGHT_YES is set, while the UI type bits
        // are kept.
        uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (light) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
    }
    // The override must be applied before the wrapper's resources are first used, so it is applied
    // right after construction.
    return ContextThemeWrapper(this, theme).also { it.applyOverrideConfiguration(cfg) }
}
