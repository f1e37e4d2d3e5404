/*
 * Hosts a fullscreen sheet for assigning band rolls to printers, built around a
 * RollPickerController made from the app's current event, or from the demo event and demo
 * transport in demo mode. The Compose sheet calls back through RollPickerActions: close finishes
 * with no animation, proceed saves each printer's color, and the two prompt methods open number
 * pads whose results go back into the controller. The back key steps the controller back before it
 * closes the sheet. The controller is only assigned once onCreate has found an event.
 */
package com.prilavik.its.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.prilavik.its.MyApplication
import com.prilavik.its.bands.BandInventoryApi
import com.prilavik.its.scan.ScannerInput
import com.prilavik.its.ui.rolls.DemoInventory
import com.prilavik.its.ui.rolls.RollPickerActions
import com.prilavik.its.ui.rolls.RollPickerController
import com.prilavik.its.ui.rolls.RollPickerSheet
import com.prilavik.its.ui.scan.EventHeader
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.ui.theme.themedDialogContext
import com.prilavik.its.view.KioskDialogHelper

/**
 * Fullscreen Compose sheet for assigning band rolls to the printers. When opened with
 * EXTRA_MID_EVENT set, proceeding just closes the sheet instead of opening the scan start screen.
 */
class RollPickerActivity : ComponentActivity(), RollPickerActions {

    companion object {
        /**
         * open stores the flag under this key, and onCreate reads it back, defaulting to false.
         */
        private const val EXTRA_MID_EVENT = "mid_event"

        @JvmStatic
        fun open(from: Activity, midEvent: Boolean) {
            from.startActivity(Intent(from, RollPickerActivity::class.java).putExtra(EXTRA_MID_EVENT, midEvent))
            // Passing zero for both animations makes the sheet appear with no transition.
            from.overridePendingTransition(0, 0)
        }
    }

    private lateinit var controller: RollPickerController
    /**
     * Set in onCreate and passed to the sheet; proceed uses it to decide whether the scan start
     * screen opens.
     */
    private var midEvent: Boolean = false

    // ---- Scanner interception ------------------------------------------------------------------

    // Scanner keystrokes are swallowed here so a stray scan doesn't reach anything else.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        ScannerInput.swallow(event) || super.dispatchKeyEvent(event)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val demo = intent.getBooleanExtra("demo", false)
        // Without a current event, fall back to the demo event in demo mode; otherwise there is
        // nothing to render, so finish.
        val item = MyApplication.item ?: if (demo) DemoInventory.event else null
        if (item == null) {
            finish()
            return
        }
        midEvent = intent.getBooleanExtra(EXTRA_MID_EVENT, false)
        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // In demo mode the API runs over DemoInventory's transport instead of the production one.
        val api = if (demo) BandInventoryApi(DemoInventory.transport) else BandInventoryApi.production()
        controller = RollPickerController(
            event = item,
            api = api,
            rolls = MyApplication.bands,
            kiosk = MyApplication.machineCode,
            notify = { msg -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show() },
        )
        // The event's day and date are split into rail, main and sub parts; rail and main become
        // empty strings when missing, while sub is passed on as it is.
        val parts = EventActivity.parseDate(item.day, item.date)
        val header = EventHeader(
            rail = parts.rail.orEmpty(),
            dateMain = parts.main.orEmpty(),
            dateSub = parts.sub,
            eventName = item.eventName.orEmpty(),
            trackLogoUrl = item.trackLogo,
        )
        setContent { KioskTheme { RollPickerSheet(header, controller, midEvent, this@RollPickerActivity) } }
        // Loading starts only after setContent, so the sheet is already set up when inventory
        // arrives.
        controller.fetchInventory()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While the controller can step back, the back key moves back one step; it closes only
        // when no earlier step is left.
        if (controller.canStepBack()) controller.back() else close()
    }

    // ---- RollPickerActions ---------------------------------------------------------------------

    override fun close() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun proceed() {
        // While the controller is busy, the printer colors are not saved and the sheet stays open.
        if (controller.busy) return
        // Remember the color assigned to each printer.
        MyApplication.printerAColor = controller.colorFor("A")
        MyApplication.printerBColor = controller.colorFor("B")
        // Mid-event, the sheet only closes and the scan already in progress resumes; otherwise the
        // scan start screen is launched first.
        if (!midEvent) ScanStartActivity.open(this)
        close()
    }

    override fun promptCount() {
        // With no active flow there is nothing to count, so no dialog opens.
        val flow = controller.flow ?: return
        val stock = flow.pickedColor()
        val title = "Bands on this roll" + (if (stock != null) " · ${stock.name}" else "")
        KioskNumPadDialog(
            themedDialogContext(),
            title,
            flow.count(),
            flow.inventory().rollSize,
            "bands",
        ) { n -> controller.setCount(n) }.show()
    }

    override fun promptRecount(field: RollPickerController.RecountField) {
        val recount = controller.recount ?: return
        // FULL_ROLLS selects the shelf-roll values (current full rolls, 200, "rolls"). Any other
        // field uses loose bands, the roll size and "bands".
        val isRolls = field == RollPickerController.RecountField.FULL_ROLLS
        val title = (if (isRolls) "Full rolls on shelf" else "Loose bands") + " · ${recount.colorName()}"
        KioskNumPadDialog(
            themedDialogContext(),
            title,
            if (isRolls) recount.fullRolls() else recount.looseBands(),
            if (isRolls) 200 else recount.rollSize(),
            if (isRolls) "rolls" else "bands",
        ) { n -> controller.setRecount(field, n) }.show()
    }
}
