package com.prilavik.its.scan

/**
 * Routes each print job to a usable printer and follows the printers' status notifications (see
 * [PrinterStatusPacket]) to know what is happening: a status query precedes every print, and the
 * print itself is sent from the printer's READY notification.
 *
 * Printers that report out-of-bands are remembered and skipped until they report ready again or
 * are marked loaded. A job may switch to the other printer at most once.
 */
class PrintCoordinator(
    private val port: PrinterPort,
    private val listener: Listener,
    private val remaining: (String) -> Int
) {
    /**
     * Callbacks run synchronously inside the coordinator's own calls.
     */
    interface Listener {
        fun onBandsLoaded(printer: String)
        fun onOutOfBands(printer: String)
        fun onPrinted(printer: String, countIt: Boolean)

        /** Fired when routing has no usable printer left for the current job. */
        fun onNoPrinterAvailable()
    }

    /** The printers marked out-of-bands this session. */
    val emptyPrinters: Set<String>
        get() = _empty

    /** A printer is usable only if it has a device and hasn't gone out-of-bands ([_empty]). */
    fun usable(printer: String): Boolean = port.hasDevice(printer) && printer !in _empty

    /**
     * Route a print to a usable printer. [allowFailover] permits routing to the other printer
     * when [target] is not usable, or once if it fails during the job.
     */
    fun startJob(target: String, allowFailover: Boolean) {
        // Resetting accepted means a PRINTED still due from an earlier job will not count for this
        // one.
        this.allowFailover = allowFailover
        failedOver = false
        accepted = null
        val candidate = when {
            usable(target) -> target
            // Starting on the other printer does not use up the job's single failover.
            allowFailover && usable(other(target)) -> other(target)
            else -> null
        }
        if (candidate == null) {
            // No printer to use — the job is dropped.
            pending = null
            listener.onNoPrinterAvailable()
            return
        }
        begin(candidate)
    }

    /** Bands were loaded into [printer]: clear its out-of-bands mark. */
    fun markLoaded(printer: String) {
        // The listener hears about it only if the printer was actually marked.
        if (_empty.remove(printer)) listener.onBandsLoaded(printer)
    }

    fun onStatus(printer: String, event: PrinterEvent) {
        when (event) {
            PrinterEvent.READY -> onReady(printer)
            PrinterEvent.OUT_OF_BANDS -> onOutOfBands(printer)
            PrinterEvent.PRINTED -> onPrinted(printer)
        }
    }

    /** Issue the status query that precedes a print; the print fires from the printer's READY notification. */
    private fun begin(printer: String) {
        pending = printer
        // A query the port cannot issue won't be answered — treat the printer as unusable so
        // routing fails over instead of hanging.
        if (!port.queryStatus(printer)) onUnusable(printer)
    }

    /** This printer can take a job now — re-admit it if it was out-of-bands, then send the job
     *  that was querying it, preferring B when A has at most one band left. */
    private fun onReady(printer: String) {
        if (_empty.remove(printer)) listener.onBandsLoaded(printer)
        // A READY from a printer no job is waiting on only re-admits it.
        if (pending != printer) return
        pending = null
        // For example, remaining("A") = 1 with B usable sends the job to B. This applies even when
        // failover is off and does not use the job's one failover.
        if (printer == "A" && remaining(printer) <= 1 && usable("B")) {
            begin("B")
            return
        }
        // accepted decides which later PRINTED is counted.
        if (port.printBand(printer)) accepted = printer else onUnusable(printer)
    }

    /** Record out-of-bands and reroute the job that was querying this printer; the listener hears
     *  about it only the first time. */
    private fun onOutOfBands(printer: String) {
        // add is false when already marked, so repeated reports do not notify again.
        val firstOutOfBands = _empty.add(printer)
        if (pending == printer) {
            pending = null
            if (!failOver(printer)) listener.onNoPrinterAvailable()
        }
        if (firstOutOfBands) listener.onOutOfBands(printer)
    }

    /** Reroute the job whose query or print on [printer] could not be issued. */
    private fun onUnusable(printer: String) {
        pending = null
        if (!failOver(printer)) listener.onNoPrinterAvailable()
    }

    /** Switch the job on [printer] to the other printer — once per job, and only if failover is
     *  allowed and that printer is usable. Returns true when the job was rerouted. */
    private fun failOver(printer: String): Boolean {
        val alt = other(printer)
        // failedOver is set before begin, so if the query on alt fails at once, the recursive
        // failOver returns false instead of bouncing back.
        if (allowFailover && !failedOver && usable(alt)) {
            failedOver = true
            begin(alt)
            return true
        }
        return false
    }

    /** A print on [printer] finished; it counts only if it was the current job's accepted print. */
    private fun onPrinted(printer: String) {
        // Re-query so a printer that has just run out reports it.
        port.queryStatus(printer)
        // A PRINTED from any other printer is still reported, with countIt false.
        val countIt = accepted == printer
        if (countIt) accepted = null
        listener.onPrinted(printer, countIt)
    }

    /**
     * Any name other than "A" maps to "A".
     */
    private fun other(printer: String): String = if (printer == "A") "B" else "A"

    /** The printers marked out-of-bands this session. */
    private val _empty = mutableSetOf<String>()
    /**
     * The printer whose READY will send the current job's print.
     */
    private var pending: String? = null
    /**
     * The printer whose print was sent and whose PRINTED will be counted.
     */
    private var accepted: String? = null
    private var failedOver = false
    /** Whether the current job may switch to the other printer. */
    private var allowFailover = false

}
