package com.prilavik.its.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.prilavik.its.ui.theme.KioskType

// Draws a short text rotated vertically, centred in a full-height box of the given width.
@Composable
private fun VerticalText(text: String, fontSize: TextUnit, color: Color, width: Dp) {
    // The box alone sets the layout footprint; centring matters because the rotation pivots on the
    // text's centre.
    Box(modifier = Modifier.width(width).fillMaxHeight(), contentAlignment = Alignment.Center) {
        // Rotation only changes drawing, not layout, so requiredWidth overrides the narrow box and
        // lines wrap at 92dp, which becomes the vertical run; -90° reads bottom to top.
        Text(
            text = text,
            color = color,
            modifier = Modifier.requiredWidth(92.dp).graphicsLayer(rotationZ = -90f),
            textAlign = TextAlign.Center,
            style = KioskType.black(fontSize).copy(lineHeight = fontSize * 1.05f),
        )
    }
}
