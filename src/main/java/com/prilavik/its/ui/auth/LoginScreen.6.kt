package com.prilavik.its.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType

private val ErrorRed = Color(0xFFEF4444)

/** 6 个原生方框。字符由不可见的真实 BasicTextField 驱动,焦点靠 `.focusRequester` 绑上它。 */
@Composable
private fun OtpBoxes(controller: LoginController, requester: FocusRequester) {
    val p = Kiosk.palette
    // Any non-null error turns every border red, overriding the orange of filled and current
    // boxes.
    val error = controller.error != null
    // TopStart pins the 1dp hidden field to the corner; the row is drawn after it and so sits on
    // top.
    Box(contentAlignment = Alignment.TopStart) {
        // 隐藏的真实输入框,字符由它驱动
        BasicTextField(
            value = controller.otp,
            onValueChange = { controller.setOtpDigits(it) },
            modifier = Modifier.size(1.dp).focusRequester(requester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            textStyle = KioskType.body(1.sp).copy(color = Color.Transparent),
            cursorBrush = SolidColor(Color.Transparent),
        )
        // 6 个原生方框,点击聚焦;有字符就是橙底,有字符或当前位为橙边,空槽灰边,校验错为红边
        val tap = remember { MutableInteractionSource() }
        // A tap anywhere across the row focuses the hidden field. Indication is null, so no ripple
        // is drawn.
        Row(
            Modifier.fillMaxWidth().clickable(interactionSource = tap, indication = null) { requester.requestFocus() },
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Capped at 5 so the last box keeps the highlight once all six digits are in. For
            // example, "123" marks box 3, and "123456" marks box 5 rather than index 6, which no
            // box has.
            val cursor = controller.otp.length.coerceAtMost(5)
            for (i in 0 until 6) {
                // Null for slots past the typed length, which render empty. Characters beyond the
                // sixth are never shown.
                val ch = controller.otp.getOrNull(i)
                Box(
                    Modifier.weight(1f).height(118.dp)
                        .background(if (ch != null) Brand.orange.copy(alpha = 0.10f) else p.chipBg, RoundedCornerShape(16.dp))
                        .border(
                            2.dp,
                            when { error -> ErrorRed; ch != null || i == cursor -> Brand.orange; else -> p.cardBorder },
                            RoundedCornerShape(16.dp),
                        )
                        .graphicsLayer(alpha = if (controller.verifyBusy) 0.5f else 1f),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(ch?.toString() ?: "", color = p.ink, style = KioskType.black(52.sp))
                }
            }
        }
    }
}
