package com.prilavik.its.ui.settings

/**
 * Adapts loadStaff to a no-argument callback for composables expecting () -> Unit.
 */
private class LoadStaffAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.loadStaff()
    }
}
