/*
 * Draws the band-roll wizard as Compose panels over a RollPickerController whose state lives
 * outside Compose. RollPickerSheet reads controller.tick to follow changes, then shows the header
 * and any status line. An open recount takes over the screen; otherwise the sheet picks the
 * printers, colour grid, rolls or tickets stage from the PrinterAssignmentFlow step. Each stage
 * reads the flow for display and sends taps to the controller, or to RollPickerActions for
 * closing, proceeding and number prompts. While controller.busy is set, printer cards and the
 * continue and load buttons are disabled.
 */
package com.prilavik.its.ui.rolls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.bands.BandInventory
import com.prilavik.its.bands.PrinterAssignmentFlow
import com.prilavik.its.bands.ShelfRecount
import com.prilavik.its.ui.common.rememberUrlImage
import com.prilavik.its.ui.scan.EventHeader
import com.prilavik.its.ui.settings.SheetButton
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/** The app's sans family for the roll picker's labels. */
val KioskSans: FontFamily = FontFamily.SansSerif

/**
 * The band-roll wizard: printers A and B with their rolls, the shelf catalog and inventory, the
 * rolls of a colour with the band count, the shelf recount, and ticket routing with the band
 * logo. [midEvent] is set when it was opened from settings during scanning.
 */
@Composable
fun RollPickerSheet(header: EventHeader, controller: RollPickerController, midEvent: Boolean, actions: RollPickerActions) {
    val p = Kiosk.palette
    controller.tick // the wizard's state lives outside Compose; this read recomposes it
    Column(Modifier.fillMaxSize().background(p.bg).padding(40.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // listOfNotNull drops a missing dateSub, so the line reads rail and dateMain with
                // no trailing gap.
                Text(listOfNotNull(header.rail, header.dateMain, header.dateSub).joinToString(" "), color = Brand.orange,
                    style = KioskType.black(fontSize = 22.sp, letterSpacing = em(0.1f)))
                Text(header.eventName, color = p.ink, style = KioskType.black(fontSize = 40.sp))
            }
            // The logo and its slot appear only once rememberUrlImage yields an image; until then
            // the close button sits right after the spacer.
            rememberUrlImage(header.trackLogoUrl)?.let { Image(it, contentDescription = null, modifier = Modifier.size(140.dp, 84.dp)) }
            Spacer(Modifier.width(24.dp))
            // Opened mid-event the button reads Done, otherwise Close; both call the same close
            // action.
            SheetButton(if (midEvent) "Done" else "Close", outlined = true, onClick = actions::close)
        }
        // A retryable status shows red with a Retry button that refetches inventory; any other
        // status is a plain grey line.
        controller.status?.let { status ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(status.message, color = if (status.canRetry) Brand.red else p.textB8, modifier = Modifier.weight(1f),
                    style = KioskType.bold(fontSize = 22.sp))
                if (status.canRetry) SheetButton("Retry", outlined = true) { controller.fetchInventory() }
            }
        }
        // With no flow yet, only the header and status render; returning from the Column lambda
        // skips every stage below.
        val flow = controller.flow ?: return@Column
        val recount = controller.recount
        // An open recount replaces every stage, so the flow's step is not drawn until
        // controller.recount is null again.
        if (recount != null) {
            RecountPanel(recount, controller, actions)
            return@Column
        }
        // Confirms the last saved recount above the current stage, for example "Shelf count saved
        // for Red: 480 bands".
        controller.recountSaved?.let {
            Text("Shelf count saved for ${it.name}: ${it.totalBands} bands", color = Brand.green, style = KioskType.bold(fontSize = 20.sp))
        }
        // CATALOG and INVENTORY share one grid, and ColorsStage reads the step again to tell them
        // apart.
        when (flow.step()) {
            PrinterAssignmentFlow.Step.PRINTERS -> PrintersStage(flow, controller, actions)
            PrinterAssignmentFlow.Step.CATALOG, PrinterAssignmentFlow.Step.INVENTORY -> ColorsStage(flow, controller)
            PrinterAssignmentFlow.Step.ROLLS -> RollsStage(flow, controller, actions)
            PrinterAssignmentFlow.Step.TICKETS -> TicketsStage(controller)
        }
    }
}

/**
 * One card per printer slot, A and B, shows the loaded roll's swatch, name and bands left, plus
 * the shelf backup line, which turns red when flow.backupIsLow reports it. Tapping a card opens
 * that printer in the controller unless it is busy. The row below opens shelf inventory or ticket
 * routing, and Continue proceeds only when flow.canContinue() holds and the controller is idle.
 */
@Composable
private fun PrintersStage(flow: PrinterAssignmentFlow, controller: RollPickerController, actions: RollPickerActions) {
    val p = Kiosk.palette
    controller.tick // the wizard's state lives outside Compose; this read recomposes it
    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        for (printer in listOf("A", "B")) {
            val loaded = flow.assigned(printer)
            Column(
                Modifier.weight(1f).background(p.cardBg, RoundedCornerShape(20.dp)).border(1.dp, p.cardBorder, RoundedCornerShape(20.dp))
                    .clickable(enabled = !controller.busy) { controller.openPrinter(printer) }.padding(24.dp),
            ) {
                Text("PRINTER $printer", color = p.text8c, style = KioskType.SectionLabel)
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.dp)) {
                    // With no roll loaded the swatch falls back to the chip colour, so an empty
                    // printer still shows a bordered circle.
                    Box(Modifier.size(40.dp).background(loaded?.let { Color(it.color) } ?: p.chipBg, CircleShape).border(1.dp, p.cardBorder, CircleShape))
                    Text(loaded?.colorName ?: "No roll loaded", color = p.ink, modifier = Modifier.padding(start = 14.dp),
                        style = KioskType.black(fontSize = 28.sp))
                }
                loaded?.let { Text("${it.remaining} bands left", color = p.textB8, style = KioskType.bold(fontSize = 20.sp)) }
                flow.backupSummaryLine(printer)?.let {
                    Text("On the shelf: $it", color = if (flow.backupIsLow(printer)) Brand.red else p.text8c, style = KioskType.bold(fontSize = 16.sp))
                }
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        SheetButton("Shelf inventory", outlined = true) { controller.openInventory() }
        SheetButton("Tickets & logo", outlined = true) { controller.openTickets() }
        Spacer(Modifier.weight(1f))
        SheetButton("Continue", enabled = flow.canContinue() && !controller.busy, onClick = actions::proceed)
    }
}

/**
 * Draws the colour grid for both CATALOG and INVENTORY. Only the title and the tap handler differ
 * by step: inventory taps go to pickFromInventory, catalog taps to pickColor for the printer being
 * edited. Colours already loaded on either printer are marked selected in both modes.
 */
@Composable
private fun ColorsStage(flow: PrinterAssignmentFlow, controller: RollPickerController) {
    val p = Kiosk.palette
    controller.tick // the wizard's state lives outside Compose; this read recomposes it
    val inventory = flow.step() == PrinterAssignmentFlow.Step.INVENTORY
    // mapNotNull skips printers with nothing loaded, so the set is empty when neither printer has
    // a roll.
    val loadedCodes = listOf("A", "B").mapNotNull { flow.assigned(it)?.colorCode }.toSet()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (inventory) "Shelf inventory" else "Pick a colour for printer ${flow.editing()}", color = p.ink,
            modifier = Modifier.weight(1f), style = KioskType.black(fontSize = 30.sp))
        SheetButton("Back", outlined = true) { controller.back() }
    }
    // Adaptive cells fit as many 220 dp columns as the width allows; each family label spans the
    // full row, so its colours always start on a new line.
    LazyVerticalGrid(GridCells.Adaptive(220.dp)) {
        for ((family, colors) in flow.catalog()) {
            item(span = { GridItemSpan(maxLineSpan) }) { CatalogFamilyLabel(family, p) }
            items(colors.size) { index ->
                CatalogColorItem(colors, index, loadedCodes, if (inventory) controller::pickFromInventory else controller::pickColor)
            }
        }
    }
}

/** One colour of the shelf: its swatch, name and stock. */
@Composable
private fun ColorCard(color: BandInventory.ColorStock, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier.background(p.cardBg, shape).border(if (selected) 3.dp else 1.dp, if (selected) Brand.orange else p.cardBorder, shape)
            .clickable(enabled = !color.isOut(), onClick = onClick).padding(16.dp),
    ) {
        // Colours flagged hasOutline get a 1 dp swatch border so pale swatches stay visible
        // against the card; others get a zero-width border.
        Box(Modifier.fillMaxWidth().height(56.dp).background(Color(color.color), RoundedCornerShape(10.dp))
            .border(if (color.hasOutline) 1.dp else 0.dp, p.cardBorder, RoundedCornerShape(10.dp)))
        Text(color.name, color = p.ink, modifier = Modifier.padding(top = 10.dp), style = TextStyle(fontFamily = KioskSans, fontWeight = FontWeight.W800, fontSize = 22.sp))
        // Every status but OUT shows counts, such as "480 bands · 2 full rolls"; only OK is grey,
        // and every other status is red.
        Text(
            when (color.status()) {
                BandInventory.Status.OUT -> "Out of stock"
                else -> "${color.totalBands} bands · ${color.fullRolls} full rolls"
            },
            color = if (color.status() == BandInventory.Status.OK) p.text8c else Brand.red, style = KioskType.bold(fontSize = 16.sp),
        )
    }
}

/**
 * Lists the roll options for the picked colour on the printer being edited, then the band-count
 * stepper and the load button. Tapping an option selects it by index in the controller. The minus
 * and plus buttons move the count by PrinterAssignmentFlow.COUNT_STEP, and tapping the number
 * opens the typed prompt through actions. Load stays disabled until flow.canConfirm() holds, and
 * while the controller is busy.
 */
@Composable
private fun RollsStage(flow: PrinterAssignmentFlow, controller: RollPickerController, actions: RollPickerActions) {
    val p = Kiosk.palette
    controller.tick // the wizard's state lives outside Compose; this read recomposes it
    val color = flow.pickedColor()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With no picked colour the title falls back to "Rolls", for example "Rolls for printer
        // A".
        Text("${color?.name ?: "Rolls"} for printer ${flow.editing()}", color = p.ink, modifier = Modifier.weight(1f),
            style = KioskType.black(fontSize = 30.sp))
        SheetButton("Recount shelf", outlined = true) { controller.openRecount() }
        Spacer(Modifier.width(12.dp))
        SheetButton("Back", outlined = true) { controller.back() }
    }
    flow.options().forEachIndexed { index, option ->
        val selected = index == flow.selectedOption()
        Text(
            if (option.full) "${option.qty} full roll${if (option.qty == 1) "" else "s"} · ${option.bands} bands" else "Partial roll · ${option.bands} bands",
            color = p.ink,
            modifier = Modifier.fillMaxWidth().background(if (selected) Brand.orange.copy(alpha = 0.18f) else p.cardBg, RoundedCornerShape(14.dp))
                .border(1.dp, if (selected) Brand.orange else p.cardBorder, RoundedCornerShape(14.dp))
                .clickable { controller.select(index) }.padding(18.dp),
            style = KioskType.bold(fontSize = 22.sp),
        )
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Text("Bands on this roll", color = p.textB8, style = KioskType.bold(fontSize = 22.sp))
        SheetButton("−${PrinterAssignmentFlow.COUNT_STEP}", outlined = true) { controller.adjustCount(-PrinterAssignmentFlow.COUNT_STEP) }
        Text("${flow.count()}", color = p.ink, modifier = Modifier.clickable(onClick = actions.promptCountAction()),
            style = KioskType.black(fontSize = 40.sp))
        SheetButton("+${PrinterAssignmentFlow.COUNT_STEP}", outlined = true) { controller.adjustCount(PrinterAssignmentFlow.COUNT_STEP) }
    }
    SheetButton(if (controller.busy) "Loading…" else "Load this roll", enabled = flow.canConfirm() && !controller.busy,
        onClick = controller.confirmLoadAction())
}

/**
 * Edits one colour's shelf recount in two rows, full rolls and loose bands. Each row has its own
 * step from ShelfRecount, and a tap on the number opens a typed prompt through actions. Save is
 * enabled only when recount.changed() holds and no save is running; Cancel is always enabled.
 */
@Composable
private fun RecountPanel(recount: ShelfRecount, controller: RollPickerController, actions: RollPickerActions) {
    val p = Kiosk.palette
    controller.tick // the wizard's state lives outside Compose; this read recomposes it
    Text("Recount ${recount.colorName()} on the shelf", color = p.ink, style = KioskType.black(fontSize = 30.sp))
    // Destructuring each Quad gives both rows the same layout while each carries its own field,
    // label, current value and step.
    for ((field, label, value, step) in listOf(
        Quad(RollPickerController.RecountField.FULL_ROLLS, "Full rolls", recount.fullRolls(), ShelfRecount.FULL_STEP),
        Quad(RollPickerController.RecountField.LOOSE_BANDS, "Loose bands", recount.looseBands(), ShelfRecount.LOOSE_STEP),
    )) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(label, color = p.textB8, modifier = Modifier.width(200.dp), style = KioskType.bold(fontSize = 22.sp))
            SheetButton("−$step", outlined = true) { controller.nudgeRecount(field, -step) }
            Text("$value", color = p.ink, modifier = Modifier.clickable { actions.promptRecount(field) }, style = KioskType.black(fontSize = 40.sp))
            SheetButton("+$step", outlined = true) { controller.nudgeRecount(field, step) }
        }
    }
    // The total is shown under both rows, so the combined band count can be checked before saving.
    Text("${recount.total()} bands in all", color = p.text8c, style = KioskType.bold(fontSize = 20.sp))
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        SheetButton(if (controller.savingRecount) "Saving…" else "Save count", enabled = recount.changed() && !controller.savingRecount,
            onClick = controller.saveRecountAction())
        SheetButton("Cancel", outlined = true, onClick = controller.cancelRecountAction())
    }
}

/**
 * One recount row's field, label, value and step, destructured by the loop in RecountPanel.
 */
private data class Quad(val field: RollPickerController.RecountField, val label: String, val value: Int, val step: Int)

/**
 * Routes each ticket type to printer A or B and picks the band logo, reading
 * controller.routingDraft and printConfig. The header and any ticket status render first, and
 * nothing else appears until both draft and config exist. Each toggle or logo tap goes to the
 * controller, and Save uses the draft's own label.
 */
@Composable
private fun TicketsStage(controller: RollPickerController) {
    val p = Kiosk.palette
    controller.tick // the wizard's state lives outside Compose; this read recomposes it
    val config = controller.printConfig
    val draft = controller.routingDraft
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(draft?.headerLine() ?: "Ticket types", color = p.ink, modifier = Modifier.weight(1f), style = KioskType.black(fontSize = 26.sp))
        SheetButton("Back", outlined = true) { controller.back() }
    }
    controller.ticketsStatus?.let { Text(it.message, color = if (it.canRetry) Brand.red else p.textB8, style = KioskType.bold(fontSize = 20.sp)) }
    /**
     * A plain return leaves out the rest while the draft or config is missing; the header and
     * status above stay on screen.
     */
    if (config == null || draft == null) return
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        for (type in draft.types()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(type.name, color = p.ink, modifier = Modifier.weight(1f), style = KioskType.bold(fontSize = 22.sp))
                for (printer in listOf("A", "B")) {
                    // The filled button marks the printer the draft routes this type to; a tap
                    // sends the type id and printer to toggleTicket.
                    SheetButton("Printer $printer", outlined = draft.printerFor(type.id) != printer) { controller.toggleTicket(type.id, printer) }
                }
            }
        }
        Text("BAND LOGO", color = p.text8c, style = KioskType.SectionLabel)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            for (logo in config.logos) {
                Column(
                    Modifier.background(p.cardBg, RoundedCornerShape(14.dp))
                        .border(if (controller.draftLogoId == logo.id) 3.dp else 1.dp, if (controller.draftLogoId == logo.id) Brand.orange else p.cardBorder, RoundedCornerShape(14.dp))
                        .clickable { controller.selectLogo(logo.id) }.padding(14.dp),
                ) {
                    rememberUrlImage(logo.imageUrl)?.let { Image(it, contentDescription = null, modifier = Modifier.size(120.dp, 64.dp)) }
                    Text(logo.label, color = p.ink, style = KioskType.bold(fontSize = 18.sp))
                }
            }
        }
        // Save is enabled only when draft.canSave() holds and no save is running; the label
        // switches to "Saving…" meanwhile.
        SheetButton(if (controller.savingTickets) "Saving…" else draft.saveLabel(), enabled = draft.canSave() && !controller.savingTickets) { controller.saveTickets() }
    }
}

/**
 * One grid cell for a colour of one family, looked up by index in that family's list.
 */
@Composable
private fun LazyGridItemScope.CatalogColorItem(
    colors: List<BandInventory.ColorStock>,
    index: Int,
    loadedCodes: Set<String>,
    onPick: (String) -> Unit,
) {
    // index must lie within colors, or this throws before the card is composed.
    val color = colors[index]
    // Selected when this code is already loaded; a tap hands the code on: a catalog pick, or an
    // inventory pick when browsing the shelf.
    ColorCard(
        color = color,
        selected = color.code in loadedCodes,
        modifier = Modifier.padding(7.dp),
        onClick = { onPick(colors[index].code) },
    )
}

/**
 * Uppercases the family name, so source casing never shows; the larger top padding spaces this
 * label further from what precedes it.
 */
@Composable
private fun CatalogFamilyLabel(
    family: String,
    palette: KioskPalette,
) {
    // The 7 dp start padding matches the padding around each colour card, so the label lines up
    // with the cards' edges.
    Text(
        family.uppercase(),
        color = palette.text99,
        style = TextStyle(
            fontSize = 20.sp, fontWeight = FontWeight.W800, fontFamily = KioskSans,
            letterSpacing = em(0.11f),
        ),
        modifier = Modifier.padding(start = 7.dp, top = 22.dp, bottom = 12.dp),
    )
}

/**
 * Bound reference, so every call forwards to cancelRecount on this controller.
 */
private fun RollPickerController.cancelRecountAction(): () -> Unit =
    this::cancelRecount

/**
 * Bound reference, so every call forwards to confirmLoad on this controller.
 */
private fun RollPickerController.confirmLoadAction(): () -> Unit =
    this::confirmLoad

/**
 * Bound reference, so every call forwards to promptCount on this receiver.
 */
private fun RollPickerActions.promptCountAction(): () -> Unit =
    this::promptCount

/**
 * Bound reference, so every call forwards to saveRecount on this controller.
 */
private fun RollPickerController.saveRecountAction(): () -> Unit =
    this::saveRecount
