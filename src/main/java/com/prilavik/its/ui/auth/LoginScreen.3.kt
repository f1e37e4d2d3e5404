package com.prilavik.its.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.prilavik.its.R
import com.prilavik.its.auth.Country
import com.prilavik.its.auth.LoginController
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

private val FieldShape = RoundedCornerShape(14.dp)

/**
 * A tappable country field (flag, dial code and chevron) that opens a popup
 * listing every [Country] entry.
 */
@Composable
private fun CountryPicker(controller: LoginController) {
    val p = Kiosk.palette
    // Open state lives only in this composition and resets to closed when the picker leaves the
    // screen.
    var open by remember { mutableStateOf(false) }

    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .height(132.dp)
                .clip(FieldShape)
                .background(p.chipBg, FieldShape)
                .border(2.dp, p.cardBorder, FieldShape)
                .clickable { open = !open }
                .padding(horizontal = 26.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(controller.country.flag),
                contentDescription = controller.country.label,
                modifier = Modifier
                    .size(66.dp, 44.dp)
                    .clip(RoundedCornerShape(4.dp)),
            )
            Text(
                controller.country.dial,
                Modifier.padding(start = 16.dp),
                color = p.ink,
                style = KioskType.black(38.sp, em(-0.008f)),
            )
            Icon(
                painterResource(R.drawable.ic_kiosk_chevron_right),
                null,
                Modifier
                    .padding(start = 12.dp)
                    .size(24.dp)
                    .graphicsLayer(rotationZ = 90f),
                tint = p.text66,
            )
        }

        // Dropdown list, shown just below the field
        if (open) {
            Popup(
                offset = IntOffset(0, 130 + 10),
                onDismissRequest = { open = false },
            ) {
                Column(
                    Modifier
                        .width(420.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(p.surfacePanel)
                        .border(1.dp, p.surfacePanelBorder, RoundedCornerShape(12.dp))
                        .padding(8.dp),
                ) {
                    // Every entry is listed in declaration order, with no filtering or sorting.
                    Country.entries.forEach { country ->
                        val selected = controller.country == country
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (selected) Brand.orange.copy(alpha = 0.12f) else Color.Transparent,
                                )
                                .clickable {
                                    // The country is set before the popup closes, so the choice is
                                    // applied even though this row leaves composition right after.
                                    controller.setCountry(country)
                                    open = false
                                }
                                .padding(horizontal = 16.dp, vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(
                                painter = painterResource(country.flag),
                                contentDescription = country.label,
                                modifier = Modifier
                                    .size(51.dp, 34.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                            )
                            // The weight pushes the check mark to the row's right edge.
                            Column(Modifier.weight(1f).padding(start = 14.dp)) {
                                Text(
                                    country.label,
                                    color = p.ink,
                                    style = KioskType.bold(22.sp),
                                )
                                Text(
                                    country.dial,
                                    color = p.text80,
                                    style = KioskType.body(17.sp),
                                    modifier = Modifier.padding(top = 2.dp),
                                )
                            }
                            if (selected) {
                                Text(
                                    "✓",
                                    color = Brand.orange,
                                    style = KioskType.black(24.sp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
