package com.prilavik.its.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
private fun ActionCardIconContent(icon: Int, iconDescription: String) {
    // Tint is Color.Unspecified so the drawable keeps its own colours instead of taking the
    // surrounding content colour.
    Icon(
        painter = painterResource(icon),
        contentDescription = iconDescription,
        modifier = Modifier.size(26.dp),
        tint = Color.Unspecified,
    )
}
