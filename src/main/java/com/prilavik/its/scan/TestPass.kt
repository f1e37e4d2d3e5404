package com.prilavik.its.scan

import com.prilavik.its.ScanState

import kotlin.jvm.JvmStatic

object TestPass {
    const val PREFIX = "kiosk-test:"

    /** True if a barcode is one of the test passes. */
    @JvmStatic
    fun isTest(code: String): Boolean = code.startsWith(PREFIX)

    /**
     * Maps a test barcode to the ScanState it should produce.
     * Returns null for an unrecognised test code (caller falls back to invalid pass).
     */
    @JvmStatic
    fun stateFor(code: String): ScanState? = when (code.removePrefix(PREFIX)) {
        "success" -> ScanState.SUCCESS
        "wrong-event" -> ScanState.WRONG_EVENT
        "wrong-day" -> ScanState.WRONG_DAY
        "wrong-pass-type" -> ScanState.WRONG_TICKET_TYPE
        "print-error" -> ScanState.PRINTER_ERROR
        "invalid-pass" -> ScanState.INVALID_PASS
        "already-scanned" -> ScanState.ALREADY_SCANNED
        else -> null
    }
}
