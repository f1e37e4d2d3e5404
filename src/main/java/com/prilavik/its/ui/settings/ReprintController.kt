/*
 * Turns the user's actions into calls on a ReprintFlow, then bumps tick so Compose re-reads the
 * flow's state. Searches are posted to the main-thread Handler, where a newer request cancels any
 * search still waiting. Each search runs the network call on a fresh thread and posts the result
 * back to the main looper. A sequence number drops results that a newer search has overtaken. A
 * reprint first asks the server, then hands the returned printer to the current scan screen, and
 * reports the outcome into the flow on the main thread.
 */
package com.prilavik.its.ui.settings

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.prilavik.its.Event
import com.prilavik.its.activity.ScanActivity
import com.prilavik.its.bands.BandApiException
import com.prilavik.its.crash.Report
import com.prilavik.its.reprint.CheckIn
import com.prilavik.its.reprint.ReprintApi
import com.prilavik.its.reprint.ReprintFlow
import java.io.IOException

/**
 * Glue between [ReprintFlow] and the outside world: the event, the network
 * search ([ReprintApi], off the main thread), and the scan screen's printers
 * ([ScanActivity]). It moves the flow's values across threads and drives
 * Compose.
 */
class ReprintController(
    private val event: Event?,
    private val api: ReprintApi,
    private val kiosk: String?,
) {
    /**
     * The single search waiting to run; search() cancels it before posting a new one, so only the
     * last request inside the delay fires.
     */
    private var pendingSearch: Runnable? = null
    /**
     * Bumped once per search that actually runs. A worker's result is applied only if its number
     * is still current: if "an" starts as 1 and "ann" as 2, a late reply for 1 is ignored.
     */
    private var searchSeq = 0

    val flow = ReprintFlow()

    /** Recomposition trigger - read inside composition to observe [flow]. */
    var tick by mutableIntStateOf(0)
        private set

    /**
     * Every flow change made from a worker thread is posted through this handler rather than
     * applied on the worker.
     */
    private val main = Handler(Looper.getMainLooper())

    /** Run the first search (FIND step only, when nothing is loaded or loading). */
    fun start() {
        // Skips the search when the flow is past FIND, already has results or is mid-search, so
        // calling start() again does not refetch.
        if (flow.step() == ReprintFlow.Step.FIND && flow.results().isEmpty() && !flow.searching()) {
            search(delayMs = 0L)
        }
    }

    fun setQuery(q: String) {
        flow.setQuery(q)
        changed()
        // Typing three letters 100 ms apart cancels the first two posts, so one search runs 350 ms
        // after the last keystroke.
        search(SEARCH_DEBOUNCE_MS)
    }

    fun clearQuery() = setQuery("")

    fun armScan() {
        flow.armScan()
        changed()
    }

    fun disarmScan() {
        flow.disarmScan()
        changed()
    }

    /** A scanned code arrived: hand it to the flow and search right away. */
    fun scanned(code: String) {
        flow.scanned(code)
        changed()
        // Goes through search() with no delay, so a scan also cancels a debounced typing search
        // that is still pending.
        search(delayMs = 0L)
    }

    fun pick(c: CheckIn) {
        flow.pick(c)
        changed()
    }

    fun setReason(r: String) {
        flow.setReason(r)
        changed()
    }

    fun notThisPass() {
        flow.notThisPass()
        changed()
    }

    fun tryAgain() {
        flow.tryAgain()
        changed()
    }

    fun reset() {
        flow.reset()
        changed()
        // After a reset the search runs at once with whatever query the reset flow holds.
        search(0L)
    }

    private fun search(delayMs: Long) {
        pendingSearch?.let { main.removeCallbacks(it) }
        val run = Runnable { runSearch() }
        pendingSearch = run
        main.postDelayed(run, delayMs)
    }

    private fun runSearch() {
        // Without an event nothing runs, and searchStarted is not called, so the flow never shows
        // a spinner.
        val ev = event ?: return
        val seq = ++searchSeq
        // The query is read when the search fires, not when it was scheduled, so a debounced run
        // sees the latest text.
        val q = flow.query()
        flow.searchStarted()
        changed()
        Thread {
            try {
                val rows = api.search(ev.id, kiosk, q)
                main.post {
                    if (seq != searchSeq) return@post // a newer query is in flight
                    flow.searchFinished(rows)
                    changed()
                }
            } catch (e: IOException) {
                Report.error("reprint.search", e)
                main.post {
                    if (seq != searchSeq) return@post
                    flow.searchFailed("Couldn't reach the server. Check the connection and try again.")
                    changed()
                }
            } catch (e: BandApiException) {
                // The server's own message is surfaced as is, unlike raw I/O failures.
                Report.error("reprint.search", e)
                main.post {
                    if (seq != searchSeq) return@post
                    flow.searchFailed(e.message ?: "Search failed")
                    changed()
                }
            } catch (e: Exception) {
                Report.error("reprint.search", e)
                main.post {
                    if (seq != searchSeq) return@post
                    flow.searchFailed("Something went wrong — try again.")
                    changed()
                }
            }
        }.start()
    }

    /**
     * Server gate first, then hand the band to the scan screen's printers.
     * A server failure never prints.
     */
    fun reprint() {
        val ev = event ?: return
        val pass = flow.pass() ?: return
        // Returns quietly when the flow has no picked pass or refuses the reprint, leaving the
        // state unchanged.
        if (!flow.canReprint()) return
        flow.printing()
        changed()
        Report.crumb("reprint", "pass ${pass.id}: ${flow.reason()}")
        Thread {
            try {
                val printer = api.reprint(ev.id, kiosk, pass.id, flow.reason())
                main.post {
                    // Printing needs the scan screen that is open right now; if none is open, the
                    // server-approved reprint is reported as failed.
                    val scan = ScanActivity.current()
                    if (scan == null) {
                        flow.failed("The printers are driven from the scan screen — open it, then try again.")
                        changed()
                        return@post
                    }
                    // The completion callback is re-posted to the main looper so the flow is only
                    // touched there.
                    scan.reprintBand(printer!!) { ok ->
                        main.post {
                            if (ok) flow.printed(printer) else flow.failed("The printer didn't take the band. Check it and try again.")
                            changed()
                        }
                    }
                }
            } catch (e: IOException) {
                Report.error("reprint.print", e)
                main.post {
                    flow.failed("Couldn't reach the server. Check the connection and try again.")
                    changed()
                }
            } catch (e: BandApiException) {
                Report.error("reprint.print", e)
                main.post {
                    flow.failed(e.message ?: "The server refused the reprint")
                    changed()
                }
            } catch (e: Exception) {
                Report.error("reprint.print", e)
                main.post {
                    flow.failed("Something went wrong — try again.")
                    changed()
                }
            }
        }.start()
    }

    private fun changed() {
        // Any change in value makes composables that read tick recompose and pull fresh values
        // from flow.
        tick++
    }

    companion object {
        /**
         * Delay after the last typed change before a query search runs.
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
