package com.prilavik.its.ui.index

import com.prilavik.its.Platform

/** Actions of the platform configuration screen. */
interface PlatformScreenActions {
    /** Select a platform row. */
    fun pickPlatform(platform: Platform)
    fun openSettings()
    fun connectWifi()
    fun getStarted()
}
