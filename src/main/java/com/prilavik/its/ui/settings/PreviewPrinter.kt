package com.prilavik.its.ui.settings

/** One printer as the settings preview lays it out. */
data class PreviewPrinter(
    val name: String,
    val colorName: String?,
    val color: Int,
    val lightFace: Boolean,
    val roll: PreviewRoll?,
)
