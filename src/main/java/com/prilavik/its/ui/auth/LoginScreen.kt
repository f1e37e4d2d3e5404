package com.prilavik.its.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.index.NeedHelpCard
import com.prilavik.its.ui.index.StatusPill
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk

// Top-level login screen layout and its shared shapes and colour.
// It draws the brand badge, the login card with the phone or OTP step, the back control,
// the help card and the status pills.

private val CardShape = RoundedCornerShape(28.dp)
private val FieldShape = RoundedCornerShape(14.dp)
private val ErrorRed = Color(0xFFEF4444)

@Composable
fun LoginScreen(
    controller: LoginController,
    platform: Platform,
    isOnline: Boolean,
    printerReady: Boolean,
    actions: LoginScreenActions,
) {
    val p = Kiosk.palette
    // Children of this Box are stacked in order, so everything after the scrolling column is drawn
    // on top of it and stays fixed while the column scrolls.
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
                // Only Platform.TICKETHOSS selects its own badge; every other platform value falls
                // back to the other brand drawable.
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
                // The card is clipped to CardShape before this strip is drawn, so the strip's top
                // corners follow the 28dp rounding.
                Box(Modifier.fillMaxWidth().height(6.dp).background(Brand.orange))
                Column(
                    modifier = Modifier.padding(start = 64.dp, top = 58.dp, end = 64.dp, bottom = 72.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Every step other than PHONE renders the OTP step, so any step added to
                    // LoginController.Step shows the OTP layout unless it gets its own branch
                    // here.
                    when (controller.step) {
                        LoginController.Step.PHONE -> PhoneStep(controller, platform)
                        else -> OtpStep(controller)
                    }
                }
            }
            // The back button, help card and status pills are drawn over this column inside the
            // outer Box, so this bottom space lets the login card scroll up clear of them.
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
            // The pill is active only while online, which also picks the green or red icon.
            StatusPill(
                label = if (isOnline) "ONLINE" else "OFFLINE",
                detail = if (isOnline) "Connected" else "Disconnected",
                icon = if (isOnline) R.drawable.ic_kiosk_wifi_green else R.drawable.ic_kiosk_wifi_red,
                active = isOnline,
            )
            // The Row has no spacing of its own; this start padding is the only gap between the
            // two pills.
            StatusPill(
                label = "PRINTER",
                detail = if (printerReady) "Ready" else "Not ready",
                icon = if (printerReady) R.drawable.ic_kiosk_printer else R.drawable.ic_kiosk_printer_red,
                active = printerReady,
                modifier = Modifier.padding(start = 18.dp),
            )
        }
    }
}
