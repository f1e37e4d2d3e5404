package com.prilavik.its.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.prilavik.its.MyApplication
import com.prilavik.its.alerts.AlertContacts
import com.prilavik.its.alerts.AlertContactsApi
import com.prilavik.its.crash.Report
import com.prilavik.its.reprint.ReprintApi
import com.prilavik.its.scan.ScannerInput
import com.prilavik.its.setup.KioskNameSync
import com.prilavik.its.setup.SetupState
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.settings.ContactsState
import com.prilavik.its.ui.settings.PrinterHealth
import com.prilavik.its.ui.settings.ReprintController
import com.prilavik.its.ui.settings.SettingsActions
import com.prilavik.its.ui.settings.SettingsModel
import com.prilavik.its.ui.settings.SettingsSheet
import com.prilavik.its.ui.settings.SettingsUiState
import com.prilavik.its.ui.settings.StaffState
import com.prilavik.its.ui.settings.UpdatingScreen
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.ui.theme.ThemeController
import com.prilavik.its.update.KioskUpdate
import com.prilavik.its.update.UpdateState
import com.prilavik.its.view.KioskDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The kiosk's settings — a full-screen sheet that fades in, and plays its
 * exit transition through [AnimatedVisibility] before the Activity finishes.
 */
class KioskSettingsActivity : ComponentActivity(), SettingsActions {

    /**
     * Starts hidden and is set visible only after setContent, so the sheet fades in; setting the
     * target back to false plays the fade-out, which then finishes the Activity.
     */
    private val visible = MutableTransitionState(false)
    private val state = mutableStateOf(SettingsModel.current(ContactsState.Loading, currentHealth(), scanOpensAt()))
    private var scanSink: ((String) -> Unit)? = null
    private var closing = false

    // Characters from the barcode scanner, collected until a terminator key;
    // while no sink is registered, scanner input is swallowed.
    private val scanBuffer = StringBuilder()

    private val reprintController: ReprintController by lazy {
        ReprintController(MyApplication.item, ReprintApi.production(), MyApplication.machineCode)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!ScannerInput.isFromScanner(event)) return super.dispatchKeyEvent(event)
        // Scanner keys are consumed even with no sink, so a scan never lands in a text field of
        // the sheet.
        val sink = scanSink ?: return true // swallow; the sheet never takes it
        // Key-up and repeat events are consumed too, so each character is buffered once, on
        // key-down.
        if (event.action != KeyEvent.ACTION_DOWN) return true

        when (event.keyCode) {
            KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                val barcode = scanBuffer.toString().trim()
                // The buffer is cleared before the sink runs. A lone terminator, or one after only
                // spaces, yields an empty barcode and is dropped.
                scanBuffer.setLength(0)
                if (barcode.isNotEmpty()) sink(barcode)
            }
            // Buffer by the character the key produces, not the keycode.
            else -> {
                val ch = event.unicodeChar
                // unicodeChar is 0 for keys that produce no character, such as Shift. Control
                // characters are skipped as well, so only printable text reaches the barcode.
                if (ch != 0 && !Character.isISOControl(ch)) scanBuffer.append(ch.toChar())
            }
        }
        return true
    }

    override fun scanSink(sink: ((String) -> Unit)?) {
        scanSink = sink
        // Any partial scan is dropped when the sink changes, so characters meant for the old sink
        // never prefix the next barcode.
        scanBuffer.setLength(0)
    }

    override fun reprint(): ReprintController = reprintController

    override fun printTestBand(printer: String, onDone: (Boolean) -> Unit) {
        val scanner = ScanActivity.current()
        if (scanner == null) {
            // With no scanning screen there is no printer to use, so the test counts as failed at
            // once.
            onDone(false)
            return
        }
        scanner.printTestBand(printer, onDone)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ThemeController.load(this)

        setContent {
            KioskTheme {
                // Reading the theme state here recomposes the sheet when it changes.
                val isLight by ThemeController.isLight
                AnimatedVisibility(
                    visibleState = visible,
                    enter = fadeIn(tween(FADE_MS)),
                    exit = fadeOut(tween(FADE_MS)),
                ) {
                    SettingsSheet(state.value, isLight, this@KioskSettingsActivity)
                }
                // Covers the screen while an update installs.
                if (updating.value) UpdatingScreen()
                // Finish only once the exit transition has settled: both the
                // current and the target state are false. Keying on both
                // reruns the check whenever either of them changes.
                val currentState = visible.currentState
                val targetState = visible.targetState
                LaunchedEffect(currentState, targetState) {
                    // Reads the live states rather than the keyed copies, so a stale launch cannot
                    // finish the sheet while it is visible again.
                    if (!visible.currentState && !visible.targetState) finishNow()
                }
            }
        }
        // Set after setContent so the sheet goes from hidden to shown and the fade-in runs.
        visible.targetState = true
        fetchContacts()
    }

    private val updating = mutableStateOf(false)

    override fun onResume() {
        super.onResume()
        // Contacts are carried over; only printer health and the scan time are read again.
        refresh() // printer health + the scan button may have changed
    }

    private fun refresh() {
        val current = state.value
        state.value = SettingsModel.current(
            previous = current.contacts,
            printer = currentHealth(),
            scanOpensAt = scanOpensAt(),
        )
    }

    private fun currentHealth(): PrinterHealth =
        ScanActivity.current()?.printerHealth() ?: PrinterHealth.UNKNOWN

    // The scheduled opening time of scanning with its zone; null when there is none.
    private fun scanOpensAt(): String? {
        val millis = ScanActivity.current()?.scheduledOpenAt() ?: return null
        // Gives the hour and minute with AM or PM, then a space, then the zone label for that
        // instant.
        return KioskClock.format("h:mm a", millis) + " " + KioskClock.zoneLabel(millis)
    }

    private fun fetchContacts() {
        val item = MyApplication.item
        if (item == null) {
            // With no event the list shows as loaded and empty, not as failed.
            state.value = state.value.copy(contacts = SettingsModel.loaded(AlertContacts.none()))
            return
        }
        // Cached from an earlier open of the sheet for the same event: render
        // it at once, then refresh it below.
        val cached = cachedContacts.takeIf { cachedContactsEvent == item.id }
        if (cached != null) {
            state.value = state.value.copy(contacts = SettingsModel.loaded(cached))
        }

        val start = System.currentTimeMillis()
        lifecycleScope.launch {
            try {
                val loaded = withContext(Dispatchers.IO) {
                    AlertContactsApi.production().fetch(item.id)
                }
                val elapsed = System.currentTimeMillis() - start
                Report.crumb("alerts", "subscribers loaded in $elapsed ms (${loaded.size})")
                // Only loads over 3,000 ms warn, so 3,200 ms warns and 2,900 ms only leaves a
                // crumb.
                if (elapsed > 3_000) {
                    Report.warn("alerts.slow", "Subscriber list took $elapsed ms to load")
                }
                // The cache is written only on success, and always together with its event id.
                cachedContacts = loaded
                cachedContactsEvent = item.id
                state.value = state.value.copy(contacts = SettingsModel.loaded(loaded))
            } catch (exception: Exception) {
                // A list already on screen stays; otherwise show the failure.
                Report.error("alerts.fetch", exception)
                // A failed refresh keeps a cached list on screen and shows Failed only when
                // nothing has loaded.
                if (state.value.contacts !is ContactsState.Loaded) {
                    state.value = state.value.copy(contacts = ContactsState.Failed)
                }
            }
        }
    }

    override fun close() {
        if (closing) return // the sheet must finish only once
        closing = true
        visible.targetState = false
    }

    private fun finishNow() {
        finish()
        // The sheet has already faded itself out, so the window animation is turned off.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = close()

    override fun renameKiosk(name: String) {
        SetupState.setName(this, name)
        KioskNameSync.sync(this)
        Report.crumb("settings", "kiosk renamed to \"$name\"")
        refresh()
    }

    override fun changeEvent() {
        Intent(this, EventActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
        }
        // Leaves at once, without the fade-out, since another screen is taking over.
        finishNow()
    }

    override fun openScanningNow() {
        ScanActivity.current()?.openScanningNow()
        Report.crumb("settings", "operator opened scanning ahead of schedule")
        close()
    }

    override fun manageRolls() {
        if (MyApplication.item == null) return
        RollPickerActivity.open(this, midEvent = true)
    }

    override fun loadStaff() {
        val item = MyApplication.item ?: return
        // Reloads the subscriber list too if it has not loaded, since both lists are shown
        // together.
        if (state.value.contacts !is ContactsState.Loaded) fetchContacts()
        state.value = state.value.copy(staff = StaffState.Loading, staffError = null)
        lifecycleScope.launch {
            val result = try {
                StaffState.Loaded(withContext(Dispatchers.IO) {
                    AlertContactsApi.production().staff(item.id)
                })
            } catch (exception: Exception) {
                Report.error("alerts.staff", exception)
                StaffState.Failed
            }
            state.value = state.value.copy(staff = result)
        }
    }

    override fun setRecipient(userId: Int, subscribed: Boolean) {
        val item = MyApplication.item ?: return
        // Only one toggle can be in flight. Taps made while one is pending are ignored, not
        // queued.
        if (state.value.staffBusy) return
        state.value = state.value.copy(staffBusy = true, staffError = null)
        lifecycleScope.launch {
            try {
                val contacts = withContext(Dispatchers.IO) {
                    AlertContactsApi.production().setRecipient(item.id, userId, subscribed)
                }
                // The server answers with the full updated subscriber list, which replaces the
                // cache.
                cachedContacts = contacts
                cachedContactsEvent = item.id
                // Reflect the toggle in the open staff list instantly.
                val staff = (state.value.staff as? StaffState.Loaded)?.let { loaded ->
                    StaffState.Loaded(loaded.staff.map {
                        if (it.userId == userId) it.withSubscribed(subscribed) else it
                    })
                } ?: state.value.staff
                state.value = state.value.copy(
                    contacts = SettingsModel.loaded(contacts),
                    staff = staff,
                    staffBusy = false,
                )
                Report.crumb("alerts", (if (subscribed) "subscribed" else "unsubscribed") + " user $userId")
            } catch (exception: Exception) {
                Report.error("alerts.set_recipient", exception)
                // On failure the staff list keeps its old flags, and only the error is shown.
                state.value = state.value.copy(
                    staffBusy = false,
                    staffError = "Couldn't update the list. Check the connection and try again.",
                )
            }
        }
    }

    override fun checkForUpdates() {
        // A check is already in flight.
        if (state.value.updateStatus == "Checking…") return
        KioskUpdate.checkNow(this, ::onUpdateState)
    }

    override fun installUpdateNow() {
        // Show the updating screen right away; a failed install lifts it again.
        updating.value = true
        KioskUpdate.installNow(this, ::onUpdateState)
    }

    private fun onUpdateState(updateState: UpdateState) {
        // Update callbacks may arrive off the main thread, and Compose state is written here.
        runOnUiThread {
            // Installing shows the updating screen; a failure lifts it so the
            // operator can act on the row again.
            if (updateState is UpdateState.Installing) updating.value = true
            if (updateState is UpdateState.Failed) updating.value = false
            // Rebuilding the model also reads printer health and the scan time again. Contacts and
            // the staff list are kept.
            val previous = state.value
            state.value = SettingsModel.current(
                previous = previous.contacts,
                printer = currentHealth(),
                scanOpensAt = scanOpensAt(),
            ).copy(updateStatus = SettingsModel.updateStatusLabel(updateState),
                staff = previous.staff, staffBusy = previous.staffBusy, staffError = previous.staffError)
        }
    }

    override fun logOut() {
        Intent(this, IndexActivity::class.java).apply {
            // Clears the whole task, so Back cannot return to any screen of the logged-out
            // session.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
        }
        finishNow()
    }

    override fun runSetup() {
        // Setup state is reset before the setup screen opens, so that screen starts from scratch.
        SetupState.reset(this)
        SetupActivity.open(this)
        finishNow()
    }

    override fun setLight(light: Boolean) {
        ThemeController.setLight(this, light)
    }

    companion object {
        private const val FADE_MS = 160

        // Contacts cached for the process, keyed by event, so reopening the
        // sheet renders instantly.
        private var cachedContacts: List<AlertContacts.Contact>? = null
        /**
         * Starts at -1, before any list has been cached.
         */
        private var cachedContactsEvent = -1

        @JvmStatic
        fun open(from: Activity) {
            from.startActivity(Intent(from, KioskSettingsActivity::class.java))
            // The fade is the sheet's own composition, not a window transition.
            @Suppress("DEPRECATION")
            from.overridePendingTransition(0, 0)
        }
    }
}
