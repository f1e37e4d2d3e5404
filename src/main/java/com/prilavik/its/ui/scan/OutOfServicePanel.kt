/*
 * Renders the full-screen panel a kiosk shows while a Fault stops scanning. OutOfServicePanel
 * takes the fault from ScanUi.OutOfService and gets its fixed code, text and icon from copyFor. It
 * then lays out one centered column: logo, status pill, slashed fault icon, headline and body, a
 * staff notice, diagnostic tags, a help line, two connectivity chips, and a footer row with a
 * settings hold and a brand badge. The only mutable state is a clock reading that a coroutine
 * refreshes, so the "min ago" tag keeps aging while the panel stays on screen. Tag and StatusChip
 * are private building blocks that take their colors from the caller or the palette.
 */
package com.prilavik.its.ui.scan

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.scan.Fault
import com.prilavik.its.scan.ScanUi
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import kotlinx.coroutines.delay

/** Help line shown at the bottom of the out-of-service panel. */
private const val HELP_NUMBER = "555-010-0147"

// Alarm red for the fault indicators.
private val Alarm = Color(0xFFE8412B)

/** Per-fault content: error code, label, headline, body, the next-step instruction and icon. */
private data class FaultCopy(
    val code: String,
    val label: String,
    val headline: String,
    val body: String,
    val next: String,
    val icon: Int,
)

/**
 * Maps each fault to its fixed copy. The when is an expression with no else branch, so it compiles
 * only while its branches cover every Fault value; a new fault needs a new FaultCopy here before
 * the build passes.
 */
private fun copyFor(fault: Fault): FaultCopy = when (fault) {
    Fault.NETWORK -> FaultCopy(
        code = "NET-01",
        label = "No network signal",
        headline = "This kiosk lost its connection",
        body = "Passes are validated online, so scanning is paused until the network " +
            "comes back. The kiosk retries on its own every few seconds.",
        next = "Use another kiosk or check in at the ticket window.",
        icon = R.drawable.ic_kiosk_wifi,
    )
    Fault.BANDS -> FaultCopy(
        code = "BND-02",
        label = "Out of wristbands",
        headline = "This kiosk is out of wristbands",
        body = "Both printers are empty and no roll is loaded. A staff member has to " +
            "load a fresh roll before this kiosk can print again.",
        next = "Staff have been notified. Use another kiosk in the meantime.",
        icon = R.drawable.ic_kiosk_wristband,
    )
    Fault.PRINTER -> FaultCopy(
        code = "PRN-03",
        label = "Printer offline",
        headline = "The wristband printer is not responding",
        body = "The kiosk can read passes but cannot print a band. This is usually a " +
            "jam, an open cover, or a loose cable on the printer.",
        next = "Notify staff so they can clear the printer.",
        icon = R.drawable.ic_kiosk_state_printer,
    )
}

/**
 * Shown whenever a [Fault] takes the kiosk out of service: the fault's code, icon,
 * headline, explanation and what to do next.
 */
@Composable
fun OutOfServicePanel(ui: ScanUi.OutOfService, onOpenSettings: () -> Unit) {
    val p = Kiosk.palette
    val copy = copyFor(ui.fault)

    // "N min ago"; refreshed every 30 seconds.
    var nowMs by remember { mutableLongStateOf(KioskClock.now()) }
    // Because the effect is keyed on Unit, the loop starts once when the panel enters composition
    // and is cancelled when it leaves, and a new ui value does not restart it. Each write to nowMs
    // triggers recomposition, so the age shown can lag the real age by up to 30 seconds.
    LaunchedEffect(Unit) { while (true) { delay(30_000); nowMs = KioskClock.now() } }
    // Integer division truncates to whole minutes, and coerceAtLeast clamps a negative result to 0
    // when since is later than nowMs. For example, since 150_000 ms before nowMs gives 150_000 /
    // 60_000 = 2, shown as "2 min ago", while 59_000 ms gives 0, shown as "Just now".
    val reportedMin = ((nowMs - ui.since) / 60_000).coerceAtLeast(0)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 80.dp, end = 80.dp, top = 120.dp, bottom = 56.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // This Spacer and the weighted Spacer before the help line split the leftover height
        // equally, so the main block sits centered between the top padding and the footer rows.
        // With Arrangement.Top alone, everything would stack at the top.
        Spacer(Modifier.weight(1f))

        // Brand logo tile.
        Image(
            painter = painterResource(R.drawable.kisok_icon),
            contentDescription = "Kiosk, powered by Gatewise",
            modifier = Modifier
                .size(300.dp)
                .clip(RoundedCornerShape(52.dp)),
            contentScale = ContentScale.Crop,
        )

        // OUT OF SERVICE pill, the status at a glance.
        Row(
            modifier = Modifier
                .padding(top = 40.dp)
                .background(Alarm.copy(alpha = 0.14f), CircleShape)
                .border(2.dp, Alarm, CircleShape)
                .padding(horizontal = 34.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A solid dot at the start of the pill, in the same red as the pill's border and text.
            Box(Modifier.size(16.dp).background(Alarm, CircleShape))
            Text(
                "OUT OF SERVICE",
                modifier = Modifier.padding(start = 16.dp),
                color = Alarm,
                style = KioskType.black(32.sp, em(0.156f)),
            )
        }

        // A large fault icon on a neutral disc, so the kind of fault reads at a glance.
        Box(
            modifier = Modifier
                .padding(top = 52.dp)
                .size(200.dp)
                .background(p.chipBg, CircleShape)
                .border(2.dp, p.cardBorder, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription uses the fault label, so screen readers announce which fault the
            // icon shows.
            Icon(
                painter = painterResource(copy.icon),
                contentDescription = copy.label,
                modifier = Modifier.size(104.dp),
                tint = Alarm,
            )
            // A red slash across the icon.
            Canvas(Modifier.size(104.dp)) {
                // The slash runs corner to corner on a 24-step grid: from 2/24 to 22/24 of the
                // width on both axes, with a stroke 2/24 wide. At 104 dp that is about 8.7 dp to
                // 95.3 dp with an 8.7 dp stroke. Using only the width for both axes relies on the
                // Canvas being square, and because the Canvas comes after the Icon in the Box, it
                // paints over it.
                val s = size.width
                drawLine(
                    color = Alarm,
                    start = Offset(s * 2f / 24f, s * 2f / 24f),
                    end = Offset(s * 22f / 24f, s * 22f / 24f),
                    strokeWidth = s / 24f * 2f,
                    cap = StrokeCap.Round,
                )
            }
        }

        // widthIn caps the line length, so the large headline wraps into centered lines instead of
        // spanning the full width. Its lineHeight sits just above the 68 sp size to keep wrapped
        // lines tight.
        Text(
            copy.headline,
            modifier = Modifier.padding(top = 44.dp).widthIn(max = 860.dp),
            color = p.ink,
            textAlign = TextAlign.Center,
            style = KioskType.black(68.sp, em(-0.032f))
                .copy(lineHeight = 71.sp),
        )
        // Uses a plain TextStyle with the platform sans-serif family instead of KioskType, at a
        // lighter weight than the headline.
        Text(
            copy.body,
            modifier = Modifier.padding(top = 28.dp).widthIn(max = 800.dp),
            color = p.textB8,
            textAlign = TextAlign.Center,
            style = TextStyle(
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.SansSerif,
                lineHeight = 43.sp,
            ),
        )

        // The call to notify staff and the one "next" instruction.
        Column(
            modifier = Modifier
                .padding(top = 40.dp)
                .widthIn(max = 820.dp)
                .fillMaxWidth()
                .background(Alarm.copy(alpha = 0.10f), RoundedCornerShape(20.dp))
                .border(1.5.dp, Alarm.copy(alpha = 0.45f), RoundedCornerShape(20.dp))
                .padding(horizontal = 38.dp, vertical = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This sentence is the same for every fault; only copy.next below changes with the
            // fault.
            Text(
                "Please notify staff that you're seeing this error",
                color = p.ink,
                textAlign = TextAlign.Center,
                style = KioskType.black(34.sp, em(-0.018f))
                    .copy(lineHeight = 42.sp),
            )
            Text(
                copy.next,
                modifier = Modifier.padding(top = 12.dp),
                color = p.textB8,
                textAlign = TextAlign.Center,
                style = KioskType.bold(26.sp)
                    .copy(lineHeight = 36.sp),
            )
        }

        // Error code, fault label and when it was reported, for staff and triage.
        Row(
            modifier = Modifier.padding(top = 34.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The code tag is the only bold one and the only one in alarm red; the label and age
            // tags use the muted text color.
            Tag(copy.code, Alarm, bold = true, p.chipBg, p.cardBorder)
            Tag(copy.label, p.text8c, bold = false, p.chipBg, p.cardBorder)
            // Ages under one minute, including the clamped zero case, read "Just now".
            Tag(
                if (reportedMin < 1) "Just now" else "$reportedMin min ago",
                p.text8c, bold = false, p.chipBg, p.cardBorder,
            )
        }

        Spacer(Modifier.weight(1f))

        // Help line to text.
        Row(
            modifier = Modifier.padding(top = 40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The description is null because the "NEED HELP?" text next to the icon carries the
            // meaning.
            Icon(
                painter = painterResource(R.drawable.ic_kiosk_phone),
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = p.text8c,
            )
            Text(
                "NEED HELP?",
                modifier = Modifier.padding(start = 14.dp),
                color = p.text8c,
                style = KioskType.black(18.sp, em(0.1f)),
            )
            Text(
                "Text $HELP_NUMBER",
                modifier = Modifier.padding(start = 14.dp),
                color = p.ink,
                style = KioskType.black(32.sp, em(-0.012f)),
            )
        }

        // Connectivity at a glance: the person scanning can tell at a glance whether
        // the kiosk is online and what its printer is doing. Driven from the fault.
        val online = ui.fault != Fault.NETWORK
        // The printer counts as ready only under a network fault, since BANDS and PRINTER are
        // printer faults. The chips come out as follows: NETWORK gives Offline in red and Ready in
        // green, BANDS gives Connected in green and Out of bands in red, and PRINTER gives
        // Connected in green and Not connected in red.
        val printerReady = ui.fault == Fault.NETWORK
        // copyFor proves NETWORK is the only remaining Fault value, so only NETWORK reaches the
        // else branch, which matches printerReady being true only then.
        val printerDetail = when (ui.fault) {
            Fault.BANDS -> "Out of bands"
            Fault.PRINTER -> "Not connected"
            else -> "Ready"
        }
        Row(
            modifier = Modifier.padding(top = 30.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Uses the same wifi icon that the network fault's copy uses.
            StatusChip(
                icon = R.drawable.ic_kiosk_wifi,
                label = "ONLINE",
                status = if (online) "Connected" else "Offline",
                ok = online,
            )
            StatusChip(
                icon = R.drawable.ic_kiosk_printer,
                label = "PRINTER",
                status = printerDetail,
                ok = printerReady,
            )
        }

        // Settings bottom-left (hold 5 s to open), brand badge bottom-right.
        Box(Modifier.fillMaxWidth().padding(top = 24.dp)) {
            // Both children are aligned inside one full-width Box, so they share a line and sit at
            // opposite edges.
            GearHold(72.dp, 32.dp, 5000, onOpenSettings, Modifier.align(Alignment.CenterStart))
            BrandBadge(72.dp, modifier = Modifier.align(Alignment.CenterEnd))
        }
    }
}

/** A rounded chip for the diagnostic tags under the reason. */
@Composable
private fun Tag(text: String, color: Color, bold: Boolean, bg: Color, border: Color) {
    // The background and border use the same rounded shape, so the border follows the fill. The
    // padding comes last, so it insets only the text.
    Box(
        modifier = Modifier
            .background(bg, RoundedCornerShape(10.dp))
            .border(1.dp, border, RoundedCornerShape(10.dp))
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        // When bold is set, the tag uses the black weight with wider letter spacing; otherwise it
        // uses the bold weight with tighter spacing. Both sizes are 21 sp.
        Text(
            text,
            color = color,
            style = if (bold) KioskType.black(21.sp, em(0.095f)) else KioskType.bold(21.sp, em(0.019f)),
        )
    }
}

/**
 * A connectivity chip: a monochrome icon on a soft tile, the component name, and a
 * colored status dot with its status text. Green when fine, alarm red otherwise, so the
 * person scanning can see the link and the printer at a glance.
 */
@Composable
private fun StatusChip(@DrawableRes icon: Int, label: String, status: String, ok: Boolean) {
    val p = Kiosk.palette
    // One color drives the tile tint, the icon and the status dot, so each chip reads as all green
    // or all red.
    val dot = if (ok) Brand.green else Alarm
    Row(
        modifier = Modifier
            .background(p.surfacePanel, RoundedCornerShape(14.dp))
            .border(1.dp, p.cardBorder, RoundedCornerShape(14.dp))
            .height(64.dp)
            .padding(horizontal = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile uses the dot's hue at 14% alpha, so it stays soft behind the full-strength
        // icon.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(dot.copy(alpha = 0.14f), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                tint = dot,
            )
        }
        // The label sits above the dot and status text, and the fixed 64 dp row height keeps both
        // chips the same height whatever their text.
        Column(modifier = Modifier.padding(start = 14.dp)) {
            Text(
                label,
                color = p.text8c,
                style = KioskType.black(11.sp, em(0.145f)),
            )
            Row(
                modifier = Modifier.padding(top = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(8.dp).background(dot, CircleShape))
                Text(
                    status,
                    modifier = Modifier.padding(start = 8.dp),
                    color = p.ink,
                    style = KioskType.black(18.sp, em(-0.022f)),
                )
            }
        }
    }
}
