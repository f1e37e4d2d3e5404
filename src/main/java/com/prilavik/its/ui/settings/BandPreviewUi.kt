package com.prilavik.its.ui.settings

/** State shown in the band preview. */
data class BandPreviewUi(
    val hoss: Boolean,
    val hasEvent: Boolean,
    val eventName: String,
    val rail: String?,
    val dateMain: String?,
    val dateSub: String?,
    val trackLogoUrl: String?,
    val printerA: PreviewPrinter,
    val printerB: PreviewPrinter,
)
