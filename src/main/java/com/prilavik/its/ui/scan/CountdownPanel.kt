/*
 * Shows a kiosk screen that counts down to when scanning opens, then swaps to a spinner once the
 * countdown is live. CountdownPanel keeps the current time in Compose state and refreshes it from
 * KioskClock on each second boundary. Every recomposition then splits the time left until
 * countdown.openAt into hours, minutes and seconds. Tile and Colon draw the HH:MM:SS row from
 * those numbers.
 */
package com.prilavik.its.ui.scan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.scan.ScanUi
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

import kotlinx.coroutines.delay

/**
 * Countdown mode: HH:MM:SS counts down to the open-scan time, and a spinner is shown once the countdown is live.
 * The `nowMs` tick is read from [KioskClock] and refreshed on each second boundary.
 */
@Composable
fun CountdownPanel(
    header: EventHeader,
    countdown: ScanUi.Countdown,
    onOpenSettings: () -> Unit,
) {
    val palette = Kiosk.palette
    // Seeded with the clock right away so the first frame shows a real value before the effect has
    // had its first tick.
    val nowMs = remember { mutableLongStateOf(KioskClock.now()) }
    // Keyed on Unit, so the loop starts once and runs until the panel leaves composition, which
    // cancels the coroutine and ends the loop.
    LaunchedEffect(Unit) {
        while (true) {
            nowMs.longValue = KioskClock.now()
            // Sleeps only until the next whole second, so drift is corrected on every pass; at a
            // reading ending in 250 ms it waits 750 ms.
            delay(1_000L - (nowMs.longValue % 1_000L))
        }
    }
    // Clamped at zero so a time past openAt shows 00:00:00 rather than negative digits.
    val diff = maxOf(countdown.openAt - nowMs.longValue, 0L)
    // Rounds up to whole seconds, so 00:00:00 appears only once no time is left; a diff of 61_500
    // ms becomes 62 s and shows 00:01:02.
    val totalSec = (diff + 999) / 1_000
    // Hours are not capped; 3_725 s splits into 1 h, 2 min, 5 s.
    val h = totalSec / 3_600
    val m = totalSec % 3_600 / 60
    val s = totalSec % 60
    val openTime = KioskClock.format("h:mm a", countdown.openAt)
    // Only TicketHoss calls the pass a Mobile Ticket.
    val passName = if (MyApplication.platform == Platform.TICKETHOSS) "Mobile Ticket" else "Mobile Pit Pass"
    Column(Modifier.fillMaxSize().padding(56.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        HeaderBlock(header)
        HeaderDivider(Modifier.padding(top = 52.dp))
        // Together with the matching spacer below, this centers the middle block between the
        // header and the footer text.
        Spacer(Modifier.weight(1f))
        // The live branch still recomposes every second, but nothing in it reads the digits.
        if (countdown.live) {
            Text("OPENING SCANNING", color = palette.text8c, style = KioskType.black(fontSize = 28.sp, letterSpacing = 0.16.em))
            Box(Modifier.padding(top = 60.dp).size(120.dp), contentAlignment = Alignment.Center) {
                SpinnerRing(Modifier.fillMaxSize())
            }
        } else {
            Text("SCANNING OPENS IN", color = palette.text8c, style = KioskType.black(fontSize = 28.sp, letterSpacing = 0.16.em))
            Row(Modifier.padding(top = 36.dp), verticalAlignment = Alignment.Top) {
                Tile(h, "HRS"); Colon(); Tile(m, "MIN"); Colon(); Tile(s, "SEC")
            }
            Row(Modifier.padding(top = 54.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Scanning opens at ", color = palette.textB8,
                    style = KioskType.black(fontSize = 46.sp).copy(fontWeight = FontWeight.ExtraBold),
                )
                Text(openTime, color = palette.ink, style = KioskType.black(fontSize = 46.sp))
            }
        }
        Spacer(Modifier.weight(1f))
        Text(
            "Have your $passName ready. This kiosk starts scanning automatically when gates open.",
            modifier = Modifier.widthIn(max = 900.dp),
            color = palette.text8c,
            style = KioskType.black(fontSize = 38.sp).copy(fontWeight = FontWeight.ExtraBold, lineHeight = 51.sp),
            textAlign = TextAlign.Center,
        )
        Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.TopStart) {
            GearHold(72.dp, 32.dp, 5_000, onOpenSettings, modifier = Modifier.align(Alignment.CenterStart))
            BrandBadge(size = 72.dp, modifier = Modifier.align(Alignment.CenterEnd))
        }
    }
}

@Composable
private fun Tile(value: Long, label: String) {
    val palette = Kiosk.palette
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.widthIn(min = 212.dp).background(palette.chipBg, RoundedCornerShape(20.dp))
                .border(1.5.dp, palette.cardBorder, RoundedCornerShape(20.dp))
                .padding(horizontal = 20.dp, vertical = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Values under 10 get a leading zero, and hours of 100 or more show three digits; the
            // tabular figures keep each digit the same width, so a tile does not shift as it
            // ticks.
            Text(
                value.toString().padStart(2, '0'),
                color = palette.ink,
                style = KioskType.black(fontSize = 122.sp, letterSpacing = (-0.041).em)
                    .copy(fontFeatureSettings = "tnum"),
            )
        }
        Text(label, modifier = Modifier.padding(top = 14.dp), color = palette.text8c,
            style = KioskType.black(fontSize = 24.sp, letterSpacing = 0.142.em))
    }
}

@Composable
private fun Colon() {
    val palette = Kiosk.palette
    // Scales the palette color's own alpha to 45%, so a color that is already translucent gets
    // fainter still.
    Text(":", modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = palette.text8c.copy(alpha = 0.45f * palette.text8c.alpha), style = KioskType.black(fontSize = 112.sp))
}
