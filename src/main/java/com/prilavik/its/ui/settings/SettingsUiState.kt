package com.prilavik.its.ui.settings

/**
 * Read-only settings state; every field from hasEvent through contacts must be supplied, while
 * kioskName and the update, scan and staff fields default to null, empty, false or idle.
 */
data class SettingsUiState(
    val kioskName: String? = null,
    val hasEvent: Boolean,
    val eventName: String,
    val eventMeta: String,
    val printerStatus: String,
    val printerOk: Boolean,
    val printerA: PrinterCardState,
    val printerB: PrinterCardState,
    val rollsLine: String,
    val contacts: ContactsState,
    // Version info for the Updates group.
    val softwareLine: String = "",
    /** Result text of the last update check, or null when none has run. */
    val updateStatus: String? = null,
    /** Build number of an available update, or null when there is none or it is unknown. */
    val pendingBuild: Int? = null,
    /** When scanning next opens, or null. */
    val scanOpensAt: String? = null,
    val staff: StaffState = StaffState.Idle,
    val staffBusy: Boolean = false,
    val staffError: String? = null,
)
