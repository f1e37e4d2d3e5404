package com.prilavik.its.scan

import com.prilavik.its.CheckInKiosk
import com.prilavik.its.Platform
import com.prilavik.its.SeatLabel
import com.prilavik.its.preview.ArmbandSample
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The text lines printed on a band, built either from a checked-in pass or from a preview sample.
 */
data class BandText(
    val monthDay: String?,
    val date: String?,
    val name: String?,
    val ticketName: String?,
    val purchaseLine: String?,
    val isMinor: Boolean,
    val minorAge: String?,
    /** The seat label as its own line; only Tickethoss passes set it, others fold the seat into the ticket line. */
    val seatLine: String? = null,
) {
    companion object {
        /** The printed lines for one checked-in pass. */
        fun of(pass: CheckInKiosk, platform: Platform): BandText {
            // Tickethoss lines print the purchaser and date raw, without "by"/"on" or a ticket id.
            if (platform == Platform.TICKETHOSS) {
                return BandText(pass.monthDay, pass.date, null, pass.ticketName, "${pass.purchaser} ${pass.purchaseDate}", pass.isMinor, pass.minorAge, SeatLabel.of(pass))
            }
            return BandText(pass.monthDay, pass.date, riderName(pass.name, platform), ticketLine(pass.ticketName, SeatLabel.of(pass)), purchaseLine(pass.purchaser, pass.purchaseDate, pass.ticketId), pass.isMinor, pass.minorAge)
        }

        /**
         * Samples never pass a ticket id and always fold the seat into the ticket line.
         */
        @JvmStatic
        fun of(sample: ArmbandSample, platform: Platform): BandText =
            BandText(sample.monthDay, sample.date, riderName(sample.name, platform), ticketLine(sample.ticketName, sample.seatLine), if (platform == Platform.TICKETHOSS) sample.purchaseLine() else purchaseLine(sample.purchaser, sample.purchaseDate, null), sample.minor, sample.minorAge)

        // Tickethoss bands carry no rider name.
        fun riderName(name: String?, platform: Platform): String? = if (platform == Platform.TICKETHOSS) null else name

        /**
         * "GA" and "Row 3" give "GA - Row 3"; a blank side yields the other unchanged.
         */
        fun ticketLine(ticketName: String?, seat: String?): String? =
            if (seat.isNullOrBlank()) ticketName else if (ticketName.isNullOrBlank()) seat else ticketName + " - " + seat

        /**
         * Blank parts are dropped; with none left the line is null rather than empty.
         */
        fun purchaseLine(purchaser: String?, purchaseDate: String?, ticketId: Int?): String? =
            listOfNotNull(
                purchaser?.takeUnless { it.isBlank() }?.let { "by " + it.trim() },
                purchaseDate?.takeUnless { it.isBlank() }?.let { "on " + compactDate(it.trim()) },
                ticketId?.let { "# " + it },
            ).joinToString(" ").ifEmpty { null }

        // Reformats `Sep 7 - 2022 6:42 AM` as `9/7/22 @ 6:42 AM`; anything that doesn't parse in full comes back unchanged.
        fun compactDate(purchaseDate: String): String {
            // Non-lenient, so out-of-range values such as day 32 fail to parse instead of rolling
            // into the next month.
            val parser = SimpleDateFormat("MMM d - yyyy h:mm a", Locale.US).apply { isLenient = false }
            val position = ParsePosition(0)
            val date = parser.parse(purchaseDate, position)
            // A null result or a stop before the end means the string only partly matched, so it
            // is returned as given.
            if (date == null || position.index != purchaseDate.length) return purchaseDate
            return SimpleDateFormat("M/d/yy '@' h:mm a", Locale.US).format(date)
        }
    }
}
