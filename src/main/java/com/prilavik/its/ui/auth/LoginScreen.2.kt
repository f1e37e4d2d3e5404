package com.prilavik.its.ui.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.Platform
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.LocalDarkTheme
import com.prilavik.its.ui.theme.LocalKioskScale
import com.prilavik.its.ui.theme.em

/**
 * First-run sign-in:
 *
 *  • phone step  — the heading, the country picker and phone field;
 *  “SEND CODE” stays disabled until at least 10 digits are entered;
 *  • code step   — the 6-digit code field,
 *  “VERIFY & SIGN IN” enabled on six digits.
 *
 * The product name in the heading depends on [Platform].
 */
@Composable
fun LoginScreen(controller: LoginController, platform: Platform) {
    val p = Kiosk.palette
    val bgBrush = Brush.verticalGradient(listOf(p.bgTop, p.bgBottom))
    // The background is applied before the insets so the gradient also fills the area under the
    // navigation bar, while the content sits inside both the bar inset and the fixed 24/20dp
    // padding.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgBrush)
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // Incoming content fades in over 180ms and slides in from one fifth of its width. Outgoing
        // content fades out faster, over 120ms, and slides one fifth to the left. On a 1000px-wide
        // step that is a 200px shift either way. The width is capped at 1280dp, and the Box
        // centres it on wider screens.
        AnimatedContent(
            targetState = controller.step,
            transitionSpec = {
                (fadeIn(tween(180, easing = LinearEasing)) +
                        slideInHorizontally(tween(220, easing = FastOutSlowInEasing)) { it / 5 })
                    .togetherWith(
                        fadeOut(tween(120, easing = LinearEasing)) +
                            slideOutHorizontally(tween(220, easing = FastOutSlowInEasing)) { -it / 5 })
            },
            modifier = Modifier
                .widthIn(max = 1280.dp)
                .fillMaxWidth()
                .fillMaxHeight()
        ) { step ->
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The branches cover every LoginStep, so a new step needs its own branch here.
                when (step) {
                    LoginStep.PHONE -> PhoneStep(controller, platform)
                    LoginStep.ENTER_CODE -> CodeStep(controller)
                }
            }
        }
    }
}

@Composable
private fun PhoneStep(controller: LoginController, platform: Platform) {
    val p = Kiosk.palette
    // The requester is remembered so the one passed to PhoneField stays the same across
    // recompositions.
    val requester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Focus the phone field and raise the keyboard when the step appears.
    LaunchedEffect(Unit) {
        // This runs after the first composition, so PhoneField already holds the requester. Each
        // entry into this step composes it anew, so focus and the keyboard are requested again
        // when it returns.
        requester.requestFocus()
        // When no keyboard controller is available, only focus is requested.
        keyboard?.show()
    }
    // Every platform other than TICKETHOSS shows "Pit Pay".
    val kioskName = if (platform == Platform.TICKETHOSS) "Ticket Hoss" else "Pit Pay"

    Text(
        text = "Log in to your\n$kioskName Dashboard",
        modifier = Modifier.fillMaxWidth(),
        style = KioskType.black(fontSize = 52.sp, letterSpacing = em(-0.025f)).copy(lineHeight = 56.sp),
        color = p.ink,
        textAlign = TextAlign.Center
    )
    Text(
        text = "Enter your mobile number. We'll text you a one-time password.",
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 26.dp),
        style = KioskType.body(fontSize = 30.sp, lineHeight = 40.sp),
        color = p.textA6,
        textAlign = TextAlign.Center
    )
    // Orange section label.
    Text(
        text = "MOBILE NUMBER",
        modifier = Modifier.padding(top = 48.dp, bottom = 16.dp),
        style = KioskType.black(fontSize = 24.sp, letterSpacing = em(0.08f)),
        color = Brand.orange
    )
    // Country picker and phone field side by side.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        CountryPicker(controller)
        // The field takes all the width the picker leaves over.
        PhoneField(
            controller,
            Modifier
                .weight(1f)
                .padding(start = 14.dp),
            requester
        )
    }

    // Error line, shown when the controller reports one.
    controller.error?.let { error ->
        Text(
            text = error,
            modifier = Modifier.padding(top = 14.dp),
            style = KioskType.bold(fontSize = 22.sp),
            color = ErrorRed
        )
    }

    // CTA below the inputs — enabled once the number has at least 10 digits.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 44.dp),
        contentAlignment = Alignment.Center
    ) {
        // This checks the length of controller.phone, so 9 characters keep the button disabled and
        // 10 enable it.
        CtaButton(
            label = "SEND CODE",
            enabled = controller.phone.length >= 10,
            busy = controller.sendBusy,
            outlined = false,
            onClick = { controller.sendCode() }
        )
    }
}

@Composable
private fun CodeStep(controller: LoginController) {
    val p = Kiosk.palette
    val s = LocalKioskScale.current
    val dark = LocalDarkTheme.current
    val codeFieldFocus = remember { FocusRequester() }

    Text(
        text = "Check your messages",
        style = KioskType.black(fontSize = 44.sp, letterSpacing = (-1.0).sp),
        color = p.ink,
        textAlign = TextAlign.Center
    )
    // For phone "5551234567" the number part reads "5551234 567".
    Text(
        text = "We sent a 6-digit code to+${controller.country} ${formatPhone(controller.phone)}.",
        modifier = Modifier
            .fillMaxWidth(0.64f)
            .padding(top = 16.dp),
        style = KioskType.body(fontSize = 26.sp, lineHeight = 36.sp),
        color = p.textA6,
        textAlign = TextAlign.Center
    )

    PinCodeField(
        code = controller.code,
        modifier = Modifier.padding(top = 52.dp),
        focusRequester = codeFieldFocus
    )
    Row(modifier = Modifier.padding(top = 12.dp)) {
        PinLabel()
    }

    controller.error?.let { error ->
        Text(
            text = error,
            modifier = Modifier.padding(top = 20.dp),
            style = KioskType.bold(fontSize = 22.sp),
            color = ErrorRed
        )
    }

    // Enabled only at exactly six characters of controller.code. Five or seven keep it disabled.
    CtaButton(
        label = "VERIFY & SIGN IN",
        enabled = controller.code.length == 6,
        busy = controller.verifyBusy,
        onClick = { controller.verifyCode() },
        modifier = Modifier.padding(top = 36.dp)
    )
    CtaButton(
        label = "CHANGE NUMBER",
        enabled = true,
        busy = false,
        onClick = controller::backToPhone,
        outlined = true,
        modifier = Modifier.padding(top = 14.dp)
    )
    val resendBg = if (dark) KioskPalette.Dark.Surface else KioskPalette.Light.Hairline
    // The height and corner radius scale with s. At s = 1.5 the button is 108dp tall with 30dp
    // corners.
    Button(
        onClick = { },
        colors = ButtonDefaults.buttonColors(containerColor = resendBg, contentColor = p.ink),
        shape = RoundedCornerShape(20.dp * s),
        modifier = Modifier
            .padding(top = 14.dp)
            .fillMaxWidth(0.5f)
            .height(72.dp * s)
    ) {
        Text(
            "RESEND",
            style = KioskType.bold(fontSize = 24.sp, letterSpacing = em(0.05f))
        )
    }
}

/**
 * Both steps use this colour for their error line.
 */
private val ErrorRed = Color(0xFFEF4444)

/** Splits the number after its seventh digit, e.g. `1234567 890`. */
private fun formatPhone(digits: String): String =
    if (digits.length <= 7) digits else "${digits.substring(0, 7)} ${digits.substring(7)}"
