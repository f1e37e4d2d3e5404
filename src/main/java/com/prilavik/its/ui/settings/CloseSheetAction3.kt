package com.prilavik.its.ui.settings

/**
 * Behaves exactly like CloseSheetAction; it only calls actions.close.
 */
private class CloseSheetAction3(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.close()
    }
}
