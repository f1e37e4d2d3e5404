package com.prilavik.its.ui.settings

/**
 * Behaves exactly like CloseSheetAction; both only call actions.close.
 */
private class CloseSheetAction2(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.close()
    }
}
