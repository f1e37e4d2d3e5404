package com.prilavik.its.scan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import com.prilavik.its.CheckInKiosk
import com.prilavik.its.CheckInResponse
import com.prilavik.its.JwtGenerator
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.crash.Report
import com.prilavik.its.net.KioskHttp
import com.prilavik.its.ui.common.UrlImages
import java.net.SocketTimeoutException
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Checks a scanned code in against the event's endpoint, authenticated with the station JWT.
 * The request runs on a background thread and the [CheckInOutcome] is delivered on the main thread.
 * [platform] only decides whether a [CheckInOutcome.Success] carries a [MemberCard].
 */
class HttpCheckIn(
    private val eventId: Long,
    private val platform: Platform,
    /** The day sent with every check-in; null by default. */
    private val scanDay: () -> String? = { null }
) : CheckInGateway {

    private val main = Handler(Looper.getMainLooper())

    override fun checkIn(code: String, callback: (CheckInOutcome) -> Unit) {
        Report.crumb("scan", "barcode received") // the code itself is never logged
        // Runs off the main thread because Android does not allow network calls there; memberCard
        // may also fetch an image on this thread.
        Thread {
            val outcome = request(CheckInResponse.buildQuery(eventId, code, MyApplication.machineCode, scanDay()))
            // Set before posting so the callback already sees the scanned code on the pass.
            if (outcome is CheckInOutcome.Success) outcome.pass.barcode = code
            // Every path of request returns an outcome, so the callback runs exactly once per
            // checkIn, always on the main thread.
            main.post { callback(outcome) }
        }.start()
    }

    private fun request(query: String): CheckInOutcome {
        return try {
            val request = Request.Builder()
                .url(JwtGenerator.URL)
                .header("Authorization", "Bearer " + MyApplication.jwt_key)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(JwtGenerator.JSON, query))
                .build()
            val response = KioskHttp.client().newCall(request).execute()
            if (!response.isSuccessful) {
                Report.crumb("scan", "check-in HTTP ${response.code}")
                response.close()
                // Server reached but answered with an error status.
                return CheckInOutcome.Unreachable("Error connecting to server！")
            }
            // A missing body throws here and is caught below as an unreachable server.
            parse(response.body!!.string())
        } catch (e: SocketTimeoutException) {
            // This catch sits before the general one so a timeout gets its own message and is not
            // sent to Report.error.
            Report.crumb("scan", "check-in timed out")
            CheckInOutcome.Unreachable("Connection timed out！")
        } catch (e: Exception) {
            // Server unreachable, connection dropped or body unreadable.
            Report.error("checkin.request", e)
            CheckInOutcome.Unreachable("Error connecting to server！")
        }
    }

    private fun parse(body: String): CheckInOutcome = try {
        val response = CheckInResponse.parse(body)
        if (response.isError) {
            val state = response.errorState()
            // errorState may be null; the crumb then falls back to the server's message.
            Report.crumb("scan", "check-in error: ${state?.name ?: response.errorMessage}")
            CheckInOutcome.Rejected(state, response.errorMessage)
        } else {
            val pass = response.pass
            Report.crumb("scan", "check-in success: ${pass.ticketType}")
            CheckInOutcome.Success(pass, memberCard(pass))
        }
    } catch (e: Exception) {
        // Any body that is not a valid check-in response.
        Report.error("checkin.parse", e)
        CheckInOutcome.Unreachable("Error connecting to server！")
    }

    private fun memberCard(pass: CheckInKiosk): MemberCard? {
        // On other platforms a success carries no member card.
        if (platform != Platform.PITPAY) return null
        // A minor gets the "AGE" tile instead of a fetched headshot.
        val headshot = if (pass.isMinor) minorAgeTile(pass.minorAge) else UrlImages.fetch(pass.headshotUrl)
        // The headshot is null for a minor with a null or empty age.
        return MemberCard(pass.name, pass.ticketType, headshot)
    }

    companion object {
        /**
         * A headshot-sized tile showing "AGE" above the given age, with "AGE" smaller than the
         * number. Returns null for a null or empty age.
         */
        fun minorAgeTile(age: String?): Bitmap? {
            if (age.isNullOrEmpty()) return null
            // Tile is 400 by 512 pixels; both texts are centred on x = 200.
            val w = 400
            val h = 512
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(0xFF22C55E.toInt())

            val bold = Typeface.create("sans-serif-black", Typeface.BOLD)
            val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt()
                textSize = 64f
                textAlign = Paint.Align.CENTER
                letterSpacing = 0.18f
                typeface = bold
            }
            // Baseline at y = 180 keeps "AGE" in the upper part, clear of the number's baseline at
            // 420.
            canvas.drawText("AGE", w / 2f, 180f, labelPaint)

            val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt()
                textSize = 280f
                textAlign = Paint.Align.CENTER
                typeface = bold
            }
            // Baseline below center, leaving room for "AGE" above.
            canvas.drawText(age, w / 2f, 420f, numberPaint)
            return bitmap
        }
    }
}
