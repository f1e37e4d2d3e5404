package com.prilavik.its.ui.setup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

private const val NAME_MAX = 60
/**
 * Labels for the stages after the welcome screen, which is not counted among them.
 */
private val STEPS = listOf("Name", "Wi-Fi", "Printers", "Platform")
internal val NAME_SUGGESTIONS = listOf("Main Gate", "Pit Gate", "Back Gate", "Grandstand", "Turn 4")

@Composable
fun SetupFlow(host: SetupHost) {
    // Index into the flow: 0 is the welcome screen, 1 and 2 are name and Wi-Fi, and any other
    // value shows the printer step. It is held with remember, so it restarts at 0 whenever
    // SetupFlow leaves composition.
    var step by remember { mutableStateOf(0) }
    when (step) {
        // Welcome only moves forward; there is no back from step 0.
        0 -> SetupWelcome { step = 1 }
        // Back from the name step returns to the welcome screen rather than leaving setup.
        1 -> SetupNameStep(host, onNext = { step = 2 }, onBack = { step = 0 })
        2 -> SetupWifiStep(host, onNext = { step = 3 }, onBack = { step = 1 })
        else -> SetupPrinterStep(host, onFinish = host::finishSetup, onBack = { step = 2 })
    }
}

// ── Welcome: a lead-in, not a step in the sequence ──────────

@Composable
private fun SetupWelcome(onNext: () -> Unit) {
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
        // This copy names the same four stages, in the same order, as STEPS, so change both
        // together.
        Text(
            "Four steps: name this kiosk, get on Wi-Fi, run one test print to confirm which " +
                "printer is A, and pick the platform this kiosk runs.",
            style = KioskType.body(26.sp, 38.sp),
            color = p.textA6,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 24.dp).widthIn(max = 720.dp),
        )
        // Puts the button in a 600dp-wide box that the column centres.
        Box(modifier = Modifier.padding(top = 64.dp).width(600.dp), contentAlignment = Alignment.TopStart) {
            SetupButton("Begin setup", onNext)
        }
    }
}
