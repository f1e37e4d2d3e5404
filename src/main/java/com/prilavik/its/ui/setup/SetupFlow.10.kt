package com.prilavik.its.ui.setup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetSnapshot

// Drawn icon glyphs (wifi, check, arrow, printer) and small helpers that write values into state.

@Composable
private fun WifiGlyph(size: Dp, tint: Color) {
    Canvas(Modifier.size(size)) {
        // Every coordinate scales by width alone, which relies on Modifier.size making the canvas
        // square.
        val w = this.size.width
        val s = Stroke(width = w * 0.07f, cap = StrokeCap.Round)
        // Each arc is centred at (0.5w, 0.78w), so r=0.46 gives a 0.92w box at (0.04w, 0.32w). The
        // 215° start and 110° sweep span 55° either side of straight up, because angles run
        // clockwise from 3 o'clock.
        listOf(0.46f, 0.32f, 0.18f).forEach { r ->
            drawArc(tint, startAngle = 215f, sweepAngle = 110f, useCenter = false,
                topLeft = Offset(w * (0.5f - r), w * (0.78f - r)),
                size = Size(w * r * 2, w * r * 2), style = s)
        }
        // The dot sits 0.02w below the arcs' shared centre.
        drawCircle(tint, radius = w * 0.045f, center = Offset(w * 0.5f, w * 0.8f))
    }
}

@Composable
private fun CheckGlyph(size: Dp, tint: Color) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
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
        val x0 = if (right) w * 0.18f else w * 0.82f
        val x1 = if (right) w * 0.85f else w * 0.15f
        val mid = w * 0.5f
        // Shaft and head share one stroke width so they join evenly.
        drawLine(tint, Offset(x1, mid), Offset(x0, mid), strokeWidth = s.width, cap = StrokeCap.Round)
        // The head's point sits at x0, and both arms end 0.30w away on the shaft's side; with
        // right=true, x0=0.18w and hx=0.48w.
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
            // The paper outline is left open at y=0.38w, where the body's top edge closes it.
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
 * These setters only assign value; composables that read the state recompose on the change.
 */
internal fun setNameStepText(target: MutableState<String>, value: String) { target.value = value }
private fun setWifiSnapshot(target: MutableState<NetSnapshot>, value: NetSnapshot) { target.value = value }
private fun setWifiPhase(target: MutableState<WifiPhase>, value: WifiPhase) { target.value = value }
private fun setWifiResult(target: MutableState<ConnectionTest.Result>, value: ConnectionTest.Result) { target.value = value }
internal fun setPrintPhase(target: MutableState<PrintPhase>, value: PrintPhase) { target.value = value }
private fun setPrinterStatus(target: MutableState<String>, value: String) { target.value = value }
private fun setPrinterMessage(target: MutableState<String>, value: String) { target.value = value }
private fun readSpinnerValue(target: State<Float>): Float = target.value
