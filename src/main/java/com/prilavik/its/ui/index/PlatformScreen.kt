/*
 * Draws the kiosk's platform-selection screen in Jetpack Compose. A full-screen box stacks three
 * layers: a column holding the title, two brand cards and an optional Wi-Fi button; a help card;
 * and a bottom row of status pills and buttons. All displayed state comes from the two flags
 * isOnline and isPrinterReady, so the caller must recompose with new values to change the pills or
 * show or hide the Wi-Fi button. Every tap goes out through a method of PlatformScreenActions.
 * Colors and type come from Kiosk.palette, Brand and KioskType.
 */
package com.prilavik.its.ui.index

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * PlatformCard passes this shape to clip, background and border, so the touch ripple, the fill and
 * the outline share the same 36dp corners.
 */
private val CardShape = RoundedCornerShape(36.dp)

/**
 * Stateless. Every button forwards to actions without checking the flags, so the brand cards stay
 * tappable while offline or while the printer is not ready.
 */
@Composable
fun PlatformScreen(
    isOnline: Boolean,
    isPrinterReady: Boolean,
    actions: PlatformScreenActions,
) {
    val p = Kiosk.palette
    // Box children draw in order, so the help card and status row are drawn over the column. The
    // column is not limited to the space above them, and tall content would slide underneath.
    Box(Modifier.fillMaxSize().background(p.bg)) {
        // platform card stack
        Column(Modifier.fillMaxWidth().padding(start = 56.dp, top = 170.dp, end = 56.dp)) {
            // The embedded newline forces the two-line title, and the 107sp line height sets the
            // spacing between those lines.
            Text(
                "Choose\nYour Platform",
                color = p.ink,
                style = KioskType.black(96.sp, em(-0.026f)).copy(lineHeight = 107.sp),
            )

            // The title argument is used only as the image's content description. The label with
            // its newline is the text drawn on the card.
            PlatformCard(R.drawable.kiosk_brand_pitpay, "Pit Pay", "Pit\nPay") {
                actions.pickPlatform(Platform.PITPAY)
            }
            PlatformCard(R.drawable.kiosk_brand_tickethoss, "Ticket Hoss", "Ticket\nHoss") {
                actions.pickPlatform(Platform.TICKETHOSS)
            }

            // The connect button is only shown while offline.
            if (!isOnline) {
                // align(CenterHorizontally) comes from ColumnScope and centers only this button.
                // The padding after it adds a 40dp gap above the button inside the aligned bounds.
                WifiConnectButton(
                    Modifier.align(Alignment.CenterHorizontally).padding(top = 40.dp),
                ) { actions.connectWifi() }
            }
        }

        // need help card
        NeedHelpCard(Modifier.align(Alignment.BottomCenter).padding(bottom = 150.dp))

        // bottom status row
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .padding(start = 56.dp, end = 56.dp, bottom = 56.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // A single isOnline check picks the label, value, icon and active state, so the four
            // always agree.
            StatusPill(
                if (isOnline) "ONLINE" else "OFFLINE",
                if (isOnline) "Connected" else "Disconnected",
                if (isOnline) R.drawable.ic_kiosk_wifi_green else R.drawable.ic_kiosk_wifi_red,
                isOnline,
            )
            // The printer label is fixed, and isPrinterReady chooses the value, the icon and the
            // active state. The 18dp start padding separates it from the network pill.
            StatusPill(
                "PRINTER",
                if (isPrinterReady) "Ready" else "Not ready",
                if (isPrinterReady) R.drawable.ic_kiosk_printer else R.drawable.ic_kiosk_printer_red,
                isPrinterReady,
                Modifier.padding(start = 18.dp),
            )
            // The weighted spacer takes all leftover width. This keeps both pills at the left and
            // pushes the Get Started and gear buttons to the right edge.
            Spacer(Modifier.weight(1f))
            GetStartedButton(Modifier.padding(end = 20.dp)) { actions.getStarted() }
            GearButton { actions.openSettings() }
        }
    }
}

@Composable
private fun PlatformCard(icon: Int, title: String, label: String, onClick: () -> Unit) {
    val p = Kiosk.palette
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 40.dp).height(425.dp)
            .clip(CardShape).background(p.surfacePanel, CardShape)
            .border(1.dp, p.surfacePanelBorder, CardShape)
            .clickable(onClick = onClick).padding(start = 48.dp, end = 56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = title,
            modifier = Modifier.size(300.dp).clip(RoundedCornerShape(33.dp)),
        )
        Text(
            text = label,
            modifier = Modifier.weight(1f).padding(start = 44.dp),
            color = p.ink,
            style = KioskType.black(76.sp, em(-0.031f)).copy(lineHeight = 85.sp),
        )
        // SelectPill has no click handler of its own, so taps on it fall through to the card's
        // clickable.
        SelectPill()
    }
}

@Composable
private fun SelectPill() {
    // A 999dp radius is larger than half the pill's height, so the corners clamp into a full
    // stadium shape.
    val shape = RoundedCornerShape(999.dp)
    // This is a three-stop vertical gradient with Brand.orange in the middle stop.
    val gradient = Brush.verticalGradient(listOf(Color(0xFFFF6A3A), Brand.orange, Color(0xFFD63A0E)))
    Row(
        modifier = Modifier.clip(shape).background(gradient)
            .border(2.dp, Color(0x73FFFFFF), shape)
            .padding(horizontal = 38.dp, vertical = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("SELECT", color = Color.White, style = KioskType.black(32.sp, em(0.062f)))
        Icon(
            painter = painterResource(R.drawable.ic_kiosk_chevron_right),
            contentDescription = "Select",
            modifier = Modifier.padding(start = 14.dp).size(32.dp),
            tint = Color.White,
        )
    }
}

@Composable
private fun WifiConnectButton(modifier: Modifier, onClick: () -> Unit) {
    val p = Kiosk.palette
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .drawBehind {
                // The dashed outline is drawn by hand because border() has no dash option. Dash
                // lengths are converted with toPx inside the DrawScope so they follow screen
                // density: 10dp drawn, 6dp gap. The stroke is centered on the bounds edge, and the
                // earlier clip cuts off its outer half.
                drawRoundRect(
                    color = p.surfacePanelBorder,
                    cornerRadius = CornerRadius(18.dp.toPx()),
                    style = Stroke(
                        width = 2.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10.dp.toPx(), 6.dp.toPx())),
                    ),
                )
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 36.dp, vertical = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unspecified tint keeps the drawable's own colors instead of recoloring it.
        Icon(
            painter = painterResource(R.drawable.ic_kiosk_wifi),
            contentDescription = "Wifi",
            modifier = Modifier.size(30.dp),
            tint = Color.Unspecified,
        )
        Text(
            "CONNECT TO WI-FI",
            modifier = Modifier.padding(start = 16.dp),
            color = p.ink,
            style = KioskType.black(26.sp, em(0.062f)),
        )
    }
}

/**
 * Uses the same shape, fill, border and padding as StatusPill, so the help card matches the status
 * pills. The caller must supply the modifier, because there is no default.
 */
@Composable
fun NeedHelpCard(modifier: Modifier) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = modifier
            .background(p.surfacePanel, shape)
            .border(1.dp, p.surfacePanelBorder, shape)
            .padding(horizontal = 22.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_kiosk_phone),
            contentDescription = "Phone",
            modifier = Modifier.size(26.dp),
            tint = Color.Unspecified,
        )
        Column(Modifier.padding(start = 14.dp)) {
            Text("NEED HELP?", color = p.textA6, style = KioskType.black(11.sp, em(0.145f)))
            Text(
                "Text 555-555-0100",
                modifier = Modifier.padding(top = 3.dp),
                color = p.ink,
                style = KioskType.black(22.sp, em(-0.014f)),
            )
        }
    }
}

/**
 * isActive selects both the translucent square behind the icon and the small dot (Brand.green or
 * Brand.red). The icon itself comes from the caller, so the caller keeps the icon and isActive
 * consistent.
 */
@Composable
fun StatusPill(
    label: String,
    value: String,
    icon: Int,
    isActive: Boolean,
    modifier: Modifier = Modifier,
) {
    val p = Kiosk.palette
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = modifier
            .background(p.surfacePanel, shape)
            .border(1.dp, p.surfacePanelBorder, shape)
            .padding(horizontal = 22.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 40dp square centers the 28dp icon, which leaves 6dp of tinted margin on each side.
        Box(
            Modifier.size(40.dp)
                .background(
                    if (isActive) Color(0x2422C55E) else Color(0x24ED4337),
                    RoundedCornerShape(10.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The label doubles as the icon's content description, so the printer pill is
            // announced as PRINTER.
            Icon(
                painter = painterResource(icon),
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                tint = Color.Unspecified,
            )
        }
        Column(Modifier.padding(start = 14.dp)) {
            Text(label, color = p.textA6, style = KioskType.black(11.sp, em(0.145f)))
            // The 8dp circle and the value text share a centered row under the small caption
            // label.
            Row(Modifier.padding(top = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(8.dp)
                        .background(if (isActive) Brand.green else Brand.red, CircleShape),
                )
                Text(
                    value,
                    modifier = Modifier.padding(start = 8.dp),
                    color = p.ink,
                    style = KioskType.black(18.sp, em(-0.022f)),
                )
            }
        }
    }
}

@Composable
private fun GetStartedButton(modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = modifier.height(71.dp).clip(shape)
            .border(2.dp, Brand.orange, shape)
            .clickable(onClick = onClick).padding(horizontal = 28.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_kiosk_info),
            contentDescription = "Get Started",
            modifier = Modifier.size(22.dp),
            tint = Color.Unspecified,
        )
        Text(
            "GET STARTED",
            modifier = Modifier.padding(start = 14.dp),
            color = Brand.orange,
            style = KioskType.black(18.sp, em(0.089f)),
        )
    }
}

@Composable
private fun GearButton(onClick: () -> Unit) {
    val p = Kiosk.palette
    // The overload that sets indication to null also needs an interaction source. It is remembered
    // so the same instance survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    // The null indication means a tap on the gear shows no ripple or press feedback. The tap still
    // calls onClick.
    Box(
        modifier = Modifier.size(96.dp)
            .background(p.chipBg, CircleShape)
            .border(1.dp, p.cardBorder, CircleShape)
            .clip(CircleShape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_kiosk_settings_gear),
            contentDescription = "Kiosk settings",
            modifier = Modifier.size(42.dp),
            tint = p.textA6,
        )
    }
}
