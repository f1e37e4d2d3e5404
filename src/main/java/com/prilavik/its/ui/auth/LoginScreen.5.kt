package com.prilavik.its.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * Shared by the email-code button for both its clip and background, so the ripple and fill have
 * the same 14.dp corners.
 */
private val FieldShape = RoundedCornerShape(14.dp)
private val ErrorRed = Color(0xFFEF4444)

/** One-time passcode step: code entry, verify and resend actions, and a help panel. */
@Composable
private fun OtpStep(controller: LoginController) {
    val p = Kiosk.palette
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Runs once when the step enters composition, after OtpBoxes below has been composed with this
    // requester, so focus and the soft keyboard land on the code entry without a tap. The keyboard
    // controller may be null, and then only focus is requested.
    LaunchedEffect(Unit) {
        focus.requestFocus()
        keyboard?.show()
    }
    // Intro: where the code was sent, with a tap-to-edit phone.
    val emailedTo = controller.emailedTo
    // A null emailedTo means the code went to the phone. Both branches still show the formatted
    // phone with an Edit action that returns to phone entry.
    if (emailedTo == null) {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = p.textA6)) { append("Sent to ") }
                withStyle(SpanStyle(color = p.ink, fontWeight = FontWeight.Black)) {
                    append(LoginController.formatPhone(controller.phone))
                }
                withStyle(SpanStyle(color = Brand.orange, fontWeight = FontWeight.Black)) {
                    append("  Edit")
                }
            },
            style = KioskType.body(36.sp),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { controller.editPhone() },
        )
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "A code was sent to",
                color = p.textA6,
                style = KioskType.body(26.sp),
            )
            Text(
                emailedTo,
                color = p.ink,
                style = KioskType.black(34.sp, em(-0.014f)),
                modifier = Modifier.padding(top = 4.dp),
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(top = 6.dp),
            ) {
                Text(
                    LoginController.formatPhone(controller.phone),
                    color = p.text99,
                    style = KioskType.bold(26.sp),
                )
                Text(
                    "Edit",
                    color = Brand.orange,
                    style = KioskType.black(26.sp),
                    modifier = Modifier
                        .padding(start = 14.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { controller.editPhone() },
                )
            }
        }
    }

    // One-time password entry.
    Text(
        "ONE-TIME PASSWORD",
        color = Brand.orange,
        style = KioskType.black(24.sp, em(0.08f)),
        modifier = Modifier.padding(top = 40.dp, bottom = 18.dp),
    )
    OtpBoxes(controller = controller, requester = focus)
    // The error line is shown only while the controller holds a non-null message. It sits between
    // the boxes and the verify button.
    controller.error?.let {
        Text(
            it,
            color = ErrorRed,
            style = KioskType.bold(22.sp),
            modifier = Modifier.padding(top = 14.dp),
        )
    }
    // Enabled only once the code has at least six characters: five typed keeps it disabled, six
    // enables it. Busy state comes from the controller while verification runs.
    CtaButton(
        label = "VERIFY  &  CONTINUE",
        enabled = controller.otp.length >= 6,
        busy = controller.verifyBusy,
        onClick = { controller.verify() },
        primary = true,
        modifier = Modifier.padding(top = 40.dp),
    )
    // Resend button.
    Box(
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            "⟳  Resend code",
            color = Brand.orange,
            style = KioskType.black(24.sp),
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .border(2.dp, Brand.orange, RoundedCornerShape(999.dp))
                .clickable { controller.resend() }
                .padding(horizontal = 40.dp, vertical = 22.dp),
        )
    }
    // Help panel. When the code went to the phone, emailing it is offered;
    // when it was already emailed, only spam advice is shown.
    if (emailedTo == null) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 34.dp)
                .background(p.chipBg, RoundedCornerShape(20.dp))
                .border(1.dp, p.cardBorder, RoundedCornerShape(20.dp))
                .padding(28.dp),
        ) {
            // The icon badge uses a 13% alpha orange fill with a 33% alpha border. The spam-advice
            // variant below keeps the fill but drops the border.
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(Brand.orange.copy(alpha = 0.13f), RoundedCornerShape(16.dp))
                    .border(1.dp, Brand.orange.copy(alpha = 0.33f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_kiosk_info),
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = Brand.orange,
                )
            }
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f).padding(start = 22.dp, end = 16.dp),
            ) {
                Text(
                    "Having Problems Getting Your Code?",
                    color = p.ink,
                    style = KioskType.black(24.sp, em(-0.012f)),
                )
                Text(
                    "We'll email it to your address on file.",
                    color = p.textA6,
                    style = KioskType.body(20.sp),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // Email-code button.
            Box(
                modifier = Modifier
                    .clip(FieldShape)
                    .background(Brand.orange, FieldShape)
                    .clickable(enabled = !controller.emailBusy) { controller.emailCode() }
                    .padding(horizontal = 30.dp, vertical = 22.dp),
            ) {
                // Reads SENDING… while the email is being sent.
                Text(
                    if (controller.emailBusy) "SENDING…" else "EMAIL CODE",
                    color = Color.White,
                    style = KioskType.black(22.sp, em(0.02f)),
                )
            }
        }
    } else {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 34.dp)
                .background(p.chipBg, RoundedCornerShape(20.dp))
                .border(1.dp, p.cardBorder, RoundedCornerShape(20.dp))
                .padding(28.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(Brand.orange.copy(alpha = 0.13f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_kiosk_info),
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = Brand.orange,
                )
            }
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f).padding(start = 22.dp),
            ) {
                Text(
                    "Check your email spam or junk folder.",
                    color = p.ink,
                    style = KioskType.black(24.sp, em(-0.012f)),
                )
                Text(
                    "Codes sometimes land there. It can take a minute to arrive.",
                    color = p.textA6,
                    style = KioskType.body(20.sp),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}
