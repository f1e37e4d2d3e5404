package com.prilavik.its.ui.settings

private class RenameKioskFunction(
    private val actions: SettingsActions,
) : (String) -> Unit {
    /**
     * Passes the name to renameKiosk as received; nothing is trimmed here.
     */
    override fun invoke(name: String) {
        actions.renameKiosk(name)
    }
}
