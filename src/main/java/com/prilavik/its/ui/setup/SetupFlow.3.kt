package com.prilavik.its.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.setup.NetSnapshot
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em
import java.util.Locale

/**
 * The order here fixes each step's index, and activeStep indexes into it, so 0 is Name and 3 is
 * Platform; a value above 3 fills every bar, and a negative one fills none.
 */
private val STEPS = listOf("Name", "Wi-Fi", "Printers", "Platform")

// Saves a non-empty kiosk name, hides the keyboard and moves on to the next step.
private fun continueWith(
    name: String,
    host: SetupHost,
    keyboard: SoftwareKeyboardController?,
    onContinue: () -> Unit,
) {
    // Only a zero-length name is refused, so a name of spaces is still saved; on refusal the
    // keyboard stays up and the step does not advance.
    if (name.isEmpty()) {
        return
    }
    host.saveKioskName(name)
    // Without a keyboard controller, the step still advances.
    keyboard?.hide()
    onContinue()
}

// Common frame of every setup screen: optional kiosk name, step progress bar,
// heading texts, the step content, a footer and an optional signal badge.
@Composable
private fun SetupShell(
    activeStep: Int,
    eyebrow: String,
    title: String,
    body: String,
    snapshot: NetSnapshot?,
    kioskName: String? = null,
    footer: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val palette = Kiosk.palette
    Box(modifier = Modifier.fillMaxSize().background(palette.bg)) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 64.dp)
                    .padding(top = 56.dp, bottom = 48.dp),
        ) {
            if (kioskName != null) {
                Text(
                    text = "THIS KIOSK",
                    color = palette.text66,
                    style = KioskType.black(16.sp, em(0.13f)),
                )
                // A long name stays on one line and is cut with an ellipsis at 620dp.
                Text(
                    text = kioskName,
                    modifier = Modifier.padding(top = 4.dp).widthIn(max = 620.dp),
                    color = palette.ink,
                    style = KioskType.black(26.sp, em(-0.01f)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The gap is smaller when the name block above already adds height.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = if (kioskName != null) 22.dp else 30.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                STEPS.forEachIndexed { index, label ->
                    Column(modifier = Modifier.weight(1f)) {
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(8.dp)
                                    .clip(CircleShape)
                                    .background(
                                        when {
                                            // Steps before the active one show solid orange and
                                            // the active step shows at 45% alpha; its label is
                                            // still lit because the label test uses <=.
                                            index < activeStep -> Brand.orange
                                            index == activeStep -> Brand.orange.copy(alpha = 0.45f)
                                            else -> palette.divider
                                        },
                                    ),
                        )
                        Text(
                            text = label.uppercase(Locale.ROOT),
                            modifier = Modifier.padding(top = 12.dp),
                            color = if (index <= activeStep) palette.textCc else palette.text4d,
                            style = KioskType.black(18.sp, em(0.14f)),
                        )
                    }
                }
            }

            Column(modifier = Modifier.padding(top = 48.dp)) {
                Text(
                    text = eyebrow.uppercase(Locale.ROOT),
                    color = Brand.orange,
                    style = KioskType.black(22.sp, em(0.18f)),
                )
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 12.dp),
                    color = palette.ink,
                    style = KioskType.black(56.sp, em(-0.03f)),
                )
                Text(
                    text = body,
                    modifier = Modifier.padding(top = 16.dp).widthIn(max = 840.dp),
                    color = palette.textA6,
                    style = KioskType.body(24.sp, lineHeight = 34.sp),
                )
            }

            // Weight 1 gives the content all height left over, which keeps the footer at the
            // bottom of the screen.
            Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 36.dp)) {
                content()
            }

            Box(modifier = Modifier.padding(top = 32.dp)) {
                footer()
            }
        }
        // Drawn after the Column in the same Box so it sits on top, anchored to the screen corner
        // rather than inside the column padding.
        if (snapshot != null) {
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 36.dp, end = 48.dp)) {
                SetupSignalBadge(snapshot)
            }
        }
    }
}
