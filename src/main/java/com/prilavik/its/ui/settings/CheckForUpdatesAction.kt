package com.prilavik.its.ui.settings

/**
 * No-argument adapter that forwards a click straight to checkForUpdates.
 */
private class CheckForUpdatesAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.checkForUpdates()
    }
}
