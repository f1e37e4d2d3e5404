package com.prilavik.its.ui.settings

/** Roll state in print counts. */
data class PreviewRoll(
    val printed: Int,
    val remaining: Int,
    val total: Int,
)
