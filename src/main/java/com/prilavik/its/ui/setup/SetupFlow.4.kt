package com.prilavik.its.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.setup.NetworkGrade
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/** Full-width action button; an outlined button is transparent with a border. */
@Composable
internal fun SetupButton(text: String, onClick: () -> Unit, enabled: Boolean = true, outlined: Boolean = false) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(20.dp)
    // Outlined wins over enabled, so a disabled outlined button keeps its transparent look and
    // only stops taking taps.
    val bg = when {
        outlined -> Color.Transparent
        enabled -> Brand.orange
        else -> Brand.orange.copy(alpha = 0.20f)
    }
    val fg = when {
        outlined -> p.textCc
        enabled -> Brand.white
        // On light themes the faded orange background needs a stronger orange label; on dark
        // themes a dimmed white reads better.
        p.isLight -> Brand.orange.copy(alpha = 0.6f)
        else -> Color.White.copy(alpha = 0.55f)
    }
    Box(
        modifier = Modifier.fillMaxWidth().height(100.dp)
            .clip(shape)
            .background(bg)
            .then(if (outlined) Modifier.border(1.5.dp, p.cardBorder, shape) else Modifier)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Text(text, color = fg, style = KioskType.black(28.sp)) }
}

/** Small tap-only text action without a ripple. */
@Composable
internal fun TextAction(text: String, onClick: () -> Unit) {
    // Clickable comes before padding, so the 12dp padding is part of the tap area; indication =
    // null removes the ripple.
    Text(
        text.uppercase(),
        modifier = Modifier
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .padding(12.dp),
        color = Kiosk.palette.text66,
        style = KioskType.black(20.sp, em(0.1f))
    )
}

@Composable
private fun ContentPanel(content: @Composable () -> Unit) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(22.dp)
    Box(
        modifier = Modifier.fillMaxSize()
            .background(p.cardBg, shape)
            .border(1.5.dp, p.cardBorder, shape),
        contentAlignment = Alignment.Center
    ) {
        // Padding sits inside the scroll container, so it scrolls along with the content instead
        // of clipping it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(44.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) { content() }
    }
}

/**
 * Good is checked before weak, so a level matching both shows green; any level matching neither,
 * including out-of-range values, shows red.
 */
private fun tierColor(level: Int): Color = when {
    NetworkGrade.tierIsGood(level) -> Brand.green
    NetworkGrade.tierIsWeak(level) -> Brand.yellow
    else -> Brand.red
}
