/*
 * Holds the light/dark flag as Compose state, which starts as true until the first load copies the
 * value persisted by KioskTheme. setLight saves a change, then updates the state so Compose
 * readers recompose at once. After 450 ms it runs every registered Runnable on the main looper.
 * Listeners stay registered until removeListener is called.
 */
package com.prilavik.its.ui.theme

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.prilavik.its.KioskTheme
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Compose 侧深浅主题控制中心（大屏端）。
 * 持有目标深浅状态 [isLight] 并持久化（[KioskTheme.setLight]）；状态变化后延迟通知监听者。
 */
object ThemeController {

    // 以 mutableStateOf 暴露：变更会驱动读取处（如 KioskTheme）重组
    private val _isLight = mutableStateOf(true)
    /**
     * Callers get a read-only view, so only setLight and load can change the value.
     */
    val isLight: State<Boolean> get() = _isLight

    /**
     * The copy-on-write set lets listeners be added or removed while the delayed loop iterates,
     * and it ignores duplicate registrations.
     */
    private val listeners = CopyOnWriteArraySet<Runnable>()

    @Volatile private var loaded = false

    /** 确保已从持久化偏好初始化（幂等）。 */
    @JvmStatic
    fun load(context: Context) {
        if (loaded) return
        _isLight.value = KioskTheme.isLight(context)
        loaded = true
    }

    /** 设置深浅：写入 [KioskTheme] → 更新状态 → 延迟通知监听者重建。 */
    @JvmStatic
    fun setLight(context: Context, light: Boolean) {
        load(context)
        // An unchanged value returns early, so nothing is written and no listener runs.
        if (_isLight.value == light) return
        KioskTheme.setLight(context, light)
        _isLight.value = light
        // Each change posts its own callback, so two quick toggles run the listeners twice.
        val main = Handler(Looper.getMainLooper())
        main.postDelayed({ for (l in listeners) l.run() }, XML_REBUILD_DELAY_MS)
    }

    /** 监听深浅变化（监听者自负 remove）。 */
    @JvmStatic
    fun addListener(onChange: Runnable) { listeners.add(onChange) }

    @JvmStatic
    fun removeListener(onChange: Runnable) { listeners.remove(onChange) }

    private const val XML_REBUILD_DELAY_MS = 450L
}
