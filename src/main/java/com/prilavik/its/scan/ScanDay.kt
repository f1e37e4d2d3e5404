package com.prilavik.its.scan

import com.prilavik.its.Event
import com.prilavik.its.time.KioskClock
import kotlin.jvm.JvmStatic

/**
 * The day a check-in is counted against: the event's start day when that is later than today,
 * otherwise today. The rule is [of]; [forEvent] applies it to an event and formats it for the
 * wire as M/D/YYYY.
 */
object ScanDay {
    /**
     * Matches the ISO shape that of checks for.
     */
    private const val DAY = "yyyy-MM-dd"

    /**
     * The ISO (`YYYY-MM-DD`) day for a check-in against an event starting at [eventStartIso],
     * given [today]. A missing or non-ISO start falls back to [today].
     */
    fun of(eventStartIso: String?, today: String): String {
        // take(10) keeps the date part of a value such as "2024-07-12T09:00". The regex checks
        // shape only, not whether the date exists.
        val start = eventStartIso?.take(10)?.takeIf { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) }
        // Zero-padded ISO days sort as strings, so "2024-07-12" > "2024-07-09" compares the dates
        // correctly.
        return if (start != null && start > today) start else today
    }

    /** Today as ISO `YYYY-MM-DD`. */
    fun today(): String = KioskClock.format(DAY)

    /** The check-in day for [event], formatted M/D/YYYY by [toWire]. */
    @JvmStatic
    fun forEvent(event: Event?): String {
        return toWire(of(event?.startDate, today()))
    }

    /**
     * ISO (`YYYY-MM-DD`, as returned by [of]/[today]) -> M/D/YYYY without zero padding
     * (`7/12/2024`).
     */
    fun toWire(isoDay: String): String {
        // Throws if the day has fewer than three dash-separated parts. toInt drops zero padding,
        // so "2024-07-09" becomes "7/9/2024".
        val (y, m, d) = isoDay.split("-")
        return "${m.toInt()}/${d.toInt()}/$y"
    }
}
