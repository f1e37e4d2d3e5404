/*
 * Renders a read-only preview of the wristbands each of two printers will produce for the current
 * event, built from a BandPreviewUi value. BandPreviewView fetches the track logo once through
 * remoteBitmap and hands the same bitmap and print timestamp down to both PrinterSection calls,
 * which choose between an empty-state card and two sample band rows. BandRow and HossBandRow draw
 * one band each and share VerticalText for the rotated rail text and silhouette for recolouring
 * images. inkAtSize turns any source bitmap into an alpha-only mask trimmed to its dark content,
 * and silhouette then paints that mask in the band's ink colour.
 */
package com.prilavik.its.ui.settings

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.prilavik.its.R
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import com.prilavik.its.view.KioskDialogHelper
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * Stacks the event card, an intro sentence, one section per printer and the customizable-fields
 * list with 18dp between them; all sections read from the same ui value, so one change to it
 * recomposes the whole preview.
 */
@Composable
fun BandPreviewView(ui: BandPreviewUi) {
    val palette = Kiosk.palette
    // Null on the first compositions and whenever the URL is null, empty or fails to load; once
    // the download finishes the state change recomposes this view and both printers' bands get the
    // same logo.
    val logoBitmap = remoteBitmap(ui.trackLogoUrl)
    // Remembered so the printed timestamp stays fixed across recompositions.
    val printedAt = remember { KioskClock.format("MMMM d, yyyy, h:mm a") }

    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        EventRibbon(ui)

        // The intro copy follows ui.hoss, matching the pair of band kinds that PrinterSection
        // picks with the same flag further down.
        Text(
            if (ui.hoss)
                "Exactly what prints tonight, per printer. General admission and reserved bands differ — a reserved band carries its section, row, and seat."
            else
                "Exactly what prints tonight, per printer. Adult and minor bands differ — the minor band carries an age block so gate staff can read it from a distance.",
            color = palette.text99,
            style = KioskType.body(17.sp, 24.sp),
        )

        // printedAt goes in as the amTimestamp parameter, which is read only by the HossBandRow
        // footers; the other band kind formats its own timestamp inside PrinterSection.
        PrinterSection(ui.printerA, ui, logoBitmap, printedAt)
        PrinterSection(ui.printerB, ui, logoBitmap, printedAt)

        Customizables()
    }
}

private val SamplePurchaser = "Avery Lindqvist"
private const val SampleTicketId = 135800
/**
 * Dark ink used for text and logos on light-faced bands, and as the fill of the date block in the
 * event card.
 */
private val BandInk = Color(0xFF0F0F23)
/**
 * Shared red for every error or low-stock state here: the empty-preview card, the no-colour
 * printer card and a roll that is running low.
 */
private val ErrorRed = Color(0xFFEF4444)

private val Barlow = FontFamily(Font(R.font.barlow_condensed_semi_bold, FontWeight.SemiBold))

/**
 * 선택된 이벤트 카드: pulse 헤더 + 옵셔널 rail/date 블록 + 이벤트명.
 */
@Composable
private fun EventRibbon(ui: BandPreviewUi) {
    val p = Kiosk.palette
    val radius = 18.dp
    val cardShape = RoundedCornerShape(radius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(p.cardBg, cardShape)
            .border(1.dp, p.cardBorder, cardShape)
            .padding(horizontal = 24.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 헤더 행: pulse dot + EVENT SELECTED ────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 800ms linear, opacity 1 → 0.45 왕복.
            val pulseTransition = rememberInfiniteTransition(label = "evt-pulse")
            // With RepeatMode.Reverse the alpha falls from 1 to 0.45 and then climbs back, so one
            // full pulse takes 1600ms and loops for as long as the ribbon stays composed.
            val pulseAlpha by pulseTransition.animateFloat(
                initialValue = 1.0f,
                targetValue = 0.45f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 800, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "evt-pulse-a",
            )

            Box(
                modifier = Modifier
                    .size(10.dp)
                    .alpha(pulseAlpha)
                    .background(Brand.orange, CircleShape),
            )
            // The dot pulses in both states; only the label changes with ui.hasEvent.
            Text(
                text           = if (ui.hasEvent) "EVENT SELECTED" else "NO EVENT",
                color          = Brand.orange,
                style          = KioskType.black(14.sp, em(0.21f)),
                modifier       = Modifier.padding(start = 12.dp),
            )
        }

        // ── 본문: 옵셔널 rail + 타이틀 ──────────────────────────────────────
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 14.dp),
        ) {
            // The rail and date block appear only when there is an event and a non-empty rail, and
            // the title padding below checks the same two conditions, so the two checks must
            // change together.
            if (ui.hasEvent && !ui.rail.isNullOrEmpty()) {
                // 22dp 세로 rail + 우측 78×78 date 블록.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .height(78.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .width(22.dp)
                            .fillMaxHeight()
                            .background(Brand.orange),
                        contentAlignment = Alignment.Center,
                    ) {
                        // ui.rail is smart-cast to non-null here because the enclosing if has
                        // already ruled out null and empty.
                        VerticalText(ui.rail, 11.sp, Color.White, 22.dp)
                    }
                    Column(
                        verticalArrangement   = Arrangement.Center,
                        horizontalAlignment   = Alignment.CenterHorizontally,
                        modifier              = Modifier
                            .size(78.dp)
                            .background(BandInk),
                    ) {
                        // A missing dateMain shows as empty text at the larger size; a value
                        // longer than two characters drops to 28sp so it fits the 78dp square,
                        // e.g. "12" renders at 36sp and "123" at 28sp.
                        Text(
                            text          = ui.dateMain ?: "",
                            color         = Color.White,
                            style         = KioskType.black(
                                if ((ui.dateMain ?: "").length > 2) 28.sp else 36.sp,
                                em(-0.02f),
                            ),
                        )
                        // dateSub is shown upper-cased under the main date and is skipped entirely
                        // when null or empty, so no 3dp gap is left behind.
                        if (!ui.dateSub.isNullOrEmpty()) {
                            Text(
                                text          = ui.dateSub.uppercase(),
                                color         = Color.White,
                                style         = KioskType.black(11.sp, em(0.145f)),
                                modifier      = Modifier.padding(top = 3.dp),
                            )
                        }
                    }
                }
            }
            // weight(1f) gives the event name whatever width is left after the optional date
            // block, so a long name wraps within the card instead of pushing the block out.
            Text(
                text       = ui.eventName,
                color      = Kiosk.palette.ink,
                style      = KioskType.black(32.sp, em(-0.016f)).copy(lineHeight = 36.sp),
                modifier   = Modifier
                    .padding(start = if (ui.hasEvent && !ui.rail.isNullOrEmpty()) 22.dp else 0.dp)
                    .weight(1f),
            )
        }
    }
}

// Empty state of the band preview: a warning icon with a message telling the user
// to load a color on the chosen slot.


@Composable
private fun NothingToPreview(activeLabel: String) {
    val p = Kiosk.palette
    // The fill, tile and border all reuse ErrorRed at different alphas, from a faint 0.08
    // background to a 0.45 outline.
    Row(
        Modifier
            .fillMaxWidth()
            .background(ErrorRed.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .border(1.dp, ErrorRed.copy(alpha = 0.45f), RoundedCornerShape(12.dp))
            .padding(18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 44dp red-tinted tile with a centred 22dp warning triangle, tinted with the same
        // ErrorRed as the card around it.
        Box(
            Modifier
                .size(44.dp)
                .background(ErrorRed.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                .border(1.dp, ErrorRed.copy(alpha = 0.4f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painterResource(R.drawable.ic_kiosk_warning_triangle), null,
                Modifier.size(22.dp), tint = ErrorRed,
            )
        }
        Column(Modifier.padding(start = 14.dp)) {
            Text("Nothing to preview yet", color = p.ink,
                style = KioskType.black(20.sp, em(-0.01f)))
            // activeLabel is interpolated as given; PrinterSection passes the printer's own name
            // so the message points at the slot that has no colour.
            Text("Load a color on $activeLabel and its bands appear here.",
                color = p.textB3, style = KioskType.body(16.sp, 22.sp),
                modifier = Modifier.padding(top = 5.dp))
        }
    }
}

// Lays out one printer's card: its header with the colour chip or the no-colour notice, its roll
// readout, and the sample wristband rows.
@Composable
private fun PrinterSection(
    printer: PreviewPrinter,
    ui: BandPreviewUi,
    bitmap: ImageBitmap?,
    amTimestamp: String,
) {
    // The section's look depends on whether printer.colorName is null; that one check picks the
    // card tint, the border, the swatch style, the header pill and the body.
    val colors = Kiosk.palette
    val sectionShape = RoundedCornerShape(16.dp)
    val noColorSwatch = ErrorRed
    // A printer without a colour gets a red-tinted card.
    val sectionTint = if (printer.colorName == null) noColorSwatch.copy(alpha = 0.06f) else colors.cardBg
    // Red outline at 0.35 alpha for a printer without a colour, otherwise the normal card border
    // from the palette.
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
            // With a colour, the 26dp square is filled with printer.color; without one it is only
            // a faint red outline, so an empty slot reads as hollow.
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

            // Inside this branch printer.colorName is smart-cast to non-null, which lets it be
            // passed straight to Text below.
            if (printer.colorName != null) {
                ChipPill(modifier = Modifier.padding(start = 12.dp)) {
                    Text(
                        "COLOR",
                        color = colors.text80,
                        style = KioskType.black(fontSize = 13.sp, letterSpacing = em(0.09f)),
                    )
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
                // This lighter red is local to the pill and is not reused anywhere else in the
                // preview.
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

            // The weighted spacer takes up all free width, which pushes the roll readout to the
            // right edge; when printer.roll is null nothing is drawn after it.
            Spacer(modifier = Modifier.weight(1f))
            // The roll bar takes its fill from printer.color even on a printer with no colour
            // name, since only the roll's presence is checked here.
            printer.roll?.let { RollReadout(it, swatch = Color(printer.color)) }
        }

        // A printer with no colour name gets the empty-state card instead of sample bands, so
        // light-face styling and the band timestamps are never computed for it.
        if (printer.colorName == null) {
            NothingToPreview(printer.name)
        } else {
            val swatch = Color(printer.color)
            // remember with no keys keeps this string for as long as this branch stays in
            // composition; it uses a shorter numeric format than the printedAt value passed in as
            // amTimestamp.
            val pmTimestamp = remember { KioskClock.format("M/d/yy '@' h:mm a") }

            // When ui.hoss is true the printer shows a general admission band and a reserved band
            // with a seat line; otherwise it shows an adult and a minor BandRow.
            if (ui.hoss) {
                // HOSS events: a general admission band and a reserved-seat band.
                HossBandRow(
                    title = "General Admission Wristband",
                    bgColor = swatch, highlighted = printer.lightFace,
                    subtitle = "Adult - GA",
                    detail = null,
                    footer = "John Doe \u00b7 $amTimestamp",
                    ui = ui, logo = bitmap,
                )
                // The only HossBandRow with a detail line, which also moves its footer 3dp below
                // the detail instead of 5dp below the subtitle.
                HossBandRow(
                    title = "Reserved Wristband",
                    bgColor = swatch, highlighted = printer.lightFace,
                    subtitle = "Reserved",
                    detail = "Section A | Row 4 | Seat 22",
                    footer = "John Doe \u00b7 $amTimestamp",
                    ui = ui, logo = bitmap,
                )
            } else {
                // Other events: two sample bands, adult then minor.
                BandRow(
                    label = "Adult Wristband",
                    color = swatch,
                    inverted = printer.lightFace,
                    title = "Alex Sample",
                    subtitle = "Adult Pit Pass",
                    age = null,
                    ui = ui,
                    trackLogo = bitmap,
                    issuedOn = pmTimestamp,
                )
                // A non-null age is what makes BandRow draw the rotated minor block; the adult row
                // above passes null and gets none.
                BandRow(
                    label = "Minor Wristband",
                    color = swatch,
                    inverted = printer.lightFace,
                    title = "Alex Sample Jr.",
                    subtitle = "Youth Pit Pass",
                    age = 13,
                    ui = ui,
                    trackLogo = bitmap,
                    issuedOn = pmTimestamp,
                )
            }
        }
    }
}

/** A pill that's intrinsic-width (not stretched to the full row) with a 12dp / 4dp inset. */
@Composable
private fun ChipPill(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The 999dp corner radius is far larger than the pill's height, so the ends are always fully
    // round whatever the content height.
    val p = Kiosk.palette
    Row(
        modifier = modifier
            .background(p.chipBg, RoundedCornerShape(999.dp))
            .border(1.dp, p.cardBorder, RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) { content() }
}

/** PRINTED · ON ROLL · remaining bar; the count and bar turn red when fewer than 50 are left. */
@Composable
private fun RollReadout(roll: PreviewRoll, swatch: Color) {
    val p = Kiosk.palette
    // The low-stock cutoff is strict: 49 remaining turns the count and bar red, while 50 stays in
    // the normal colours.
    val low = roll.remaining < 50
    // The fill fraction is remaining over total, guarded so a total of 0 gives an empty bar
    // instead of a division by zero; e.g. 30 of 120 gives 0.25, an inner bar 11.25dp wide inside
    // the 45dp track.
    val barFrac = if (roll.total > 0) roll.remaining.toFloat() / roll.total else 0f
    ChipPill {
        Text("PRINTED", color = p.text80, style = KioskType.black(13.sp, em(0.09f)))
        Text(roll.printed.toString(), modifier = Modifier.padding(start = 8.dp),
            color = p.ink, style = KioskType.black(19.sp))
        // A 1dp by 18dp vertical rule with 14dp on each side separates the printed count from the
        // on-roll count.
        Box(Modifier.padding(horizontal = 14.dp).size(width = 1.dp, height = 18.dp)
            .background(p.divider))
        Text("ON ROLL", color = p.text80, style = KioskType.black(13.sp, em(0.09f)))
        Text(roll.remaining.toString(), modifier = Modifier.padding(start = 8.dp),
            color = if (low) ErrorRed else p.ink, style = KioskType.black(19.sp))
        // The total is drawn smaller and dimmer after a slash, so a roll reads as, e.g., 30 / 120.
        Text("/ ${roll.total}", modifier = Modifier.padding(start = 6.dp),
            color = p.text66, style = KioskType.bold(14.sp))
        // The 45dp track is clipped to a rounded shape and filled with the divider colour; the
        // child box draws the remaining fraction on top of it in red or the printer's swatch.
        Box(Modifier.padding(start = 14.dp).size(width = 45.dp, height = 5.dp)
            .clip(RoundedCornerShape(999.dp)).background(p.divider)) {
            Box(Modifier.fillMaxHeight().width(45.dp * barFrac)
                .background(if (low) ErrorRed else swatch))
        }
    }
}

/** One visual band: its label, rail text, date, logos and scan code. */
@Composable
private fun BandRow(
    label: String,
    color: Color,
    inverted: Boolean,
    title: String,
    subtitle: String,
    age: Int?,
    ui: BandPreviewUi,
    trackLogo: ImageBitmap?,
    issuedOn: String,
) {
    // Draws a sample band in the printer's colour; inverted means a light face that needs dark
    // ink, and every piece of text and artwork below is coloured with the ink picked here.
    val p = Kiosk.palette
    // Light-faced bands get BandInk, all others white; the same ink is passed to VerticalText and
    // to every silhouette filter in this row.
    val ink = if (inverted) BandInk else Color.White
    val context = LocalContext.current
    // Scan code for the demo kiosk page, generated once.
    val qr = remember {
        KioskDialogHelper.generateQr("kiosk.trackside.example/demo", 112)?.asImageBitmap()
    }
    // Logo mark, inked to size once.
    val pitPayMark = remember {
        (ContextCompat.getDrawable(context, R.drawable.pit_logo) as? BitmapDrawable)
            ?.bitmap?.let { inkAtSize(it, maxW = 120, maxH = 66) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            label.uppercase(),
            style = KioskType.black(15.sp, em(0.11f)),
            color = p.text80,
        )
        val shape = RoundedCornerShape(6.dp)
        // The band is a fixed 92dp tall; VerticalText lays its text out at 92dp wide before
        // rotating it, so the rail text spans this height.
        Row(
            Modifier
                .fillMaxWidth()
                .height(92.dp)
                .clip(shape)
                .background(color)
                .border(1.dp, if (inverted) Color(0x260F0F23) else Color(0x38FFFFFF), shape),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // — Type rail
            Box(
                Modifier
                    .width(46.dp)
                    .fillMaxHeight()
                    .background(if (inverted) Color.White else Color(0xEBFFFFFF)),
            )
            // Builds a two-line rail label from rail, then upper-cased dateSub and dateMain; trim
            // drops stray outer whitespace, e.g. rail "PIT", dateSub "sat", dateMain "12" gives
            // "PIT\nSAT 12", and all three null gives an empty string.
            VerticalText(
                "${ui.rail ?: ""}\n${(ui.dateSub ?: "").uppercase()} ${ui.dateMain ?: ""}".trim(),
                21.sp,
                ink,
                48.dp,
            )

            // — Track logo
            trackLogo?.let {
                // The logo's pixel width and height are used directly as dp; loadRemoteBitmap caps
                // it at 92 by 56, so it fits inside the 92dp band.
                Image(
                    bitmap = it,
                    contentDescription = "Track logo",
                    modifier = Modifier.padding(horizontal = 10.dp).size(it.width.dp, it.height.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                )
            }
            // The 38 by 70dp block is filled with the ink while its text uses the band colour, so
            // the words appear cut out of the block; e.g. age 13 reads "MINOR" over "age 13".
            age?.let {
                Box(
                    Modifier
                        .padding(start = 4.dp)
                        .size(38.dp, 70.dp)
                        .background(ink, RoundedCornerShape(5.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The text is laid out 70dp wide and then rotated -90 degrees, so after
                    // rotation it runs along the block's 70dp height.
                    Text(
                        "MINOR\nage $it",
                        style = KioskType.black(15.sp).copy(lineHeight = 16.sp),
                        color = color,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .requiredWidth(70.dp)
                            .graphicsLayer(rotationZ = -90f),
                    )
                }
            }
            // This column takes the width left after the fixed-size pieces, and each line is held
            // to one line with an ellipsis so long names cannot push the scan code and notice off
            // the band.
            Column(Modifier.weight(1f).padding(horizontal = 14.dp), verticalArrangement = Arrangement.Center) {
                Text(
                    title,
                    style = KioskType.black(21.sp, em(-0.014f)),
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitle,
                    style = KioskType.black(12.sp),
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 5.dp),
                )
                // The sample issue line joins the passed-in timestamp with the file-level
                // SampleTicketId constant.
                Text(
                    "by Jordan Avery on $issuedOn  # $SampleTicketId",
                    style = KioskType.bold(10.sp),
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }
            // On dark-faced bands the scan code sits on a white 60dp tile; on light faces the tile
            // is transparent because the band face already gives it a light background.
            qr?.let {
                Box(
                    Modifier
                        .size(60.dp)
                        .background(if (inverted) Color.Transparent else Color.White, RoundedCornerShape(3.dp))
                        .padding(2.dp),
                    contentAlignment = Alignment.TopStart,
                ) { Image(it, "Scan code", Modifier.fillMaxWidth().fillMaxHeight(), contentScale = ContentScale.Fit) }
            }
            // The notice artwork is a fixed 176 by 66dp image passed through silhouette, so only
            // its alpha survives and it always matches the band ink.
            Image(
                painter = painterResource(R.drawable.wristband_warning),
                contentDescription = "Revocable license notice",
                modifier = Modifier.padding(start = 8.dp).size(176.dp, 66.dp),
                contentScale = ContentScale.Fit,
                colorFilter = silhouette(ink),
            )

            // — Logo mark, drawn in the band ink
            pitPayMark?.let {
                // The mark is already cut down to at most 120 by 66 pixels by inkAtSize, and those
                // pixel sizes are used as its dp size.
                Image(
                    bitmap = it,
                    contentDescription = "Trackside",
                    modifier = Modifier.padding(start = 8.dp, end = 10.dp).size(it.width.dp, it.height.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                )
            }
        }
    }
}

/**
 * Draws a band with the same layout as BandRow, but its text column shows an upper-cased subtitle,
 * an optional detail line and a caller-supplied footer; highlighted plays the role of BandRow's
 * inverted and picks dark ink for light faces.
 */
@Composable
private fun HossBandRow(
    title: String,
    bgColor: Color,
    highlighted: Boolean,
    subtitle: String,
    detail: String?,
    footer: String,
    ui: BandPreviewUi,
    logo: ImageBitmap?,
) {
    val palette = Kiosk.palette
    val ink = if (highlighted) BandInk else Color.White

    // Demo scan code.
    val qr = remember {
        // Encodes a different demo payload from BandRow; null from generateQr again just leaves
        // out the scan-code tile.
        KioskDialogHelper.generateQr("kiosk.vendor.example/demo", 112)
            ?.asImageBitmap()
    }

    val ticketContext = LocalContext.current
    // Same conversion as BandRow's mark but capped at 120 by 64 pixels; a drawable that is not a
    // BitmapDrawable, or has no dark pixels, gives null and the mark is skipped.
    val ticketMark = remember {
        (
            ContextCompat.getDrawable(
                ticketContext,
                R.drawable.tickethoss_mark,
            ) as? BitmapDrawable
            )?.bitmap?.let { inkAtSize(it, 120, 64) }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title.uppercase(),
            style = KioskType.black(15.sp, em(0.11f)),
            color = palette.text80,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(92.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(bgColor)
                .border(
                    1.dp,
                    if (highlighted) Color(0x260F0F23)
                    else Color(0x38FFFFFF),
                    RoundedCornerShape(6.dp),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Stub strip, then the rail and date text in the band's ink color.
            Box(
                modifier = Modifier
                    .width(46.dp)
                    .fillMaxHeight()
                    .background(
                        if (highlighted) Color.White else Color(0xEBFFFFFF),
                    ),
            )
            // orEmpty gives the same result as the ?: "" fallbacks in BandRow, so both band kinds
            // build identical rail text from the same ui.
            VerticalText(
                "${ui.rail.orEmpty()}\n${ui.dateSub.orEmpty().uppercase()} ${ui.dateMain.orEmpty()}".trim(),
                fontSize = 21.sp,
                color = ink,
                width = 48.dp,
            )
            // The logo is drawn at its pixel size and recolored to the ink.
            if (logo != null) {
                Image(
                    bitmap = logo,
                    contentDescription = "Track logo",
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .size(width = logo.width.dp, height = logo.height.dp),
                )
            }

            // Primary copy: subtitle, optional detail and footer, upper-cased subtitle.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    subtitle.uppercase(),
                    color = ink,
                    style = KioskType.black(22.sp, em(0.01f)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only the reserved band passes a detail; when it is present the footer gap
                // shrinks from 5dp to 3dp so the three lines still fit the 92dp band.
                if (detail != null) {
                    Text(
                        detail,
                        modifier = Modifier.padding(top = 4.dp),
                        color = ink,
                        style = KioskType.black(13.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The footer is whatever string the caller builds; PrinterSection puts the
                // amTimestamp value into it.
                Text(
                    footer,
                    modifier = Modifier.padding(top = (if (detail != null) 3 else 5).dp),
                    color = ink,
                    style = KioskType.bold(11.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Same tile rule as in BandRow: a transparent background on highlighted faces and
            // white on dark ones.
            if (qr != null) {
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(
                            if (highlighted) Color.Transparent else Color.White,
                            RoundedCornerShape(3.dp),
                        )
                        .padding(2.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Image(
                        qr,
                        contentDescription = "Scan code",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                    )
                }
            }

            // Notice badge: the warning is an image template, not typed text.
            Image(
                painter = painterResource(R.drawable.wristband_warning),
                contentDescription = "Revocable license notice",
                contentScale = ContentScale.Fit,
                colorFilter = silhouette(ink),
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(width = 176.dp, height = 66.dp),
            )

            // ticketMark's pixel size, already capped by inkAtSize, becomes its dp size, with 10dp
            // margins on both sides closing off the row.
            if (ticketMark != null) {
                Image(
                    bitmap = ticketMark,
                    contentDescription = "Partner mark",
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                    modifier = Modifier
                        .padding(start = 10.dp, end = 10.dp)
                        .size(
                            width = ticketMark.width.dp,
                            height = ticketMark.height.dp,
                        ),
                )
            }
        }
    }
}

// Draws a short text rotated vertically, centred in a full-height box of the given width.
@Composable
private fun VerticalText(text: String, fontSize: TextUnit, color: Color, width: Dp) {
    // The outer box sets the column width and fills the row's height; the Text ignores that narrow
    // width through requiredWidth(92.dp), and after the -90 degree rotation its 92dp length runs
    // bottom to top along the band height.
    Box(modifier = Modifier.width(width).fillMaxHeight(), contentAlignment = Alignment.Center) {
        // Because the text is laid out at 92dp before rotating, a label longer than that wraps
        // onto more lines, which then stack across the narrow column width.
        Text(
            text = text,
            color = color,
            modifier = Modifier.requiredWidth(92.dp).graphicsLayer(rotationZ = -90f),
            textAlign = TextAlign.Center,
            style = KioskType.black(fontSize).copy(lineHeight = fontSize * 1.05f),
        )
    }
}

/**
 * The "Customizable per event" callout: a divider, a heading and one bulleted row per
 * field that can be set for each event.
 */
@Composable
private fun Customizables() {
    // Renders a fixed list of three fields below a full-width divider; nothing here reads
    // BandPreviewUi.
    val p = Kiosk.palette
    Column(modifier = Modifier.padding(top = 4.dp)) {
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(p.divider))
        Text(
            "CUSTOMIZABLE PER EVENT",
            modifier = Modifier.padding(top = 14.dp, bottom = 12.dp),
            color = p.text80,
            style = KioskType.black(15.sp, em(0.11f)),
        )
        // Each Pair is title to description; adding an entry here adds a row and, after the first,
        // a divider in front of it.
        val rows = listOf(
            "Track, event, or sponsor logo" to "PNG or SVG · max 600 × 240 · uploaded in Event Setup",
            "Header line" to "Date · pass type — defaults to event name",
            "Warning text" to "Bottom band copy — defaults to revocation notice",
        )
        // Dividers are drawn only before rows after the first, so three rows get two half-alpha
        // dividers between them and none after the last.
        rows.forEachIndexed { index, (title, sub) ->
            if (index > 0) {
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(p.divider.copy(alpha = 0.5f)))
            }
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The 8dp top padding lowers the 6dp bullet toward the middle of the 14sp title
                // line, since the row aligns its children to the top.
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .size(6.dp)
                        .background(Brand.orange, CircleShape),
                )
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    Text(title, color = p.ink, style = KioskType.bold(14.sp))
                    Text(
                        sub,
                        modifier = Modifier.padding(top = 2.dp),
                        color = p.text80,
                        style = KioskType.body(12.sp),
                    )
                }
            }
        }
    }
}

/**
 * 按亮度把像素换算成墨迹浓度（越暗越浓，alpha ≤ 10 的像素忽略），裁掉浓度不超过 0.15 的空白边，
 * 再按块平均缩放到不超过 maxW×maxH（只缩不放），输出只带 alpha 的图；没有墨迹时返回 null。
 */
private fun inkAtSize(src: android.graphics.Bitmap, maxW: Int, maxH: Int): androidx.compose.ui.graphics.ImageBitmap? {
    // n is the pixel count, used as the size of both the copied pixel array and the ink array
    // below.
    val n = src.width * src.height
    // getPixels copies the whole source as packed ARGB ints in row-major order, so pixel (x, y)
    // sits at index y * width + x.
    val px = IntArray(n); src.getPixels(px, 0, src.width, 0, 0, src.width, src.height)
    // The bounds start inverted, with x0/y0 at the size and x1/y1 at -1, so the first inked pixel
    // sets them all and x1 still being -1 afterwards means nothing qualified.
    val ink = FloatArray(n); var x0 = src.width; var y0 = src.height; var x1 = -1; var y1 = -1
    for (i in 0 until n) {
        val a = px[i] ushr 24
        // Near-transparent pixels keep ink 0, so they never widen the bounds and add nothing to
        // the averages.
        if (a <= 10) continue
        // The well-known 299/587/114 luma weights add up to 1000, so lum / 1000 falls between 0
        // and 255.
        val lum = ((px[i] shr 16) and 0xFF) * 299 + ((px[i] shr 8) and 0xFF) * 587 + (px[i] and 0xFF) * 114
        // Ink grows as the pixel darkens and reaches 0 from a brightness of 220 upward; e.g. black
        // gives 220/220 = 1.0, a brightness of 110 gives 0.5 and white gives 0.
        val v = ((220 - lum / 1000).coerceAtLeast(0)) / 220f
        ink[i] = v
        // Only ink above 0.15 widens the box; a brightness of 186 gives 34/220 = 0.155 and counts,
        // while 187 gives exactly 0.15 and does not.
        if (v > 0.15f) { val x = i % src.width; val y = i / src.width
            if (x < x0) x0 = x; if (x > x1) x1 = x
            if (y < y0) y0 = y; if (y > y1) y1 = y
        }
    }
    // No pixel crossed the threshold, so there is nothing to draw and callers skip the image.
    if (x1 < 0) return null
    val bw = x1 - x0 + 1; val bh = y1 - y0 + 1
    // The scale is the smallest of the two fit ratios and 1, so a mark is never enlarged; e.g. a
    // 300 by 100 box into 120 by 66 gives min(0.4, 0.66, 1) = 0.4.
    val s = minOf(maxW.toFloat() / bw, minOf(maxH.toFloat() / bh, 1f))
    // Truncating can give 0 for a very thin box, so each side is held at 1 pixel; the 300 by 100
    // example becomes 120 by 40.
    val oW = (bw * s).toInt().coerceAtLeast(1); val oH = (bh * s).toInt().coerceAtLeast(1)
    val out = IntArray(oW * oH)
    // Each output row covers source rows y0 + oy*bh/oH up to the next row's start, with integer
    // division; the floor of one row makes every block non-empty.
    for (oy in 0 until oH) { val sy0 = y0 + oy * bh / oH; val sy1 = (y0 + (oy + 1) * bh / oH).coerceAtLeast(sy0 + 1)
        // Columns are split the same way; with bw 300 and oW 120, column 0 covers source columns 0
        // to 1 and column 1 covers 2 to 4, so blocks alternate between two and three pixels wide.
        for (ox in 0 until oW) { val sx0 = x0 + ox * bw / oW; val sx1 = (x0 + (ox + 1) * bw / oW).coerceAtLeast(sx0 + 1)
            // Every source pixel in the block counts, including near-transparent ones at 0 ink, so
            // sparse strokes come out lighter after shrinking.
            var sum = 0f; var c = 0; for (yy in sy0 until sy1) for (xx in sx0 until sx1) { sum += ink[yy * src.width + xx]; c++ }
            // The block average is scaled by 340 and clamped to 255, so an average of 0.5 gives
            // alpha 170 and anything from about 0.75 up is fully opaque; red, green and blue stay
            // 0, leaving only alpha.
            val av = (sum / c) * 340f; out[oy * oW + ox] = (av.toInt().coerceIn(0, 255)) shl 24 }
    }
    // The packed ints become an ARGB_8888 bitmap of the scaled size and are wrapped for Compose;
    // silhouette later supplies the colour.
    return android.graphics.Bitmap.createBitmap(out, oW, oH, android.graphics.Bitmap.Config.ARGB_8888).asImageBitmap()
}

/** 按给定颜色(Color)给 ImageBitmap 染色——只保留原 alpha，RGB 全部换成这个颜色。 */
private fun silhouette(color: Color) = ColorFilter.colorMatrix(
    androidx.compose.ui.graphics.ColorMatrix(floatArrayOf(
        0f, 0f, 0f, 0f, color.red * 255f,
        0f, 0f, 0f, 0f, color.green * 255f,
        0f, 0f, 0f, 0f, color.blue * 255f,
        0f, 0f, 0f, 1f, 0f,
    ))
)

/**
 * Keyed on url, so a new URL starts a new load and the previous load's coroutine is cancelled when
 * it leaves composition or the key changes.
 */
@Composable
private fun remoteBitmap(url: String?): ImageBitmap? {
    val bmp = produceState<ImageBitmap?>(initialValue = null, url) {
        // With no URL nothing is loaded and the value stays at its current state without any
        // network access.
        if (url.isNullOrEmpty()) return@produceState
        // The blocking download and decode run on the IO dispatcher, and the assignment back to
        // value happens on the composition's coroutine context.
        value = withContext(Dispatchers.IO) { loadRemoteBitmap(url) }
    }
    return bmp.value
}

/** Plain blocking download. null on failure. */
internal fun loadRemoteBitmap(url: String): ImageBitmap? = try {
    // use closes the stream whether decoding succeeds or throws; a stream that does not decode
    // gives null, and a decoded image is reduced to an ink mask of at most 92 by 56 pixels.
    URL(url).openStream().use { s ->
        BitmapFactory.decodeStream(s)?.let { inkAtSize(it, 92, 56) }
    }
} catch (e: Exception) {
    // Any exception, such as a malformed URL or a failed connection, is turned into null, and
    // remoteBitmap then simply shows no logo.
    null
}
