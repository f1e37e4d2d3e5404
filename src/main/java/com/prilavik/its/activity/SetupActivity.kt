package com.prilavik.its.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.prilavik.its.crash.Report
import com.prilavik.its.printing.UsbPrinters
import com.prilavik.its.scan.ScannerInput
import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.KioskNameSync
import com.prilavik.its.setup.NetProbe
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.setup.PrinterSlots
import com.prilavik.its.setup.SetupState
import com.prilavik.its.ui.setup.SetupFlow
import com.prilavik.its.ui.setup.SetupHost
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.ui.theme.ThemeController
import com.prilavik.its.view.KioskDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * First-time setup, hosting [SetupFlow]:
 *
 *  1. **Name the kiosk**;
 *  2. **Connect to a network**, with a connection test;
 *  3. **Print a test band**, then ask which side the band came out of so the
 *     printer slots can be mapped to sides.
 */
class SetupActivity : ComponentActivity(), SetupHost {

    companion object {
        /** Opens first-time setup. */
        @JvmStatic
        fun open(from: Activity) {
            from.startActivity(Intent(from, SetupActivity::class.java))
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // When the scanner input consumes a key, it is not passed on to super.
        return ScannerInput.swallow(event) || super.dispatchKeyEvent(event)
    }

    private lateinit var printers: UsbPrinters

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KioskDialogHelper.applyFullscreen(this.window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ThemeController.load(this)
        // A printer connection of our own for the test band.
        printers = UsbPrinters(this, { _, _ -> }, {
            runOnUiThread { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        })
        // Permission is requested as soon as setup opens, ahead of the connectAll call in the
        // test-band step.
        printers.requestPermissions()
        Report.crumb("setup", "first-time setup opened")
        setContent {
            KioskTheme {
                SetupFlow(host = this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // printers is always set in onCreate, which has no early return, so the lateinit is
        // initialized by this point.
        printers.close()
    }

    override fun kioskName(): String? = SetupState.name(this)

    override fun saveKioskName(name: String) {
        SetupState.setName(this, name)
        Report.crumb("setup", "kiosk named \"$name\"")
        // Push the name to the back end.
        KioskNameSync.sync(this)
    }

    override fun chooseNetwork() {
        try {
            // The in-place Wi-Fi panel; Settings proper if that fails.
            startActivity(Intent(Settings.Panel.ACTION_WIFI))
        } catch (e: Exception) {
            try {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            } catch (e2: Exception) {
                // With neither settings screen available, setup stays where it is and only a toast
                // is shown.
                Toast.makeText(this, "Wi-Fi settings unavailable", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun snapshot(): NetSnapshot = NetProbe.snapshot(this)

    override fun testConnection(): ConnectionTest.Result = ConnectionTest.run()

    override fun printTest(): String? {
        val ids = printers.connectAll()
        // The first connected slot that accepts a test band wins.
        for (slot in listOf("A", "B")) {
            if (slot in ids && printers.printTestBand(slot)) {
                Report.crumb("setup", "test band accepted by slot $slot")
                return slot
            }
        }
        // Null tells the flow that no slot printed; the bus report goes with the warning.
        Report.warn("setup.test_print", "No printer accepted the setup test band; bus: ${printers.busReport()}")
        return null
    }

    override fun recordPrinterSide(printedSlot: String, cameOutLeft: Boolean) {
        // The new flag is derived from the stored one, the slot that printed and the side the band
        // came out.
        val swapped = PrinterSlots.swappedFor(SetupState.isSwapped(this), printedSlot, cameOutLeft)
        SetupState.setSwapped(this, swapped)
        Report.crumb("setup", "test band from slot $printedSlot came out ${if (cameOutLeft) "left" else "right"} -> swapped=$swapped")
        // Re-roll the connections under the new mapping off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { printers.reassign() }
    }

    override fun finishSetup() {
        SetupState.markComplete(this)
        Report.crumb("setup", "first-time setup complete")
        finish()
    }
}
