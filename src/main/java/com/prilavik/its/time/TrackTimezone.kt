package com.prilavik.its.time

import android.os.Handler
import android.os.Looper
import com.prilavik.its.JwtGenerator
import com.prilavik.its.MyApplication
import com.prilavik.its.crash.Report
import com.prilavik.its.net.KioskHttp
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Fetches the track's timezone for an event on its own background thread and
 * applies it to [KioskClock].
 *
 * A failed request or a null/blank field leaves the kiosk on its current zone.
 * [onDone] is called on the main thread with the zone id, or null.
 */
object TrackTimezone {

    @JvmStatic
    @JvmOverloads
    fun fetch(eventId: Int, onDone: ((String?) -> Unit)? = null) {
        // OkHttp's execute() blocks and Android forbids network calls on the main thread.
        Thread {
            var zone: String? = null
            try {
                zone = request(eventId)
            } catch (e: Exception) {
                Report.error("timezone.fetch", e)
            }
            // Null covers an exception, a non-2xx response and a null or blank field alike.
            if (zone != null) {
                KioskClock.setZone(zone)
                Report.crumb("timezone", "track timezone $zone")
            } else {
                Report.warn("timezone.missing", "No track timezone for event $eventId; keeping ${KioskClock.zone().id}")
            }
            // A val snapshot of the result for the posted lambda.
            val delivered = zone
            // Posted even on failure, so onDone always runs on the main thread.
            Handler(Looper.getMainLooper()).post { onDone?.invoke(delivered) }
        }.start()
    }

    private fun request(eventId: Int): String? {
        val query = "{ getEvent(input: { id: $eventId }) { track { timezone } } }"
        val json = JSONObject().put("query", query).toString()

        val request = Request.Builder()
            .url(JwtGenerator.URL)
            .header("Authorization", "Bearer ${MyApplication.jwt_key}")
            .header("Content-Type", "application/json")
            .post(RequestBody.create(JwtGenerator.JSON, json))
            .build()

        // use closes the response body on every path.
        KioskHttp.client().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            return parse(response.body!!.string())
        }
    }

    /** {"data":{"getEvent":{"track":{"timezone":"America/New_York"}}}} -> that zone. */
    fun parse(body: String): String? {
        val track = JSONObject(body)
            .optJSONObject("data")?.optJSONObject("getEvent")?.optJSONObject("track") ?: return null
        // Checked first because org.json's optString turns a JSON null into the string "null".
        if (track.isNull("timezone")) return null
        return track.optString("timezone").takeIf { it.isNotBlank() }
    }
}
