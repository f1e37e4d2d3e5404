/*
 * Renders the kiosk login screen: a scrolling column with a platform badge and a login card, and
 * controls pinned over the bottom of the screen. The card shows either phone-number entry or
 * one-time-code entry, chosen by reading controller.step on each composition. All login state
 * lives in LoginController: the composables read its phone, otp, country, error, emailedTo and
 * busy flags, and call its setters and actions (sendCode, verify, resend, emailCode, editPhone).
 * The screen itself only remembers the picker's open flag and the focus requesters. The phone
 * number is kept unformatted in the controller and formatted only for display, through
 * PhoneVisualTransformation and LoginController.formatPhone.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.auth.Country
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.index.NeedHelpCard
import com.prilavik.its.ui.index.StatusPill
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em


// Top-level login screen layout and its shared shapes and colour.
// It draws the brand badge, the login card with the phone or OTP step, the back control,
// the help card and the status pills.

private val CardShape = RoundedCornerShape(28.dp)
/**
 * Shared by the country picker, the phone field and the email-code button, so these controls have
 * matching corners.
 */
private val FieldShape = RoundedCornerShape(14.dp)
/**
 * One red for every error cue: the error text lines, the phone field border and the code box
 * borders.
 */
private val ErrorRed = Color(0xFFEF4444)

/**
 * Only the two status pills take isOnline and printerReady, and only the back button on the phone
 * step calls actions. The controller drives everything else, including which step the card shows.
 */
@Composable
fun LoginScreen(
    controller: LoginController,
    platform: Platform,
    isOnline: Boolean,
    printerReady: Boolean,
    actions: LoginScreenActions,
) {
    val p = Kiosk.palette
    // Box children draw in order, so the back button, help card and pills declared after this
    // column are drawn on top of it and stay pinned while the column scrolls.
    Box(modifier = Modifier.fillMaxSize().background(p.bg)) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
        ) {
            // Platform badge — a square logo image (PitPay/TicketHoss), not text.
            Box(
                modifier = Modifier.fillMaxWidth().padding(top = 130.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The TICKETHOSS platform value picks one drawable, and every other Platform value
                // falls back to the other. The clip rounds the corners of the 300dp square image.
                Image(
                    painter = painterResource(
                        if (platform == Platform.TICKETHOSS) R.drawable.kiosk_brand_tickethoss
                        else R.drawable.kiosk_brand_pitpay
                    ),
                    contentDescription = "Platform badge",
                    modifier = Modifier.size(300.dp).clip(RoundedCornerShape(33.dp)),
                )
            }

            // Login card.
            Column(
                modifier = Modifier.padding(start = 64.dp, top = 56.dp, end = 64.dp)
                    .clip(CardShape).background(p.cardBg, CardShape)
                    .border(1.dp, p.cardBorder, CardShape),
                horizontalAlignment = Alignment.Start,
            ) {
                // The 6dp accent strip sits at the very top of the card. The card's CardShape clip
                // trims its ends to the rounded corners.
                Box(Modifier.fillMaxWidth().height(6.dp).background(Brand.orange))
                Column(
                    modifier = Modifier.padding(start = 64.dp, top = 58.dp, end = 64.dp, bottom = 72.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Any step other than PHONE renders the code step, so a new Step value would
                    // land on OtpStep unless it gets its own branch here.
                    when (controller.step) {
                        LoginController.Step.PHONE -> PhoneStep(controller, platform)
                        else -> OtpStep(controller)
                    }
                }
            }
            // Extra scrollable space after the card, so the card can be scrolled clear of the back
            // button, help card and status pills drawn over the bottom of the screen.
            Spacer(Modifier.height(320.dp))
        }

        // Circular back button (bottom-left). OTP step → back to the phone step;
        // phone step → back to the previous screen.
        Box(
            modifier = Modifier.align(Alignment.BottomStart)
                .padding(start = 56.dp, bottom = 240.dp).size(96.dp)
                .background(p.chipBg, CircleShape).border(1.dp, p.cardBorder, CircleShape)
                .clip(CircleShape)
                .clickable { if (controller.step == LoginController.Step.PHONE) actions.back() else controller.editPhone() },
            contentAlignment = Alignment.Center,
        ) {
            // The arrow has a fixed 44dp size inside the 96dp circle. The click handler on the
            // surrounding Box picks the action by step.
            Icon(painterResource(R.drawable.ic_kiosk_back_arrow), "Back", tint = p.ink, modifier = Modifier.size(44.dp))
        }

        // "Need help?" card above the bottom-left status chips.
        NeedHelpCard(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 150.dp))

        // Bottom-left status chips (connection first, printer second).
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 56.dp, bottom = 56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            // A single isOnline flag sets the label, value text, icon and active state together,
            // so the pill cannot show a mixed state.
            StatusPill(
                label = if (isOnline) "ONLINE" else "OFFLINE",
                value = if (isOnline) "Connected" else "Disconnected",
                icon = if (isOnline) R.drawable.ic_kiosk_wifi_green else R.drawable.ic_kiosk_wifi_red,
                isActive = isOnline,
            )
            // The printer pill follows the same pattern, driven only by printerReady. The 18dp
            // start padding separates it from the connection pill.
            StatusPill(
                label = "PRINTER",
                value = if (printerReady) "Ready" else "Not ready",
                icon = if (printerReady) R.drawable.ic_kiosk_printer else R.drawable.ic_kiosk_printer_red,
                isActive = printerReady,
                modifier = Modifier.padding(start = 18.dp),
            )
        }
    }
}

/**
 * Phone-number step: heading, instructions, the country picker beside the phone field, an optional
 * error line and the SEND CODE button. Typing goes to the controller through setPhoneDigits, and
 * sending goes through sendCode.
 */
@Composable
private fun PhoneStep(controller: LoginController, platform: Platform) {
    val p = Kiosk.palette
    // remember keeps one requester for as long as this step stays composed. The same object is
    // handed to PhoneField, which attaches it with focusRequester.
    val requester = remember { FocusRequester() }
    // The controller can be null when no software keyboard controller is available. The safe call
    // below then skips show() but still requests focus.
    val keyboard = LocalSoftwareKeyboardController.current
    // Focus the phone field and raise the keyboard when the step appears.
    LaunchedEffect(Unit) {
        // Effects run after composition is applied, so PhoneField has already attached the
        // requester when requestFocus runs. The Unit key makes this run once each time the phone
        // step enters composition, including after returning from the code step.
        requester.requestFocus()
        keyboard?.show()
    }
    // Uses the same platform check as the badge, so the heading and the badge name the same
    // platform.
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
        // The picker takes its natural width. The phone field then fills what is left of the row.
        CountryPicker(controller)
        // weight(1f) is applied before the start padding, so the 14dp gap is taken out of the
        // field's share of the row.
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
        // The length check counts characters of the stored, unformatted phone. For example, 9
        // characters keep the button grey, and a tenth enables it. While sendBusy is true the
        // button shows a spinner and ignores taps.
        CtaButton(
            label = "SEND CODE",
            enabled = controller.phone.length >= 10,
            isSaving = controller.sendBusy,
            fullWidth = true,
            onClick = { controller.sendCode() }
        )
    }
}

/**
 * A tappable country field (flag, dial code and chevron) that opens a popup
 * listing every [Country] entry.
 */
@Composable
private fun CountryPicker(controller: LoginController) {
    // Read on each composition from Kiosk.palette, so theme colours follow the current palette.
    val p = Kiosk.palette
    // remember keeps this open flag across recompositions. It starts closed again whenever the
    // picker re-enters composition, for example after coming back from the code step.
    var open by remember { mutableStateOf(false) }

    // Acts as the anchor for the Popup below. Popup places its content relative to this Box's
    // top-left corner.
    Box(contentAlignment = Alignment.TopStart) {
        // The trigger is 132dp tall, the same height as PhoneField, so the two line up in the Row.
        // Tapping toggles the list, so a second tap closes it.
        Row(
            modifier = Modifier
                .height(132.dp)
                .clip(FieldShape)
                .background(p.chipBg, FieldShape)
                .border(2.dp, p.cardBorder, FieldShape)
                .clickable { open = !open }
                .padding(horizontal = 26.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the currently selected country's flag, with its label as the content
            // description.
            Image(
                painter = painterResource(controller.country.flag),
                contentDescription = controller.country.label,
                modifier = Modifier
                    .size(66.dp, 44.dp)
                    .clip(RoundedCornerShape(4.dp)),
            )
            // Shows the selected country's dial string next to the flag.
            Text(
                controller.country.dial,
                Modifier.padding(start = 16.dp),
                color = p.ink,
                style = KioskType.black(38.sp, em(-0.008f)),
            )
            // The chevron drawable points right. Rotating it 90 degrees makes it point down, to
            // mark a dropdown.
            Icon(
                painterResource(R.drawable.ic_kiosk_chevron_right),
                null,
                Modifier
                    .padding(start = 12.dp)
                    .size(24.dp)
                    .graphicsLayer(rotationZ = 90f),
                tint = p.text66,
            )
        }

        // Dropdown list, shown just below the field
        if (open) {
            // Popup offsets are in pixels, not dp: the list starts 140 pixels below the anchor's
            // top. onDismissRequest clears the flag when the popup is dismissed, for example by a
            // tap outside it.
            Popup(
                offset = IntOffset(0, 130 + 10),
                onDismissRequest = { open = false },
            ) {
                Column(
                    Modifier
                        .width(420.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(p.surfacePanel)
                        .border(1.dp, p.surfacePanelBorder, RoundedCornerShape(12.dp))
                        .padding(8.dp),
                ) {
                    // Lists every Country entry in enum declaration order. Selection is decided by
                    // equality with the controller's current country.
                    Country.entries.forEach { country ->
                        val selected = controller.country == country
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (selected) Brand.orange.copy(alpha = 0.12f) else Color.Transparent,
                                )
                                .clickable {
                                    // Writing the choice to the controller updates the trigger's
                                    // flag and dial. Closing the list right after means a single
                                    // tap selects and dismisses.
                                    controller.country = country
                                    open = false
                                }
                                .padding(horizontal = 16.dp, vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The list uses smaller flags than the trigger (51x34dp against
                            // 66x44dp) but with the same 3:2 ratio.
                            Image(
                                painter = painterResource(country.flag),
                                contentDescription = country.label,
                                modifier = Modifier
                                    .size(51.dp, 34.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                            )
                            // weight(1f) lets the label column take the spare width, which pushes
                            // the check mark to the right edge of the row.
                            Column(Modifier.weight(1f).padding(start = 14.dp)) {
                                Text(
                                    country.label,
                                    color = p.ink,
                                    style = KioskType.bold(22.sp),
                                )
                                Text(
                                    country.dial,
                                    color = p.text80,
                                    style = KioskType.body(17.sp),
                                    modifier = Modifier.padding(top = 2.dp),
                                )
                            }
                            // Only the selected row gets the check mark, on top of its tinted
                            // background.
                            if (selected) {
                                Text(
                                    "✓",
                                    color = Brand.orange,
                                    style = KioskType.black(24.sp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The phone input box. It edits controller.phone through setPhoneDigits and shows it formatted.
 * The requester passed in lets PhoneStep focus it on entry.
 */
@Composable
private fun PhoneField(controller: LoginController, modifier: Modifier, requester: FocusRequester) {
    val palette = Kiosk.palette
    // phoneFocus only feeds the border colour below. It ties the red border to the PHONE step.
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
        // The field edits the raw controller.phone, and every change goes to setPhoneDigits, which
        // decides what is stored. PhoneVisualTransformation only changes what is drawn, so the
        // stored value never contains the formatting characters.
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
                    // The placeholder is drawn only while phone is empty, behind inner().
                    // decorationBox must call inner() for the editable text and cursor to appear
                    // at all.
                    Text("(555) 555-5555", style = KioskType.bold(50.sp), color = palette.text4d)
                }
                inner()
            },
        )
    }
}

/** One-time passcode step: code entry, verify and resend actions, and a help panel. */
@Composable
private fun OtpStep(controller: LoginController) {
    // Code step. It shows where the code went, the six code boxes, verify and resend actions, and
    // a help panel. Which intro and which help panel appear depends on whether
    // controller.emailedTo is null.
    val p = Kiosk.palette
    // The requester is created here but attached to the hidden field inside OtpBoxes. Passing it
    // down is what lets this step's LaunchedEffect focus that field.
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Runs once each time the code step enters composition, so the number keyboard comes up for
    // code entry right after the step switch.
    LaunchedEffect(Unit) {
        focus.requestFocus()
        keyboard?.show()
    }
    // Intro: where the code was sent, with a tap-to-edit phone.
    val emailedTo = controller.emailedTo
    // A null emailedTo means the code was only texted, so only the phone is shown. Otherwise the
    // email address is shown first, with the phone and an Edit link beneath it.
    if (emailedTo == null) {
        // The whole line, including the phone part, is one clickable Text, so tapping anywhere on
        // it calls editPhone and not just the word Edit. A null indication removes the press
        // ripple.
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = p.textA6)) { append("Sent to ") }
                withStyle(SpanStyle(color = p.ink, fontWeight = FontWeight.Black)) {
                    // formatPhone is applied to the stored phone here, the same formatter
                    // PhoneVisualTransformation uses, so the number looks the same as it did in
                    // the field.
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
        // Layout used once the code has been emailed: a caption, the address in heavy type, then a
        // muted phone line with its own Edit link.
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
            // Here only the word Edit is clickable, unlike the single clickable line used for a
            // texted code.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(top = 6.dp),
            ) {
                Text(
                    LoginController.formatPhone(controller.phone),
                    color = p.text99,
                    style = KioskType.bold(26.sp),
                )
                // Calls editPhone, the same as the back button on this step.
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
    // OtpBoxes attaches the focus requester, so this call must stay in the step for the
    // LaunchedEffect above to reach a field.
    OtpBoxes(controller = controller, requester = focus)
    // Error text appears under the boxes. OtpBoxes also reads controller.error and turns every box
    // border red at the same time.
    controller.error?.let {
        Text(
            it,
            color = ErrorRed,
            style = KioskType.bold(22.sp),
            modifier = Modifier.padding(top = 14.dp),
        )
    }
    // Enabled once otp has 6 or more characters. For example, 5 keeps it grey and the sixth digit
    // enables it. verifyBusy swaps the label for a spinner, and OtpBoxes dims the boxes while it
    // is true.
    CtaButton(
        label = "VERIFY  &  CONTINUE",
        enabled = controller.otp.length >= 6,
        isSaving = controller.verifyBusy,
        onClick = { controller.verify() },
        fullWidth = true,
        modifier = Modifier.padding(top = 40.dp),
    )
    // Resend button.
    Box(
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Calls resend through a plain clickable that has no busy flag. The 999dp corner radius
        // turns the bordered text into a pill shape.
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
        // The texted-code help panel. The email button's click is enabled only while emailBusy is
        // false, and its label reads SENDING… during that time.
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
                // The headline and subline share the row's weighted column, keeping them between
                // the icon tile and the email button.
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
        // The emailed-code panel has the same frame, but its icon tile has no border and it offers
        // no button, only advice.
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
                // The spam-folder advice applies only when emailedTo is set, since this panel
                // appears only in that branch.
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

/** 6 个原生方框。字符由不可见的真实 BasicTextField 驱动,焦点靠 `.focusRequester` 绑上它。 */
@Composable
private fun OtpBoxes(controller: LoginController, requester: FocusRequester) {
    // Every box borders red whenever any controller error is set, regardless of which box is
    // involved.
    val p = Kiosk.palette
    val error = controller.error != null
    // TopStart stacks the 1dp hidden field under the row's top-left corner. The field keeps focus
    // and keyboard input, and the row draws the visible digits.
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
        // Tapping anywhere on the row focuses the hidden field. A null indication avoids a ripple
        // across all six boxes.
        Row(
            Modifier.fillMaxWidth().clickable(interactionSource = tap, indication = null) { requester.requestFocus() },
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Marks the box for the next digit, capped at the last box. With 0 digits box 0 is
            // marked, with 3 digits box 3, and with 6 digits it stays on box 5, which already
            // holds a digit.
            val cursor = controller.otp.length.coerceAtMost(5)
            // Always six boxes. Characters past the sixth in otp are stored but not shown.
            for (i in 0 until 6) {
                // getOrNull gives null for positions past the entered length, so those boxes stay
                // empty, not out of range.
                val ch = controller.otp.getOrNull(i)
                // Border priority: error red first, then orange for a filled box or the cursor
                // box, otherwise the normal border. The fill is tinted only when the box holds a
                // character, and all boxes fade to half opacity while verifyBusy is true.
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
                    // An empty box renders an empty string, which keeps the Text in place so the
                    // box layout stays stable.
                    Text(ch?.toString() ?: "", color = p.ink, style = KioskType.black(52.sp))
                }
            }
        }
    }
}

// Call-to-action button: a rounded, tappable button that shows a label or a spinner while saving.
@Composable
private fun CtaButton(label: String, enabled: Boolean, isSaving: Boolean, fullWidth: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // While saving, the button keeps the orange fill even if enabled is false, but taps are
    // ignored. It becomes clickable only when enabled is true and isSaving is false.
    val p = Kiosk.palette
    Box(
        modifier = modifier.then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .height(110.dp).clip(RoundedCornerShape(16.dp))
            .background(if (enabled || isSaving) Brand.orange else p.chipBg)
            .clickable(enabled = enabled && !isSaving, onClick = onClick)
            .padding(horizontal = 56.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label entirely, so the label is hidden while saving. When not
        // saving, a disabled label is drawn in the muted text colour on the grey fill.
        if (isSaving) CircularProgressIndicator(Modifier.size(44.dp), color = Color.White, strokeWidth = 4.dp)
        else Text(label, color = if (enabled) Color.White else p.text4d, style = KioskType.black(28.sp, em(0.05f)))
    }
}

/**
 * Shows the raw phone through LoginController.formatPhone and maps cursor positions between the
 * raw and the shown text. The offset rules assume one character before digit 1, two more after
 * digit 3 and one more after digit 6.
 */
private object PhoneVisualTransformation : VisualTransformation {

    /**
     * Runs on each draw of the field's text. Only the displayed string is replaced, and the
     * underlying value is left as typed.
     */
    override fun filter(text: AnnotatedString): TransformedText {
        val original = text.text
        val formatted = LoginController.formatPhone(original)
        val mapping = object : OffsetMapping {
            // Raw cursor to displayed cursor. For example, with 10 raw digits, offset 2 maps to 3,
            // offset 5 to 8 and offset 10 to 14. An empty raw value always maps to 0.
            override fun originalToTransformed(offset: Int): Int {
                val mapped = when {
                    original.isEmpty() -> 0
                    offset <= 3 -> offset + 1
                    offset <= 6 -> offset + 3
                    else -> offset + 4
                }
                // The clamp keeps results inside the formatted string when it is shorter than the
                // rules assume, as with a partly typed number.
                return mapped.coerceIn(0, formatted.length)
            }

            // Displayed cursor to raw cursor. Positions 0 and 1 map to 0, position 5 (inside the
            // gap after the third digit) maps to 3, position 8 to 5 and position 14 to 10.
            override fun transformedToOriginal(offset: Int): Int {
                val mapped = when {
                    offset <= 1 -> 0
                    offset <= 4 -> offset - 1
                    offset <= 5 -> 3
                    offset <= 9 -> offset - 3
                    else -> offset - 4
                }
                // The clamp keeps the result inside the raw text, so a tap past the formatted
                // characters cannot place the cursor beyond the last digit.
                return mapped.coerceIn(0, original.length)
            }
        }

        // The formatted string carries no spans, so any styling on the input text does not reach
        // the display.
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
