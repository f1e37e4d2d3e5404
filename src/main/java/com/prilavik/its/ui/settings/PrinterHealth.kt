package com.prilavik.its.ui.settings

/**
 * What the kiosk currently knows about the printer pair: which printers are
 * [connected] and which are [empty].
 */
data class PrinterHealth(
    val connected: Set<String>,
    val empty: Set<String>,
) {
    /**
     * UNKNOWN reports both A and B connected and neither empty.
     */
    companion object {
        /** Nothing probed yet - render optimistically. */
        val UNKNOWN = PrinterHealth(setOf("A", "B"), emptySet())
    }
}
