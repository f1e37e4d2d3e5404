package com.prilavik.its.ui.settings

/**
 * No-argument adapter that closes the sheet through SettingsActions.close.
 */
private class CloseSheetAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.close()
    }
}
