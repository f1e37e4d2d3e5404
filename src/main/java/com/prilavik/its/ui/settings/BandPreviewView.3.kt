package com.prilavik.its.ui.settings

import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.prilavik.its.R
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import com.prilavik.its.view.KioskDialogHelper

/** Ink color used on inverted bands. */
private val BandInk = Color(0xFF0F0F23)

/** One visual band: its label, rail text, date, logos and scan code. */
@Composable
private fun BandRow(
    label: String,
    color: Color,
    inverted: Boolean,
    title: String,
    subtitle: String,
    age: Int?,
    ui: BandPreviewUi,
    trackLogo: ImageBitmap?,
    issuedOn: String,
) {
    val p = Kiosk.palette
    // Every text and silhouette in the band uses this ink: dark on inverted bands, white on the
    // others.
    val ink = if (inverted) BandInk else Color.White
    val context = LocalContext.current
    // Scan code for the demo kiosk page, generated once.
    val qr = remember {
        // remember has no keys, so the code is built once per row. A null result skips the
        // scan-code box.
        KioskDialogHelper.generateQr("kiosk.trackside.example/demo", 112)?.asImageBitmap()
    }
    // Logo mark, inked to size once.
    val pitPayMark = remember {
        (ContextCompat.getDrawable(context, R.drawable.pit_logo) as? BitmapDrawable)
            ?.bitmap?.let { inkAtSize(it, maxW = 120, maxH = 66) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            label.uppercase(),
            style = KioskType.black(15.sp, em(0.11f)),
            color = p.text80,
        )
        val shape = RoundedCornerShape(6.dp)
        // clip comes before background so the fill follows the rounded corners. The border is a
        // faint tint of the opposite ink.
        Row(
            Modifier
                .fillMaxWidth()
                .height(92.dp)
                .clip(shape)
                .background(color)
                .border(1.dp, if (inverted) Color(0x260F0F23) else Color(0x38FFFFFF), shape),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // — Type rail
            Box(
                Modifier
                    .width(46.dp)
                    .fillMaxHeight()
                    .background(if (inverted) Color.White else Color(0xEBFFFFFF)),
            )
            VerticalText(
                "${ui.rail ?: ""}\n${(ui.dateSub ?: "").uppercase()} ${ui.dateMain ?: ""}".trim(),
                21.sp,
                ink,
                48.dp,
            )

            // — Track logo
            trackLogo?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Track logo",
                    modifier = Modifier.padding(horizontal = 10.dp).size(it.width.dp, it.height.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                )
            }
            // The minor badge appears only when age is non-null. Its text takes the band color, so
            // it reads as a cutout in the ink block.
            age?.let {
                Box(
                    Modifier
                        .padding(start = 4.dp)
                        .size(38.dp, 70.dp)
                        .background(ink, RoundedCornerShape(5.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // requiredWidth lets the text lay out 70dp wide inside the 38dp box. After the
                    // -90° turn, that width runs along the box's 70dp height.
                    Text(
                        "MINOR\nage $it",
                        style = KioskType.black(15.sp).copy(lineHeight = 16.sp),
                        color = color,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .requiredWidth(70.dp)
                            .graphicsLayer(rotationZ = -90f),
                    )
                }
            }
            // weight(1f) gives this column only the width left by the fixed-size items. Long title
            // and subtitle lines are ellipsized instead of pushing the code and logos out.
            Column(Modifier.weight(1f).padding(horizontal = 14.dp), verticalArrangement = Arrangement.Center) {
                Text(
                    title,
                    style = KioskType.black(21.sp, em(-0.014f)),
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitle,
                    style = KioskType.black(12.sp),
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 5.dp),
                )
                Text(
                    "by Jordan Avery on $issuedOn  # $SampleTicketId",
                    style = KioskType.bold(10.sp),
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }
            // On non-inverted bands the code sits on a white plate; on inverted bands it sits
            // directly on the band color.
            qr?.let {
                Box(
                    Modifier
                        .size(60.dp)
                        .background(if (inverted) Color.Transparent else Color.White, RoundedCornerShape(3.dp))
                        .padding(2.dp),
                    contentAlignment = Alignment.TopStart,
                ) { Image(it, "Scan code", Modifier.fillMaxWidth().fillMaxHeight(), contentScale = ContentScale.Fit) }
            }
            // The notice is always shown and is tinted to the band ink like the logos.
            Image(
                painter = painterResource(R.drawable.wristband_warning),
                contentDescription = "Revocable license notice",
                modifier = Modifier.padding(start = 8.dp).size(176.dp, 66.dp),
                contentScale = ContentScale.Fit,
                colorFilter = silhouette(ink),
            )

            // — Logo mark, drawn in the band ink
            pitPayMark?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Trackside",
                    modifier = Modifier.padding(start = 8.dp, end = 10.dp).size(it.width.dp, it.height.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                )
            }
        }
    }
}
