package com.prilavik.its.ui.settings

/**
 * What one printer card draws: its name, a coloured badge, a meta line, the
 * roll counts (printed, remaining, total) and whether it is in alert.
 */
data class PrinterCardState(
    val name: String,
    val badge: String,
    val badgeColor: Int,
    /** The badge's own text colour (when a caller has set one). */
    val badgeTextColor: Int?,
    val meta: String,
    val printed: Int,
    val remaining: Int,
    val total: Int,
    val alert: Boolean = false,
) {
    /** Remaining share of the roll for the card's bar, clamped to 0..1. */
    val fraction: Float
        get() = if (total <= 0) 0f else (remaining.toFloat() / total).coerceIn(0f, 1f)
}
