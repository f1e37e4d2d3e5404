/*
 * Renders the kiosk screen where staff either start scanning at once or pick a later start time
 * that the kiosk counts down to. The screen keeps no state of its own. The caller owns the
 * scheduled epoch-ms `time`, receives every edit through `onChange` from the steppers and chips,
 * and gets `onStartNow`, `onSchedule(time)` or `onBack` on a tap. Each composition samples the
 * kiosk clock, formats the label, day and zone in the kiosk zone, and recomputes whether the
 * confirm is enabled. Private helpers draw the stepper icons and play triangle on a 24-unit grid
 * scaled to their canvas.
 */
package com.prilavik.its.ui.scan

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.Platform
import com.prilavik.its.time.GateTime
import com.prilavik.its.time.KioskClock
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/** Minimum lead a scheduled start needs. */
private const val MIN_LEAD_MS = 60_000L

/**
 * Full-screen start-scanning screen. The staff decide when this kiosk starts
 * watching scans: *start now*, or *show a countdown to a scheduled time*,
 * with the schedule as a large time picker plus one-tap shortcuts
 * (gate time, +30 min, +1 hour).
 *
 * The picker can step into the past; only the schedule confirm guards
 * against it, by disabling itself.
 */
@Composable
fun ScanStartScreen(
    platform: Platform,
    /** Gate time offered as a one-tap shortcut; null hides the shortcut. */
    gateTime: Long?,
    /** The schedule being edited, epoch-ms. */
    time: Long,
    onChange: (Long) -> Unit,
    onStartNow: () -> Unit,
    onSchedule: (Long) -> Unit,
    onBack: () -> Unit,
) {
    val p = Kiosk.palette
    // Times are read and labelled in the kiosk clock's zone.
    val tz = KioskClock.zone()
    // `now` is sampled once per composition, and both `canSchedule` and the day label are computed
    // against this one sample.
    val now = KioskClock.now()
    // Formats `time` as hour, minute and AM/PM in `tz`, so the big label matches the kiosk's zone
    // rather than the device default.
    val timeLabel = KioskClock.format("h:mm a", time, tz)
    val zone = KioskClock.zoneLabel(time, tz)
    // The day text comes from comparing `time` with `now` in `tz`. It is uppercased where it is
    // shown below.
    val day = GateTime.dayLabel(time, now, tz)
    // Schedule only a minute or more ahead — the picker can step
    // into the past.
    val canSchedule = time - now >= MIN_LEAD_MS

    // Moves the schedule by the given number of minutes.
    fun bump(minutes: Int) = onChange(time + minutes * 60_000L)

    // Fills the screen. The weighted Spacer near the end absorbs the leftover height, so the back
    // link sits at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(p.bg)
            .padding(start = 72.dp, top = 80.dp, end = 72.dp, bottom = 72.dp),
    ) {
        // ── Context: the color scheme has loaded; the staff choose when
        // scanning opens. ──
        Text(
            "COLORS LOADED",
            color = Brand.orange,
            style = KioskType.black(26.sp, em(0.154f)),
        )
        // The explicit lineHeight tightens the 62 sp headline when it wraps to two lines.
        Text(
            "When should this kiosk start scanning?",
            // Cap the width so the headline wraps.
            Modifier
                .padding(top = 16.dp)
                .widthIn(max = 900.dp),
            color = p.ink,
            style = KioskType.black(62.sp, em(-0.032f)).copy(lineHeight = 65.sp),
        )
        Text(
            "Open now to take scans immediately, or set a time and the kiosk " +
                "shows a countdown until it opens on its own.",
            Modifier
                .padding(top = 20.dp)
                .widthIn(max = 820.dp),
            color = p.text8c,
            style = TextStyle(
                fontSize = 27.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.SansSerif,
                lineHeight = 39.sp,
            ),
        )

        // ── Dominant action: start scanning immediately. ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 52.dp)
                .height(148.dp)
                .shadow(
                    16.dp,
                    RoundedCornerShape(22.dp),
                    ambientColor = Brand.orange,
                    spotColor = Brand.orange,
                )
                .background(Brand.orange, RoundedCornerShape(22.dp))
                .clip(RoundedCornerShape(22.dp))
                .clickable(onClick = onStartNow)
                .padding(horizontal = 40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The triangle sits left of the two text lines. The Row centers them vertically inside
            // the 148 dp bar.
            PlayGlyph(52.dp, Color.White)
            Column(Modifier.padding(start = 26.dp)) {
                Text(
                    "Start scanning now",
                    color = Color.White,
                    style = KioskType.black(40.sp, em(-0.02f)),
                )
                // White at 82% alpha marks this line as secondary to the title above.
                Text(
                    "Gates are open — go live immediately",
                    Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = .82f),
                    style = KioskType.bold(24.sp),
                )
            }
        }

        // ── Or set a time: the delayed-start picker. ──
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 40.dp)
                .background(p.chipBg, RoundedCornerShape(22.dp))
                .border(1.5.dp, p.cardBorder, RoundedCornerShape(22.dp))
                .padding(start = 40.dp, top = 38.dp, end = 40.dp, bottom = 40.dp),
        ) {
            Text(
                "OR OPEN SCANNING AT",
                color = p.text8c,
                style = KioskType.black(22.sp, em(0.136f)),
            )
            // Layout runs minus button, time readout, plus button, centered as a group.
            Row(
                Modifier.fillMaxWidth().padding(top = 26.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `selected = false` draws only the horizontal bar. Each tap subtracts 900,000 ms
                // with no lower bound, so the time can pass `now`.
                StepButton(
                    selected = false, // −
                    fill = p.chipBg, border = p.cardBorder, iconColor = p.ink,
                    onClick = { bump(-15) },
                )
                // The 380 dp minimum width keeps the stepper buttons from shifting as the label's
                // length changes, for example "9:45 AM" against "10:00 AM".
                Column(
                    Modifier
                        .padding(horizontal = 24.dp)
                        .widthIn(min = 380.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // "tnum" requests tabular figures, so digits keep equal widths while the time
                    // steps.
                    Text(
                        timeLabel,
                        color = p.ink,
                        style = KioskType.black(82.sp, em(-0.037f)).copy(
                            fontFeatureSettings = "tnum",
                        ),
                    )
                    // The middle text is fixed. Only the day and the zone label vary.
                    Text(
                        "${day.uppercase()} · 15 MIN STEPS · $zone",
                        Modifier.padding(top = 10.dp),
                        color = p.text8c,
                        style = KioskType.black(22.sp, em(0.109f)),
                    )
                }
                // `selected = true` adds the vertical bar, turning the minus into a plus. Each tap
                // adds 900,000 ms.
                StepButton(
                    selected = true, // +
                    fill = p.chipBg, border = p.cardBorder, iconColor = p.ink,
                    onClick = { bump(15) },
                )
            }

            // ── Quick picks: gate time, +30 min, +1 hour. ──
            Row(
                Modifier.fillMaxWidth().padding(top = 26.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterHorizontally),
            ) {
                // Replaces the schedule with the absolute gate time instead of offsetting it. If
                // that time is less than a minute ahead of `now`, the confirm below disables
                // itself.
                if (gateTime != null) Chip(
                    "GATE TIME", p.cardBorder, p.text8c,
                ) { onChange(gateTime) }
                // Offsets count from the current schedule, not from `now`. Two taps move it 60
                // minutes.
                Chip("+30 MIN", p.cardBorder, p.text8c) { bump(30) }
                // Adds 3,600,000 ms to the schedule, whatever value it currently holds.
                Chip("+1 HOUR", p.cardBorder, p.text8c) { bump(60) }
            }

            // ── Confirm the scheduled start. ──
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp)
                    .height(100.dp)
                    .border(
                        2.dp,
                        if (canSchedule) Brand.orange else p.cardBorder,
                        RoundedCornerShape(18.dp),
                    )
                    .clip(RoundedCornerShape(18.dp))
                    .clickable(enabled = canSchedule) { onSchedule(time) },
                contentAlignment = Alignment.Center,
            ) {
                // When disabled, the label explains the one-minute rule instead of naming the
                // time. With `time - now` at 59,999 ms this text shows, and at 60,000 ms the
                // countdown label shows.
                Text(
                    if (canSchedule) "Show countdown until $timeLabel"
                    else "Pick a time at least a minute away",
                    color = if (canSchedule) p.ink else p.text66,
                    style = KioskType.black(28.sp, em(0.014f)),
                )
            }
        }

        // `weight` is available because this sits in the Column's scope. It pushes the back link
        // down to the bottom padding.
        Spacer(Modifier.weight(1f))
        // Clipping before `clickable` rounds the ripple. Padding after it enlarges the tap target
        // around the text.
        Text(
            "‹ BACK TO COLORS",
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = onBack)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            color = p.text8c,
            style = KioskType.black(24.sp, em(0.042f)),
        )
    }
}

/** One 15-minute stepper button: a minus, or (when [selected]) a plus. */
@Composable
private fun StepButton(
    selected: Boolean,
    fill: Color,
    border: Color,
    iconColor: Color,
    onClick: () -> Unit,
) {
    // Modifier order matters here. The background and border are drawn first, then the clip keeps
    // the ripple inside the 18 dp corners, and the whole 104 dp square is tappable.
    Box(
        Modifier
            .size(104.dp)
            .background(fill, RoundedCornerShape(18.dp))
            .border(1.5.dp, border, RoundedCornerShape(18.dp))
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The 40 dp icon canvas is centered in the 104 dp button.
        androidx.compose.foundation.Canvas(Modifier.size(40.dp)) {
            val w = size.width
            val h = size.height
            // The stroke is 3/24 of the canvas width, which is 5 dp on the 40 dp canvas. Both bars
            // share it, so the plus has even arms.
            val stroke = w / 24f * 3f
            // Horizontal bar of the − (and of the + below).
            drawLine(
                iconColor,
                Offset(w * 5 / 24f, h / 2f),
                Offset(w * 19 / 24f, h / 2f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            // The vertical bar spans the same 5/24 to 19/24 range as the horizontal one and
            // crosses it at the center.
            if (selected) drawLine(
                iconColor,
                Offset(w / 2f, h * 5 / 24f),
                Offset(w / 2f, h * 19 / 24f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
    }
}

/** One quick-pick chip. */
@Composable
private fun Chip(
    label: String,
    border: Color,
    text: Color,
    onClick: () -> Unit,
) {
    // The padding comes after `clickable`, so the padded area around the label is part of the tap
    // target.
    Box(
        Modifier
            .border(1.5.dp, border, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 26.dp, vertical = 16.dp),
    ) {
        Text(label, color = text, style = KioskType.black(21.sp, em(0.057f)))
    }
}

/** Vector play triangle. */
@Composable
private fun PlayGlyph(size: androidx.compose.ui.unit.Dp, color: Color) {
    // The triangle is drawn as a stroked outline, not filled, in `color`.
    androidx.compose.foundation.Canvas(Modifier.size(size)) {
        // `this.size` is needed because the `size` parameter, a Dp, shadows the DrawScope's pixel
        // size.
        val w = this.size.width
        val h = this.size.height
        // On a 24-unit grid the vertices are (5,3), (19,12) and (5,21), giving a right-pointing
        // triangle 14 units wide and 18 tall.
        val path = Path().apply {
            moveTo(5f * w / 24f, 3f * h / 24f)
            lineTo(19f * w / 24f, h / 2f)
            lineTo(5f * w / 24f, 21f * h / 24f)
            // `close()` adds the third side back to (5,3), so the round join also applies at that
            // corner.
            close()
        }
        // The stroke is 2.4/24 of the width, which is 5.2 dp for the 52 dp glyph. Round caps and
        // joins soften the three corners.
        drawPath(
            path,
            color,
            style = Stroke(w / 24f * 2.4f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}
