package com.prilavik.its.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType

@Composable
fun BandPreviewView(ui: BandPreviewUi) {
    val palette = Kiosk.palette
    // Resolved once here and shared by both printer sections rather than loaded per section.
    val logoBitmap = remoteBitmap(ui.trackLogoUrl)
    // Remembered so the printed timestamp stays fixed across recompositions.
    val printedAt = remember { KioskClock.format("MMMM d, yyyy, h:mm a") }

    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        EventRibbon(ui)

        // The wording follows ui.hoss: when set it contrasts general admission with reserved
        // bands, otherwise adult with minor bands.
        Text(
            if (ui.hoss)
                "Exactly what prints tonight, per printer. General admission and reserved bands differ — a reserved band carries its section, row, and seat."
            else
                "Exactly what prints tonight, per printer. Adult and minor bands differ — the minor band carries an age block so gate staff can read it from a distance.",
            color = palette.text99,
            style = KioskType.body(17.sp, 24.sp),
        )

        // Both printer sections get the same logo bitmap and print time, so the two previews
        // differ only by the printer passed in.
        PrinterSection(ui.printerA, ui, logoBitmap, printedAt)
        PrinterSection(ui.printerB, ui, logoBitmap, printedAt)

        Customizables()
    }
}

private val SamplePurchaser = "Avery Lindqvist"
private const val SampleTicketId = 135800
private val BandInk = Color(0xFF0F0F23)
private val ErrorRed = Color(0xFFEF4444)

/**
 * Only the SemiBold weight is registered in this family.
 */
private val Barlow = FontFamily(Font(R.font.barlow_condensed_semi_bold, FontWeight.SemiBold))
