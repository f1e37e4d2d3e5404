package com.prilavik.its.scan

import android.view.InputDevice
import android.view.KeyEvent

import kotlin.jvm.JvmStatic

object ScannerInput {
    /**
     * True only for a key event that came from a device that is not virtual.
     * Events without a device are rejected.
     */
    @JvmStatic
    fun isFromScanner(event: KeyEvent): Boolean {
        // Events with no device are treated as not from a scanner.
        val device = event.device ?: return false
        return !device.isVirtual
    }

    /**
     * True when the key event should be consumed rather than passed on,
     * i.e. when it came from the scanner.
     */
    @JvmStatic
    fun swallow(event: KeyEvent): Boolean = isFromScanner(event)
}
