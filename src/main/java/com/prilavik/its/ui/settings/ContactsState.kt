package com.prilavik.its.ui.settings

import com.prilavik.its.alerts.AlertContacts

/**
 * Whether the admin alert contacts have loaded yet. [Loaded.names] is the
 * comma-separated form the Alerts card shows; [Loaded.detail] describes each
 * recipient for the expanded panel. [Failed] lets the card say the contacts
 * couldn't be loaded instead of showing a loading placeholder forever.
 */
sealed interface ContactsState {
    data object Loading : ContactsState

    /**
     * As a data class, two loads with equal names, detail and contacts compare equal.
     */
    data class Loaded(
        val names: String,
        val detail: String,
        val contacts: List<AlertContacts.Contact>,
    ) : ContactsState

    data object Failed : ContactsState
}
