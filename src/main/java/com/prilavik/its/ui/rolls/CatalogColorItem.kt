package com.prilavik.its.ui.rolls

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prilavik.its.bands.BandInventory

@Composable
private fun LazyGridItemScope.CatalogColorItem(
    colors: List<BandInventory.ColorStock>,
    index: Int,
    loadedCodes: Set<String>,
    controller: RollPickerController,
) {
    // index must lie within colors, or this throws before the card is composed.
    val color = colors[index]
    ColorCard(
        color = color,
        selected = color.code in loadedCodes,
        modifier = Modifier.padding(7.dp),
        onClick = { controller.pickColor(colors[index].code) },
    )
}
