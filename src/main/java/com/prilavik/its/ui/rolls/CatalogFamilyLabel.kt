package com.prilavik.its.ui.rolls

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prilavik.its.ui.theme.KioskPalette
import com.prilavik.its.ui.theme.em

/**
 * Uppercases the family name, so source casing never shows; the larger top padding spaces this
 * label further from what precedes it.
 */
@Composable
private fun CatalogFamilyLabel(
    family: String,
    palette: KioskPalette,
) {
    Text(
        family.uppercase(),
        color = palette.text99,
        style = TextStyle(
            fontSize = 20.sp, fontWeight = FontWeight.W800, fontFamily = KioskSans,
            letterSpacing = em(0.11f),
        ),
        modifier = Modifier.padding(start = 7.dp, top = 22.dp, bottom = 12.dp),
    )
}
