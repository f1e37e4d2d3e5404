package com.prilavik.its.ui.settings

private class SetLightFunction(
    private val actions: SettingsActions,
) : (Boolean) -> Unit {
    /**
     * Passes the toggle value through unchanged, so true and false map directly.
     */
    override fun invoke(value: Boolean) {
        actions.setLight(value)
    }
}
