package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

private val ErrorRed = Color(0xFFEF4444)

// Lays out one printer's card: its header with the colour chip or the no-colour notice, its roll
// readout, and the sample wristband rows.
@Composable
private fun PrinterSection(
    printer: PreviewPrinter,
    ui: BandPreviewUi,
    bitmap: ImageBitmap,
    amTimestamp: String,
) {
    val colors = Kiosk.palette
    val sectionShape = RoundedCornerShape(16.dp)
    // One red drives every no-colour cue, at different alphas: 0.06 card fill, 0.35 card border,
    // 0.6 swatch outline, 0.15 pill fill, 0.45 pill border.
    val noColorSwatch = ErrorRed
    // A printer without a colour gets a red-tinted card.
    val sectionTint = if (printer.colorName == null) noColorSwatch.copy(alpha = 0.06f) else colors.cardBg
    val sectionBorder = if (printer.colorName == null) noColorSwatch.copy(alpha = 0.35f) else colors.cardBorder

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(sectionTint, sectionShape)
            .border(1.dp, sectionBorder, sectionShape)
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header: colour swatch + name + COLOR pill, with the roll readout
        // pushed right by a weighted spacer.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both branches keep the 26dp size, so the printer name starts at the same x whether
            // or not a colour is set.
            Box(
                modifier = if (printer.colorName != null) {
                    Modifier
                        .size(26.dp)
                        .background(Color(printer.color), RoundedCornerShape(7.dp))
                        .border(1.dp, colors.cardBorder, RoundedCornerShape(7.dp))
                } else {
                    Modifier
                        .size(26.dp)
                        .border(1.dp, noColorSwatch.copy(alpha = 0.6f), RoundedCornerShape(7.dp))
                },
            )
            Text(
                text = printer.name.uppercase(),
                color = colors.ink,
                style = KioskType.black(fontSize = 24.sp, letterSpacing = em(0.05f)),
                modifier = Modifier.padding(start = 12.dp),
            )

            if (printer.colorName != null) {
                ChipPill(modifier = Modifier.padding(start = 12.dp)) {
                    Text(
                        "COLOR",
                        color = colors.text80,
                        style = KioskType.black(fontSize = 13.sp, letterSpacing = em(0.09f)),
                    )
                    // colorName is smart-cast to non-null by the enclosing check.
                    Text(
                        printer.colorName,
                        color = colors.ink,
                        style = KioskType.black(fontSize = 16.sp, letterSpacing = em(-0.012f)),
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
            } else {
                // Pill-frame "no color" warning — rounded pill, light red text on a red tint.
                val noColorStroke = noColorSwatch          // stroke / dot
                val noColorInk = Color(0xFFFCA5A5)         // lighter red that reads on the faint red wash
                Row(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .background(noColorStroke.copy(alpha = 0.15f), RoundedCornerShape(999.dp))
                        .border(1.dp, noColorStroke.copy(alpha = 0.45f), RoundedCornerShape(999.dp))
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .background(noColorStroke, CircleShape),
                    )
                    Text(
                        "NO COLOR ASSIGNED",
                        color = noColorInk,
                        style = KioskType.black(fontSize = 13.sp, letterSpacing = em(0.09f)),
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
            }

            Spacer(modifier = Modifier.weight(1f))
            // Drawn only when the printer reports a roll. The weighted spacer above pushes it to
            // the right edge.
            printer.roll?.let { RollReadout(it, swatch = Color(printer.color)) }
        }

        // A null colorName is the only test for "no colour" in this card; printer.color is not
        // checked. Colourless printers get a notice instead of sample bands.
        if (printer.colorName == null) {
            NothingToPreview(printer.name)
        } else {
            val swatch = Color(printer.color)
            // Computed once for as long as this branch stays in the composition, because remember
            // has no keys, so the sample time does not advance while the preview is shown. The
            // quoted '@' is printed as a literal.
            val pmTimestamp = remember { KioskClock.format("M/d/yy '@' h:mm a") }

            // HOSS rows take the timestamp passed in by the caller, while other rows use the one
            // computed above. Each layout shows exactly two sample bands.
            if (ui.hoss) {
                // HOSS events: a general admission band and a reserved-seat band.
                HossBandRow(
                    title = "General Admission Wristband",
                    color = swatch, lightFace = printer.lightFace,
                    category = "Adult - GA",
                    location = null,
                    holderName = "John Doe \u00b7 $amTimestamp",
                    ui = ui, bitmap = bitmap,
                )
                // Same holder line as the GA row. Only the category and the seat location differ.
                HossBandRow(
                    title = "Reserved Wristband",
                    color = swatch, lightFace = printer.lightFace,
                    category = "Reserved",
                    location = "Section A | Row 4 | Seat 22",
                    holderName = "John Doe \u00b7 $amTimestamp",
                    ui = ui, bitmap = bitmap,
                )
            } else {
                // Other events: two sample bands, adult then minor.
                BandRow(
                    title = "Adult Wristband",
                    color = swatch,
                    lightFace = printer.lightFace,
                    holder = "Alex Sample",
                    passName = "Adult Pit Pass",
                    number = null,
                    ui = ui,
                    bitmap = bitmap,
                    timestamp = pmTimestamp,
                )
                // The minor sample passes a number, which the adult row leaves null.
                BandRow(
                    title = "Minor Wristband",
                    color = swatch,
                    lightFace = printer.lightFace,
                    holder = "Alex Sample Jr.",
                    passName = "Youth Pit Pass",
                    number = 13,
                    ui = ui,
                    bitmap = bitmap,
                    timestamp = pmTimestamp,
                )
            }
        }
    }
}
