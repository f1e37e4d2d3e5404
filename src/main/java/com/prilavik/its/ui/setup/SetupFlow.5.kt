package com.prilavik.its.ui.setup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.setup.NetworkGrade
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType

/**
 * 信号强度徽标：信号条图形 + 醒目中文等级 + 网络名称。
 */
@Composable
fun SetupSignalBadge(snapshot: NetSnapshot, large: Boolean = false) {
    val palette = Kiosk.palette
    // One colour drives both the bars and the grade label so they always match.
    val tier = tierColor(snapshot.strength)

    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(palette.chipBg)
            .border(
                width = 1.5.dp,
                color = if (snapshot.online) palette.cardBorder else Brand.red.copy(alpha = 0.5f),
                shape = CircleShape,
            )
            .padding(
                horizontal = if (large) 28.dp else 20.dp,
                vertical = if (large) 18.dp else 12.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SignalBars(strength = snapshot.strength, color = tier, height = if (large) 40.dp else 28.dp)
        Column(
            modifier = Modifier.padding(start = if (large) 16.dp else 12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = NetworkGrade.tierLabel(snapshot.strength),
                color = tier,
                style = KioskType.black(fontSize = if (large) 26.sp else 20.sp),
            )
            // Long network names are held to one line and 360.dp so the badge keeps its size.
            Text(
                text = snapshot.networkName,
                color = palette.text8c,
                style = KioskType.bold(fontSize = if (large) 20.sp else 15.sp),
                modifier = Modifier
                    .padding(top = 3.dp)
                    .widthIn(max = 360.dp),
                maxLines = 1,
            )
        }
    }
}

/** 自绘信号条（0..4 格）。 */
@Composable
private fun SignalBars(strength: Int, color: Color, height: androidx.compose.ui.unit.Dp) {
    val inactive = Kiosk.palette.text4d
    // The canvas is square, so `height` sets the width too and bar width and gap scale with it.
    Canvas(modifier = Modifier.size(height)) {
        val barW = size.width / 5.5f
        val gap = size.width / 9f
        // Bar heights step by 20% of the canvas: 32%, 52%, 72% and 92%, each bottom-aligned so the
        // bars rise left to right.
        repeat(4) { i ->
            val h = size.height * (0.32f + 0.2f * i)
            // The first `strength` bars are lit; 0 or less lights none, 4 or more lights all.
            val active = i < strength
            drawRoundRect(
                color = if (active) color else inactive,
                topLeft = Offset(i * (barW + gap), size.height - h),
                size = Size(barW, h),
                cornerRadius = CornerRadius(barW / 2.6f, barW / 2.6f),
            )
        }
    }
}
