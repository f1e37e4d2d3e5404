package com.prilavik.its.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.prilavik.its.MyApplication
import com.prilavik.its.crash.Report
import com.prilavik.its.scan.KioskSchedule
import com.prilavik.its.scan.ScannerInput
import com.prilavik.its.time.GateTime
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.rolls.DemoInventory
import com.prilavik.its.ui.scan.ScanStartScreen
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.view.KioskDialogHelper

/**
 * The scan-start screen, between the roll picker and scanning. Shows the
 * event's gate time and lets the operator choose when scanning begins:
 *
 *  - **Start now** opens scanning and cancels any scheduled start;
 *  - **Schedule** arms [KioskSchedule] for the chosen time and goes on to
 *    scanning;
 *  - **Back to rolls** returns to the picker.
 *
 * With no event (and no demo event) the screen just closes.
 */
class ScanStartActivity : ComponentActivity() {

    companion object {
        @JvmStatic
        fun open(from: Activity) {
            from.startActivity(Intent(from, ScanStartActivity::class.java))
            // Zero enter and exit animations, so the new screen replaces the caller in place.
            from.overridePendingTransition(0, 0)
        }
    }

    // When scanning should start, epoch ms — a saved schedule, else the next
    // gate time, else a fallback.
    internal val openAt = mutableStateOf(0L)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // When the scanner input consumes a key, super is not called, so the UI never sees that
        // key.
        return ScannerInput.swallow(event) || super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The current item wins; the demo event is used only when there is no item and the intent
        // carries demo=true.
        val e = MyApplication.item ?: if (intent.getBooleanExtra("demo", false)) DemoInventory.event else null
        if (e == null) {
            // Nothing to scan for.
            finish()
            return
        }

        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Resolve the next gate time and default the start to any saved
        // schedule, else to the gate time.
        val zone = KioskClock.zone()
        val now = KioskClock.now()
        val gate = GateTime.next(e.gateTime, now, zone)
        // Precedence: the saved schedule for this event id, then the next gate time, then the
        // fallback computed from now.
        openAt.value = KioskSchedule.openAt(e.id) ?: gate ?: GateTime.fallback(now, zone)

        setContent {
            KioskTheme {
                ScanStartScreen(
                    platform = MyApplication.platform,
                    gateTime = gate,
                    time = openAt.value,
                    onChange = { openAt.value = it },
                    onStartNow = ::startNow,
                    onSchedule = ::schedule,
                    onBack = ::back,
                )
            }
        }
    }

    /** The operator opens scanning now: clear any scheduled start and go. */
    internal fun startNow() {
        KioskSchedule.clear()
        Report.crumb("scan", "operator opened scanning now")
        goScan()
    }

    /** The operator defers: arm the scheduler for the chosen time and go on to
     * scanning. */
    internal fun schedule(at: Long) {
        // Reads only the current item, not the demo event; with no item this returns without
        // arming the schedule or leaving the screen.
        val e = MyApplication.item ?: return
        KioskSchedule.set(e.id, at)
        Report.crumb(
            "scan",
            "scanning scheduled for " +
                KioskClock.format("M/d h:mm a", at) + " " + KioskClock.zoneLabel(at),
        )
        goScan()
    }

    private fun goScan() {
        startActivity(Intent(this, ScanActivity::class.java))
        // Finishing keeps this screen off the back stack; the transition override after it
        // suppresses the swap animation.
        finish()
        overridePendingTransition(0, 0)
    }

    internal fun back() {
        // The picker is started before this screen finishes, so this screen does not stay on the
        // back stack.
        RollPickerActivity.open(this, false)
        finish()
    }

    // Back returns to the roll picker.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = back()
}
