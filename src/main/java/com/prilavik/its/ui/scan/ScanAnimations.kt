package com.prilavik.its.ui.scan

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.prilavik.its.R
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk

import kotlin.math.min

/** Tick draws between these t-bands; ring fills first; both erase over the tail. */
private const val CHECK_DRAW_START = 0.20f
/**
 * The tick starts at 0.20, before the ring finishes at 0.22. Over the 3000 ms loop the ring fills
 * from 0 to 660 ms and the tick draws from 600 to 1110 ms. Both hold until 2550 ms, then erase
 * over 450 ms.
 */
private const val CHECK_DRAW_END = 0.37f
private const val RING_DRAW_END = 0.22f
private const val HOLD_END = 0.85f

fun checkFracAt(t: Float): Float = when {
    t < CHECK_DRAW_START -> 0f
    // At t = 0.285 the tick is 0.085 / 0.17 = 0.5 drawn.
    t < CHECK_DRAW_END -> (t - CHECK_DRAW_START) / (CHECK_DRAW_END - CHECK_DRAW_START)
    t < HOLD_END -> 1f
    else -> 1f - (t - HOLD_END) / (1f - HOLD_END)  // erase in reverse
}

/**
 * Both curves are 0 at t = 1 and at t = 0, so the loop wrap shows no jump. During the erase, t =
 * 0.925 gives 0.5.
 */
fun ringFracAt(t: Float): Float = when {
    t < RING_DRAW_END -> t / RING_DRAW_END                       // fill
    t < HOLD_END -> 1f
    else -> 1f - (t - HOLD_END) / (1f - HOLD_END)
}

/** Looping green check that draws itself in, holds, and erases before repeating. */
@Composable
fun CheckMarkLoop(modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "check")
    val t by inf.animateFloat(
        0f, 1f,
        animationSpec = infiniteRepeatable(tween(3000, easing = LinearEasing)),
        label = "checkT",
    )
    Canvas(modifier) {
        val minDim = min(size.width, size.height)
        val cx = size.width / 2f; val cy = size.height / 2f
        val radius = minDim * 0.40f
        val stroke = Stroke(width = minDim * 0.075f, cap = StrokeCap.Round, join = StrokeJoin.Round)

        val ring = ringFracAt(t)
        if (ring > 0f) {
            drawArc(
                Brand.green, startAngle = -90f, sweepAngle = 360f * ring, useCenter = false,
                topLeft = Offset(cx - radius, cy - radius), size = Size(radius * 2f, radius * 2f), style = stroke,
            )
        }
        val tick = checkFracAt(t)
        if (tick > 0f) {
            val p = Path().apply {
                // Vertices are fractions of minDim, so the tick scales with the ring, whose radius
                // is 0.40 × minDim.
                moveTo(cx + minDim * -0.175f, cy + minDim * 0.0125f)
                lineTo(cx + minDim * -0.05f, cy + minDim * 0.1375f)
                lineTo(cx + minDim * 0.20f, cy + minDim * -0.1125f)
            }
            // forceClosed = false keeps the open polyline from gaining a closing edge, which would
            // add to its length.
            val pm = PathMeasure().apply { setPath(p, false) }
            val seg = Path()
            pm.getSegment(0f, pm.length * tick, seg, true)
            drawPath(seg, Brand.green, style = stroke)
        }
    }
}

/** Looping spinner: a comet-tail ring in [color] that turns once every 900 ms. */
@Composable
fun SpinnerRing(modifier: Modifier = Modifier, color: Color = Kiosk.palette.ink) {
    val inf = rememberInfiniteTransition(label = "spin")
    val rot by inf.animateFloat(
        0f, 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "spinAngle",
    )
    // Rotating the layer turns the fixed sweep gradient, so the tail's fade travels around the
    // ring.
    Canvas(modifier.rotate(rot)) {
        // The outer stroke edge sits at minDim/2.4 + w, about 0.488 × minDim, so it stays inside
        // the canvas. For 140 px, w = 10, the radius is about 63.3 px and the outer edge about
        // 68.3 px.
        val w = min(size.width, size.height) / 14f
        // Sweeping fade-out gradient for the comet tail.
        drawCircle(
            brush = Brush.sweepGradient(listOf(color.copy(alpha = 0f), color), center = center),
            radius = min(size.width, size.height) / 2.4f + w / 2f,
            style = Stroke(w),
        )
    }
}

/** Bouncing three-dot loader: each dot bobs up by 1.5× its size, staggered by 150 ms. */
@Composable
fun BouncingDots(dotSize: Dp, spacing: Dp, modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "dots")
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        for (i in 0..2) {
            // The three animateFloat calls run in the same order every composition, so each dot
            // keeps its own state.
            val offset by inf.animateFloat(
                initialValue = 0f, targetValue = -1.5f,
                animationSpec = infiniteRepeatable(
                    animation = tween(450),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(i * 150),
                ),
                label = "dot$i",
            )
            if (i > 0) Spacer(Modifier.width(spacing))
            // The offset moves the dot without changing layout, so the Row stays dotSize tall
            // while dots rise above it.
            Box(
                Modifier
                    .offset(y = dotSize * offset)
                    .size(dotSize)
                    .background(Brand.green, CircleShape),
            )
        }
    }
}

/** Looping down-chevron that bobs vertically; tinted by the icon's own drawable. */
@Composable
fun BouncingArrow(size: Dp, modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "arrow")
    val bob by inf.animateFloat(
        -0.25f, 0.25f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "arrowY",
    )
    Icon(
        painterResource(R.drawable.ic_kiosk_state_down_arrow), "Arrow",
        modifier = modifier.offset(y = size * bob).size(size),
        tint = Color.Unspecified,
    )
}

/**
 * Settings button that fires only after the operator *holds* it. A progress
 * ring sweeps over [holdMs]; finishing the hold fires [onHeld], releasing
 * early cancels and resets it.
 */
@Composable
fun GearHold(size: Dp, iconSize: Dp, holdMs: Int, onHeld: () -> Unit, modifier: Modifier = Modifier) {
    val palette = Kiosk.palette
    var pressing by remember { mutableStateOf(false) }
    val progress = remember { Animatable(0f) }

    // Restarts on every press and release (the key flips true on press, false
    // on release). A release cancels the running animation, so the hold only
    // fires when the ring actually completed.
    LaunchedEffect(pressing) {
        if (!pressing) {
            progress.snapTo(0f)
        } else {
            // Every hold starts from an empty ring, whatever value a cancelled run left behind.
            progress.snapTo(0f)
            val result = progress.animateTo(1f, tween(durationMillis = holdMs, easing = LinearEasing))
            // A release changes the key and cancels this coroutine inside animateTo, so this
            // branch runs only when the ring completed the full holdMs.
            if (result.endReason == AnimationEndReason.Finished) {
                // Clearing pressing first hides the ring and relaunches this effect, whose snapTo
                // resets progress. The later release writes false again, which leaves the key
                // unchanged and starts nothing.
                pressing = false
                onHeld()
            }
        }
    }

    Box(
        modifier
            .size(size)
            .background(palette.chipBg, CircleShape)
            .border(1.dp, palette.cardBorder, CircleShape)
            .pointerInput(Unit) {
                // tryAwaitRelease returns on both release and a cancelled gesture, so pressing is
                // cleared either way.
                detectTapGestures(
                    onPress = { pressing = true; tryAwaitRelease(); pressing = false },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painterResource(R.drawable.ic_kiosk_settings_gear), "Settings",
            modifier = Modifier.size(iconSize), tint = palette.textA6,
        )
        // Progress ring: sweeps as the hold completes; hidden at rest so the
        // button reads as a normal (quiet) control until it's engaged.
        if (pressing) {
            // progress.value is read in the draw lambda, so each frame redraws without
            // recomposing.
            Canvas(Modifier.fillMaxSize()) {
                val stroke = 4.dp.toPx()
                // The ring is always 88 dp across and centred. Half the stroke is added so the
                // stroke's outer edge lands on that circle. With a 120 dp button and a 4 dp
                // stroke, inset = 16 + 2 = 18 dp and the arc box is 84 dp. Below 88 dp the inset
                // goes negative and the arc draws past the button.
                val inset = (this.size.minDimension - 88.dp.toPx()) / 2f + stroke / 2f
                drawArc(
                    Brand.orange, startAngle = -90f, sweepAngle = 360f * progress.value, useCenter = false,
                    topLeft = Offset(inset, inset),
                    size = Size(this.size.width - inset * 2f, this.size.height - inset * 2f),
                    style = Stroke(width = stroke, cap = StrokeCap.Round),
                )
            }
        }
    }
}

/** Arrow glyph that bobs up and down by 10 dp, sized relative to [width]. */
@Composable
fun FlyingArrow(width: Dp, modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "arrowBob")
    val bob by inf.animateFloat(
        initialValue = -10f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(1100, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "arrowY",
    )
    // One unit is 1/6000 of the width.
    val u = width / 6000f
    // For a width of 300 dp, u = 0.05 dp, so the glyph is raised 40 dp and is 370 dp tall. The ±10
    // dp bob does not scale with width.
    Icon(
        painterResource(R.drawable.ic_kiosk_scan_arrow), contentDescription = "Arrow",
        modifier = modifier
            // Shift the glyph up by 800 units.
            .offset(y = bob.dp - u * 800f)
            // Height is 7400 units.
            .size(width, u * 7400f),
        tint = Color.Unspecified,
    )
}

/**
 * Orange line that sweeps down over [travel] and then restarts from the top.
 *
 * Fades as it nears either end of the sweep.
 */
@Composable
fun ScanBeam(travel: Dp, modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "beam")
    val t by inf.animateFloat(
        0f, 1f,
        animationSpec = infiniteRepeatable(tween(960, easing = LinearEasing)),
        label = "beamT",
    )
    // Alpha ramps from 0 to 1 over the first 96 ms and back over the last 96 ms, so the jump from
    // bottom to top happens while invisible. At t = 0.95 the alpha is 0.5.
    val edge = when {
        t < 0.1f -> t / 0.1f
        t > 0.9f -> (1f - t) / 0.1f
        else -> 1f
    }
    // A wide 22dp glow behind a 5dp core, both spanning 80% of the width.
    val coreWidthFraction = 0.8f
    val core = Brush.horizontalGradient(
        listOf(
            Brand.orange.copy(alpha = 0f),
            Brand.orange,
            Brand.orange.copy(alpha = 0f),
        ),
    )
    // The offset moves only where the beam draws, not its layout slot.
    Box(
        modifier
            .offset(y = travel * t)
            .alpha(edge),
        contentAlignment = Alignment.TopStart,
    ) {
        // Soft outer glow…
        Box(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth(coreWidthFraction)
                .height(22.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, Brand.orange.copy(alpha = 0.35f), Color.Transparent),
                    ),
                    RoundedCornerShape(11.dp),
                ),
        )
        // …and a thin orange core that fades out at both ends.
        Box(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth(coreWidthFraction)
                .height(5.dp)
                .background(core, RoundedCornerShape(3.dp)),
        )
    }
}
