/*
 * Renders a full-screen update status view whose every visible part is chosen from one UpdatePhase
 * value. UpdatingScreen branches on that phase several times: once for the orange status line,
 * once for the visual (CheckMark, Ring or a warning icon), once each for the headline and detail
 * text, and once for the footer build string. Ring and CheckMark are private helpers reached only
 * from those branches. Ring runs its own endless rotation, so a caller passes just a progress
 * fraction or null. The organisation name is read from SetupState once and left out of the footer
 * when null or blank.
 */
package com.prilavik.its.ui.settings

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.R
import com.prilavik.its.setup.SetupState
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * Full-screen "updating your kiosk" display: the kiosk icon at the top, a phase visual,
 * headline and detail line in the centre, and a build / organisation footnote at the bottom.
 *
 * Phase visual: no update -> green check; found -> progress ring with %; failed -> warning
 * triangle; otherwise -> spinning ring without a number.
 */
@Composable
fun UpdatingScreen(
    phase: UpdatePhase = UpdatePhase.Installing(null),
) {
    val palette = Kiosk.palette
    val ctx = LocalContext.current
    // Organisation name shown in the footnote, looked up once.
    val orgName = remember { SetupState.name(ctx) }
    // Footnote tint is a little more opaque on light palettes (0.50) than on dark ones (0.45),
    // while ink2 for the detail line uses 0.62 in both.
    val ink2 = palette.ink.copy(alpha = 0.62f)
    val ink3 = palette.ink.copy(alpha = if (palette.isLight) 0.50f else 0.45f)

    // Box places its children independently: the icon is pinned to the top, the text column to the
    // centre and the footer row to the bottom, so none of them pushes the others.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.bg),
    ) {
        // The shadow comes before the clip so it is drawn outside the rounded 28dp outline, while
        // the clip then crops the image to that same shape.
        Image(
            painter = painterResource(R.drawable.kisok_icon),
            contentDescription = "Kiosk, powered by Contoso",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 112.dp)
                .size(264.dp)
                .shadow(20.dp, RoundedCornerShape(28.dp))
                .clip(RoundedCornerShape(28.dp)),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 112.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Orange status line, only when the target build is known.
            val statusLine = when (phase) {
                is UpdatePhase.Found -> "UPDATE FOUND · BUILD ${phase.build}"
                is UpdatePhase.Installing -> phase.build?.let { "UPDATE FOUND · BUILD $it" }
                else -> null
            }
            // When no build is known nothing is emitted here, and the 88dp gap below it goes away
            // with it, so the centred column gets shorter.
            if (statusLine != null) Text(
                statusLine,
                style = KioskType.black(36.sp, 0.28f.em),
                color = Brand.orange,
                modifier = Modifier.padding(bottom = 88.dp),
            )
            // Found passes its progress and spins more slowly (downloading = true). Checking and
            // Installing reach else and get an indeterminate ring. NoUpdate is matched by equality
            // rather than by type.
            when (phase) {
                UpdatePhase.NoUpdate -> CheckMark(Modifier.padding(bottom = 80.dp))
                is UpdatePhase.Found ->
                    Ring(phase.progress, downloading = true, Modifier.padding(bottom = 80.dp))
                is UpdatePhase.Failed ->
                    Icon(
                        painter = painterResource(R.drawable.ic_kiosk_warning_triangle),
                        contentDescription = null,
                        modifier = Modifier.padding(bottom = 80.dp).size(160.dp),
                        tint = Color.Unspecified,
                    )
                else -> Ring(null, downloading = false, Modifier.padding(bottom = 80.dp))
            }

            // This when is used as an expression and has no else, so the compiler requires every
            // phase to be listed; a new UpdatePhase case must be added here and in the detail text
            // below.
            Text(
                when (phase) {
                    UpdatePhase.Checking -> "Checking for updates"
                    UpdatePhase.NoUpdate -> "Up to date"
                    is UpdatePhase.Found -> "Downloading"
                    is UpdatePhase.Installing -> "Updating kiosk software"
                    is UpdatePhase.Failed -> "Couldn't check for updates"
                },
                style = KioskType.black(88.sp, (-0.036f).em).copy(
                    lineHeight = 88.sp,
                ),
                color = palette.ink,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = 856.dp),
            )
            // Only Failed carries caller-supplied text; every other phase shows a fixed sentence.
            val detail =
                when (phase) {
                    UpdatePhase.Checking -> "Just a moment."
                    UpdatePhase.NoUpdate -> "Opening the kiosk…"
                    is UpdatePhase.Found -> "The kiosk restarts on its own when it's ready."
                    is UpdatePhase.Installing -> "Back in about 30 seconds."
                    is UpdatePhase.Failed -> phase.detail
                }
            Text(
                detail,
                style = KioskType.bold(40.sp).copy(fontWeight = FontWeight.SemiBold, lineHeight = 54.sp),
                color = ink2,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 32.dp)
                    .widthIn(max = 640.dp),
            )
        }

        // Footnote strip: build (or build pair) · organisation.
        val versions = when (phase) {
            is UpdatePhase.Found -> "BUILD 26 → ${phase.build}"
            is UpdatePhase.Installing -> "BUILD ${phase.build ?: 26}"
            else -> "BUILD 26"
        }
        // The footer string comes from versions above. For example, Found with build 31 gives
        // "BUILD 26 → 31", Installing(null) falls back to "BUILD 26", and every other phase shows
        // the literal.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 88.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // All three footer texts share this style, so the separator and the name line up with
            // the build text on the centred row.
            val foot = KioskType.black(34.sp, 0.118f.em).copy(
                fontWeight = FontWeight.ExtraBold,
            )
            Text(versions, style = foot, color = ink3)
            // isNullOrBlank also smart-casts orgName to non-null for the uppercase call below. A
            // blank name such as "  " drops both the dot and the name.
            if (!orgName.isNullOrBlank()) {
                Text(
                    "·",
                    style = foot,
                    color = ink3,
                    modifier = Modifier.padding(horizontal = 36.dp),
                )
                Text(orgName.uppercase(), style = foot, color = ink3)
            }
        }
    }
}

/**
 * Progress ring: a faint track circle with an orange arc, rotating continuously. With a
 * [progress] the arc follows it (at least 18 degrees) and the percentage is shown in the
 * centre; without one the arc has a fixed length.
 */
@Composable
private fun Ring(progress: Float?, downloading: Boolean, modifier: Modifier = Modifier) {
    val palette = Kiosk.palette
    val ringTrack = palette.ink.copy(alpha = 0.10f)
    // LinearEasing with Restart makes the jump from 360 back to 0 invisible, since both are the
    // same angle. A turn takes 1600 ms while downloading and 1100 ms otherwise.
    val spin = rememberInfiniteTransition(label = "ring")
        .animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(if (downloading) 1600 else 1100, easing = LinearEasing), RepeatMode.Restart),
            label = "ring-turn",
        )
    // Arc length in degrees.
    val sweep = if (progress == null) 99f else (progress * 360f).coerceIn(18f, 360f)
    // The sweep computed above sets the arc length. For example, progress 0.5 gives 180°, 0.03
    // gives 10.8° lifted to the 18° floor, values above 1 are capped at a full circle, and null
    // gives a fixed 99°.
    Box(modifier = modifier.size(208.dp), contentAlignment = Alignment.Center) {
        // The rotation is applied in the graphics layer, so spinning needs no recomposition.
        Canvas(modifier = Modifier.fillMaxSize().graphicsLayer { rotationZ = spin.value }) {
            // The stroke is converted to pixels inside the draw scope because sizes here are in
            // px. With a 208dp box and a 20dp stroke, the circle's centre line has a 94dp radius.
            val stroke = 20.dp.toPx()
            val basePad = stroke / 2
            // Stroke centred on the circle line, inset so it stays within the canvas.
            drawCircle(
                color = ringTrack,
                radius = (size.minDimension - stroke) / 2f,
                style = Stroke(width = stroke),
            )
            // The -90° start is 12 o'clock before rotation, so the spin keeps moving where the arc
            // begins. The half-stroke offset and the full-stroke size reduction make the arc's
            // bounds match the track circle while the canvas is square.
            drawArc(
                color = Brand.orange,
                startAngle = -90f,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = Offset(basePad, basePad),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
        // The percentage sits outside the rotated Canvas, so it stays upright.
        if (progress != null) {
            // toInt truncates, so 0.999 shows "99%" and 0.03 shows "3%" even though the arc is
            // drawn at the 18° floor.
            Text(
                "${(progress * 100).toInt()}%",
                style = KioskType.black(48.sp, (-0.02f).em)
                    .copy(fontFeatureSettings = "tnum"),
                color = palette.ink,
            )
        }
    }
}

/** Success check: a faint green halo around a green disc with a check icon. */
@Composable
private fun CheckMark(modifier: Modifier = Modifier) {
    // The 248dp halo leaves a 20dp band around the 208dp disc, and the disc is the same diameter
    // as Ring.
    Box(
        modifier = modifier.size(248.dp).background(Brand.green.copy(alpha = 0.16f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The shadow comes before the background so the green-tinted shadow is drawn beneath the
        // disc.
        Box(
            modifier = Modifier
                .size(208.dp)
                .shadow(28.dp, CircleShape, ambientColor = Brand.green, spotColor = Brand.green)
                .background(Brand.green, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The fixed dark tint does not follow the palette, so the icon looks the same on green
            // in light and dark themes.
            Icon(
                painter = painterResource(R.drawable.ic_kiosk_state_member_check),
                contentDescription = null,
                modifier = Modifier.size(104.dp),
                tint = Color(0xFF0F0F23),
            )
        }
    }
}
