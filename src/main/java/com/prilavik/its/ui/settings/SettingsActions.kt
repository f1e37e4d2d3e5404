package com.prilavik.its.ui.settings

/**
 * The actions the settings sheet can take. The sheet raises these; the hosting screen supplies the implementations.
 */
interface SettingsActions {
    /** Close the sheet. */
    fun close()

    // Actions.
    fun manageRolls()

    /**
     * The sheet's state carries hasEvent, so the sheet can tell whether an event is loaded.
     */
    fun changeEvent()

    fun logOut()

    /** Run the kiosk's setup again. */
    fun runSetup()

    /** Rename this kiosk to [name]. */
    fun renameKiosk(name: String)

    /** Load the staff for the current event. */
    fun loadStaff()

    /** Register [sink] to receive the scanning text shown under Settings → Scanning. */
    fun scanSink(sink: ((String) -> Unit)?)

    // Scanning toggles.
    fun setLight(light: Boolean)

    // Guest alert recipients: subscribe/unsubscribe one contact.
    fun setRecipient(userId: Int, subscribed: Boolean)

    /** Open the live scanning screen now. */
    fun openScanningNow()

    /** The reprint controller, supplied by the screen that owns it. */
    fun reprint(): ReprintController

    // Diagnostics + updates.
    /**
     * Print a test band on the named printer and report through [onDone] whether it printed.
     */
    fun printTestBand(printer: String, onDone: (Boolean) -> Unit)

    fun checkForUpdates()

    /**
     * The version the sheet offers here comes from KioskUpdate.pendingVersion() in
     * SettingsModel.current.
     */
    fun installUpdateNow()
}
