package com.prilavik.its.scan

import com.prilavik.its.time.KioskClock
import com.bbwxandroid.itssbapp.util.PreferenceUtils

/**
 * Persists the armed-but-not-yet-open state (an event id and its open time) in
 * SharedPreferences so it survives the process being killed.
 */
object KioskSchedule {
    private const val AT = "scan_open_at"
    private const val EVENT = "scan_open_event"

    /**
     * Armed open time (ms) for [eventId], or null when unarmed, armed for a different event, or
     * the stored time is not after [now].
     */
    @JvmStatic
    @JvmOverloads
    fun openAt(eventId: Int, now: Long = KioskClock.now()): Long? =
        valid(PreferenceUtils.getInt(EVENT, -1), PreferenceUtils.getLong(AT, 0L), eventId, now)

    /** The arming decision behind [openAt], pure in the stored values and the clock. */
    fun valid(storedEvent: Int, storedAt: Long, eventId: Int, now: Long): Long? =
        if (storedEvent == eventId && storedAt > now) storedAt else null

    /** Arm [eventId] to open at [at]. */
    fun set(eventId: Int, at: Long) {
        // Only one arming is kept; arming any event overwrites the previous one.
        PreferenceUtils.commitInt(EVENT, eventId)
        PreferenceUtils.commitLong(AT, at)
    }

    /** Disarm. */
    fun clear() {
        PreferenceUtils.removeKey(EVENT)
        PreferenceUtils.removeKey(AT)
    }
}
