package com.prilavik.its.ui.setup

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import java.util.Locale

// Side button: an arrow glyph above the answer text; the whole tile is clickable.
@Composable
fun SideButton(
    answer: String,
    active: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(22.dp)
    // Clip comes before background and clickable so the tint and the press ripple stay inside the
    // rounded corners.
    Column(
        modifier = modifier.height(200.dp)
            .clip(shape)
            .background(Brand.orange.copy(alpha = 0.10f))
            .border(2.dp, Brand.orange, shape)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ArrowGlyph(56.dp, Brand.orange, active)
        Text(answer, modifier = Modifier.padding(top = 14.dp),
            style = KioskType.black(34.sp), color = Kiosk.palette.ink)
    }
}
// Slot card: the letter "A" is drawn in the brand colour, other letters in ink.
@Composable
fun SlotCard(letter: String, label: String, sub: String, modifier: Modifier) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(20.dp)
    // Padding comes after background and border, so it insets the text, not the card.
    Column(
        modifier
            .background(p.cardBg, shape)
            .border(1.5.dp, p.cardBorder, shape)
            .padding(horizontal = 26.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This is an exact, case-sensitive match, so "a" is drawn in ink.
        Text(letter, style = KioskType.black(58.sp, em(-0.03f)),
            color = if (letter == "A") Brand.orange else p.ink)
        Text(label, modifier = Modifier.padding(top = 8.dp),
            style = KioskType.black(24.sp), color = p.textCc)
        // Locale.ROOT keeps the uppercasing the same on every device locale; a Turkish locale
        // would otherwise turn "i" into a dotted capital İ.
        Text(sub.uppercase(Locale.ROOT), modifier = Modifier.padding(top = 6.dp),
            style = KioskType.black(18.sp, em(0.14f)), color = p.text66)
    }
}
@Composable
private fun Spinner(size: Dp) {
    val t = rememberInfiniteTransition(label = "setupSpin")
    // One full turn every 900 ms at constant speed. Restart snaps 360° back to 0°, which is the
    // same pose, so the loop shows no jump.
    val angle by t.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "setupSpinAngle",
    )
    // 270° 弧(≈3/4 圈)。
    androidx.compose.foundation.Canvas(
        Modifier.size(size).rotate(angle),
    ) {
        // In Compose, 0° points to 3 o'clock and angles grow clockwise, so 270° starts the arc at
        // 12 o'clock. The 90° gap is what makes the rotation visible.
        drawArc(
            color = Brand.orange,
            startAngle = 270f, sweepAngle = 270f, useCenter = false,
            style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}
