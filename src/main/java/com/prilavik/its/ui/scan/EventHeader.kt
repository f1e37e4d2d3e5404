package com.prilavik.its.ui.scan

/** Event-date header. */
data class EventHeader(
    val rail: String,
    val dateMain: String,
    val dateSub: String?,
    val eventName: String,
    val trackLogoUrl: String?,
    val demoLogo: Boolean = false,
)
