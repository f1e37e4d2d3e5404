package com.prilavik.its.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.setup.NetworkGrade
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

import java.util.Locale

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
    // With no test result both inputs are null, and the verdict follows whatever scanReady gives
    // for nulls.
    val scanReady = NetworkGrade.scanReady(latencyMs, downloadMbps)
    val signalColor = tierColor(state.strength)

    Text("Connected", color = palette.ink, style = KioskType.black(38.sp))
    Box(Modifier.padding(top = 22.dp)) {
        SetupSignalBadge(state, true)
    }

    // Measured numbers first, hint second.
    val freq = state.frequencyMhz
    // Each Triple is label, value, hint, and the list order fixes the grid: Signal and Latency on
    // top, Download and Band below. Download keeps one decimal below 10 Mbps and truncates above,
    // so 7.46 shows "7.5 Mbps" and 23.9 shows "23 Mbps".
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
                // Ethernet is tested first so a wired link never shows a radio band hint, even if
                // a frequency is set.
                state.ethernet -> "Best possible"
                // A missing frequency is passed as 0; unless band(0) returns "2.4 GHz", it falls
                // through to the null check below and reads "Not reported".
                NetworkGrade.band(freq ?: 0) == "2.4 GHz" -> "Longer range"
                freq != null -> "Less crowded"
                else -> "Not reported"
            }),
    )

    Column(
        Modifier.fillMaxWidth().padding(top = 26.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Four metrics make two rows of two; with an odd count the last card would take the whole
        // row, since its weight is the only one there.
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
                        // Locale.ROOT keeps the uppercased label the same on every device
                        // language.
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
        // The dot takes the tier colour only when scan-ready; otherwise it is always red.
        Box(
            Modifier.size(14.dp)
                .background(if (scanReady) signalColor else Brand.red, CircleShape))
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

    Row(Modifier.padding(top = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(28.dp)) {
        TextAction("Change network", onChangeNetwork)
        TextAction("Test again", onTestAgain)
    }
}
