package com.prilavik.its.time

import com.bbwxandroid.itssbapp.util.PreferenceUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Kiosk wall time runs in the timezone of the track, not whatever zone the
 * device happens to be set to.
 *
 * The zone is kept in memory and persisted in preferences; until a known zone
 * has been stored, [DEFAULT_ZONE] is used.
 */
object KioskClock {

    /** Used when no known zone has been stored. */
    const val DEFAULT_ZONE = "America/New_York"

    private const val PREF = "kiosk_timezone"

    /**
     * Volatile because setZone runs on the timezone fetch thread while zone() is read elsewhere.
     */
    @Volatile private var cached: TimeZone? = null

    /** Current time in millis. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** The kiosk zone: cached, else the stored preference, else [DEFAULT_ZONE]. */
    @JvmStatic
    fun zone(): TimeZone {
        cached?.let { return it }
        // A failed preference read is treated as nothing stored.
        val stored = try {
            PreferenceUtils.getString(PREF, null)
        } catch (e: Exception) {
            null
        }
        // The resolved zone is cached, so preferences are read only until the first successful
        // call.
        return resolve(stored).also { cached = it }
    }

    /** Remember the track zone for this and every later launch. Blank or unknown ids are ignored. */
    @JvmStatic
    fun setZone(id: String?) {
        // Unknown ids are rejected here because TimeZone.getTimeZone returns GMT for ids it does
        // not recognise.
        if (id.isNullOrBlank() || !isKnown(id)) return
        // Memory is updated before persisting, so a failed write still applies for this launch.
        cached = TimeZone.getTimeZone(id)
        try {
            PreferenceUtils.commitString(PREF, id)
        } catch (e: Exception) {
        }
    }

    fun isKnown(id: String): Boolean = id in TimeZone.getAvailableIDs()

    /** Stored id -> zone, falling back to [DEFAULT_ZONE] when missing or no longer a known id. */
    fun resolve(id: String?): TimeZone =
        TimeZone.getTimeZone(if (id != null && isKnown(id)) id else DEFAULT_ZONE)

    /** Short zone label for the given moment — DST-correct ("EDT" in July, "EST" in January). */
    @JvmStatic
    @JvmOverloads
    fun zoneLabel(at: Long = now(), zone: TimeZone = zone()): String =
        zone.getDisplayName(zone.inDaylightTime(Date(at)), TimeZone.SHORT, Locale.US)

    /** Format [at] in [zone], which defaults to the kiosk zone. */
    @JvmStatic
    @JvmOverloads
    fun format(pattern: String, at: Long = now(), zone: TimeZone = zone()): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone }.format(Date(at))
}
