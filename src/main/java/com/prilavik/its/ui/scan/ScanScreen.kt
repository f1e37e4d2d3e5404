/*
 * Draws the guest-facing scan screen from a ScanUi value. Countdown and OutOfService take the
 * whole screen; every other state shares one column with the header, a divider, a centred middle
 * panel, and a footer holding the operator hold and the brand badge. The middle panel is
 * ReadyPanel for Ready, or a StateCard built from ScanStateSpec for Processing and Outcome.
 * HeaderBlock, HeaderDivider and BrandBadge are public.
 */
package com.prilavik.its.ui.scan

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.ScanState
import com.prilavik.its.ScanStateSpec
import com.prilavik.its.scan.ScanUi
import com.prilavik.its.ui.common.rememberUrlImage
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * The guest-facing scan screen: the event header over the panel for the flow's current state
 * (ready to scan, processing, an outcome card, out of service, or the countdown to opening).
 */
@Composable
fun ScanScreen(header: EventHeader, platform: Platform, ui: ScanUi, helpQr: ImageBitmap?, onOperator: () -> Unit) {
    val p = Kiosk.palette
    Box(Modifier.fillMaxSize().background(p.bg)) {
        // Countdown and OutOfService are matched first, so their panels get the whole screen
        // without the header column.
        when (ui) {
            is ScanUi.Countdown -> CountdownPanel(header, ui, onOperator)
            is ScanUi.OutOfService -> OutOfServicePanel(ui, onOperator)
            else -> Column(Modifier.fillMaxSize().padding(56.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                HeaderBlock(header)
                HeaderDivider(Modifier.padding(top = 52.dp))
                // Equal-weight spacers above and below centre the panel in whatever height the
                // header and footer leave.
                Spacer(Modifier.weight(1f))
                when (ui) {
                    ScanUi.Ready -> ReadyPanel(platform, helpQr)
                    ScanUi.Processing -> StateCard(ScanStateSpec.forState(ScanState.PROCESSING, platform), null, null)
                    is ScanUi.Outcome -> StateCard(ScanStateSpec.forState(ui.state, platform), ui.member, ui.secondsLeft)
                    else -> Unit
                }
                Spacer(Modifier.weight(1f))
                // One Box holds both footer items at opposite ends: the operator hold at the start
                // and the brand badge at the end.
                Box(Modifier.fillMaxWidth().padding(top = 48.dp)) {
                    GearHold(72.dp, 32.dp, 5_000, onOperator, modifier = Modifier.align(Alignment.CenterStart))
                    BrandBadge(size = 72.dp, modifier = Modifier.align(Alignment.CenterEnd))
                }
            }
        }
    }
}

/** Waiting for a pass: the scan prompt, the beam and arrow, and the help QR. */
@Composable
private fun ReadyPanel(platform: Platform, helpQr: ImageBitmap?) {
    val p = Kiosk.palette
    // Only one platform value gets the first pass name; every other platform gets the second.
    val passName = if (platform == Platform.TICKETHOSS) "Mobile Ticket" else "Mobile Pit Pass"
    // uppercase() covers the whole line, so the pass name prints in capitals too.
    Text("SCAN YOUR $passName".uppercase(), color = p.ink, textAlign = TextAlign.Center,
        style = KioskType.black(fontSize = 64.sp, letterSpacing = em(-0.02f)))
    Text("Hold the code under the scanner below.", color = p.textB8, modifier = Modifier.padding(top = 20.dp),
        style = KioskType.bold(fontSize = 30.sp))
    Box(Modifier.padding(top = 48.dp).size(200.dp), contentAlignment = Alignment.Center) {
        ScanBeam(160.dp)
    }
    BouncingArrow(72.dp, Modifier.padding(top = 24.dp))
    // Without a help QR the row is left out and nothing takes its space.
    if (helpQr != null) {
        Row(Modifier.padding(top = 40.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(helpQr, contentDescription = "Help", modifier = Modifier.size(120.dp).clip(RoundedCornerShape(12.dp)))
            Text("Need help? Scan for the guide.", color = p.text8c, modifier = Modifier.padding(start = 24.dp),
                style = KioskType.bold(fontSize = 24.sp))
        }
    }
}

/** One scan state's card from [ScanStateSpec], with the member card on a member success. */
@Composable
private fun StateCard(spec: ScanStateSpec, member: com.prilavik.its.scan.MemberCard?, secondsLeft: Int?) {
    val p = Kiosk.palette
    Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        // Order matters: a spec with no ring but an icon draws the spinner; otherwise a success
        // draws the looping check; only then is the ring image drawn, with its icon on top when
        // one is set.
        when {
            spec.ringRes == 0 && spec.iconRes != 0 -> SpinnerRing(Modifier.fillMaxSize())
            spec.isSuccess -> CheckMarkLoop(Modifier.fillMaxSize())
            else -> {
                Image(painterResource(spec.ringRes), contentDescription = null, modifier = Modifier.fillMaxSize())
                if (spec.iconRes != 0) Image(painterResource(spec.iconRes), contentDescription = null, modifier = Modifier.size(96.dp))
            }
        }
    }
    // A headlineColor of 0 means none is set, so the palette ink is used; any other value is read
    // as a colour int.
    Text(spec.headline, color = if (spec.headlineColor == 0) p.ink else Color(spec.headlineColor),
        modifier = Modifier.padding(top = 40.dp), style = KioskType.black(fontSize = 72.sp, letterSpacing = em(-0.03f)))
    Text(spec.subtitle, color = p.ink, modifier = Modifier.padding(top = 16.dp), style = KioskType.bold(fontSize = 40.sp))
    Text(spec.description, color = p.textB8, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 16.dp).widthIn(max = 860.dp),
        style = KioskType.body(fontSize = 30.sp, lineHeight = 42.sp))
    // The member row shows only when an outcome carries a member; a missing name or ticket type
    // prints as an empty line, and a missing headshot leaves no gap.
    if (member != null) {
        Row(Modifier.padding(top = 36.dp).background(p.cardBg, RoundedCornerShape(20.dp)).padding(24.dp),
            verticalAlignment = Alignment.CenterVertically) {
            member.headshot?.let { Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(96.dp, 120.dp).clip(RoundedCornerShape(12.dp))) }
            Column(Modifier.padding(start = 24.dp)) {
                Text(member.name.orEmpty(), color = p.ink, style = KioskType.black(fontSize = 36.sp))
                Text(member.ticketType.orEmpty(), color = Brand.orange, style = KioskType.bold(fontSize = 26.sp))
            }
        }
    }
    // Processing passes null here, so the countdown line appears only on outcomes that carry
    // secondsLeft.
    if (secondsLeft != null) {
        Text("Next scan in $secondsLeft", color = p.text8c, modifier = Modifier.padding(top = 28.dp), style = KioskType.bold(fontSize = 24.sp))
    }
}

/** The event's date pill, name and track logo. */
@Composable
fun HeaderBlock(header: EventHeader) {
    val p = Kiosk.palette
    val logo = rememberUrlImage(header.trackLogoUrl)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.background(p.cardBg, RoundedCornerShape(16.dp)).padding(horizontal = 22.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(header.rail, color = Brand.orange, style = KioskType.black(fontSize = 20.sp, letterSpacing = 0.12.em))
            Text(header.dateMain, color = p.ink, style = KioskType.black(fontSize = 44.sp))
            header.dateSub?.let { Text(it, color = p.text8c, style = KioskType.bold(fontSize = 18.sp)) }
        }
        Text(header.eventName, color = p.ink, modifier = Modifier.weight(1f).padding(horizontal = 28.dp),
            style = KioskType.black(fontSize = 40.sp, letterSpacing = em(-0.02f)))
        // A fetched logo wins; the bundled logo shows only when none is available and
        // header.demoLogo is set; otherwise the slot stays empty.
        when {
            logo != null -> Image(logo, contentDescription = null, modifier = Modifier.size(160.dp, 96.dp))
            header.demoLogo -> Image(painterResource(R.drawable.pit_logo), contentDescription = null, modifier = Modifier.size(160.dp, 96.dp))
        }
    }
}

/** The hairline under the header. */
@Composable
fun HeaderDivider(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(2.dp).background(Kiosk.palette.divider))
}

/** The running platform's brand mark. */
@Composable
fun BrandBadge(size: Dp, modifier: Modifier = Modifier) {
    // Only one platform value gets the first badge and description; every other value gets the
    // second.
    val hoss = MyApplication.platform == Platform.TICKETHOSS
    // The image is twice as wide as it is tall: size 72 dp gives 144 by 72 dp.
    Image(painterResource(if (hoss) R.drawable.kiosk_brand_tickethoss else R.drawable.kiosk_brand_pitpay),
        contentDescription = if (hoss) "Ticket Hoss" else "Pit Pay", modifier = modifier.size(size * 2, size))
}
