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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.prilavik.its.R
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import com.prilavik.its.view.KioskDialogHelper

/** Ink color of a highlighted band. */
private val BandInk = Color(0xFF0F0F23)

/**
 * Draws one labelled band preview: an upper-cased title above a 92 dp rounded strip. Nullable
 * parts (logo, detail, scan code, partner mark) are left out when null.
 */
@Composable
private fun HossBandRow(
    title: String,
    bgColor: Color,
    highlighted: Boolean,
    subtitle: String,
    detail: String?,
    footer: String,
    ui: BandPreviewUi,
    logo: ImageBitmap?,
) {
    val palette = Kiosk.palette
    // All text and silhouetted images share this ink so they stay readable on both band styles.
    val ink = if (highlighted) BandInk else Color.White

    // Demo scan code.
    val qr = remember {
        // Built once because remember has no keys. A null result drops the scan-code box entirely.
        KioskDialogHelper.generateQr("kiosk.vendor.example/demo", 112)
            ?.asImageBitmap()
    }

    val ticketContext = LocalContext.current
    // remember has no keys, so this runs once per composition and keeps the first context. A
    // drawable that is not a BitmapDrawable casts to null, and the partner mark is then omitted.
    val ticketMark = remember {
        (
            ContextCompat.getDrawable(
                ticketContext,
                R.drawable.tickethoss_mark,
            ) as? BitmapDrawable
            )?.bitmap?.let { inkAtSize(it, 120, 64) }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title.uppercase(),
            style = KioskType.black(15.sp, em(0.11f)),
            color = palette.text80,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(92.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(bgColor)
                .border(
                    1.dp,
                    if (highlighted) Color(0x260F0F23)
                    else Color(0x38FFFFFF),
                    RoundedCornerShape(6.dp),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Stub strip, then the rail and date text in the band's ink color.
            Box(
                modifier = Modifier
                    .width(46.dp)
                    .fillMaxHeight()
                    .background(
                        if (highlighted) Color.White else Color(0xEBFFFFFF),
                    ),
            )
            // orEmpty turns missing parts into empty strings, and trim removes the leftover
            // newline and space. With rail, dateSub and dateMain all null, "\n " trims to an empty
            // label.
            VerticalText(
                "${ui.rail.orEmpty()}\n${ui.dateSub.orEmpty().uppercase()} ${ui.dateMain.orEmpty()}".trim(),
                fontSize = 21.sp,
                color = ink,
                width = 48.dp,
            )
            // The logo is drawn at its pixel size and recolored to the ink.
            if (logo != null) {
                // Each logo pixel is sized as one dp, so a 120-pixel-wide bitmap takes 120 dp of
                // row width whatever the screen density.
                Image(
                    bitmap = logo,
                    contentDescription = "Track logo",
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .size(width = logo.width.dp, height = logo.height.dp),
                )
            }

            // Primary copy: subtitle, optional detail and footer, upper-cased subtitle.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    subtitle.uppercase(),
                    color = ink,
                    style = KioskType.black(22.sp, em(0.01f)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (detail != null) {
                    Text(
                        detail,
                        modifier = Modifier.padding(top = 4.dp),
                        color = ink,
                        style = KioskType.black(13.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // With a detail line the footer sits 3 dp below it; without one it sits 5 dp below
                // the subtitle.
                Text(
                    footer,
                    modifier = Modifier.padding(top = (if (detail != null) 3 else 5).dp),
                    color = ink,
                    style = KioskType.bold(11.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            if (qr != null) {
                // The white backing appears only on non-highlighted bands; highlighted bands show
                // the code on bare band color.
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(
                            if (highlighted) Color.Transparent else Color.White,
                            RoundedCornerShape(3.dp),
                        )
                        .padding(2.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Image(
                        qr,
                        contentDescription = "Scan code",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                    )
                }
            }

            // Notice badge: the warning is an image template, not typed text.
            Image(
                painter = painterResource(R.drawable.wristband_warning),
                contentDescription = "Revocable license notice",
                contentScale = ContentScale.Fit,
                colorFilter = silhouette(ink),
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(width = 176.dp, height = 66.dp),
            )

            // Sized like the logo, one dp per bitmap pixel.
            if (ticketMark != null) {
                Image(
                    bitmap = ticketMark,
                    contentDescription = "Partner mark",
                    contentScale = ContentScale.Fit,
                    colorFilter = silhouette(ink),
                    modifier = Modifier
                        .padding(start = 10.dp, end = 10.dp)
                        .size(
                            width = ticketMark.width.dp,
                            height = ticketMark.height.dp,
                        ),
                )
            }
        }
    }
}
