package com.prilavik.its.scan

/** A printer state the kiosk reacts to: ready for a print, out of bands, or printed. */
enum class PrinterEvent { READY, OUT_OF_BANDS, PRINTED }
