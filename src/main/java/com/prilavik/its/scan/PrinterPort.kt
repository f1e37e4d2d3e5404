package com.prilavik.its.scan

/**
 * The two printers as the kiosk sees them, addressed by name (`"A"` / `"B"`).
 */
interface PrinterPort {
    /** True once [printer] has a device connected. */
    fun hasDevice(printer: String): Boolean

    /** Print one band on [printer]. False if the print could not be sent. */
    fun printBand(printer: String): Boolean

    /**
     * Query [printer] for state. True if the query was issued — the answer arrives later as a
     * status notification, not as this call's return value. False if it could not be issued.
     */
    fun queryStatus(printer: String): Boolean
}
