package com.prilavik.its.ui.setup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.setup.NetworkGrade
import com.prilavik.its.ui.theme.Kiosk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Wi-Fi / network: status + auto connection test + graded readout. */
@Composable
private fun SetupWifiStep(host: SetupHost, onNext: () -> Unit, onBack: () -> Unit) {
    val palette = Kiosk.palette
    var snapshot by remember { mutableStateOf(host.snapshot()) }
    // Whether the network was already up when the step opened.
    val startOnline = remember { host.snapshot().online }
    var phase by remember {
        // Starting online skips WAITING and the SUCCESS pause; testRun starts at 1 below so the
        // test launches at once.
        mutableStateOf(if (startOnline) WifiPhase.TESTING else WifiPhase.WAITING)
    }
    var result by remember { mutableStateOf<ConnectionTest.Result?>(null) }
    // Incremented to start a connection test run.
    var testRun by remember { mutableStateOf(if (startOnline) 1 else 0) }

    // Poll the network every 1.5s while this step is open.
    LaunchedEffect(Unit) {
        while (true) {
            // This loop stops when the step leaves composition, since the effect is cancelled
            // then.
            snapshot = host.snapshot()
            delay(1500)
        }
    }

    // Absent network -> WAITING; joining -> JOINING; online -> auto-run the test once.
    LaunchedEffect(snapshot.online, snapshot.joining) {
        when {
            // Only WAITING or JOINING move to SUCCESS, so a test already running or a finished
            // readout is not restarted by polling. If online or joining changes during the 1.8s
            // pause, this effect is cancelled and re-evaluated.
            snapshot.online && (phase == WifiPhase.WAITING || phase == WifiPhase.JOINING) -> {
                phase = WifiPhase.SUCCESS
                delay(1800) // Show the connected state briefly before testing
                phase = WifiPhase.TESTING
                testRun += 1
            }
            !snapshot.online && snapshot.joining && phase == WifiPhase.WAITING -> {
                phase = WifiPhase.JOINING
            }
            !snapshot.online && !snapshot.joining && phase != WifiPhase.WAITING -> {
                // Dropped mid-setup.
                result = null
                phase = WifiPhase.WAITING
            }
        }
    }

    // Run the (network) connection test whenever a run is requested.
    LaunchedEffect(testRun) {
        // Zero means no run was requested yet, so an offline start waits here until the network
        // effect bumps testRun.
        if (testRun > 0) {
            phase = WifiPhase.TESTING
            // The test runs on the IO dispatcher so it does not block the UI thread.
            result = withContext(Dispatchers.IO) { host.runConnectionTest() }
            phase = WifiPhase.READOUT
        }
    }

    val anyPass = phase == WifiPhase.READOUT &&
        NetworkGrade.scanReady(result?.latencyMs, result?.downMbps)

    SetupShell(
        step = 1,
        label = "Step 2 of 4",
        title = "Connect to Wi-Fi",
        subtitle = "The kiosk needs a network to validate passes and sync inventory. " +
            "A wired connection works too — plug in and it will show as connected.",
        snapshot = snapshot,
        kioskName = host.kioskName(),
        actions = {
            Column {
                SetupButton(
                    label = when {
                        phase == WifiPhase.READOUT && anyPass -> "Continue to printers"
                        // A failed grade still lets setup proceed; only READOUT enables the
                        // button.
                        phase == WifiPhase.READOUT -> "Continue anyway"
                        else -> "Connect a network to continue"
                    },
                    onClick = onNext,
                    enabled = phase == WifiPhase.READOUT,
                )
                Spacer(Modifier.height(14.dp))
                SetupButton("Back", onBack, secondary = true)
            }
        },
    ) {
        ContentPanel {
            setupWifiContent(palette, host, phase, snapshot, result, testRun)
        }
    }
}
