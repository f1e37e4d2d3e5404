package com.prilavik.its.time

import java.util.Calendar
import java.util.TimeZone

/**
 * Parsing rules for the gate's free-text wall-clock time.
 *
 * gateTime is interpreted as wall time in the zone passed in (the track-local
 * zone), not in the device's default zone. Only the wall-clock digits and the
 * AM/PM marker are read; no offset is ever taken from the string.
 */
object GateTime {

    /** "7:30 AM", "11:00 A.M.", "7:40 pm", "7:40 P.M". */
    private val CLOCK = Regex("""(\d{1,2})(?::(\d{2}))?\s*([AaPp])\.?\s*[Mm]""")

    /**
     * Millis of the next occurrence of the displayed wall clock, interpreted in
     * [zone] wall time; null if the string has no clock time. If that wall time
     * is not after [nowMs] today, returns tomorrow's.
     */
    fun next(gateTime: String?, nowMs: Long, zone: TimeZone): Long? {
        val m = CLOCK.find(gateTime ?: return null) ?: return null
        val hour = m.groupValues[1].toInt()
        val minute = m.groupValues[2].ifEmpty { "0" }.toInt()
        if (hour !in 1..12 || minute !in 0..59) return null
        // hour % 12 maps the 12 o'clock hour onto 0, so "12:15 AM" becomes 0:15, "12 PM" becomes
        // 12 and "7 PM" becomes 19.
        val h = (hour % 12) + if (m.groupValues[3].equals("p", true)) 12 else 0

        val cal = Calendar.getInstance(zone)
        cal.timeInMillis = nowMs
        cal.set(Calendar.HOUR_OF_DAY, h)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Uses <= so a gate time equal to now is placed tomorrow. add() carries into the month and
        // year, so Dec 31 rolls to Jan 1.
        if (cal.timeInMillis <= nowMs) cal.add(Calendar.DAY_OF_YEAR, 1)
        return cal.timeInMillis
    }

    /**
     * The suggestion when gateTime is missing or misparses: the next quarter-hour
     * at least an hour out. 6:50 -> 8:00; 8:00 -> 9:00; 8:20 -> 9:30.
     */
    fun fallback(nowMs: Long, zone: TimeZone): Long {
        val cal = Calendar.getInstance(zone)
        cal.timeInMillis = nowMs + 60 * 60 * 1000
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Rounds up to a multiple of 15 that may reach 60. For 6:50 plus an hour the minute is 50,
        // and (50+14)/15*15 = 60.
        val rounded = (cal.get(Calendar.MINUTE) + 14) / 15 * 15
        // Minute 60 cannot be set directly, so clear it and add; the add carries into the hour,
        // giving 8:00.
        cal.set(Calendar.MINUTE, 0)
        cal.add(Calendar.MINUTE, rounded)
        return cal.timeInMillis
    }

    /** [next], or [fallback] when gateTime has no usable clock time. */
    fun defaultOpenAt(gateTime: String?, nowMs: Long, zone: TimeZone): Long =
        next(gateTime, nowMs, zone) ?: fallback(nowMs, zone)

    /** "Today" / "Tomorrow" / "Tue May 26" for [at], relative to [nowMs] in [zone]. */
    fun dayLabel(at: Long, nowMs: Long, zone: TimeZone): String {
        fun dayOf(ms: Long) = Calendar.getInstance(zone).let {
            it.timeInMillis = ms
            // Day of year is at most 366, so year*1000 + day is unique per calendar day.
            it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR)
        }
        // Adds a calendar day rather than 24 hours so DST days of 23 or 25 hours still land on the
        // next date.
        val tomorrow = Calendar.getInstance(zone).apply { timeInMillis = nowMs; add(Calendar.DAY_OF_YEAR, 1) }
        return when (dayOf(at)) {
            dayOf(nowMs) -> "Today"
            dayOf(tomorrow.timeInMillis) -> "Tomorrow"
            else -> KioskClock.format("EEE MMM d", at, zone)
        }
    }
}
