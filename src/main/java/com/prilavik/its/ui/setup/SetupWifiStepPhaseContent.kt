package com.prilavik.its.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.KioskType

/** Body of the Wi-Fi setup step for the current phase. */
@Composable
internal fun SetupWifiStepPhaseContent(
    p: KioskPalette, host: SetupHost, phase: WifiPhase,
    snap: NetSnapshot, result: ConnectionTest.Result?, testRun: MutableState<Int>
) {
    // Every WifiPhase needs its own branch here; a new phase must add one or this screen has no
    // body for it.
    when (phase) {
        WifiPhase.WAITING -> {
            WifiGlyph(112.dp, p.textB3)
            Text("No network yet", color = p.ink, style = KioskType.black(38.sp),
                modifier = Modifier.padding(top = 26.dp))
            Text("Pick the track's network and enter its password. Ask the promoter if you don't have it.",
                color = p.textA6, style = KioskType.body(24.sp, 34.sp), textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp).widthIn(max = 620.dp))
            // The fixed 520dp box sets the button's width, independent of the 620dp cap on the
            // text above.
            Box(modifier = Modifier.padding(top = 34.dp).width(520.dp)) {
                SetupButton("Choose a network", host::chooseNetwork)
            }
        }
        WifiPhase.JOINING -> {
            Spinner(120.dp)
            // ssid can be null while joining, so the heading falls back to the word "network".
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
            // Unlike the joining heading, this uses networkName with no fallback.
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
        // result may still be null here; it is passed to NetworkReadout unchanged.
        WifiPhase.READOUT -> {
            // A retest increments the shared counter, so each request writes a new value even when
            // the previous result was identical.
            NetworkReadout(snap, result, host::finishSetup) { testRun.value++ }
        }
    }
}
