package com.prilavik.its.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType

@Composable
private fun FlowRowScope.SetupNameStepChips(
    trimmed: String,
    palette: KioskPalette,
    keyboard: SoftwareKeyboardController?,
    nameState: MutableState<String>,
) {
    // A chip counts as selected only when the trimmed input equals the suggestion exactly. A
    // difference in case or inner spacing leaves every chip unselected.
    NAME_SUGGESTIONS.forEach { it ->
        val chipSelected = trimmed == it
        // The clip and the border share one shape so the outline follows the same rounded corners.
        val chipShape = RoundedCornerShape(14.dp)
        Box(
            modifier = Modifier
                .clip(chipShape)
                .background(if (chipSelected) Brand.orange.copy(alpha = 0.14f) else palette.cardBg)
                .border(
                    1.5.dp,
                    if (chipSelected) Brand.orange else palette.cardBorder,
                    chipShape,
                )
                .clickable {
                    // Tapping replaces the whole name with the suggestion, then hides the
                    // keyboard. If the controller is null, nothing is hidden.
                    setupNameStepSetName(nameState, it)
                    keyboard?.hide()
                }
                .padding(horizontal = 28.dp, vertical = 20.dp),
        ) {
            Text(
                text = it,
                style = KioskType.black(24.sp),
                color = if (chipSelected) palette.ink else palette.textCc,
            )
        }
    }
}
