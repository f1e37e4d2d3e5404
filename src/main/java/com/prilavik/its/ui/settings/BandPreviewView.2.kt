package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

private val ErrorRed = Color(0xFFEF4444)

/** A pill that's intrinsic-width (not stretched to the full row) with a 12dp / 4dp inset. */
@Composable
private fun ChipPill(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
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
    // The threshold is an absolute count, not a share of the total, so a 40-label roll is flagged
    // from the start.
    val low = roll.remaining < 50
    // A total of 0 gives an empty bar instead of dividing by zero. For example, 30 remaining of
    // 120 gives 0.25, which fills 11.25dp of the 45dp track.
    val barFrac = if (roll.total > 0) roll.remaining.toFloat() / roll.total else 0f
    ChipPill {
        Text("PRINTED", color = p.text80, style = KioskType.black(13.sp, em(0.09f)))
        Text(roll.printed.toString(), modifier = Modifier.padding(start = 8.dp),
            color = p.ink, style = KioskType.black(19.sp))
        Box(Modifier.padding(horizontal = 14.dp).size(width = 1.dp, height = 18.dp)
            .background(p.divider))
        Text("ON ROLL", color = p.text80, style = KioskType.black(13.sp, em(0.09f)))
        Text(roll.remaining.toString(), modifier = Modifier.padding(start = 8.dp),
            color = if (low) ErrorRed else p.ink, style = KioskType.black(19.sp))
        Text("/ ${roll.total}", modifier = Modifier.padding(start = 6.dp),
            color = p.text66, style = KioskType.bold(14.sp))
        // The clip comes before the background so both the divider track and the inner fill get
        // rounded ends.
        Box(Modifier.padding(start = 14.dp).size(width = 45.dp, height = 5.dp)
            .clip(RoundedCornerShape(999.dp)).background(p.divider)) {
            // The fill is 45dp scaled by barFrac, so it shares the track's origin and height.
            Box(Modifier.fillMaxHeight().width(45.dp * barFrac)
                .background(if (low) ErrorRed else swatch))
        }
    }
}
