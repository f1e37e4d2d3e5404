/*
 * Runs the kiosk's check-in screen: it gathers barcodes typed in by a keyboard-wedge scanner,
 * passes them to a ScanFlow, and prints passes on USB printers "A" and "B" through a
 * PrintCoordinator. onCreate wires the parts in order: printers, then coordinator, gateway and
 * flow, then the Compose UI, which redraws from flow.ui and pushes Wi-Fi changes back into the
 * flow. checkPrinters and syncBandsOut turn bus connectivity and out-of-media reports into the
 * flow's printers-available and bands-out conditions, and the demo extras can force any of these
 * conditions. Retries and polls run on the main looper through a small Scheduler. A weak static
 * reference lets other screens reach the running instance.
 */
package com.prilavik.its.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.lifecycleScope
import com.prilavik.its.BitmapUtils
import com.prilavik.its.CheckInKiosk
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.ScanState
import com.prilavik.its.crash.Report
import com.prilavik.its.preview.ArmbandSample
import com.prilavik.its.preview.SampleBand
import com.prilavik.its.printing.UsbPrinters
import com.prilavik.its.scan.Cancellable
import com.prilavik.its.scan.CheckInGateway
import com.prilavik.its.scan.Fault
import com.prilavik.its.scan.HttpCheckIn
import com.prilavik.its.scan.KioskAlerts
import com.prilavik.its.scan.KioskSchedule
import com.prilavik.its.scan.MemberCard
import com.prilavik.its.scan.PrintCoordinator
import com.prilavik.its.scan.ScanDay
import com.prilavik.its.scan.ScanFlow
import com.prilavik.its.scan.ScanUi
import com.prilavik.its.scan.Scheduler
import com.prilavik.its.status.KioskStatusMonitor
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.scan.EventHeader
import com.prilavik.its.ui.scan.ScanScreen
import com.prilavik.its.ui.settings.PrinterHealth
import com.prilavik.its.ui.theme.KioskTheme
import com.prilavik.its.view.KioskDialogHelper
import com.bbwxandroid.itssbapp.util.ActivityUtils
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The scanning screen: a Compose surface over the integrated USB printers. */
class ScanActivity : ComponentActivity() {

    /**
     * Created in onCreate and attached or detached in onStart and onStop; it is public, so it is
     * reachable through current().
     */
    lateinit var status: KioskStatusMonitor
    private lateinit var printers: UsbPrinters
    /**
     * Owns the scan state; its ui StateFlow drives the Compose screen and backs currentUi() and
     * scheduledOpenAt().
     */
    lateinit var flow: ScanFlow

    /** The active platform; PITPAY when none is set. */
    val platform: Platform get() = MyApplication.platform ?: Platform.PITPAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first so current() returns this screen; onDestroy clears it only if no newer
        // instance has replaced it.
        current = WeakReference(this)
        ActivityUtils.getInstance().addActivity(this)
        KioskDialogHelper.applyFullscreen(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Even if the scanner types into the (hidden) field, no IME ever opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        status = KioskStatusMonitor(this)

        // The callbacks forward status events to the coordinator, show toasts and recheck the bus.
        // They read coordinator when they run, and that must happen after the next line assigns
        // it.
        printers = UsbPrinters(
            this,
            { printer, event -> coordinator.onStatus(printer, event) },
            this::toast,
            { checkPrinters() },
        )
        // bandsLeft lets the coordinator read the stored per-printer counts, and printListener
        // receives its outcomes.
        coordinator = PrintCoordinator(printers, printListener, this::bandsLeft)

        // Without a current event the id falls back to 0. The scan day is passed as a lambda
        // rather than computed here.
        val gateway: CheckInGateway = HttpCheckIn(
            MyApplication.item?.id?.toLong() ?: 0L,
            platform,
            { ScanDay.forEvent(MyApplication.item) },
        )
        // The clock and the sample member card are passed as lambdas, so the flow does not read
        // the system clock itself.
        flow = ScanFlow(scheduler, gateway, flowListener, platform, { testMemberCard() },
            { KioskClock.now() })
        // Pre-open countdown from the event's schedule.
        flow.setOpenAt(KioskSchedule.openAt(MyApplication.item?.id ?: -1))

        val header = buildHeader()
        setContent {
            KioskTheme {
                val ui by flow.ui.collectAsState()
                val online by status.wifiOnline
                // Re-runs whenever online changes. Under a simulated NETWORK fault, the real Wi-Fi
                // state is ignored, so the forced offline state set further down is not
                // overwritten.
                LaunchedEffect(online) {
                    if (demoFault != Fault.NETWORK) flow.setNetworkAvailable(online)
                }
                // remember keeps the QR from being regenerated on each recomposition; a null
                // result leaves helpQr null.
                val helpQr: ImageBitmap? = remember {
                    KioskDialogHelper.generateQr("kiosk.example/demo", 320)?.asImageBitmap()
                }
                ScanScreen(
                    header = header,
                    platform = platform,
                    ui = ui,
                    helpQr = helpQr,
                    onOperator = { KioskSettingsActivity.open(this) },
                )
            }
        }

        MyApplication.reportPrints()
        printers.requestPermissions()
        // If no printer is connected yet, this first check also starts the 3-second retry loop.
        checkPrinters()

        // Demo quick-state, selected by intent extra. The member card is a
        // visual sample.
        intent.getStringExtra("demo_state")?.let { name ->
            runCatching { ScanState.valueOf(name) }.getOrNull()?.let { state ->
                flow.showDemo(state, MemberCard(
                    name = "Jordan Reyes",
                    ticketType = "ADULT PIT PASS",
                    headshot = HttpCheckIn.minorAgeTile("12"),
                ))
            }
        }
        // Scan-fault simulation: a simulated fault flips the same live
        // condition real hardware would.
        demoFault = intent.getStringExtra("demo_fault")
            ?.let { runCatching { Fault.valueOf(it) }.getOrNull() }
        // An unknown demo_fault name becomes null through runCatching, the same as no extra.
        // checkPrinters, syncBandsOut and the LaunchedEffect all test demoFault, so later live
        // updates keep the fault in force.
        when (demoFault) {
            Fault.NETWORK -> flow.setNetworkAvailable(false)
            Fault.PRINTER -> flow.setPrintersAvailable(false)
            Fault.BANDS -> flow.setBandsOut(true)
            null -> {}
        }
        // A positive demo_countdown_s replaces the scheduled open time; for example, 90 gives
        // openAt = now + 90,000 ms. The Int is multiplied by a Long, so the product is a Long.
        intent.getIntExtra("demo_countdown_s", 0).takeIf { it > 0 }?.let { seconds ->
            flow.setOpenAt(KioskClock.now() + seconds * 1000L)
        }
    }

    override fun onStart() {
        super.onStart()
        // The isInitialized guards keep these callbacks from throwing if status was never
        // assigned.
        if (::status.isInitialized) status.attach()
    }

    override fun onStop() {
        super.onStop()
        if (::status.isInitialized) status.detach()
    }

    // ----- scan-flow timers and scheduling --------------------------------

    private val main = Handler(Looper.getMainLooper())

    /** The fault simulated via the demo_fault extra, if any. */
    private var demoFault: Fault? = null

    /** Skip the pre-open countdown (operator action). */
    fun openScanningNow() {
        // The stored schedule is cleared first, so a recreated screen does not restore the
        // countdown through KioskSchedule.openAt in onCreate.
        KioskSchedule.clear()
        flow.openScanningNow()
    }

    /** Wall-clock instant the pre-open countdown ends — null when the flow is
     *  not counting down. */
    fun scheduledOpenAt(): Long? = (flow.ui.value as? ScanUi.Countdown)?.openAt

    override fun onResume() {
        super.onResume()
        MyApplication.forceAnimatorScale()
        // Each emptied printer is "loaded again" only if its persisted count
        // rose since it emptied.
        for (printer in coordinator.emptyPrinters.toList()) {
            // toList copies the set first, since markLoaded may change emptyPrinters during the
            // loop. A printer missing from bandsWhenEmptied is compared against -1, so any count
            // of 0 or more counts as reloaded. For example, a printer emptied at 0 whose count is
            // raised to 200 gives 200 > 0.
            if (bandsLeft(printer) > (bandsWhenEmptied[printer] ?: -1)) {
                Report.crumb("printer", "$printer roll reloaded in the UI")
                coordinator.markLoaded(printer)
                // A status query is sent only to a printer that is still on the bus.
                if (printers.hasDevice(printer)) printers.queryStatus(printer)
            }
        }
        // Re-derives the flow's bands-out condition after any reloads.
        syncBandsOut()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending retry and poll runnables are removed from the main Handler before the printers
        // are closed.
        printerRetry?.cancel()
        printerRetry = null
        emptyPoll?.cancel()
        emptyPoll = null
        printers.close()
        // The identity check leaves a newer ScanActivity in place if one already registered
        // itself.
        if (current?.get() === this) current = null
        ActivityUtils.getInstance().removeActivity(this)
        MyApplication.reportPrints()
    }

    private val scheduler = object : Scheduler {
        override fun schedule(delayMs: Long, task: () -> Unit): Cancellable {
            // Wrapping the task in one Runnable gives removeCallbacks the exact object to remove;
            // cancelling after the task has run has no effect.
            val runnable = Runnable { task() }
            main.postDelayed(runnable, delayMs)
            return Cancellable { main.removeCallbacks(runnable) }
        }
    }

    // ----- scanner wedge capture -------------------------------------------

    private val barcode = StringBuilder()

    /** Collects the scanner's keystrokes; Tab or Enter ends a barcode. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key-up and other non-down actions are consumed here and never reach default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return true
        when (event.keyCode) {
            KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // For example, the keys 4, 2 and Enter give "42". The buffer is cleared before
                // onBarcode runs, and a terminator on an empty or whitespace-only buffer does
                // nothing.
                val code = barcode.toString().trim()
                barcode.setLength(0)
                if (code.isNotEmpty()) flow.onBarcode(code)
            }
            else -> {
                val ch = event.unicodeChar
                // Keys with no printable character, such as Back (unicodeChar 0), or control codes
                // fall through to normal dispatch and do not enter the barcode.
                if (ch == 0 || Character.isISOControl(ch)) return super.dispatchKeyEvent(event)
                barcode.append(ch.toChar())
            }
        }
        return true
    }

    // ----- printers ---------------------------------------------------------

    private val bandsWhenEmptied = HashMap<String, Int>()
    /**
     * Each holds the single pending retry or poll. The owning method cancels it before scheduling
     * another, so loops never stack.
     */
    private var printerRetry: Cancellable? = null
    private var emptyPoll: Cancellable? = null
    /**
     * lateinit because it needs printers, which exist only once onCreate creates them.
     */
    private lateinit var coordinator: PrintCoordinator

    /**
     * Property initializers like this one run at construction, before onCreate, so the flow can be
     * given this listener there.
     */
    private val flowListener = object : ScanFlow.Listener {
        // True if either printer is on the bus; a false result is also logged because the check-in
        // is refused.
        override fun printersAvailable() =
            (printers.hasDevice("A") || printers.hasDevice("B")).also {
                if (!it) Report.warn("printer.no_equipment",
                    "No connected printer at scan time; check-in refused")
            }
        override fun printPass(pass: CheckInKiosk) {
            val printer = pass.printer
            // A pass with no assigned printer goes to "A" with failover allowed; an assigned
            // printer is used without failover.
            if (printer == null) printBand(pass, "A", true) else printBand(pass, printer, false)
        }
        override fun printTestBand() {
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs off the main thread; "B" is tried only when A's attempt returns false.
                if (!printers.printTestBand("A")) printers.printTestBand("B")
            }
        }
        override fun onScheduleCleared() = KioskSchedule.clear()
    }

    private val printListener = object : PrintCoordinator.Listener {
        // Only counted prints settle a waiting reprint callback as success and touch the band
        // counters.
        override fun onPrinted(printer: String, countIt: Boolean) {
            Report.crumb("printer", "$printer printed")
            // The flow is told the print finished whether or not it is counted.
            flow.onPrintFinished()
            if (countIt) settlePrint(true)
            // Only counted prints consume media and can trigger the low-stock alert.
            if (countIt) try {
                MyApplication.bandPrinted(printer)
                val remaining = MyApplication.decrementPrinterCount(printer)
                // Only counts below 50 alert. For example, 50 remaining sends nothing and 49 sends
                // an alert, as does each later counted print while the count stays under 50.
                if (remaining < 50) {
                    lowStockAlert(printer, remaining)
                }
            } catch (e: Exception) {
                Report.error("printer.counter", e, "printer", printer)
            }
        }
        override fun onOutOfBands(printer: String) {
            Report.warn("printer.out_of_bands", "Printer $printer is out of bands",
                "printer", printer)
            // Snapshot of the count at the moment the printer empties; onResume treats a later
            // higher count as a reload.
            bandsWhenEmptied[printer] = bandsLeft(printer)
            outOfBandsAlert(printer)
            // Restarts the status poll, then updates bands-out, which turns on only when every
            // connected printer is empty.
            pollEmptyPrinters()
            syncBandsOut()
        }
        override fun onBandsLoaded(printer: String) {
            Report.info("printer.bands_loaded", "Printer $printer has bands again",
                "printer", printer)
            // Drops the snapshot; the restarted poll stops by itself once no printer is empty.
            bandsWhenEmptied.remove(printer)
            pollEmptyPrinters()
            syncBandsOut()
        }
        override fun onNoPrinterAvailable() {
            Report.warn("printer.unavailable", "Band could not be printed: no usable printer")
            // A waiting reprint callback is told false before the error state is shown and the bus
            // is rechecked.
            settlePrint(false)
            flow.showError(ScanState.PRINTER_ERROR)
            checkPrinters()
        }
    }

    /**
     * Holds at most one pending outcome callback, which reprintBand sets and settlePrint consumes.
     */
    private var printResult: ((Boolean) -> Unit)? = null

    private fun settlePrint(ok: Boolean) {
        // Clearing the slot before invoking means each callback fires once, even if it starts
        // another print.
        val cb = printResult ?: return
        printResult = null
        cb(ok)
    }

    /** Operator-initiated print of an on-screen pass. */
    fun reprintBand(pass: CheckInKiosk, onDone: (Boolean) -> Unit) {
        // A previous reprint that is still waiting is resolved as failed before this one takes the
        // slot.
        settlePrint(false)
        printResult = onDone
        Report.crumb("print", "reprint -> printer ${pass.printer ?: "A (failover)"}")
        val printer = pass.printer
        if (printer == null) printBand(pass, "A", true) else printBand(pass, printer, false)
    }

    /** Operator-initiated calibration band on one specific printer; reports
     *  whether the band was sent. */
    fun printTestBand(printer: String, onDone: (Boolean) -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            // hasDevice short-circuits, so a disconnected printer is refused without a print
            // attempt; onDone is switched back to the main thread.
            val ok = printers.hasDevice(printer) && printers.printTestBand(printer)
            Report.crumb("print", "test band -> printer $printer: " + if (ok) "sent" else "refused")
            withContext(Dispatchers.Main) { onDone(ok) }
        }
    }

    // ----- status & thresholds -----------------------------------------------

    /** Alerts that a printer is running low on bands. A failed send is only
     *  reported, never toasted. */
    private fun lowStockAlert(printer: String, remaining: Int) {
        // Without a current event, no alert is sent and nothing is reported.
        val registration = MyApplication.item?.id ?: return
        KioskAlerts.ticketsLow(registration, MyApplication.machineCode, printer,
            remaining) { failure ->
            Report.warn("kiosk.tickets_low", "Low-stock alert not sent: $failure",
                "printer", printer)
        }
    }

    /** Alerts that a printer ran out of bands. Same reporting policy as
     *  [lowStockAlert]. */
    private fun outOfBandsAlert(printer: String) {
        val registration = MyApplication.item?.id ?: return
        KioskAlerts.outOfBands(registration, MyApplication.machineCode, printer) { failure ->
            Report.warn("kiosk.out_of_bands", "Out-of-bands alert not sent: $failure",
                "printer", printer)
        }
    }

    /**
     * Any name other than "A" reads printer B's count, and a missing count reads as 0.
     */
    private fun bandsLeft(printer: String): Int =
        if (printer == "A") MyApplication.printerANum ?: 0 else MyApplication.printerBNum ?: 0

    /** The real scan-flow snapshot, for the settings Scan tab's state dots. */
    fun currentUi(): ScanUi = flow.ui.value

    /** Live printers + media-out for the settings Scan tab's printer card. */
    fun printerHealth(): PrinterHealth = PrinterHealth(
        connected = listOf("A", "B").filter { printers.hasDevice(it) }.toSet(),
        empty = coordinator.emptyPrinters,
    )

    /**
     * While any printer is out of bands, keep asking each connected empty one
     * for its status. Self-rescheduling; stops on its own once nothing is empty.
     */
    private fun pollEmptyPrinters() {
        // Cancelling first keeps a single pending poll. Each round queries only empty printers
        // still on the bus, then reschedules every POLL_MS until emptyPrinters is empty or the
        // activity is destroyed.
        emptyPoll?.cancel()
        emptyPoll = null
        if (isDestroyed || coordinator.emptyPrinters.isEmpty()) return
        emptyPoll = scheduler.schedule(POLL_MS) {
            for (printer in coordinator.emptyPrinters.filter(printers::hasDevice)) {
                printers.queryStatus(printer)
            }
            pollEmptyPrinters()
        }
    }

    /** When scanning went down for lack of a usable printer; null while up. */
    private var downSince: Long? = null

    private fun checkPrinters() {
        // Every call cancels the pending retry, so retries never pile up; while no printer
        // connects, one retry is scheduled every RETRY_MS.
        printerRetry?.cancel()
        printerRetry = null
        if (isDestroyed) return
        // The returned set names the printers that are up; an empty set means scanning is down.
        val up = printers.connectAll()
        Report.crumb("usb", "printers connected: ${up.sorted().joinToString().ifEmpty { "none" }}")
        reportDownTransition(up)
        // A simulated PRINTER fault keeps the flow's printers unavailable even when a printer
        // connects.
        flow.setPrintersAvailable(up.isNotEmpty() && demoFault != Fault.PRINTER)
        syncBandsOut()
        if (up.isEmpty()) printerRetry = scheduler.schedule(RETRY_MS) { checkPrinters() }
    }

    /** Record when scanning goes down and how long until it came back. The
     *  down report includes the bus report. */
    private fun reportDownTransition(up: Set<String>) {
        // Uses the system clock, not KioskClock. Only transitions are reported: repeated down
        // checks keep the first downSince. For example, going down at t and coming back at t +
        // 45,900 ms logs 45 s, because integer division truncates.
        val now = System.currentTimeMillis()
        val since = downSince
        when {
            up.isEmpty() && since == null -> {
                downSince = now
                Report.warn("printer.scanning_down",
                    "Scanning is down: no usable printer. Bus: ${printers.busReport()}")
            }
            up.isNotEmpty() && since != null -> {
                downSince = null
                val seconds = (now - since) / 1000
                Report.info("printer.scanning_resumed",
                    "Scanning resumed after ${seconds}s down; printers connected: " +
                        up.sorted().joinToString(),
                    "down_seconds", seconds.toString())
            }
        }
    }

    /** The printers-bandsOut condition for the flow: true only when every locally
     *  connected printer reports out of media. Demo bands-fault holds it on. */
    private fun syncBandsOut() {
        if (demoFault == Fault.BANDS) {
            flow.setBandsOut(true)
            return
        }
        // For example, A and B connected with only A empty gives false, and only A connected and
        // empty gives true. With no printer connected, the result is false.
        val live = listOf("A", "B").filter(printers::hasDevice)
        flow.setBandsOut(live.isNotEmpty() && live.all { it in coordinator.emptyPrinters })
    }

    private fun printBand(pass: CheckInKiosk, target: String, allowFailover: Boolean) {
        // The images load asynchronously. At least two bitmaps are needed: the callback either
        // starts the job or ends the flow's print and fails any waiting reprint.
        BitmapUtils.LoadBitmapTask { bitmaps ->
            if (bitmaps == null || bitmaps.size < 2) {
                // Without the armband images there is nothing to print.
                Report.warn("print.images", "Failed to load armband images (track/warning/app logo)")
                flow.onPrintFinished()
                settlePrint(false)
            } else {
                // The QR is generated at size 240 from the pass barcode, or is null when the pass
                // has none. The job is handed to printers before the coordinator starts it on
                // target.
                printers.setJob(pass, platform, bitmaps, pass.barcode?.let {
                    KioskDialogHelper.generateQr(it, 240)
                })
                coordinator.startJob(target, allowFailover)
            }
        }.execute(pass.trackLogo, pass.warningLogo, pass.appLogo)
    }

    /**
     * JvmOverloads adds an overload without reserved for Java callers.
     */
    @JvmOverloads
    fun printSampleBand(printer: String, minor: Boolean, reserved: Boolean = false) {
        val event = MyApplication.item ?: return
        // Recheck the bus before refusing: the printer may have reconnected
        // since the last check.
        if (!printers.hasDevice(printer)) {
            // The recheck can also start or cancel the retry loop and updates the flow's printer
            // and bands-out state.
            checkPrinters()
            if (!printers.hasDevice(printer)) {
                toast("Printer $printer is not connected")
                Report.warn("printer.no_equipment",
                    "Sample band requested on disconnected printer", "printer", printer)
                return
            }
        }
        // Sample fixtures are built for today's date.
        val pass = SampleBand.checkIn(
            event, ArmbandSample.forDate(Date(), minor, reserved))!!
        Report.crumb("print", "sample band -> printer $printer${if (minor) " (minor)" else ""}" +
            if (reserved) " (reserved seat)" else "")
        printBand(pass, printer, false)
    }

    private fun buildHeader(): EventHeader {
        // With no event, a fixed sample header with the demo logo is shown; otherwise a missing
        // rail, date or event name becomes an empty string.
        val item = MyApplication.item
            ?: return EventHeader("SAT", "16", "MAY",
                "Great Clips Memorial Day Crash Fest", null, demoLogo = true)
        val date = EventActivity.parseDate(item.day, item.date)
        return EventHeader(
            rail = date.rail.orEmpty(),
            dateMain = date.main.orEmpty(),
            dateSub = date.sub,
            eventName = item.eventName.orEmpty(),
            trackLogoUrl = item.trackLogo,
        )
    }

    /** Sample member card used by the scan flow's demo states. */
    fun testMemberCard() = MemberCard(
        name = "Jordan Reyes",
        ticketType = "Adult Pit Pass",
        headshot = BitmapFactory.decodeResource(resources, R.drawable.kiosk_scan_headshot),
    )

    fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Interval of the printer retry loop started by checkPrinters.
         */
        private const val RETRY_MS = 3000L

        /** Status poll interval while media is out. */
        private const val POLL_MS = 3000L

        /**
         * Weak, so this static slot does not keep a destroyed activity alive.
         */
        private var current: WeakReference<ScanActivity>? = null

        /** The running scan screen, if any. */
        @JvmStatic
        fun current(): ScanActivity? = current?.get()
    }
}
