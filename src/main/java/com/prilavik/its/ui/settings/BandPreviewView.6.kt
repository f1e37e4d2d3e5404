package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * The "Customizable per event" callout: a divider, a heading and one bulleted row per
 * field that can be set for each event.
 */
@Composable
private fun Customizables() {
    val p = Kiosk.palette
    Column(modifier = Modifier.padding(top = 4.dp)) {
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(p.divider))
        Text(
            "CUSTOMIZABLE PER EVENT",
            modifier = Modifier.padding(top = 14.dp, bottom = 12.dp),
            color = p.text80,
            style = KioskType.black(15.sp, em(0.11f)),
        )
        // Each pair is a title and the subtitle shown under it.
        val rows = listOf(
            "Track, event, or sponsor logo" to "PNG or SVG · max 600 × 240 · uploaded in Event Setup",
            "Header line" to "Date · pass type — defaults to event name",
            "Warning text" to "Bottom band copy — defaults to revocation notice",
        )
        // Dividers go only between rows, not before the first row, because the full divider above
        // the heading already separates the first row.
        rows.forEachIndexed { index, (title, sub) ->
            if (index > 0) {
                // Half alpha makes the dividers between rows lighter than the divider above the
                // heading.
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(p.divider.copy(alpha = 0.5f)))
            }
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The row aligns its children to the top, so this padding moves the 6dp dot down
                // toward the title's first line.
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
