/*
 * Runs the kiosk's first-run setup: a welcome screen, then a name step, a network step and a
 * printer step, chosen by one integer step index held in SetupFlow. Every step draws inside
 * SetupShell, which supplies the progress bar, headings, a weighted content area and a footer of
 * buttons. Each step reads and writes through SetupHost: the saved name, network snapshots, a
 * connection test, a test print, the recorded printer side and the final finishSetup. The network
 * step polls the host every 1.5 s and moves through WifiPhase states; the printer step moves
 * through PrintPhase states. Both run blocking host work on Dispatchers.IO and write the results
 * back into Compose state.
 */
package com.prilavik.its.ui.setup

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.setup.NetworkGrade
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * Upper bound on the kiosk name length in characters; the name field's onValueChange applies the
 * same cap of 60 as a literal.
 */
private const val NAME_MAX = 60
/**
 * Progress-bar labels for SetupShell, where a label's list index is compared with activeStep, so
 * their order must match the activeStep numbers the steps pass (0 for name, 1 for Wi-Fi, 2 for
 * printers).
 */
private val STEPS = listOf("Name", "Wi-Fi", "Printers", "Platform")
/**
 * Quick-pick names shown as chips on the name step; a chip counts as selected only when its text
 * equals the trimmed name exactly, case included.
 */
internal val NAME_SUGGESTIONS = listOf("Main Gate", "Pit Gate", "Back Gate", "Grandstand", "Turn 4")

/**
 * Holds the step index with remember, so it lives as long as this composition: 0 shows the
 * welcome, 1 the name, 2 the network, and any other value the printer step. Each Back lambda moves
 * one index down, and the printer step's finish calls host.finishSetup directly rather than
 * changing the index.
 */
@Composable
fun SetupFlow(host: SetupHost) {
    var step by remember { mutableStateOf(0) }
    when (step) {
        0 -> SetupWelcome { step = 1 }
        1 -> SetupNameStep(host, onNext = { step = 2 }, onBack = { step = 0 })
        2 -> SetupWifiStep(host, onNext = { step = 3 }, onBack = { step = 1 })
        else -> SetupPrinterStep(host, onFinish = host::finishSetup, onBack = { step = 2 })
    }
}

// ── Welcome: a lead-in, not a step in the sequence ──────────

@Composable
private fun SetupWelcome(onNext: () -> Unit) {
    // The welcome screen is outside the progress bar, so it draws its own centred column instead
    // of using SetupShell.
    val p = Kiosk.palette
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(p.bg)
            .padding(horizontal = 80.dp, vertical = 72.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The kiosk's app icon, cropped and clipped to a rounded square.
        Image(
            painter = painterResource(R.drawable.kisok_icon),
            contentDescription = "Kiosk, powered by Northwind",
            modifier = Modifier
                .size(380.dp)
                .clip(RoundedCornerShape(56.dp)),
            contentScale = ContentScale.Crop,
        )
        // The eyebrow, headline and summary stack below the icon; the width caps of 860 and 720 dp
        // keep the centred text wrapping on wide screens.
        Text(
            "FIRST-TIME SETUP",
            style = KioskType.black(24.sp, em(0.2f)),
            color = Brand.orange,
            modifier = Modifier.padding(top = 56.dp),
        )
        Text(
            "Let's get this kiosk ready",
            style = KioskType.black(68.sp, em(-0.03f)),
            color = p.ink,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 18.dp).widthIn(max = 860.dp),
        )
        Text(
            "Four steps: name this kiosk, get on Wi-Fi, run one test print to confirm which " +
                "printer is A, and pick the platform this kiosk runs.",
            style = KioskType.body(26.sp, 38.sp),
            color = p.textA6,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 24.dp).widthIn(max = 720.dp),
        )
        // SetupButton fills the maximum width, so this 600 dp box sets the button's width.
        Box(modifier = Modifier.padding(top = 64.dp).width(600.dp), contentAlignment = Alignment.TopStart) {
            SetupButton("Begin setup", onNext)
        }
    }
}

/**
 * The name step of the setup flow: the kiosk name field, its suggestions, and
 * the continue and back buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SetupNameStep(host: SetupHost, onNext: () -> Unit, onBack: () -> Unit) {
    val p = Kiosk.palette
    // Starts from the saved name, or empty when the host has none; with no remember keys, a later
    // change on the host does not overwrite what is typed.
    var name by remember { mutableStateOf(host.kioskName() ?: "") }
    val keyboard = LocalSoftwareKeyboardController.current
    // The raw text stays in the field so the user's spaces survive, but the label, the save and
    // chip selection all use the trimmed form: "  Pit Gate " selects the Pit Gate chip and saves
    // "Pit Gate".
    val trimmed = name.trim()
    SetupShell(
        0,
        "Step 1 of 4",
        "Name this kiosk",
        "Tracks often run several units. The name shows in settings and labels this kiosk in reports \u2014 you can change it later from the gear.",
        host.snapshot(),
        footer = {
            Column {
                // A name made only of spaces trims to empty, so it shows the prompt label and
                // leaves Continue disabled.
                val label = if (trimmed.isEmpty()) "Name this kiosk to continue"
                else "Continue as \u201c$trimmed\u201d"
                // The lambda is rebuilt whenever the trimmed name, host, keyboard or onNext
                // changes, so it always saves the current text. It saves before calling onNext
                // because onNext changes the step and removes this screen.
                val save = remember(trimmed, host, keyboard, onNext) {
                    {
                        keyboard?.hide()
                        host.saveKioskName(trimmed)
                        onNext()
                    }
                }
                // Continue stays disabled until the name has visible characters.
                SetupButton(label, save, trimmed.isNotEmpty())
                Spacer(Modifier.height(14.dp))
                SetupButton("Back", onBack, outlined = true)
            }
        },
    ) {
        // The column scrolls so that the field and chips stay reachable when the soft keyboard
        // takes up space.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Text(
                "KIOSK NAME",
                color = p.text80,
                style = KioskType.black(19.sp, em(0.11f)),
            )
            val shape = RoundedCornerShape(16.dp)
            // Clip, background and border share one shape, and the padding comes last, so it
            // spaces the text inside the border.
            Box(
                Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .clip(shape)
                    .background(p.cardBg)
                    .border(1.5.dp, p.cardBorder, shape)
                    .padding(horizontal = 28.dp, vertical = 30.dp)
            ) {
                // The Done key only hides the keyboard; the name is saved only through the
                // Continue button.
                BasicTextField(
                    value = name,
                    // Newlines are stripped and the name is capped at 60 characters.
                    onValueChange = { name = it.replace("\n", "").take(60) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = KioskType.black(30.sp, em(-0.01f)).copy(color = p.ink),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                    singleLine = true,
                    cursorBrush = SolidColor(Brand.orange),
                )
                // The placeholder is drawn over the field in the same box and only while the raw
                // text is empty, so typing a single space hides it.
                if (name.isEmpty()) {
                    Text(
                        "Tap to name this kiosk",
                        color = p.text4d,
                        style = KioskType.black(30.sp, em(-0.01f)),
                    )
                }
            }
            Text(
                "COMMON NAMES",
                Modifier.padding(top = 44.dp),
                color = p.text80,
                style = KioskType.black(19.sp, em(0.11f)),
            )
            FlowRow(
                Modifier.padding(top = 16.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Each suggestion is a tappable Text; the selected one gets an orange background
                // and the rest the card colour.
                NAME_SUGGESTIONS.forEach { suggestion ->
                    val selected = suggestion == trimmed
                    Text(
                        suggestion,
                        modifier = Modifier
                            .clip(shape)
                            .background(if (selected) Brand.orange else p.cardBg)
                            .clickable {
                                // A tap replaces the whole text with the suggestion, discarding
                                // anything typed.
                                name = suggestion
                                keyboard?.hide()
                            }
                            .padding(horizontal = 22.dp, vertical = 14.dp),
                        color = p.ink,
                        style = KioskType.black(19.sp, em(0.0f)),
                    )
                }
            }
        }
    }
}

/**
 * A bordered variant of the suggestion chips for a FlowRow scope. It writes a tapped chip's text
 * through setNameStepText into the passed MutableState and hides the keyboard, and it marks the
 * chip equal to the trimmed name with a 14% orange fill and an orange border.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.SetupNameStepChips(
    trimmed: String,
    palette: KioskPalette,
    keyboard: SoftwareKeyboardController?,
    nameState: MutableState<String>,
) {
    NAME_SUGGESTIONS.forEach { it ->
        val chipSelected = trimmed == it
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
                    setNameStepText(nameState, it)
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

// Saves a non-empty kiosk name, hides the keyboard and moves on to the next step.
private fun continueWith(
    name: String,
    host: SetupHost,
    keyboard: SoftwareKeyboardController?,
    onContinue: () -> Unit,
) {
    // Only the empty string is rejected, so callers must trim first or a name of spaces would be
    // saved; unlike the Continue lambda above, this saves before hiding the keyboard.
    if (name.isEmpty()) {
        return
    }
    host.saveKioskName(name)
    keyboard?.hide()
    onContinue()
}

// Common frame of every setup screen: optional kiosk name, step progress bar,
// heading texts, the step content, a footer and an optional signal badge.
@Composable
private fun SetupShell(
    activeStep: Int,
    eyebrow: String,
    title: String,
    body: String,
    snapshot: NetSnapshot?,
    kioskName: String? = null,
    footer: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Everything sits in a Box so the signal badge can overlay the top-right corner above the
    // column.
    val palette = Kiosk.palette
    Box(modifier = Modifier.fillMaxSize().background(palette.bg)) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 64.dp)
                    .padding(top = 56.dp, bottom = 48.dp),
        ) {
            // The name header appears only when kioskName is passed; the name step leaves it null,
            // so its own header is absent while the name is being typed.
            if (kioskName != null) {
                Text(
                    text = "THIS KIOSK",
                    color = palette.text66,
                    style = KioskType.black(16.sp, em(0.13f)),
                )
                Text(
                    text = kioskName,
                    modifier = Modifier.padding(top = 4.dp).widthIn(max = 620.dp),
                    color = palette.ink,
                    style = KioskType.black(26.sp, em(-0.01f)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The progress row sits closer to the top (22 dp instead of 30 dp) when the name
            // header is above it.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = if (kioskName != null) 22.dp else 30.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each label gets an equal-width bar: steps before activeStep are solid orange,
                // the active one is 45% orange and later ones use the divider colour. With
                // activeStep 1, Name is solid, Wi-Fi is faint orange, and Printers and Platform
                // are grey.
                STEPS.forEachIndexed { index, label ->
                    Column(modifier = Modifier.weight(1f)) {
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(8.dp)
                                    .clip(CircleShape)
                                    .background(
                                        when {
                                            index < activeStep -> Brand.orange
                                            index == activeStep -> Brand.orange.copy(alpha = 0.45f)
                                            else -> palette.divider
                                        },
                                    ),
                        )
                        Text(
                            text = label.uppercase(Locale.ROOT),
                            modifier = Modifier.padding(top = 12.dp),
                            color = if (index <= activeStep) palette.textCc else palette.text4d,
                            style = KioskType.black(18.sp, em(0.14f)),
                        )
                    }
                }
            }

            Column(modifier = Modifier.padding(top = 48.dp)) {
                Text(
                    text = eyebrow.uppercase(Locale.ROOT),
                    color = Brand.orange,
                    style = KioskType.black(22.sp, em(0.18f)),
                )
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 12.dp),
                    color = palette.ink,
                    style = KioskType.black(56.sp, em(-0.03f)),
                )
                Text(
                    text = body,
                    modifier = Modifier.padding(top = 16.dp).widthIn(max = 840.dp),
                    color = palette.textA6,
                    style = KioskType.body(24.sp, lineHeight = 34.sp),
                )
            }

            // The weight gives the content all the height left after the headings and footer,
            // pinning the footer to the bottom. It also hands ContentPanel a bounded height, which
            // its fillMaxSize and vertical scroll need.
            Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 36.dp)) {
                content()
            }

            Box(modifier = Modifier.padding(top = 32.dp)) {
                footer()
            }
        }
        // The badge is the Box's last child, so it is drawn over the column, and it is skipped
        // when the host reports no snapshot.
        if (snapshot != null) {
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 36.dp, end = 48.dp)) {
                SetupSignalBadge(snapshot)
            }
        }
    }
}

/** Full-width action button; an outlined button is transparent with a border. */
@Composable
internal fun SetupButton(text: String, onClick: () -> Unit, enabled: Boolean = true, outlined: Boolean = false) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(20.dp)
    // Outlined wins over enabled, so an outlined button stays transparent even when disabled; a
    // disabled filled button keeps a 20% orange fill.
    val bg = when {
        outlined -> Color.Transparent
        enabled -> Brand.orange
        else -> Brand.orange.copy(alpha = 0.20f)
    }
    // The disabled text colour depends on the palette: translucent orange on light palettes,
    // translucent white otherwise.
    val fg = when {
        outlined -> p.textCc
        enabled -> Brand.white
        p.isLight -> Brand.orange.copy(alpha = 0.6f)
        else -> Color.White.copy(alpha = 0.55f)
    }
    // clickable(enabled = false) ignores taps, but the button is still drawn at full size, with
    // its faded colours as the only sign.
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
    // The remembered interaction source with a null indication keeps the tap target while drawing
    // no ripple; the 12 dp padding comes after clickable, so it enlarges the touch area.
    Text(
        text.uppercase(),
        modifier = Modifier
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .padding(12.dp),
        color = Kiosk.palette.text66,
        style = KioskType.black(20.sp, em(0.1f))
    )
}

/**
 * A bordered card that fills the content area and centres its children vertically. The padding
 * follows verticalScroll, so it scrolls with the content, and tall phase content can scroll inside
 * the fixed card.
 */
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
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(44.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) { content() }
    }
}

/**
 * Good is checked before weak, so any level that is neither falls through to red.
 */
private fun tierColor(level: Int): Color = when {
    NetworkGrade.tierIsGood(level) -> Brand.green
    NetworkGrade.tierIsWeak(level) -> Brand.yellow
    else -> Brand.red
}

/**
 * 信号强度徽标：信号条图形 + 醒目中文等级 + 网络名称。
 */
@Composable
fun SetupSignalBadge(snapshot: NetSnapshot, large: Boolean = false) {
    // The tier colour drives both the bars and the grade label, so the two always agree.
    val palette = Kiosk.palette
    val tier = tierColor(snapshot.strength)

    // The pill border turns translucent red when the snapshot is offline; the large flag only
    // scales padding, bar height and text.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(palette.chipBg)
            .border(
                width = 1.5.dp,
                color = if (snapshot.online) palette.cardBorder else Brand.red.copy(alpha = 0.5f),
                shape = CircleShape,
            )
            .padding(
                horizontal = if (large) 28.dp else 20.dp,
                vertical = if (large) 18.dp else 12.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SignalBars(strength = snapshot.strength, color = tier, height = if (large) 40.dp else 28.dp)
        Column(
            modifier = Modifier.padding(start = if (large) 16.dp else 12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = NetworkGrade.tierLabel(snapshot.strength),
                color = tier,
                style = KioskType.black(fontSize = if (large) 26.sp else 20.sp),
            )
            // The network name is held to one line within 360 dp; with no overflow set, a long
            // name is cut off rather than ending in an ellipsis.
            Text(
                text = snapshot.networkName,
                color = palette.text8c,
                style = KioskType.bold(fontSize = if (large) 20.sp else 15.sp),
                modifier = Modifier
                    .padding(top = 3.dp)
                    .widthIn(max = 360.dp),
                maxLines = 1,
            )
        }
    }
}

/** 自绘信号条（0..4 格）。 */
@Composable
private fun SignalBars(strength: Int, color: Color, height: androidx.compose.ui.unit.Dp) {
    // Unlit bars use the dim text colour, so all four bars are always visible.
    val inactive = Kiosk.palette.text4d
    Canvas(modifier = Modifier.size(height)) {
        // The bar width and gap scale with the square canvas: at 28 dp a bar is about 5.1 dp wide
        // with gaps of about 3.1 dp.
        val barW = size.width / 5.5f
        val gap = size.width / 9f
        // Bar i has a height of 0.32 + 0.2·i of the canvas (0.32, 0.52, 0.72, 0.92). Its top is
        // set at height − h so all bars share a bottom edge, and bar i is lit when i < strength:
        // strength 2 lights two, 0 or less none, and 4 or more all four.
        repeat(4) { i ->
            val h = size.height * (0.32f + 0.2f * i)
            val active = i < strength
            drawRoundRect(
                color = if (active) color else inactive,
                topLeft = Offset(i * (barW + gap), size.height - h),
                size = Size(barW, h),
                cornerRadius = CornerRadius(barW / 2.6f, barW / 2.6f),
            )
        }
    }
}

/** Wi-Fi / network: status + auto connection test + graded readout. */
@Composable
private fun SetupWifiStep(host: SetupHost, onNext: () -> Unit, onBack: () -> Unit) {
    val palette = Kiosk.palette
    // Seeded from the host at once so the first frame shows real status; the polling loop below
    // then refreshes it.
    var snapshot by remember { mutableStateOf(host.snapshot()) }
    // Whether the network was already up when the step opened.
    val startOnline = remember { host.snapshot().online }
    // A kiosk already online starts in TESTING and skips the WAITING and SUCCESS screens.
    var phase by remember {
        mutableStateOf(if (startOnline) WifiPhase.TESTING else WifiPhase.WAITING)
    }
    var result by remember { mutableStateOf<ConnectionTest.Result?>(null) }
    // Incremented to start a connection test run.
    val testRunState = remember { mutableStateOf(if (startOnline) 1 else 0) }
    var testRun by testRunState

    // Poll the network every 1.5s while this step is open.
    LaunchedEffect(Unit) {
        // The loop ends only when the step leaves composition and LaunchedEffect cancels it at the
        // delay; host.snapshot is called on the main thread.
        while (true) {
            snapshot = host.snapshot()
            delay(1500)
        }
    }

    // Absent network -> WAITING; joining -> JOINING; online -> auto-run the test once.
    LaunchedEffect(snapshot.online, snapshot.joining) {
        // The effect restarts only when online or joining flips, and a restart cancels a running
        // delay. Example: from WAITING, joining becomes true, so the phase is JOINING. Then online
        // becomes true, so it shows SUCCESS for 1.8 s, switches to TESTING and increments testRun,
        // which starts the test effect.
        when {
            snapshot.online && (phase == WifiPhase.WAITING || phase == WifiPhase.JOINING) -> {
                phase = WifiPhase.SUCCESS
                delay(1800) // Show the connected state briefly before testing
                phase = WifiPhase.TESTING
                testRun += 1
            }
            // Joining is shown only when coming from WAITING, so a reconnect during TESTING or
            // READOUT does not jump back to it.
            !snapshot.online && snapshot.joining && phase == WifiPhase.WAITING -> {
                phase = WifiPhase.JOINING
            }
            // A drop in any phase except WAITING clears the old result and returns to WAITING; a
            // drop during the 1.8 s success pause cancels that pause before TESTING is set.
            !snapshot.online && !snapshot.joining && phase != WifiPhase.WAITING -> {
                // Dropped mid-setup.
                result = null
                phase = WifiPhase.WAITING
            }
        }
    }

    // Run the (network) connection test whenever a run is requested.
    LaunchedEffect(testRun) {
        // A value of 0 means no run was asked for. Each increment re-keys this effect, cancelling
        // any test still in flight, so only the newest run writes its result and sets READOUT.
        if (testRun > 0) {
            phase = WifiPhase.TESTING
            result = withContext(Dispatchers.IO) { host.testConnection() }
            phase = WifiPhase.READOUT
        }
    }

    // Pass or fail needs the READOUT phase; before that, the result may be null or left over from
    // an earlier run.
    val anyPass = phase == WifiPhase.READOUT &&
        NetworkGrade.scanReady(result?.latencyMs, result?.downMbps)

    SetupShell(
        activeStep = 1,
        eyebrow = "Step 2 of 4",
        title = "Connect to Wi-Fi",
        body = "The kiosk needs a network to validate passes and sync inventory. " +
            "A wired connection works too — plug in and it will show as connected.",
        snapshot = snapshot,
        kioskName = host.kioskName(),
        footer = {
            Column {
                // Continue is enabled in READOUT whether or not the test passed; only the label
                // changes, to Continue anyway when the scan check fails.
                SetupButton(
                    text = when {
                        phase == WifiPhase.READOUT && anyPass -> "Continue to printers"
                        phase == WifiPhase.READOUT -> "Continue anyway"
                        else -> "Connect a network to continue"
                    },
                    onClick = onNext,
                    enabled = phase == WifiPhase.READOUT,
                )
                Spacer(Modifier.height(14.dp))
                SetupButton("Back", onBack, outlined = true)
            }
        },
    ) {
        ContentPanel {
            // The test-run state is passed as a MutableState, not a value, so Test again inside
            // the readout can start a new run.
            SetupWifiStepPhaseContent(palette, host, phase, snapshot, result, testRunState)
        }
    }
}

/** Body of the Wi-Fi setup step for the current phase. */
@Composable
internal fun SetupWifiStepPhaseContent(
    p: KioskPalette, host: SetupHost, phase: WifiPhase,
    snap: NetSnapshot, result: ConnectionTest.Result?, testRun: MutableState<Int>
) {
    // Children are emitted straight into ContentPanel's centred column, one layout per phase.
    when (phase) {
        WifiPhase.WAITING -> {
            WifiGlyph(112.dp, p.textB3)
            Text("No network yet", color = p.ink, style = KioskType.black(38.sp),
                modifier = Modifier.padding(top = 26.dp))
            Text("Pick the track's network and enter its password. Ask the promoter if you don't have it.",
                color = p.textA6, style = KioskType.body(24.sp, 34.sp), textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp).widthIn(max = 620.dp))
            Box(modifier = Modifier.padding(top = 34.dp).width(520.dp)) {
                // Choosing a network is left entirely to the host; this screen learns of the
                // result only through the next polled snapshot.
                SetupButton("Choose a network", host::chooseNetwork)
            }
        }
        WifiPhase.JOINING -> {
            Spinner(120.dp)
            // Falls back to the word "network" when the snapshot has no SSID, as on a hidden or
            // unreported network.
            Text("Joining ${snap.ssid ?: "network"}…", color = Brand.orange,
                style = KioskType.black(40.sp), modifier = Modifier.padding(top = 30.dp))
            Text("Authenticating · Getting IP address", color = p.textA6,
                style = KioskType.bold(22.sp), modifier = Modifier.padding(top = 14.dp))
        }
        WifiPhase.SUCCESS -> {
            Box(Modifier.size(180.dp).background(Brand.green, CircleShape),
                contentAlignment = Alignment.Center) {
                CheckGlyph(96.dp, Brand.white)
            }
            Text("You're online", color = p.ink, style = KioskType.black(44.sp),
                modifier = Modifier.padding(top = 30.dp))
            Text("Joined ${snap.networkName}", color = p.textA6,
                style = KioskType.bold(24.sp), modifier = Modifier.padding(top = 12.dp))
        }
        WifiPhase.TESTING -> {
            Spinner(120.dp)
            Text("Testing the connection…", color = p.ink,
                style = KioskType.black(38.sp), modifier = Modifier.padding(top = 30.dp))
            Text("Measuring how fast scans will validate from here.", color = p.textA6,
                style = KioskType.body(23.sp), modifier = Modifier.padding(top = 14.dp))
        }
        WifiPhase.READOUT -> {
            // Test again increments the shared counter, which restarts the test effect in
            // SetupWifiStep; that effect switches the phase to TESTING itself.
            NetworkReadout(snap, result, host::chooseNetwork) { testRun.value++ }
        }
    }
}

// Network readout: the connection status, a signal badge, a grid of
// measurement cards, a verdict and the action row.
@Composable
private fun NetworkReadout(
    state: NetSnapshot,
    test: ConnectionTest.Result?,
    onChangeNetwork: () -> Unit,
    onTestAgain: () -> Unit,
) {
    val palette = Kiosk.palette
    val latencyMs = test?.latencyMs
    val downloadMbps = test?.downMbps
    // The same scanReady check as anyPass in SetupWifiStep, so the verdict card and the footer
    // label agree.
    val scanReady = NetworkGrade.scanReady(latencyMs, downloadMbps)
    val signalColor = tierColor(state.strength)

    Text("Connected", color = palette.ink, style = KioskType.black(38.sp))
    Box(Modifier.padding(top = 22.dp)) {
        SetupSignalBadge(state, true)
    }

    // Measured numbers first, hint second.
    val freq = state.frequencyMhz
    // Each card is a Triple of label, value and hint. A missing measurement shows a dash and a
    // fixed hint, and a wired connection replaces the radio-based signal and band values.
    val metrics = listOf(
        Triple("Signal",
            if (state.ethernet) "Wired" else state.rssiDbm?.let { "$it dBm" } ?: "—",
            if (state.ethernet) "No radio to worry about"
            else state.rssiDbm?.let(NetworkGrade::signalHint) ?: "Not reported"),
        Triple("Latency", latencyMs?.let { "$it ms" } ?: "—",
            latencyMs?.let(NetworkGrade::latencyHint) ?: "Couldn't reach the internet"),
        Triple("Download",
            downloadMbps?.let { if (it < 10) "%.1f Mbps".format(it) else "${it.toInt()} Mbps" } ?: "—",
            downloadMbps?.let(NetworkGrade::downloadHint) ?: "Not measured"),
        Triple("Band",
            if (state.ethernet) "Ethernet" else freq?.let(NetworkGrade::band) ?: "—",
            when {
                // Ethernet is checked first, then a band of "2.4 GHz" (using 0 when the frequency
                // is missing), then any known frequency; anything else reads "Not reported".
                state.ethernet -> "Best possible"
                NetworkGrade.band(freq ?: 0) == "2.4 GHz" -> "Longer range"
                freq != null -> "Less crowded"
                else -> "Not reported"
            }),
    )

    Column(
        Modifier.fillMaxWidth().padding(top = 26.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Pairs of cards make rows; with four metrics that is two rows of two, and with an odd
        // count the last card would take the whole row because of its weight.
        metrics.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                row.forEach { (label, value, hint) ->
                    Column(
                        Modifier.weight(1f)
                            .background(palette.cardBg, RoundedCornerShape(16.dp))
                            .border(1.dp, palette.cardBorder, RoundedCornerShape(16.dp))
                            .padding(horizontal = 24.dp, vertical = 20.dp),
                    ) {
                        Text(
                            label.uppercase(Locale.ROOT),
                            color = palette.text80,
                            style = KioskType.black(16.sp, em(0.14f)),
                        )
                        Text(
                            value,
                            modifier = Modifier.padding(top = 8.dp),
                            color = palette.ink,
                            style = KioskType.black(36.sp, em(-0.02f)),
                        )
                        Text(
                            hint,
                            modifier = Modifier.padding(top = 6.dp),
                            color = palette.text8c,
                            style = KioskType.bold(18.sp),
                        )
                    }
                }
            }
        }
    }

    // Verdict.
    Row(
        Modifier.fillMaxWidth().padding(top = 18.dp)
            .background(
                if (scanReady) palette.cardBg else Brand.red.copy(alpha = 0.10f),
                RoundedCornerShape(16.dp))
            .border(1.5.dp,
                if (scanReady) palette.cardBorder else Brand.red.copy(alpha = 0.45f),
                RoundedCornerShape(16.dp))
            .padding(horizontal = 26.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A passing verdict uses a dot in the signal-tier colour, so a pass on a weak signal shows
        // yellow; a failure is always red.
        Box(
            Modifier.size(14.dp)
                .background(if (scanReady) signalColor else Brand.red, CircleShape))
        // The passing sentence opens with the tier label, so its wording follows the signal
        // strength even though the pass itself comes from latency and download.
        Text(
            if (scanReady)
                "${NetworkGrade.tierLabel(state.strength)} connection — scans will validate " +
                        "in well under a second."
            else
                "Too weak to scan reliably. Move the kiosk closer to the access point, " +
                        "or pick another network before gates open.",
            modifier = Modifier.padding(start = 16.dp),
            color = palette.textCc,
            style = KioskType.bold(21.sp),
        )
    }

    // Change network goes back to the host's network picker without changing the phase; Test again
    // reruns the measurement.
    Row(Modifier.padding(top = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(28.dp)) {
        TextAction("Change network", onChangeNetwork)
        TextAction("Test again", onTestAgain)
    }
}

/**
 * Printer-pairing step: runs one test print and asks which side the band came out of,
 * so that printer A ends up on the left.
 */
@Composable
private fun SetupPrinterStep(host: SetupHost, onFinish: () -> Unit, onBack: () -> Unit) {
    // Held as MutableState objects rather than delegated vars, so they can be handed to
    // runPrinterTest and StepContent, which write them.
    val p = Kiosk.palette
    val phase = remember { mutableStateOf(PrintPhase.IDLE) }
    val printedSlot = remember { mutableStateOf<String?>(null) }
    val trouble = remember { mutableStateOf<String?>(null) }
    // The scope is tied to this step's composition, so leaving the step cancels a pending
    // test-print coroutine, including its wait before ASKING.
    val scope = rememberCoroutineScope()

    SetupShell(
        2,
        "Step 3 of 4",
        "Which printer is A?",
        "Printer A is the primary and prints most bands \u2014 it must be the LEFT printer. Run one test print and tell the kiosk which side the band came out of. If the pair is wired backwards from the factory, this corrects it.",
        host.snapshot(),
        host.kioskName(),
        {
            Column {
                // Only DONE enables Finish; while printing or asking, the label already reads
                // "Finish setup" but the button stays disabled.
                SetupButton(
                    if (phase.value == PrintPhase.IDLE) "Run the test print to continue" else "Finish setup",
                    onFinish,
                    phase.value == PrintPhase.DONE,
                )
                Spacer(Modifier.height(14.dp))
                SetupButton("Back", onBack, outlined = true)
            }
        },
    ) {
        ContentPanel {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                StepContent(p, scope, host, trouble, phase, printedSlot)
            }
        }
    }
}

/** One test print: the slot that printed, then (after the band is out) the side question. */
private fun runPrinterTest(
    scope: CoroutineScope,
    trouble: MutableState<String?>,
    phase: MutableState<PrintPhase>,
    host: SetupHost,
    printedSlot: MutableState<String?>,
) {
    // The old error is cleared and PRINTING is set before the coroutine starts, so the spinner
    // appears at once and a second Run tap is no longer on screen.
    trouble.value = null
    phase.value = PrintPhase.PRINTING
    scope.launch {
        // The test print blocks on USB, so it runs off the main thread.
        val slot = withContext(Dispatchers.IO) { host.printTest() }
        // A null slot means no printer took the job; the error text replaces the hint on the IDLE
        // screen, and the user can run the test again.
        if (slot == null) {
            trouble.value = "No printer took the job. Check that the printers are powered and their USB cables are seated, then try again."
            phase.value = PrintPhase.IDLE
        } else {
            // The slot is stored before the wait, so the side answer refers to the printer that
            // printed.
            printedSlot.value = slot
            // Give the band time to come out before asking about it.
            delay(2600L)
            phase.value = PrintPhase.ASKING
        }
    }
}

@Composable
private fun StepContent(
  palette: KioskPalette,
  scope: CoroutineScope,
  host: SetupHost,
  trouble: MutableState<String?>,

  printPhase: MutableState<PrintPhase>,
  printedSlot: MutableState<String?>,

) {
  // ASKING and DONE both offer a rerun of runPrinterTest, which restarts the cycle from PRINTING.
  when (printPhase.value) {
    PrintPhase.IDLE -> {
      PrinterGlyph(110.dp, palette.textB3)
      Text("Print one test band", color = palette.ink, style = KioskType.black(40.sp), modifier = Modifier.padding(top = 26.dp))
      // The error text, when set, takes the hint's place and turns red; it stays until the next
      // run clears it.
      Text(trouble.value ?: "Watch the two printers and note which one feeds a band.",
        color = if (trouble.value != null) Brand.red else palette.textA6, style = KioskType.body(24.sp, 34.sp),
        textAlign = TextAlign.Center, modifier = Modifier.padding(top = 16.dp).widthIn(max = 660.dp))
      Box(Modifier.padding(top = 34.dp).width(560.dp)) {
        SetupButton("Run test print", onClick = { runPrinterTest(scope, trouble, printPhase, host, printedSlot) })
      }
    }
    PrintPhase.PRINTING -> {
      Spinner(130.dp)
      Text("Printing…", color = Brand.orange, style = KioskType.black(42.sp), modifier = Modifier.padding(top = 30.dp))
      Text("Watch which side the band comes out of.", color = palette.textA6, style = KioskType.bold(24.sp), modifier = Modifier.padding(top = 14.dp))
    }
    PrintPhase.ASKING -> {
      Text("Which side did the band come out of?", color = palette.ink, style = KioskType.black(44.sp, em(-0.02f)), textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 760.dp))
      Row(Modifier.fillMaxWidth().padding(top = 34.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        // The Left tile passes active = true, which makes ArrowGlyph draw an arrow pointing left;
        // Right passes false and gets a right-pointing arrow.
        SideButton("Left", active = true, modifier = Modifier.weight(1f)) {
          // If no slot was stored, "A" is sent; the host is told which slot printed and whether it
          // came out on the left, then the phase becomes DONE.
          host.recordPrinterSide(printedSlot.value ?: "A", cameOutLeft = true); printPhase.value = PrintPhase.DONE
        }
        SideButton("Right", active = false, modifier = Modifier.weight(1f)) {
          host.recordPrinterSide(printedSlot.value ?: "A", cameOutLeft = false); printPhase.value = PrintPhase.DONE
        }
      }
      // Reruns the whole print from ASKING without recording an answer for the earlier print.
      Box(Modifier.padding(top = 22.dp)) { TextAction("Nothing printed? — try again", onClick = { runPrinterTest(scope, trouble, printPhase, host, printedSlot) }) }
    }
    PrintPhase.DONE -> {
      CheckGlyph(96.dp, Brand.orange)
      Text("Printers mapped", color = palette.ink, style = KioskType.black(40.sp), modifier = Modifier.padding(top = 24.dp))
      Row(Modifier.fillMaxWidth().padding(top = 26.dp), horizontalArrangement = Arrangement.spacedBy(22.dp)) {
        // The DONE cards are fixed text: A is always the left primary and B the right backup,
        // whatever was answered.
        SlotCard(letter = "A", label = "Left printer", sub = "Primary", modifier = Modifier.weight(1f))
        SlotCard(letter = "B", label = "Right printer", sub = "Backup", modifier = Modifier.weight(1f))
      }
      Box(Modifier.padding(top = 22.dp)) { TextAction("Test again", onClick = { runPrinterTest(scope, trouble, printPhase, host, printedSlot) }) }
    }
  }
}

// Side button: an arrow glyph above the answer text; the whole tile is clickable.
@Composable
fun SideButton(
    answer: String,
    active: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The whole 200 dp tile is one click target; `active` only sets the arrow direction and does
    // not change the tile's colours.
    val shape = RoundedCornerShape(22.dp)
    Column(
        modifier = modifier.height(200.dp)
            .clip(shape)
            .background(Brand.orange.copy(alpha = 0.10f))
            .border(2.dp, Brand.orange, shape)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ArrowGlyph(56.dp, Brand.orange, active)
        Text(answer, modifier = Modifier.padding(top = 14.dp),
            style = KioskType.black(34.sp), color = Kiosk.palette.ink)
    }
}
// Slot card: the letter "A" is drawn in the brand colour, other letters in ink.
@Composable
fun SlotCard(letter: String, label: String, sub: String, modifier: Modifier) {
    // A static card; the caller's modifier comes first, so a weight from the caller sizes the card
    // before its own background and padding.
    val p = Kiosk.palette
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier
            .background(p.cardBg, shape)
            .border(1.5.dp, p.cardBorder, shape)
            .padding(horizontal = 26.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(letter, style = KioskType.black(58.sp, em(-0.03f)),
            color = if (letter == "A") Brand.orange else p.ink)
        Text(label, modifier = Modifier.padding(top = 8.dp),
            style = KioskType.black(24.sp), color = p.textCc)
        Text(sub.uppercase(Locale.ROOT), modifier = Modifier.padding(top = 6.dp),
            style = KioskType.black(18.sp, em(0.14f)), color = p.text66)
    }
}
@Composable
private fun Spinner(size: Dp) {
    // One turn every 900 ms at constant speed, restarting at 0° so there is no visible jump.
    val t = rememberInfiniteTransition(label = "setupSpin")
    val angle by t.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "setupSpinAngle",
    )
    // 270° 弧(≈3/4 圈)。
    androidx.compose.foundation.Canvas(
        Modifier.size(size).rotate(angle),
    ) {
        // Angles run clockwise from three o'clock, so the arc starts at the top and sweeps three
        // quarters of a turn; the whole canvas rotates with the animated angle, carrying the gap
        // around.
        drawArc(
            color = Brand.orange,
            startAngle = 270f, sweepAngle = 270f, useCenter = false,
            style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}

// Drawn icon glyphs (wifi, check, arrow, printer) and small helpers that write values into state.

@Composable
private fun WifiGlyph(size: Dp, tint: Color) {
    // Three arcs share a centre at (0.5w, 0.78w): each top-left is that centre minus its radius.
    // The 110° sweep from 215° is centred on straight up, and the dot sits just below the shared
    // centre.
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val s = Stroke(width = w * 0.07f, cap = StrokeCap.Round)
        listOf(0.46f, 0.32f, 0.18f).forEach { r ->
            drawArc(tint, startAngle = 215f, sweepAngle = 110f, useCenter = false,
                topLeft = Offset(w * (0.5f - r), w * (0.78f - r)),
                size = Size(w * r * 2, w * r * 2), style = s)
        }
        drawCircle(tint, radius = w * 0.045f, center = Offset(w * 0.5f, w * 0.8f))
    }
}

@Composable
private fun CheckGlyph(size: Dp, tint: Color) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        // A three-point polyline: down-right to the bottom of the tick at (0.40w, 0.78w), then up
        // to the top right.
        val p = Path().apply {
            moveTo(w * 0.16f, w * 0.55f); lineTo(w * 0.40f, w * 0.78f); lineTo(w * 0.85f, w * 0.26f)
        }
        drawPath(p, tint, style = Stroke(width = w * 0.11f, cap = StrokeCap.Round))
    }
}

@Composable
private fun ArrowGlyph(size: Dp, tint: Color, right: Boolean) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val s = Stroke(width = w * 0.1f, cap = StrokeCap.Round)
        // x0 is the arrow's tip and x1 its tail: right = true puts the tip at 0.18w, pointing
        // left, and false puts it at 0.82w, pointing right.
        val x0 = if (right) w * 0.18f else w * 0.82f
        val x1 = if (right) w * 0.85f else w * 0.15f
        val mid = w * 0.5f
        drawLine(tint, Offset(x1, mid), Offset(x0, mid), strokeWidth = s.width, cap = StrokeCap.Round)
        // The arms of the head start 0.30w from the tip toward the tail and meet at the tip on the
        // middle line.
        val hx = x0 + if (right) w * 0.30f else -w * 0.30f
        val p = Path().apply {
            moveTo(hx, w * 0.24f); lineTo(x0, mid); lineTo(hx, w * 0.76f)
        }
        drawPath(p, tint, style = s)
    }
}

@Composable
private fun PrinterGlyph(size: Dp, tint: Color) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val s = Stroke(width = w * 0.045f, cap = StrokeCap.Round)
        // paper
        val paper = Path().apply {
            // The paper is an open path with three sides, left, top and right, so it shows no line
            // along the top of the body.
            moveTo(w * 0.25f, w * 0.38f); lineTo(w * 0.25f, w * 0.08f)
            lineTo(w * 0.75f, w * 0.08f); lineTo(w * 0.75f, w * 0.38f)
        }
        drawPath(paper, tint, style = s)
        // body
        drawRoundRect(tint, topLeft = Offset(w * 0.08f, w * 0.38f),
            size = Size(w * 0.84f, w * 0.34f), cornerRadius = CornerRadius(w * 0.06f),
            style = s)
        // feed slot
        drawRect(tint, topLeft = Offset(w * 0.25f, w * 0.60f),
            size = Size(w * 0.5f, w * 0.32f), style = s)
    }
}

/**
 * Each of these helpers just assigns value to target.value, and the last one reads a Float state;
 * the write triggers recomposition of any composable reading that state.
 */
internal fun setNameStepText(target: MutableState<String>, value: String) { target.value = value }
private fun setWifiSnapshot(target: MutableState<NetSnapshot>, value: NetSnapshot) { target.value = value }
private fun setWifiPhase(target: MutableState<WifiPhase>, value: WifiPhase) { target.value = value }
private fun setWifiResult(target: MutableState<ConnectionTest.Result>, value: ConnectionTest.Result) { target.value = value }
internal fun setPrintPhase(target: MutableState<PrintPhase>, value: PrintPhase) { target.value = value }
private fun setPrinterStatus(target: MutableState<String>, value: String) { target.value = value }
private fun setPrinterMessage(target: MutableState<String>, value: String) { target.value = value }
private fun readSpinnerValue(target: State<Float>): Float = target.value
