package com.prilavik.its.ui.settings

/**
 * No-argument adapter that forwards a click straight to installUpdateNow.
 */
private class InstallUpdateNowAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.installUpdateNow()
    }
}
