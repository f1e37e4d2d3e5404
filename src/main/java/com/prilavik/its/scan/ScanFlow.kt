/*
 * Runs a check-in kiosk's scan screen as a state machine published through ui: a barcode moves
 * Ready to Processing, then to an Outcome that a timer later returns to idle. Idle is derived from
 * the network, printer and band flags and an optional opening time, giving OutOfService, Countdown
 * or Ready in that order of priority. Every delay goes through the injected Scheduler, and its
 * handle is kept so later events can cancel it. Delayed callbacks check the current state before
 * acting, so late results are dropped. Real codes go to the gateway, while test codes are answered
 * locally after a short delay.
 */
package com.prilavik.its.scan

import com.prilavik.its.CheckInKiosk
import com.prilavik.its.Platform
import com.prilavik.its.ScanState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ScanFlow(
    private val scheduler: Scheduler,
    private val gateway: CheckInGateway,
    private val listener: Listener,
    private val platform: Platform,
    private val testMember: () -> MemberCard? = { null },
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    // printersAvailable is polled on every accepted scan, and a successful outcome triggers
    // printPass or printTestBand.
    interface Listener {
        fun printersAvailable(): Boolean
        fun printPass(pass: CheckInKiosk)
        fun printTestBand()

        /**
         * Called when the scheduled opening is cleared, either because the gates opened
         * or because scanning was opened early.
         */
        fun onScheduleCleared() {}
    }

    private val _ui = MutableStateFlow<ScanUi>(ScanUi.Ready)
    val ui: StateFlow<ScanUi> = _ui

    private var printersUp = true
    private var bandsOut = false
    private var networkUp = true
    // Also holds the simulated test-scan delay, so cancelTimers discards a pending test result as
    // well.
    private var returnTimer: Cancellable? = null
    private var countdownTimer: Cancellable? = null

    /** null = scanning is live. otherwise the instant gates open. */
    private var openAt: Long? = null
    private var gateTimer: Cancellable? = null

    /** The current fault, and when it began. */
    private var fault: Fault? = null
    // Reset only when the kind of fault changes, so repeated refreshes keep the original start
    // time in OutOfService.
    private var faultSince: Long = 0

    fun setPrintersAvailable(available: Boolean) {
        printersUp = available
        refreshIdle()
    }

    fun setBandsOut(out: Boolean) {
        bandsOut = out
        refreshIdle()
    }

    fun setNetworkAvailable(online: Boolean) {
        networkUp = online
        refreshIdle()
    }

    /**
     * Sets when scanning opens. `null` (or anything in the past) means "open now".
     */
    fun setOpenAt(at: Long?) {
        gateTimer?.cancel()
        gateTimer = null
        // A time equal to or before now becomes null, so it is treated as open and no gate timer
        // is set.
        val future = at?.takeIf { it > clock() }
        openAt = future
        if (future != null) {
            gateTimer = scheduler.schedule(future - clock()) { onGatesOpen() }
        }
        refreshIdle()
    }

    /**
     * Cuts straight through the countdown.
     */
    fun openScanningNow() {
        // Returns without calling the listener when nothing is scheduled.
        openAt ?: return
        gateTimer?.cancel()
        gateTimer = null
        openAt = null
        // Tell whoever persisted the schedule that it no longer applies.
        listener.onScheduleCleared()
        refreshIdle()
    }

    /** True while gates are set for the future. */
    val isScheduled: Boolean get() = openAt != null

    private fun onGatesOpen() {
        gateTimer = null
        // While the countdown is on screen, show it as live for a moment before
        // dropping to idle; otherwise clear the schedule straight away.
        if (_ui.value is ScanUi.Countdown) {
            // Falls back to the current time if the schedule was already cleared.
            _ui.value = ScanUi.Countdown(openAt = openAt ?: clock(), live = true)
            gateTimer = scheduler.schedule(GATES_LIVE_MS) {
                gateTimer = null
                openAt = null
                listener.onScheduleCleared()
                _ui.value = idle()
            }
        } else {
            openAt = null
            listener.onScheduleCleared()
            refreshIdle()
        }
    }

    // Network outranks printer, which outranks bands: with both the network and printers down,
    // NETWORK is reported.
    private fun currentFault(): Fault? {
        val f = when {
            !networkUp -> Fault.NETWORK
            !printersUp -> Fault.PRINTER
            bandsOut -> Fault.BANDS
            else -> null
        }
        if (f != fault) {
            fault = f
            faultSince = clock()
        }
        return f
    }

    private fun idle(): ScanUi {
        currentFault()?.let { return ScanUi.OutOfService(it, faultSince) }
        val at = openAt
        // The time check still yields Ready if the opening has passed before the gate timer fired.
        if (at != null && at > clock()) return ScanUi.Countdown(at, live = false)
        return ScanUi.Ready
    }

    private fun refreshIdle() {
        // Processing and Outcome are left alone; idle is re-derived when they end through
        // returnToReady.
        when (val current = _ui.value) {
            is ScanUi.Ready, is ScanUi.OutOfService -> _ui.value = idle()
            // A live countdown is left to finish on its own, unless its opening was cleared or moved.
            is ScanUi.Countdown -> if (!current.live || current.openAt != openAt) _ui.value = idle()
            else -> Unit
        }
    }

    fun onBarcode(code: String) {
        // Scans are ignored during a countdown, a fault, processing or an outcome.
        if (_ui.value != ScanUi.Ready) return
        // Marking printers down turns Ready into OutOfService with PRINTER, so the scan is
        // dropped.
        if (!listener.printersAvailable()) { setPrintersAvailable(false); return }

        cancelTimers()
        _ui.value = ScanUi.Processing

        if (TestPass.isTest(code)) {
            val state = TestPass.stateFor(code) ?: ScanState.INVALID_PASS
            returnTimer = scheduler.schedule(TEST_PROCESSING_MS) {
                // If returnToReady or showDemo changed the state during the delay, the test result
                // is discarded.
                if (_ui.value != ScanUi.Processing) return@schedule
                if (state == ScanState.SUCCESS) {
                    val success = if (platform == Platform.PITPAY) ScanState.SUCCESS_MEMBER else ScanState.SUCCESS
                    _ui.value = ScanUi.Outcome(success, testMember(), secondsLeft = null)
                    listener.printTestBand()
                    scheduleReturn(5_000)
                } else {
                    showError(state)
                }
            }
            return
        }

        // The callback may arrive at any time; onCheckIn ignores it unless the screen is still
        // Processing.
        gateway.checkIn(code) { onCheckIn(it) }
    }

    private fun onCheckIn(outcome: CheckInOutcome) {
        if (_ui.value != ScanUi.Processing) return
        when (outcome) {
            is CheckInOutcome.Success -> {
                val state = if (platform == Platform.PITPAY) ScanState.SUCCESS_MEMBER else ScanState.SUCCESS
                _ui.value = ScanUi.Outcome(state, outcome.member, secondsLeft = null)
                // The 60-second fallback is replaced by a 5-second return once onPrintFinished is
                // called.
                scheduleReturn(60_000)
                listener.printPass(outcome.pass)
            }
            is CheckInOutcome.Rejected -> showError(outcome.state ?: ScanState.CHECK_IN_FAILED)
            is CheckInOutcome.Unreachable -> showError(ScanState.CONNECTION_ERROR)
        }
    }

    fun showDemo(state: ScanState, member: MemberCard?) {
        cancelTimers()
        when (state) {
            ScanState.SUCCESS, ScanState.SUCCESS_MEMBER -> {
                _ui.value = ScanUi.Outcome(state, member, secondsLeft = null)
                scheduleReturn(60_000)
            }
            ScanState.PROCESSING -> _ui.value = ScanUi.Processing
            // SCANNING_DOWN is shown through the printer fault rather than as an Outcome.
            ScanState.SCANNING_DOWN -> { setPrintersAvailable(false) }
            else -> showError(state)
        }
    }

    fun showError(state: ScanState) {
        cancelTimers()
        // With COUNTDOWN_FROM at 5 the screen shows 5, 4, 3, 2, 1 at one-second steps, and the
        // tick after 1 returns to idle.
        _ui.value = ScanUi.Outcome(state, member = null, secondsLeft = COUNTDOWN_FROM)
        tick()
    }

    private fun tick() {
        countdownTimer = scheduler.schedule(1_000) {
            // The chain stops if the screen has left the Outcome, and a null secondsLeft counts as
            // 1, so it returns on the next tick.
            val o = (_ui.value as? ScanUi.Outcome) ?: return@schedule
            val next = (o.secondsLeft ?: 1) - 1
            if (next <= 0) returnToReady()
            else { _ui.value = o.copy(secondsLeft = next); tick() }
        }
    }

    fun onPrintFinished() = scheduleReturn(5_000)

    // Both timers are cancelled first so that no pending callback overwrites the idle state.
    fun returnToReady() { cancelTimers(); _ui.value = idle() }

    private fun scheduleReturn(delayMs: Long) {
        returnTimer?.cancel()
        // Replaces any pending return rather than adding a second one.
        returnTimer = scheduler.schedule(delayMs) { returnToReady() }
    }

    private fun cancelTimers() {
        returnTimer?.cancel(); returnTimer = null
        countdownTimer?.cancel(); countdownTimer = null
    }

    companion object {
        const val GATES_LIVE_MS = 1_000L
        const val COUNTDOWN_FROM = 5
        const val TEST_PROCESSING_MS = 700L
    }
}
