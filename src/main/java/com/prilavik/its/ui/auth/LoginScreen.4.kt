package com.prilavik.its.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * The background and the border share one shape so their corners match.
 */
private val FieldShape = RoundedCornerShape(14.dp)
private val ErrorRed = Color(0xFFEF4444)

@Composable
private fun PhoneField(controller: LoginController, modifier: Modifier, requester: FocusRequester) {
    val palette = Kiosk.palette
    // Scopes the error border to the PHONE step.
    val phoneFocus = controller.step == LoginController.Step.PHONE
    Box(
        modifier
            .height(132.dp)
            .background(palette.chipBg, FieldShape)
            // Red border only while an error belongs to the phone step.
            .border(2.dp, if (controller.error != null && phoneFocus) ErrorRed else palette.cardBorder, FieldShape)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The field always shows controller.phone, so whatever setPhoneDigits stores is what
        // appears. PhoneVisualTransformation changes only the display, not the stored value.
        BasicTextField(
            value = controller.phone,
            onValueChange = { controller.setPhoneDigits(it) },
            singleLine = true,
            textStyle = KioskType.bold(50.sp).copy(color = palette.ink, letterSpacing = em(0.01f)),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = PhoneVisualTransformation,
            cursorBrush = SolidColor(Brand.orange),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(requester),
            decorationBox = { inner ->
                if (controller.phone.isEmpty()) {
                    // Drawn before inner() so the caret paints over the hint. The visual
                    // transformation does not reach this text, so the formatting is literal, and
                    // the same 50.sp bold style keeps it lined up with typed digits.
                    Text("(555) 555-5555", style = KioskType.bold(50.sp), color = palette.text4d)
                }
                inner()
            },
        )
    }
}
