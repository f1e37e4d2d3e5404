package com.prilavik.its.ui.settings

/**
 * No-argument adapter that forwards a click straight to runSetup.
 */
private class RunSetupAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.runSetup()
    }
}
