package com.prilavik.its.ui.settings

import com.prilavik.its.alerts.AlertContacts

/** Load state of the staff contact list. */
sealed interface StaffState {
    data object Idle : StaffState
    data object Loading : StaffState
    /**
     * An empty list still counts as Loaded, which differs from Failed.
     */
    data class Loaded(val staff: List<AlertContacts.Staff>) : StaffState
    data object Failed : StaffState
}
