package com.prilavik.its.ui.settings

/**
 * No-argument adapter that forwards a click straight to logOut.
 */
private class LogOutAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.logOut()
    }
}
