package com.prilavik.its.ui.settings

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/** date 블록 배경색 — packed ARGB 직접 사용. */
private val BandInk = Color(0xFF0F0F23)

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
            // Alpha runs linearly from 1 to 0.45 over 800ms, then back, so one full pulse takes
            // 1600ms. The dot keeps pulsing even when there is no event.
            val pulseAlpha by pulseTransition.animateFloat(
                initialValue = 1.0f,
                targetValue = 0.45f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 800, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "evt-pulse-a",
            )

            // Alpha comes before background so the orange fill is drawn inside the faded layer.
            // Swapping the order would leave the dot fully opaque.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .alpha(pulseAlpha)
                    .background(Brand.orange, CircleShape),
            )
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
            // The rail and date block appear only when an event exists and the rail is non-empty.
            // The title's start padding repeats this exact condition, so change both together.
            if (ui.hasEvent && !ui.rail.isNullOrEmpty()) {
                // 22dp 세로 rail + 우측 78×78 date 블록.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .height(78.dp),
                ) {
                    // fillMaxHeight takes the parent row's fixed 78dp, making the rail as tall as
                    // the date block. The row's clip rounds the outer corners of both.
                    Box(
                        modifier = Modifier
                            .width(22.dp)
                            .fillMaxHeight()
                            .background(Brand.orange),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The 22dp passed here matches the rail width set just above.
                        VerticalText(ui.rail, 11.sp, Color.White, 22.dp)
                    }
                    Column(
                        verticalArrangement   = Arrangement.Center,
                        horizontalAlignment   = Alignment.CenterHorizontally,
                        modifier              = Modifier
                            .size(78.dp)
                            .background(BandInk),
                    ) {
                        // A null date shows as empty at 36sp. Longer values shrink the text, for
                        // example "12" renders at 36sp and "123" at 28sp, to fit the 78dp block.
                        Text(
                            text          = ui.dateMain ?: "",
                            color         = Color.White,
                            style         = KioskType.black(
                                if ((ui.dateMain ?: "").length > 2) 28.sp else 36.sp,
                                em(-0.02f),
                            ),
                        )
                        // The null/empty check smart-casts dateSub, which is what allows the
                        // uppercase call below.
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
            // weight(1f) gives the title the remaining width, so long names wrap instead of
            // squeezing the date block.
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
