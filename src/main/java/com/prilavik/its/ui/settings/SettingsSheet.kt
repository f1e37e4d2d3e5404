/*
 * Renders the settings sheet as a 720 dp panel on the right of a dimmed backdrop, switching
 * between the main card list and the band preview, reprint and test-print sub-views through a
 * local SheetView. State comes in through SettingsUiState, and every change goes out through
 * SettingsActions. Most calls are wrapped in small adapter classes that turn one action method
 * into a () -> Unit or one-argument callback. Compose state here holds only the view, the name
 * editor and the test-print choices; the reprint view drives its own controller and takes the
 * scanner through actions.scanSink while it is shown.
 */
package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.alerts.AlertContacts
import com.prilavik.its.reprint.ReprintFlow
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * The settings sheet over the scan or start screen: the kiosk's name, event, printers, rolls,
 * alert contacts and software, with its sub-views (band preview, reprint, test print). Every
 * button raises one of [actions].
 */
@Composable
fun SettingsSheet(state: SettingsUiState, isLight: Boolean, actions: SettingsActions) {
    val p = Kiosk.palette
    // view is held by remember, so it starts at MAIN again whenever the sheet leaves and re-enters
    // composition.
    var view by remember { mutableStateOf(SheetView.MAIN) }
    // The backdrop and the close icon share this one adapter, so both close the sheet the same
    // way.
    val close = CloseSheetAction(actions)
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClick = close),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Column(
            Modifier.fillMaxHeight().width(720.dp).background(p.bg).clickable(enabled = false) {}
                .verticalScroll(rememberScrollState()).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only sub-views get a Back button, and it always returns to MAIN.
                if (view != SheetView.MAIN) {
                    SheetButton("Back", outlined = true) { view = SheetView.MAIN }
                    Spacer(Modifier.width(16.dp))
                }
                Text(
                    when (view) {
                        SheetView.MAIN -> "Settings"
                        SheetView.PREVIEW -> "Band preview"
                        SheetView.REPRINT -> "Reprint a band"
                        SheetView.TESTPRINT -> "Test print"
                    },
                    color = p.ink, modifier = Modifier.weight(1f), style = KioskType.black(fontSize = 36.sp),
                )
                Icon(
                    painterResource(R.drawable.ic_kiosk_close), contentDescription = "Close",
                    modifier = Modifier.size(44.dp).clickable(onClick = close), tint = p.ink,
                )
            }
            when (view) {
                SheetView.MAIN -> MainView(state, isLight, actions) { view = it }
                // The preview is read from SettingsModel.bandPreview() on each composition, not
                // from state.
                SheetView.PREVIEW -> BandPreviewView(SettingsModel.bandPreview())
                SheetView.REPRINT -> ReprintView(actions)
                SheetView.TESTPRINT -> TestPrintView(actions)
            }
        }
    }
}

/**
 * Lays out the main cards in a fixed order: name, event, printers, rolls, scanning, alert
 * contacts, software and display, then setup and log-out. Buttons that open a sub-view call open;
 * everything else goes to actions.
 */
@Composable
private fun MainView(state: SettingsUiState, isLight: Boolean, actions: SettingsActions, open: (SheetView) -> Unit) {
    val p = Kiosk.palette
    KioskNameCard(state.kioskName, RenameKioskFunction(actions))
    Card("EVENT", state.eventName, state.eventMeta) {
        SheetButton("Change event", outlined = true) { actions.changeEvent() }
    }
    // A healthy printer state shows a small green dot; otherwise the red printer icon in its own
    // colours.
    Card("PRINTERS", state.printerStatus, null, leading = {
        if (state.printerOk) Box(Modifier.size(14.dp).background(color = Brand.green, shape = CircleShape))
        else ActionCardIconContent(R.drawable.ic_kiosk_printer_red, "Printer")
    }) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            PrinterCard(state.printerA, Modifier.weight(1f))
            PrinterCard(state.printerB, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.padding(top = 14.dp)) {
            SheetButton("Band preview", outlined = true) { open(SheetView.PREVIEW) }
            SheetButton("Test print", outlined = true) { open(SheetView.TESTPRINT) }
        }
    }
    Card("ROLLS", state.rollsLine, null) {
        SheetButton("Manage rolls", outlined = true, onClick = ManageRollsAction(actions))
    }
    // A set scanOpensAt means scanning waits for that time, and only then is "Open scanning now"
    // offered.
    Card("SCANNING", state.scanOpensAt?.let { "Opens at $it" } ?: "Scanning is open", null) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            if (state.scanOpensAt != null) SheetButton("Open scanning now") { actions.openScanningNow() }
            // Reprint needs an event, so without one the button is left out.
            if (state.hasEvent) SheetButton("Reprint a band", outlined = true) { open(SheetView.REPRINT) }
        }
    }
    ContactsCard(state, actions)
    Card("SOFTWARE", state.softwareLine, state.updateStatus) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            SheetButton("Check for updates", outlined = true, onClick = CheckForUpdatesAction(actions))
            // The install button appears only when a pending build is known, for example "Install
            // build 42 now".
            state.pendingBuild?.let { SheetButton("Install build $it now", onClick = InstallUpdateNowAction(actions)) }
        }
    }
    Card("DISPLAY", if (isLight) "Light" else "Dark", null) {
        val setLight = SetLightFunction(actions)
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The current mode is the filled button: Dark is filled when isLight is false, Light
            // when it is true.
            SheetButton("Dark", outlined = isLight) { setLight(false) }
            SheetButton("Light", outlined = !isLight) { setLight(true) }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        SheetButton("Run setup again", outlined = true, onClick = RunSetupAction(actions))
        SheetButton("Log out", onClick = LogOutAction(actions))
    }
}

/** The kiosk's name, with an editor that saves through [onRename]. */
@Composable
private fun KioskNameCard(name: String?, onRename: (String) -> Unit) {
    val p = Kiosk.palette
    // editing is kept as a MutableState object rather than a delegate, so KioskNameSaveAction can
    // close the editor by writing it.
    val editing = remember { mutableStateOf(false) }
    // Keyed on name, so the draft text resets to the saved name whenever name changes.
    var text by remember(name) { mutableStateOf(name.orEmpty()) }
    val keyboard = LocalSoftwareKeyboardController.current
    Card("KIOSK NAME", name ?: "Not named", null) {
        if (editing.value) {
            // Recomputed on each recomposition, so Save sends the text without outer spaces and
            // stays disabled while the text is blank or only spaces.
            val trimmed = text.trim()
            BasicTextField(
                text, { text = it }, singleLine = true,
                textStyle = KioskType.bold(fontSize = 26.sp).copy(color = p.ink),
                modifier = Modifier.fillMaxWidth().background(p.chipBg, RoundedCornerShape(12.dp)).padding(16.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.padding(top = 12.dp)) {
                // A new KioskNameSaveAction is built on each recomposition, so it always carries
                // the latest trimmed text.
                SheetButton("Save", enabled = trimmed.isNotEmpty(), onClick = KioskNameSaveAction(trimmed, keyboard, onRename, editing))
                // Cancel closes the editor but keeps the typed text; the text resets only when
                // name changes.
                SheetButton("Cancel", outlined = true) { editing.value = false }
            }
        } else {
            SheetButton("Rename", outlined = true) { editing.value = true }
        }
    }
}

/** Saves the edited kiosk name and closes the editor. */
private fun kioskNameCardSave(
    trimmed: String,
    keyboard: SoftwareKeyboardController?,
    onRename: (String) -> Unit,
    editing: MutableState<Boolean>,
) {
    // Repeats the Save button's enabled check, so an empty name never reaches onRename.
    if (trimmed.isEmpty()) return
    keyboard?.hide()
    onRename(trimmed)
    editing.value = false
}

/**
 * Shows the low-stock alert recipients and a way to add more from staff. The title follows
 * ContactsState, and each loaded contact gets a remove button. The staff part moves from an add
 * button through loading to a list of staff not yet subscribed, with a retry button on failure.
 */
@Composable
private fun ContactsCard(state: SettingsUiState, actions: SettingsActions) {
    val p = Kiosk.palette
    val contacts = state.contacts
    Card(
        "LOW-STOCK ALERTS",
        when (contacts) {
            ContactsState.Loading -> "Loading…"
            ContactsState.Failed -> "Couldn't load the alert contacts"
            is ContactsState.Loaded -> contacts.names
        },
        (contacts as? ContactsState.Loaded)?.detail,
        leading = {
            Icon(painterResource(R.drawable.ic_kiosk_phone), contentDescription = "Print alert contact",
                modifier = Modifier.size(24.dp), tint = Brand.green)
        },
    ) {
        if (contacts is ContactsState.Loaded) {
            for (contact in contacts.contacts) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 6.dp)) {
                    Text(contact.name + "  " + AlertContacts.formatPhone(contact), color = p.ink,
                        modifier = Modifier.weight(1f), style = KioskType.bold(fontSize = 20.sp))
                    RecipientRemoveContent(p, state, contact, actions)
                }
            }
        }
        when (val staff = state.staff) {
            StaffState.Idle -> SheetButton("Add a recipient", outlined = true, onClick = LoadStaffAction(actions))
            StaffState.Loading -> Text("Loading staff…", color = p.text8c, style = KioskType.bold(fontSize = 20.sp))
            StaffState.Failed -> SheetButton("Couldn't load staff — retry", outlined = true, onClick = LoadStaffAction(actions))
            is StaffState.Loaded -> for (member in staff.staff.filter { !it.subscribed }) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                        .clickable(enabled = !state.staffBusy && member.hasPhone()) { actions.setRecipient(member.userId, true) },
                ) {
                    Text(member.name + "  " + member.phoneLine(), color = p.ink, modifier = Modifier.weight(1f),
                        style = KioskType.bold(fontSize = 20.sp))
                    StaffAddLabelContent(member)
                }
            }
        }
        // A staff error shows under whatever the staff part is showing.
        state.staffError?.let { Text(it, color = Brand.red, style = KioskType.bold(fontSize = 18.sp)) }
    }
}

/** Reprint: find a checked-in pass (search or scan), pick a reason, print it again. */
@Composable
private fun ReprintView(actions: SettingsActions) {
    val p = Kiosk.palette
    // remember without keys creates the reprint controller once per visit to this view and keeps
    // it across recompositions.
    val reprint = remember { actions.reprint() }
    val flow = reprint.flow
    // Reading tick subscribes this composable to the controller's changes, so each step change
    // redraws the view.
    reprint.tick
    // Keyed on Unit, so start and the sink setup run once when the view opens; scans go to
    // reprint.scanned until the returned ScanSinkDisposable clears the sink.
    DisposableEffect(Unit) {
        reprint.start()
        actions.scanSink { reprint.scanned(it) }
        ScanSinkDisposable(actions)
    }
    when (flow.step()) {
        ReprintFlow.Step.FIND -> {
            BasicTextField(
                flow.query(), { reprint.setQuery(it) }, singleLine = true,
                textStyle = KioskType.bold(fontSize = 26.sp).copy(color = p.ink),
                modifier = Modifier.fillMaxWidth().background(p.chipBg, RoundedCornerShape(12.dp)).padding(16.dp),
            )
            // Searching comes first, then any search error; the hint shows only when neither
            // applies.
            Text(if (flow.searching()) "Searching…" else flow.searchError() ?: "Search by name or scan the pass.",
                color = p.text8c, style = KioskType.bold(fontSize = 18.sp))
            for (c in flow.results()) {
                Column(Modifier.fillMaxWidth().background(p.cardBg, RoundedCornerShape(14.dp)).clickable { reprint.pick(c) }.padding(16.dp)) {
                    Text(c.displayName(), color = p.ink, style = KioskType.black(fontSize = 24.sp))
                    // A missing ticket name or contact line is dropped, so one alone shows without
                    // the separator.
                    Text(listOfNotNull(c.ticketName, c.contactLine()).joinToString(" · "), color = p.text8c, style = KioskType.bold(fontSize = 18.sp))
                }
            }
        }
        ReprintFlow.Step.CONFIRM -> {
            Text(flow.pass()?.displayName().orEmpty(), color = p.ink, style = KioskType.black(fontSize = 28.sp))
            for (reason in ReprintFlow.REASONS) {
                // The reason matching flow.reason() is the filled button; a tap sets it through
                // the controller.
                SheetButton(reason, outlined = reason != flow.reason()) { reprint.setReason(reason) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                SheetButton(flow.reprintButtonLabel(null), enabled = flow.canReprint()) { reprint.reprint() }
                SheetButton("Not this pass", outlined = true) { reprint.notThisPass() }
            }
        }
        ReprintFlow.Step.PRINTING -> Text("Printing…", color = Brand.orange, style = KioskType.black(fontSize = 28.sp))
        ReprintFlow.Step.DONE -> {
            Text("Band reprinted", color = Brand.green, style = KioskType.black(fontSize = 28.sp))
            SheetButton("Reprint another", outlined = true) { reprint.reset() }
        }
        ReprintFlow.Step.FAILED -> {
            Text(flow.failure() ?: "Reprint failed", color = Brand.red, style = KioskType.black(fontSize = 24.sp))
            SheetButton("Try again") { reprint.tryAgain() }
        }
    }
}

/** A test band on printer A or B, with its result. */
@Composable
private fun TestPrintView(actions: SettingsActions) {
    val p = Kiosk.palette
    // phase and printer are local to this view, so they reset to IDLE and A each time it opens.
    var phase by remember { mutableStateOf(TestPhase.IDLE) }
    var printer by remember { mutableStateOf("A") }
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        for (slot in listOf("A", "B")) {
            // The printer choice is locked while a print runs, so the result line names the
            // printer that was used.
            SheetButton("Printer $slot", outlined = printer != slot, enabled = phase != TestPhase.PRINTING) { printer = slot }
        }
    }
    SheetButton("Print a test band", enabled = phase != TestPhase.PRINTING) {
        phase = TestPhase.PRINTING
        // The callback sets DONE or FAILED from ok; until it arrives both buttons stay disabled.
        actions.printTestBand(printer) { ok -> phase = if (ok) TestPhase.DONE else TestPhase.FAILED }
    }
    Text(
        when (phase) {
            TestPhase.IDLE -> "Prints one calibration band."
            TestPhase.PRINTING -> "Printing on $printer…"
            TestPhase.DONE -> "Test band sent to printer $printer."
            TestPhase.FAILED -> "Printer $printer didn't take the test band."
        },
        color = if (phase == TestPhase.FAILED) Brand.red else p.text8c, style = KioskType.bold(fontSize = 20.sp),
    )
}

/**
 * Shows one printer's badge, name, meta line, progress bar and counts; card.alert turns the border
 * and meta text red.
 */
@Composable
private fun PrinterCard(card: PrinterCardState, modifier: Modifier) {
    val p = Kiosk.palette
    Column(modifier.background(p.cardBg, RoundedCornerShape(16.dp)).border(1.dp, if (card.alert) Brand.red else p.cardBorder, RoundedCornerShape(16.dp)).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(36.dp).background(Color(card.badgeColor), CircleShape), contentAlignment = Alignment.Center) {
                // Without badgeTextColor the badge letter uses the palette ink.
                Text(card.badge, color = card.badgeTextColor?.let { Color(it) } ?: p.ink, style = KioskType.black(fontSize = 18.sp))
            }
            Text(card.name, color = p.ink, modifier = Modifier.padding(start = 12.dp), style = KioskType.black(fontSize = 22.sp))
        }
        Text(card.meta, color = if (card.alert) Brand.red else p.text8c, modifier = Modifier.padding(top = 8.dp), style = KioskType.bold(fontSize = 14.sp))
        Box(Modifier.padding(top = 10.dp).fillMaxWidth().height(8.dp).background(p.chipBg, RoundedCornerShape(4.dp))) {
            // The filled part is fillMaxWidth(card.fraction), which must lie in 0..1 or Compose
            // throws; 0.25 fills a quarter of the track.
            Box(Modifier.fillMaxWidth(card.fraction).height(8.dp).background(Brand.orange, RoundedCornerShape(4.dp)))
        }
        Text("${card.remaining} left · ${card.printed} printed of ${card.total}", color = p.text8c,
            modifier = Modifier.padding(top = 6.dp), style = KioskType.bold(fontSize = 14.sp))
    }
}

/** One titled card of the main view. */
@Composable
private fun Card(
    label: String,
    title: String,
    detail: String?,
    leading: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val p = Kiosk.palette
    Column(Modifier.fillMaxWidth().background(p.cardBg, RoundedCornerShape(20.dp)).border(1.dp, p.cardBorder, RoundedCornerShape(20.dp)).padding(22.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The leading slot and its spacer appear together, so a card without one starts flush
            // with its label.
            leading?.let { it(); Spacer(Modifier.width(10.dp)) }
            Text(label, color = p.text8c, style = KioskType.SectionLabel)
        }
        Text(title, color = p.ink, modifier = Modifier.padding(top = 8.dp), style = KioskType.black(fontSize = 26.sp))
        detail?.let { Text(it, color = p.textB8, modifier = Modifier.padding(top = 4.dp), style = KioskType.bold(fontSize = 18.sp)) }
        // The content goes into a Column, so several children stack instead of overlapping in the
        // Box.
        Box(Modifier.padding(top = 14.dp)) { Column { content() } }
    }
}

/** The kiosk's button in the settings and roll sheets: orange, or outlined for the lesser choice. */
@Composable
internal fun SheetButton(text: String, outlined: Boolean = false, enabled: Boolean = true, onClick: () -> Unit) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(14.dp)
    Box(
        Modifier.background(if (outlined) Color.Transparent else if (enabled) Brand.orange else p.chipBg, shape)
            .border(1.5.dp, if (outlined) p.cardBorder else Color.Transparent, shape)
            .clickable(enabled = enabled, onClick = onClick).padding(horizontal = 22.dp, vertical = 14.dp),
    ) {
        Text(text, color = if (outlined) p.ink else Brand.white, style = KioskType.bold(fontSize = 20.sp))
    }
}

/** Which view the settings sheet is showing. */
enum class SheetView { MAIN, PREVIEW, REPRINT, TESTPRINT }

/**
 * Declaration order fixes ordinals; reordering changes any comparison or storage that uses them.
 */
enum class TestPhase { IDLE, PRINTING, DONE, FAILED }

/**
 * No-argument adapter that closes the sheet through SettingsActions.close.
 */
private class CloseSheetAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.close()
    }
}

/**
 * No-argument adapter that forwards a click straight to checkForUpdates.
 */
private class CheckForUpdatesAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.checkForUpdates()
    }
}

/**
 * No-argument adapter that forwards a click straight to installUpdateNow.
 */
private class InstallUpdateNowAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.installUpdateNow()
    }
}

/**
 * Adapts loadStaff to a no-argument callback for composables expecting () -> Unit.
 */
private class LoadStaffAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.loadStaff()
    }
}

/**
 * No-argument adapter that forwards a click straight to logOut.
 */
private class LogOutAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.logOut()
    }
}

/**
 * No-argument adapter that forwards a click straight to manageRolls.
 */
private class ManageRollsAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.manageRolls()
    }
}

/**
 * No-argument adapter that forwards a click straight to runSetup.
 */
private class RunSetupAction(
    private val actions: SettingsActions,
) : () -> Unit {
    override fun invoke() {
        actions.runSetup()
    }
}

/**
 * Adapts renameKiosk to the (String) -> Unit that KioskNameCard takes; KioskNameCard only calls it
 * with trimmed, non-empty text.
 */
private class RenameKioskFunction(
    private val actions: SettingsActions,
) : (String) -> Unit {
    /**
     * Passes the name to renameKiosk as received; nothing is trimmed here.
     */
    override fun invoke(name: String) {
        actions.renameKiosk(name)
    }
}

/**
 * Adapts setLight to the (Boolean) -> Unit that the display card's Dark and Light buttons call
 * with false and true.
 */
private class SetLightFunction(
    private val actions: SettingsActions,
) : (Boolean) -> Unit {
    /**
     * Passes the toggle value through unchanged, so true and false map directly.
     */
    override fun invoke(value: Boolean) {
        actions.setLight(value)
    }
}

/**
 * Holds the name fixed at construction, so saving a later edit needs a new instance.
 */
private class KioskNameSaveAction(
    private val trimmed: String,
    private val keyboard: SoftwareKeyboardController?,
    private val onRename: (String) -> Unit,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        kioskNameCardSave(trimmed, keyboard, onRename, editing)
    }
}

/**
 * ReprintView's DisposableEffect returns this, so the scan sink it sets is cleared when the
 * reprint view leaves.
 */
private class ScanSinkDisposable(
    private val actions: SettingsActions,
) : DisposableEffectResult {
    /**
     * Passing null clears the scan sink when this effect leaves composition.
     */
    override fun dispose() {
        actions.scanSink(null)
    }
}

/**
 * Draws a 26 dp icon for a card's leading slot, as the printers card does when a printer is not
 * healthy.
 */
@Composable
private fun ActionCardIconContent(icon: Int, iconDescription: String) {
    // Tint is Color.Unspecified so the drawable keeps its own colours instead of taking the
    // surrounding content colour.
    Icon(
        painter = painterResource(icon),
        contentDescription = iconDescription,
        modifier = Modifier.size(26.dp),
        tint = Color.Unspecified,
    )
}

/**
 * A 40 dp remove button beside one alert contact in ContactsCard.
 */
@Composable
private fun RecipientRemoveContent(
    palette: KioskPalette,
    state: SettingsUiState,
    contact: AlertContacts.Contact,
    actions: SettingsActions,
) {
    // Prefixing the contact name gives each remove button its own screen-reader description, for
    // example "Remove " plus the name.
    val descriptionPrefix = "Remove "
    // Clip comes after background and border, so only the click ripple is clipped to the rounded
    // shape.
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(palette.chipBg, RoundedCornerShape(10.dp))
            .border(1.dp, palette.cardBorder, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            // Only contacts that already have an id can be removed, and not while staff data is busy
            .clickable(enabled = !state.staffBusy && contact.id != null) {
                // The id is read into a local because a smart cast from the enabled check does not
                // carry into this lambda.
                val id = contact.id
                if (id != null) {
                    // False drops this contact from the recipients rather than deleting the
                    // contact.
                    actions.setRecipient(id, false)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(com.prilavik.its.R.drawable.ic_kiosk_close),
            contentDescription = descriptionPrefix + contact.name,
            modifier = Modifier.size(16.dp),
            tint = palette.ink,
        )
    }
}

/**
 * The add hint at the end of a staff row; the row's own click does the adding.
 */
@Composable
private fun StaffAddLabelContent(staff: AlertContacts.Staff) {
    // Staff without a phone get no add label, so this renders nothing for them.
    if (staff.hasPhone()) {
        Text("+ ADD", color = Brand.orange, style = KioskType.black(14.sp, em(0.1f)))
    }
}
