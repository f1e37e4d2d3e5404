package com.prilavik.its.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.Brand
import com.prilavik.its.ui.theme.Kiosk
import com.prilavik.its.ui.theme.KioskType
import com.prilavik.its.ui.theme.em

/**
 * The name step of the setup flow: the kiosk name field, its suggestions, and
 * the continue and back buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SetupNameStep(host: SetupHost, onNext: () -> Unit, onBack: () -> Unit) {
    val p = Kiosk.palette
    // The stored name is read once as the starting value, and no saved name means an empty field.
    // Later changes to the host's name are not picked up here.
    var name by remember { mutableStateOf(host.kioskName() ?: "") }
    val keyboard = LocalSoftwareKeyboardController.current
    // The field keeps the raw text so spaces can be typed mid-name. The label, the save, the
    // enabled state and the chip highlight all use this trimmed form instead.
    val trimmed = name.trim()
    SetupShell(
        0,
        "Step 1 of 4",
        "Name this kiosk",
        "Tracks often run several units. The name shows in settings and labels this kiosk in reports \u2014 you can change it later from the gear.",
        host.snapshot(),
        footer = {
            Column {
                val label = if (trimmed.isEmpty()) "Name this kiosk to continue"
                else "Continue as \u201c$trimmed\u201d"
                // Keyed on every captured value so the callback never saves a stale name. It saves
                // the trimmed text, not the raw field contents.
                val save = remember(trimmed, host, keyboard, onNext) {
                    {
                        // The keyboard is hidden before saving so it does not stay open over the
                        // next step.
                        keyboard?.hide()
                        host.saveKioskName(trimmed)
                        onNext()
                    }
                }
                // Continue stays disabled until the name has visible characters.
                SetupButton(label, save, trimmed.isNotEmpty())
                Spacer(Modifier.height(14.dp))
                SetupButton("Back", onBack, secondary = true)
            }
        },
    ) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Text(
                "KIOSK NAME",
                color = p.text80,
                style = KioskType.black(19.sp, em(0.11f)),
            )
            // The same shape clips the name field and every suggestion chip.
            val shape = RoundedCornerShape(16.dp)
            Box(
                Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .clip(shape)
                    .background(p.cardBg)
                    .border(1.5.dp, p.cardBorder, shape)
                    .padding(horizontal = 28.dp, vertical = 30.dp)
            ) {
                // The keyboard's Done action only hides the keyboard. Saving and moving on happen
                // only through the Continue button.
                BasicTextField(
                    value = name,
                    // Newlines are stripped and the name is capped at 60 characters.
                    onValueChange = { name = it.replace("\n", "").take(60) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = KioskType.black(30.sp, em(-0.01f)).copy(color = p.ink),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                    singleLine = true,
                    cursorBrush = SolidColor(Brand.orange),
                )
                // The placeholder checks the raw name. A name of only spaces hides it, yet
                // Continue stays disabled because the trimmed name is empty.
                if (name.isEmpty()) {
                    Text(
                        "Tap to name this kiosk",
                        color = p.text4d,
                        style = KioskType.black(30.sp, em(-0.01f)),
                    )
                }
            }
            Text(
                "COMMON NAMES",
                Modifier.padding(top = 44.dp),
                color = p.text80,
                style = KioskType.black(19.sp, em(0.11f)),
            )
            FlowRow(
                Modifier.padding(top = 16.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // A chip is highlighted when it matches the trimmed name, so trailing spaces after
                // a suggestion still select it.
                CommonKioskNames.forEach { suggestion ->
                    val selected = suggestion == trimmed
                    Text(
                        suggestion,
                        modifier = Modifier
                            .clip(shape)
                            .background(if (selected) Brand.orange else p.cardBg)
                            .clickable {
                                // Tapping a suggestion replaces whatever was typed. It is not
                                // saved until Continue is pressed.
                                name = suggestion
                                keyboard?.hide()
                            }
                            .padding(horizontal = 22.dp, vertical = 14.dp),
                        color = p.ink,
                        style = KioskType.black(19.sp, em(0.0f)),
                    )
                }
            }
        }
    }
}
