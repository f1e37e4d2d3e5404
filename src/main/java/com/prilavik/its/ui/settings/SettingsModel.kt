package com.prilavik.its.ui.settings

import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.activity.EventActivity
import com.prilavik.its.alerts.AlertContacts
import com.prilavik.its.bands.LoadedRolls
import com.prilavik.its.setup.SetupState
import com.prilavik.its.update.KioskUpdate
import com.prilavik.its.update.UpdateState

/**
 * Builds the settings sheet's state ([SettingsUiState]) from the app's globals (`MyApplication.bands` / `.item` / printer numbers), the printer health, the alert contacts and the update state.
 */
object SettingsModel {
    /**
     * Text colors on a roll's color: INK on light rolls, WHITE on the rest.
     */
    private const val INK = 0xFF0F0F23.toInt()
    private const val WHITE = 0xFFFFFFFF.toInt()

    // Fallback roll colors while no roll is loaded.
    const val DEFAULT_A_COLOR = 0xFFFACC15.toInt()
    /**
     * Printer B gets no default text color (null), unlike A, which falls back to INK.
     */
    const val DEFAULT_B_COLOR = 0xFFA855F7.toInt()

    /** The sheet's current state, built from the live globals. */
    fun current(
        previous: ContactsState,
        printer: PrinterHealth = PrinterHealth.UNKNOWN,
        scanOpensAt: String? = null,
    ): SettingsUiState {
        val event = MyApplication.item
        val rolls = MyApplication.bands
        val aLoaded = rolls?.get("A")
        val bLoaded = rolls?.get("B")
        // A missing band count reads as 0 left.
        val aLeft = MyApplication.printerANum ?: 0
        val bLeft = MyApplication.printerBNum ?: 0
        // Null when there is no application context yet.
        val kiosk = MyApplication.myApplicationContext?.let { SetupState.name(it) }

        val hasEvent = event != null
        val eventName = event?.eventName?.takeIf { it.isNotEmpty() } ?: "No event selected"

        // printersOk holds with a single connected printer that has bands, even though the status
        // reads "Only X connected".
        return SettingsUiState(
            kioskName = kiosk,
            hasEvent = hasEvent,
            eventName = eventName,
            eventMeta = eventMeta(event?.day, event?.date),
            printerStatus = printerStatus(printer),
            printerOk = printer.connected.isNotEmpty() && printer.empty.isEmpty(),
            printerA = printerCard("Printer A", "A", "Left", DEFAULT_A_COLOR, INK, aLoaded, aLeft, alert("A", printer)),
            printerB = printerCard("Printer B", "B", "Right", DEFAULT_B_COLOR, null, bLoaded, bLeft, alert("B", printer)),
            rollsLine = rollsLine(aLoaded, bLoaded, aLeft, bLeft),
            contacts = previous,
            softwareLine = KioskUpdate.currentLabel() + if (KioskUpdate.updatedRecently()) " · updated just now" else "",
            pendingBuild = KioskUpdate.pendingVersion(),
            scanOpensAt = scanOpensAt,
        )
    }

    /** The band preview's state; with no event loaded it shows "No event selected" and no date or logo. */
    fun bandPreview(): BandPreviewUi {
        val event = MyApplication.item
        val rolls = MyApplication.bands
        // Null with no event, so the day, date and time texts are all null.
        val parts = event?.let { EventActivity.parseDate(it.day, it.date) }
        val tickethoss = MyApplication.platform == Platform.TICKETHOSS
        return BandPreviewUi(
            hoss = tickethoss,
            hasEvent = event != null,
            eventName = event?.eventName?.takeIf { it.isNotEmpty() } ?: "No event selected",
            rail = parts?.rail,
            dateMain = parts?.main,
            dateSub = parts?.sub,
            trackLogoUrl = event?.armbandLogo ?: event?.trackLogo, // armband logo, else the track logo
            printerA = bandPreviewPrinter(rolls, "Printer A", "A", MyApplication.printerANum ?: 0),
            printerB = bandPreviewPrinter(rolls, "Printer B", "B", MyApplication.printerBNum ?: 0),
        )
    }

    // One printer as the band preview sees it: its loaded roll's color and level.
    private fun bandPreviewPrinter(rolls: LoadedRolls?, name: String, loaded: String, remaining: Int): PreviewPrinter {
        val roll = rolls?.get(loaded)
        return PreviewPrinter(
            name = name,
            colorName = roll?.colorName,
            color = roll?.color ?: 0,
            lightFace = roll?.isLight() ?: false,
            roll = roll?.let { PreviewRoll(it.printed, remaining, it.rollSize) },
        )
    }

    /**
     * The sheet's status line for an [UpdateState]. A failed state shows its own detail text.
     */
    fun updateStatusLabel(state: UpdateState): String = when (state) {
        is UpdateState.Checking -> "Checking…"
        is UpdateState.UpToDate -> "Up to date"
        is UpdateState.Downloading -> "Downloading update…"
        is UpdateState.Installing -> "Updating — the kiosk restarts in a moment"
        is UpdateState.Ready -> "Update downloaded — installs at the next log-out or restart"
        is UpdateState.Failed -> state.detail
    }

    // Day and date joined by a space, skipping whichever is missing.
    fun eventMeta(day: String?, date: String?): String {
        // ("Sat", null) gives "Sat"; two nulls give "".
        return listOfNotNull(day, date).joinToString(" ")
    }

    // Determine the printer-health status string.
    // No printer connected → "Not connected"; printers out of bands → "X out of bands"; only one connected → "Only X connected"; otherwise → "Ready".
    fun printerStatus(health: PrinterHealth): String = when {
        health.connected.isEmpty() -> "Not connected"
        // Sorted so the text does not depend on set order: {B, A} gives "A & B out of bands". This
        // check runs before the single-printer one, so a lone printer that is empty reads as out
        // of bands.
        health.empty.isNotEmpty() -> health.empty.sorted().joinToString(" & ") + " out of bands"
        health.connected.size == 1 -> "Only ${health.connected.first()} connected"
        else -> "Ready"
    }

    // The printer's problem, if any: not connected, or out of bands. Null when it is fine.
    fun alert(printer: String, health: PrinterHealth): String? = when {
        // Not connected wins over out of bands for the same printer.
        printer !in health.connected -> "not connected"
        printer in health.empty -> "out of bands"
        else -> null
    }

    // Shape one printer card's state. With no roll loaded the card falls back to the default colors and a 500-band roll.
    fun printerCard(
        name: String,
        badge: String,
        side: String,
        defaultColor: Int,
        defaultTextColor: Int?,
        loaded: LoadedRolls.Loaded?,
        remaining: Int,
        alert: String? = null,
    ): PrinterCardState {
        // Fallback roll size when no roll is loaded.
        val rollSize = loaded?.rollSize ?: 500
        // Without a loaded roll, derive the printed count from the remaining one.
        val printed = loaded?.printed ?: maxOf(0, rollSize - remaining)
        val detail = when {
            loaded == null -> "$side · no roll loaded"
            else -> "$side · ${loaded.colorName}"
        }
        // offline is set for any alert, out of bands included. lightFor keeps defaultTextColor,
        // possibly null, when no roll is loaded. The label reads like "LEFT · NO ROLL LOADED · NOT
        // CONNECTED".
        return PrinterCardState(
            name = name,
            badge = badge,
            badgeColor = loaded?.color ?: defaultColor,
            badgeTextColor = loaded?.let { if (it.isLight()) INK else WHITE } ?: defaultTextColor,
            meta = listOfNotNull(detail, alert).joinToString(" · ").uppercase(),
            printed = printed,
            remaining = remaining,
            total = rollSize,
            alert = alert != null,
        )
    }

    /**
     * Only loaded rolls appear, as "A · Red 120   ·   B · Blue 40". A loaded roll with no count
     * shows 0.
     */
    fun rollsLine(a: LoadedRolls.Loaded?, b: LoadedRolls.Loaded?, remainingA: Int, remainingB: Int): String {
        if (a == null && b == null) return "No rolls loaded — tap to pick"
        val segs = mutableListOf<String>()
        if (a != null) segs += "A · ${a.colorName} $remainingA"
        if (b != null) segs += "B · ${b.colorName} $remainingB"
        return segs.joinToString("   ·   ")
    }

    // The contacts row's loaded state: summary names and detail for the given contacts.
    fun loaded(contacts: List<AlertContacts.Contact>): ContactsState.Loaded =
        ContactsState.Loaded(AlertContacts.summaryNames(contacts), AlertContacts.summaryDetail(contacts), contacts)
}
