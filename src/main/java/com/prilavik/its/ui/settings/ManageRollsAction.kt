package com.prilavik.its.ui.settings

/**
 * No-argument adapter that forwards a click straight to manageRolls.
 */
private class ManageRollsAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.manageRolls()
    }
}
