package com.prilavik.its.scan

import com.prilavik.its.JwtGenerator
import com.prilavik.its.MyApplication
import com.prilavik.its.crash.Report
import com.prilavik.its.net.KioskHttp
import java.net.SocketTimeoutException
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Sends the two kiosk alerts — printer low-stock and out-of-bands — as GraphQL mutations to the
 * event's endpoint:
 *
 *   kioskOutOfBands(input: { event_id, kiosk, printer })
 *   kioskTicketsLow(input: { event_id, kiosk, printer, remaining })
 *
 * Fire-and-forget on a background thread; a failed or timed-out send is reported through
 * `onFailure` with a message.
 */
object KioskAlerts {

    /** Notify the event that [printer]'s stock is down to [remaining] bands. */
    fun ticketsLow(eventId: Int, kiosk: String?, printer: String, remaining: Int, onFailure: (String) -> Unit) {
        // eventId and remaining are Ints and go in bare; kiosk and printer are escaped as JSON
        // string literals so quotes in them cannot break the mutation.
        val query = "mutation { kioskTicketsLow(input: { event_id: $eventId, kiosk: ${str(kiosk)}, printer: ${str(printer)}, remaining: $remaining }) }"
        send(query, "low-stock alert sent for printer $printer", "kiosk.tickets_low", onFailure)
    }

    /** Notify the event that [printer] has run out of bands. */
    fun outOfBands(eventId: Int, kiosk: String?, printer: String, onFailure: (String) -> Unit) {
        val query = "mutation { kioskOutOfBands(input: { event_id: $eventId, kiosk: ${str(kiosk)}, printer: ${str(printer)} }) }"
        send(query, "out-of-bands alert sent for printer $printer", "kiosk.out_of_bands", onFailure)
    }

    /**
     * A null kiosk is sent as an empty string literal.
     */
    private fun str(s: String?): String = JSONObject.quote(s ?: "")

    private fun send(query: String, okCrumb: String, errContext: String, onFailure: (String) -> Unit) {
        // The GraphQL text is wrapped as {"query": ...}, escaped once more by JSONObject.
        val body = JSONObject().put("query", query).toString()
        // Logged before the request runs, whatever its result.
        Report.crumb("printer", okCrumb)
        Thread {
            try {
                val request = Request.Builder()
                    .url(JwtGenerator.URL)
                    .header("Authorization", "Bearer ${MyApplication.jwt_key}")
                    .header("Content-Type", "application/json")
                    .post(RequestBody.create(JwtGenerator.JSON, body))
                    .build()
                val response = KioskHttp.client().newCall(request).execute()
                // Success does nothing. onFailure is called on the background thread, not the main
                // thread.
                if (!response.isSuccessful) {
                    onFailure("Error connecting to server！")
                }
                response.close()
            } catch (e: SocketTimeoutException) {
                // Timeouts go only to onFailure, not to Report.error.
                onFailure("Server connection timeout！")
            } catch (e: Exception) {
                Report.error(errContext, e)
                onFailure("Error connecting to server！")
            }
        }.start()
    }
}
