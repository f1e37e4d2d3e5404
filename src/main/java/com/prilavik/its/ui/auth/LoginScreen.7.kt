package com.prilavik.its.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

// Call-to-action button: a rounded, tappable button that shows a label or a spinner while saving.
@Composable
private fun CtaButton(label: String, enabled: Boolean, isSaving: Boolean, fullWidth: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val P = Kiosk.palette
    // While saving, the fill stays orange even if enabled is false, but taps are ignored, so
    // onClick cannot fire again until isSaving turns false.
    Box(
        modifier = modifier.then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .height(110.dp).clip(RoundedCornerShape(16.dp))
            .background(if (enabled || isSaving) Brand.orange else P.chipBg)
            .clickable(enabled = enabled && !isSaving, onClick = onClick)
            .padding(horizontal = 56.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label. Height stays 110.dp, but without fullWidth the width
        // follows its content, so the button can narrow while saving.
        if (isSaving) CircularProgressIndicator(Modifier.size(44.dp), color = Color.White, strokeWidth = 4.dp)
        else Text(label, color = if (enabled) Color.White else P.text4d, style = KioskType.black(28.sp, em(0.05f)))
    }
}
