package com.prilavik.its.ui.rolls

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.prilavik.its.BandColor
import com.prilavik.its.Event
import com.prilavik.its.MyApplication
import com.prilavik.its.bands.BandApiException
import com.prilavik.its.bands.BandInventory
import com.prilavik.its.bands.BandInventoryApi
import com.prilavik.its.bands.LoadedRolls
import com.prilavik.its.bands.PrintConfig
import com.prilavik.its.bands.PrinterAssignmentFlow
import com.prilavik.its.bands.ShelfRecount
import com.prilavik.its.bands.TicketRoutingDraft
import com.prilavik.its.crash.Report
import java.io.IOException

/**
 * Owns the roll-picker state and network plumbing: the wizard over the live shelf inventory
 * ([PrinterAssignmentFlow]), the printer-keyed roll registry ([LoadedRolls]), and the async load.
 *
 * Every API call runs off the main thread and posts results back via a main Handler; mutators run
 * only on main and bump [tick] through [changed] so the UI recomposes.
 */
class RollPickerController(
    private val event: Event,
    private val api: BandInventoryApi,
    private val rolls: LoadedRolls,
    private val kiosk: String?,
    /** Shows a short message to the user. */
    private val notify: (String) -> Unit,
) {
    /** The load wizard, or null while the inventory is loading / after a fatal fetch error. */
    var flow: PrinterAssignmentFlow? by mutableStateOf(null)
        private set

    /** Loading / error line for the inventory fetch; null once it has loaded. */
    var status: Status? by mutableStateOf(Status("Loading wristband inventory…", false))
        private set

    /**
     * True while a roll load is in flight. It blocks wizard mutations and further loads until the
     * result or failure is posted.
     */
    var busy: Boolean by mutableStateOf(false)
        private set

    /**
     * Bumped by changed() after in-place mutations of the wizard, draft or recount, because those
     * mutations don't reassign these state properties.
     */
    var tick: Int by mutableIntStateOf(0)
        private set

    /**
     * The event's ticket types + settings: each ticket type's routing to this kiosk's printers and
     * the selected wristband logo. Lazily fetched when the tickets view opens ([openTickets]); null
     * until then (and on fetch failure).
     */
    var printConfig: PrintConfig? by mutableStateOf(null)
        private set

    /** The routing being edited, rebuilt from [printConfig] whenever a config loads. */
    var routingDraft: TicketRoutingDraft? by mutableStateOf(null)
        private set

    /** Loading / error line for the ticket-type fetch, shown with Retry on failure. Null once loaded. */
    var ticketsStatus: Status? by mutableStateOf(null)
        private set

    /** True while a routing + logo save round-trip is in flight (gates double-submit). */
    var savingTickets: Boolean by mutableStateOf(false)
        private set

    /**
     * The wristband logo selected in the edit form, as a DRAFT — seeded from the server's current
     * selection whenever a config loads and committed (with the routing) on save. Null before a
     * config has loaded.
     */
    var draftLogoId: Int? by mutableStateOf(null)
        private set

    /** The shelf count being keyed in, or null when not editing. Mutations run on the UI thread and bump [tick]. */
    var recount: ShelfRecount? by mutableStateOf(null)
        private set

    /** The saved count, for the inline confirmation; null until a save lands. */
    var recountSaved: BandInventory.ColorStock? by mutableStateOf(null)
        private set

    /** True while a count save is in flight (gates double-tap on Save). */
    var savingRecount: Boolean by mutableStateOf(false)
        private set

    /**
     * Selects which count nudgeRecount and setRecount act on.
     */
    enum class RecountField { FULL_ROLLS, LOOSE_BANDS }

    /**
     * Target for results posted back from worker threads; all of this class's state is written
     * only from here.
     */
    private val main = Handler(Looper.getMainLooper())

    /** The color for [printer]: the choice being made, else the loaded roll. Null when unassigned. */
    fun colorFor(printer: String): BandColor? =
        (flow?.assigned(printer) ?: rolls.get(printer))?.let { BandColor.byCode(it.colorCode) }

    /** (Re)fetch the shelf inventory and rebuild the wizard, seeded from the saved assignments. */
    fun fetchInventory() {
        status = Status("Loading wristband inventory…", false)
        Thread {
            try {
                val inv = api.fetchInventory(event.id, kiosk)
                main.post {
                    // This runs on main, so reconcile's writes to rolls happen there too. Only
                    // printers "A" and "B" are seeded.
                    flow = PrinterAssignmentFlow(inv, reconcile("A", inv), reconcile("B", inv))
                    Report.crumb("bands", "inventory loaded: ${inv.colors.size} colors")
                    status = null
                    changed()
                }
            } catch (e: IOException) {
                Report.error("bands.inventory", e)
                main.post { status = Status("Can't reach the wristband inventory.\nCheck the kiosk's connection and try again.", true) }
            } catch (e: BandApiException) {
                Report.error("bands.inventory", e)
                main.post { status = Status("Inventory unavailable:\n${e.message}", true) }
            }
        }.start()
    }

    /** Reconcile the persisted load for [printer] against the server-owned assignment in [inv], returning the live entry. */
    private fun reconcile(printer: String, inv: BandInventory): LoadedRolls.Loaded? {
        val persisted = rolls.get(printer)
        val server = inv.printers[printer]
        // Keep the cached entry when the server reports nothing for this printer, or when it
        // reports the same roll id. A missing cached entry is then returned as null.
        if (server == null || persisted?.rollId == server.roll.id) return persisted
        // The server has a different roll loaded (or nothing is cached yet): adopt it.
        val correct = LoadedRolls.Loaded.from(server.roll, inv.color(server.roll.colorCode))
        rolls.set(printer, correct)
        // Adopting the server's roll also resets this printer's count to that roll's remaining
        // value.
        MyApplication.setPrinterCount(printer, correct.remaining)
        return correct
    }

    // --- wizard forwarders (guarded: a no-op until the inventory loads) ---

    fun openPrinter(printer: String) = mutate { it.openPrinter(printer) }

    /** Jump straight to the color list. */
    fun openInventory() = mutate { it.openInventory() }

    // --- "Tickets": which ticket types this kiosk's printers print + which wristband logo on them ---

    /** Open the ticket-routing view, fetching the event's ticket types + current logo if not loaded yet. */
    fun openTickets() {
        mutate { it.openTickets() }
        // A failed fetch leaves printConfig null, so reopening the view fetches again.
        if (printConfig == null) fetchPrintConfig()
    }

    /** Fetch ticket types + settings (the routing checklists + the selected logo). Failures land in [ticketsStatus] with Retry. */
    fun fetchPrintConfig() {
        ticketsStatus = Status("Loading ticket types…", false)
        Thread {
            try {
                val cfg = api.fetchPrintConfig(event.id, kiosk)
                main.post {
                    printConfig = cfg
                    routingDraft = TicketRoutingDraft(cfg)
                    draftLogoId = cfg.selectedLogoId
                    ticketsStatus = null
                    changed()
                }
            } catch (e: IOException) {
                Report.error("bands.print_config", e)
                main.post { ticketsStatus = Status("Can't reach the server.\nCheck the kiosk's connection and try again.", true) }
            } catch (e: BandApiException) {
                Report.error("bands.print_config", e)
                main.post { ticketsStatus = Status("Ticket types unavailable:\n${e.message}", true) }
            }
        }.start()
    }

    /** Toggle ticket type [ticketId] for [printer] in the DRAFT. No-op mid-save. */
    fun toggleTicket(ticketId: Int, printer: String) {
        if (savingTickets) return
        routingDraft?.toggle(ticketId, printer)
        changed()
    }

    /** Select [id] as the DRAFT wristband logo (committed on [saveTickets]). Guarded by [savingTickets]. */
    fun selectLogo(id: Int) {
        if (savingTickets) return
        draftLogoId = id
        changed()
    }

    /**
     * Persist the DRAFT routing and -- only if the selected logo actually changed -- the logo too.
     * On success refresh the config from the server (so the UI shows exactly what stuck) and close
     * the form. A failure is recorded by [Report.error] and shown via [notify]. Guarded by
     * [savingTickets].
     */
    fun saveTickets() {
        val draft = routingDraft ?: return
        val config = printConfig ?: return
        if (savingTickets || !draft.canSave()) return
        // Set before the worker starts, so a second tap is dropped by the guard above.
        savingTickets = true
        // Compared against the config as it was at submit time; an unchanged logo skips
        // setBandLogo entirely.
        val logoChanged = draftLogoId != config.selectedLogoId
        Report.crumb("bands", "save routing: ${draft.selectedCount()} of ${draft.types().size} types")
        Thread {
            try {
                // draft.entries() is read here on the worker thread, which is why toggleTicket and
                // selectLogo refuse edits while savingTickets is true.
                api.saveTicketRouting(event.id, kiosk, draft.entries())
                // The routing is sent first. If the logo call then fails, the routing is already
                // stored while the form stays open on the old draft and config.
                if (logoChanged) api.setBandLogo(event.id, draftLogoId)
                // Re-fetch to reflect whatever the server actually stored.
                val refreshed = api.fetchPrintConfig(event.id, kiosk)
                main.post {
                    savingTickets = false
                    printConfig = refreshed
                    routingDraft = TicketRoutingDraft(refreshed)
                    draftLogoId = refreshed.selectedLogoId
                    flow?.back() // close the routing form
                    changed()
                }
            } catch (e: IOException) {
                Report.error("bands.save_routing", e)
                main.post { savingTickets = false; notify("Couldn't reach the server. Check the connection and try again."); changed() }
            } catch (e: BandApiException) {
                Report.error("bands.save_routing", e)
                main.post { savingTickets = false; notify(e.message ?: "Couldn't save"); changed() }
            }
        }.start()
    }

    fun pickFromInventory(code: String) { clearRecount(); mutate { it.pickFromInventory(code) } }

    fun back() { clearRecount(); mutate { it.back() } }

    fun pickColor(code: String) { clearRecount(); mutate { it.pickColor(code) } }
    fun select(index: Int) = mutate { it.select(index) }

    /** Apply a count edit (▲/▼ step or keypad entry), then refresh the display. */
    fun adjustCount(delta: Int) { flow?.adjustCount(delta); changed() }
    fun setCount(n: Int) { flow?.setCount(n); changed() }

    /** True when the Back button has somewhere to go within the wizard. */
    fun canStepBack(): Boolean = flow?.let { it.step() != PrinterAssignmentFlow.Step.PRINTERS } ?: false

    /** Open the in-place count editor for the color now being chosen (a no-op until one is picked). */
    fun openRecount() {
        val color = flow?.pickedColor() ?: return
        // Checked after the color check. An editor opened mid-save would be discarded when the
        // save posts recount = null.
        if (savingRecount) return
        recount = ShelfRecount.of(color, flow!!.inventory().rollSize)
        recountSaved = null
        changed()
    }

    /** Dismiss the editor without writing. No-op mid-save so an in-flight write isn't stranded. */
    fun cancelRecount() {
        if (savingRecount) return
        recount = null
        changed()
    }

    // One shared nudge/set per field rather than a method per ± button.

    fun nudgeRecount(field: RecountField, delta: Int) {
        val r = recount ?: return
        when (field) {
            RecountField.FULL_ROLLS -> r.nudgeFullRolls(delta)
            RecountField.LOOSE_BANDS -> r.nudgeLooseBands(delta)
        }
        changed()
    }

    fun setRecount(field: RecountField, n: Int) {
        val r = recount ?: return
        when (field) {
            RecountField.FULL_ROLLS -> r.setFullRolls(n)
            RecountField.LOOSE_BANDS -> r.setLooseBands(n)
        }
        changed()
    }

    /**
     * Write the keyed-in shelf count, then re-fetch the inventory so the wizard reflects what was
     * actually stored (not just what was typed), keeping the color-list selection in range. A
     * network/API error is shown as a message; the editor stays open. Guarded by [savingRecount].
     */
    fun saveRecount() {
        val edit = recount ?: return
        val current = flow ?: return
        if (savingRecount) return
        savingRecount = true
        changed()
        Report.crumb("bands", "recount ${edit.colorCode()}: ${edit.fullRolls()} full + ${edit.looseBands()} loose")
        Thread {
            try {
                val saved = api.setShelfStock(event.id, edit.colorCode(), edit.fullRolls(), edit.looseBands())
                val fresh = api.fetchInventory(event.id, kiosk)
                main.post {
                    savingRecount = false
                    recount = null
                    recountSaved = saved
                    current.replaceInventory(fresh)
                    // Keep the highlighted option within the refreshed list.
                    val idx = current.selectedOption().coerceAtMost(current.options().size - 1)
                    if (idx >= 0) current.select(idx)
                    changed()
                }
            } catch (e: IOException) {
                Report.error("bands.recount", e)
                main.post { failRecount("Couldn't reach the server. Check the connection and try again.") }
            } catch (e: BandApiException) {
                Report.error("bands.recount", e)
                main.post { failRecount(e.message ?: "Couldn't save the count") }
            } catch (e: Exception) {
                Report.error("bands.recount", e)
                main.post { failRecount("Something went wrong saving the count — try again.") }
            }
        }.start()
    }

    /** Warn the user and keep the editor open when saving the shelf count fails. */
    private fun failRecount(message: String) {
        savingRecount = false
        notify(message)
        changed()
    }

    /** Drop any open recount/saved state when leaving the color list, so a stale badge can't show. */
    private fun clearRecount() {
        recount = null
        recountSaved = null
    }

    /** Run a wizard mutation and refresh — guarded so it's a no-op before the inventory loads or mid-load. */
    private fun mutate(op: (PrinterAssignmentFlow) -> Unit) {
        val current = flow ?: return
        // Navigation is refused while a load is in flight, so the wizard stays on the step whose
        // result is about to be assigned.
        if (busy) return
        op(current)
        changed()
    }

    private fun changed() { tick++ }

    // --- the load itself ---

    /** Load the picked color's roll onto the assigned printer, adjusting the count first if it changed. */
    fun confirmLoad() {
        val current = flow ?: return
        if (busy) return
        val load = current.loadRequest() ?: return
        val picked = current.pickedColor()
        // Set on main before the thread starts, so a second tap or any wizard mutation returns
        // early until the result is posted.
        busy = true
        Report.crumb("bands", "load roll ${load.rollId} (${load.count}) -> printer ${load.printer}")
        Thread {
            try {
                // Report pending prints before the roll changes; blocking so it lands before the load below.
                MyApplication.reportPrintsBlocking()
                val loaded = api.loadRoll(event.id, load.rollId, load.printer, kiosk).roll
                // Only adjust the count when the user actually changed it from the shelf quantity.
                val final = if (load.countChanged) api.setRemaining(event.id, load.rollId, load.count) else loaded
                main.post {
                    busy = false
                    // picked was captured before the thread started, so the color recorded is the
                    // one that was confirmed, even if the wizard has moved on since.
                    val loaded = LoadedRolls.Loaded.from(final, picked)
                    rolls.set(load.printer, loaded)
                    MyApplication.setPrinterCount(load.printer, loaded.remaining)
                    current.assign(load.printer, loaded)
                    refreshInventoryQuietly()
                    changed()
                }
            } catch (e: IOException) {
                Report.error("bands.load", e, "printer", load.printer)
                main.post { failLoad("Couldn't reach the server. Check the connection and try again.") }
            } catch (e: BandApiException) {
                Report.error("bands.load", e, "printer", load.printer)
                main.post { failLoad(e.message ?: "Couldn't load the roll") }
            } catch (e: Exception) {
                Report.error("bands.load", e, "printer", load.printer)
                main.post { failLoad("Something went wrong loading the roll — try again.") }
            }
        }.start()
    }

    /**
     * Leaves the wizard where it was, so the same load can be confirmed again.
     */
    private fun failLoad(message: String) {
        busy = false
        notify(message)
        changed()
    }

    /** Re-fetch the shelf inventory in the background; a failure is only noted as a crumb. */
    private fun refreshInventoryQuietly() {
        Thread {
            try {
                val inv = api.fetchInventory(event.id, kiosk)
                // Reads flow when the result arrives rather than capturing it, so nothing happens
                // if the wizard has gone by then.
                main.post { flow?.replaceInventory(inv); changed() }
            } catch (e: Exception) {
                Report.crumb("bands", "inventory refresh skipped: ${e.message}")
            }
        }.start()
    }

    /** A one-line status: a progress/error message plus whether to offer Retry. */
    data class Status(val message: String, val canRetry: Boolean)
}
