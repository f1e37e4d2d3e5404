package com.prilavik.its.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

// Empty state of the band preview: a warning icon with a message telling the user
// to load a color on the chosen slot.

private val errorRed = Color(0xFFEF4444)

@Composable
private fun NothingToPreview(activeLabel: String) {
    val p = Kiosk.palette
    // The fill, tile and border all reuse errorRed at different alphas, from a faint 0.08
    // background to a 0.45 outline.
    Row(
        Modifier
            .fillMaxWidth()
            .background(errorRed.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .border(1.dp, errorRed.copy(alpha = 0.45f), RoundedCornerShape(12.dp))
            .padding(18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 22dp icon is centered in a 44dp tile, leaving 11dp on each side.
        Box(
            Modifier
                .size(44.dp)
                .background(errorRed.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                .border(1.dp, errorRed.copy(alpha = 0.4f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Passing null as the content description marks the icon as decorative, so
            // accessibility services skip it and the message text carries the meaning.
            Icon(
                painterResource(R.drawable.ic_kiosk_warning_triangle), null,
                Modifier.size(22.dp), tint = errorRed,
            )
        }
        // The start padding is the only gap between tile and text, because Arrangement.Start adds
        // no spacing between children.
        Column(Modifier.padding(start = 14.dp)) {
            Text("Nothing to preview yet", color = p.ink,
                style = KioskType.black(20.sp, em(-0.01f)))
            // The label is inserted unchanged, so an empty label leaves a double space after "on".
            Text("Load a color on $activeLabel and its bands appear here.",
                color = p.textB3, style = KioskType.body(16.sp, 22.sp),
                modifier = Modifier.padding(top = 5.dp))
        }
    }
}
