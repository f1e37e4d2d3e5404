/*
 * Drives ScanActivity with two USB printers attached through StandInUsbPrinter and two rolls
 * loaded from KioskStandIn. Passes are typed as key events ending in ENTER. Each test then waits
 * for the result card, the printed bands and what reached the server. Two tests schedule the
 * opening a minute ahead to cover the countdown. @After closes the screen and clears
 * KioskSchedule, so a schedule never carries into the next test.
 */
package com.prilavik.its.activity

import android.provider.Settings
import android.view.KeyCharacterMap
import android.view.KeyEvent
import com.prilavik.its.Event
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.Screen
import com.prilavik.its.bands.BandInventoryApi
import com.prilavik.its.bands.LoadedRolls
import com.prilavik.its.scan.KioskSchedule
import com.prilavik.its.time.KioskClock
import com.prilavik.standin.KioskStandIn
import com.prilavik.usb.StandInUsbPrinter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(KioskTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi", shadows = [StandInUsbPrinter.Connection::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActivityTest {
    private val standIn = KioskStandIn.start()
    private lateinit var printerA: StandInUsbPrinter
    private lateinit var printerB: StandInUsbPrinter
    private var controller: ActivityController<ScanActivity>? = null

    @Before
    fun gate() {
        val app = RuntimeEnvironment.getApplication()
        // Animations off, as on a test device: the scan screen's never end.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        Screen.wifiUp()
        // Two printers on separate bus paths, each holding 300 bands.
        printerA = StandInUsbPrinter.attach(app, "/dev/bus/usb/001/002", 1, 300)
        printerB = StandInUsbPrinter.attach(app, "/dev/bus/usb/001/003", 2, 300)
        MyApplication.platform = Platform.PITPAY
        MyApplication.jwt_key = standIn.signIn("5551234567")
        MyApplication.item = Event(41, "MAY 16", "SAT", "Memorial Day Crash Fest").apply { startDate = "2030-05-16" }
        val api = BandInventoryApi.production()
        // Loads roll 6 on printer A and roll 7 on printer B through the production API. Each load
        // is then mirrored into MyApplication's band records and printer counts, so app state
        // matches the server before the screen opens.
        for ((printer, roll) in listOf("A" to 6, "B" to 7)) {
            val load = api.loadRoll(41, roll, printer, MyApplication.machineCode)
            MyApplication.bands.set(printer, LoadedRolls.Loaded.from(load.roll, null))
            MyApplication.setPrinterCount(printer, load.roll.remaining)
        }
    }

    @After
    fun close() {
        controller?.let { Screen.close(it) }
        KioskSchedule.clear()
    }

    private fun open(): ScanActivity =
        Robolectric.buildActivity(ScanActivity::class.java).setup().also { controller = it }.get()

    private fun scan(activity: ScanActivity, code: String) {
        // Each character becomes the down and up events a virtual keyboard would send. A single
        // ENTER down afterwards ends the code.
        val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())
        for (key in keys) activity.dispatchKeyEvent(key)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /** Opens the scan screen with scanning scheduled a minute out, and waits for its countdown. */
    private fun openOnTheCountdown(): ScanActivity {
        // Set sixty seconds past KioskClock's now, so the screen opens on its countdown rather
        // than on the scan prompt.
        KioskSchedule.set(41, KioskClock.now() + 60_000)
        val scanner = open()
        Screen.waitFor("the countdown") { Screen.texts(scanner).contains("SCANNING OPENS IN") }
        return scanner
    }

    /** Waits, with the clock moving on, until the screen asks for a pass. */
    private fun ready(activity: ScanActivity) =
        Screen.waitFor("the scan prompt") {
            // Each poll advances the main looper by 200 ms, so timed screen changes can run during
            // the wait.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Screen.texts(activity).any { it.startsWith("SCAN YOUR") }
        }

    @Test
    fun validPassIsCheckedInPrintedAndCounted() {
        val scanner = open()
        ready(scanner)
        val left = MyApplication.printerANum!!
        scan(scanner, "PASS-1001")
        Screen.waitFor("the success card") { Screen.texts(scanner).contains("SUCCESS") }
        Screen.waitFor("the counted print") { MyApplication.bands.get("A").printed == 1 }
        assertEquals(1, printerA.printed.size)
        // The app's count for printer A must drop by exactly one from the value read before the
        // scan.
        assertEquals(left - 1, MyApplication.printerANum)
        // The report for roll 6 is only awaited after the screen is closed. controller is cleared
        // so @After does not close the activity a second time.
        Screen.close(controller!!)
        controller = null
        Screen.waitFor("the reported count") { standIn.printReports.any { it["roll_id"] == 6 && it["count"] == 1 } }
    }

    @Test
    fun samePassAgainIsAlreadyScannedAndPrintsNothing() {
        val scanner = open()
        ready(scanner)
        scan(scanner, "PASS-1002")
        Screen.waitFor("the first band") { printerA.printed.size + printerB.printed.size == 1 }
        // The screen must return to the prompt before the same code is scanned again. The print
        // total across both printers must then stay at one.
        ready(scanner)
        scan(scanner, "PASS-1002")
        Screen.waitFor("the already-scanned card") { Screen.texts(scanner).contains("ALREADY SCANNED") }
        assertEquals(1, printerA.printed.size + printerB.printed.size)
    }

    @Test
    fun emptyPrinterAPrintsOnBAndSendsOutOfBands() {
        // Printer A reports no bands from the start. The pass must therefore print on B, and an
        // out_of_bands alert naming A and event 41 must reach the server.
        printerA.bands = 0
        val scanner = open()
        ready(scanner)
        scan(scanner, "PASS-1005")
        Screen.waitFor("the band on B") { printerB.printed.size == 1 }
        assertEquals(0, printerA.printed.size)
        Screen.waitFor("the out-of-bands alert") { standIn.alerts.any { it["kind"] == "out_of_bands" && it["printer"] == "A" && it["event_id"] == 41 } }
    }

    @Test
    fun reprintFromSettingsPrintsTheBandAgain() {
        val scanner = open()
        ready(scanner)
        scan(scanner, "PASS-1006")
        Screen.waitFor("the first band") { printerA.printed.size + printerB.printed.size == 1 }
        // The settings sheet opens over the running scan screen and lists tonight's check-ins,
        // including the holder of PASS-1006. A reprint adds exactly one band across both printers.
        val sheet = Robolectric.buildActivity(KioskSettingsActivity::class.java).setup()
        val settings = sheet.get()
        Screen.tap(settings, "Reprint a band")
        Screen.waitFor("tonight's check-ins") { Screen.texts(settings).contains("Quinn Avery") }
        Screen.tap(settings, "Quinn Avery")
        Screen.tap(settings, "Printer jammed mid-print")
        Screen.tap(settings, "Reprint band")
        Screen.waitFor("the reprinted band") { Screen.texts(settings).contains("Band reprinted") }
        assertEquals(2, printerA.printed.size + printerB.printed.size)
        Screen.close(sheet)
    }

    @Test
    fun scheduledOpeningCountsDownThenScans() {
        val scanner = openOnTheCountdown()
        // Sixty-one seconds carries the clock past the opening set a minute out, so the countdown
        // must give way to the scan prompt.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        ready(scanner)
    }

    @Test
    fun openingScanningNowWhileTheGatesGoLiveShowsTheScanPrompt() {
        val scanner = openOnTheCountdown()
        // Advancing exactly sixty seconds lands on the scheduled opening, and openScanningNow is
        // called at that same moment. The screen must still end on the scan prompt.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        scanner.openScanningNow()
        ready(scanner)
    }
}
