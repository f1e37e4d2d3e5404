/*
 * Runs a two-step staff login by SMS or email code and exposes its progress as Compose state.
 * sendCode or emailCode generates a token for the current phone and calling code and posts a
 * GraphQL mutation. verify sends the entered code together with that token, so one of those two
 * calls must run first. Each request runs on its own thread, and the state fields are updated
 * through a main-looper Handler. The exception is a successful verify, which sets the jwt and
 * applies the staff on the worker thread before posting onVerified.
 */
package com.prilavik.its.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.prilavik.its.JwtGenerator
import com.prilavik.its.LoginOutcome
import com.prilavik.its.MyApplication
import com.prilavik.its.crash.KioskContext
import com.prilavik.its.crash.Report
import com.prilavik.its.net.KioskHttp
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Staff login by phone code.
 *
 *   sendCode / resend → requestCodeKiosk(input: {phone, calling_code})
 *   verify            → verifyCodeKiosk(input: {code, token}) {id jwt first_name last_name}
 *   emailCode         → requestEmailCodeKiosk(input: {phone, calling_code}) {success masked_email}
 *
 * On verify we set MyApplication.jwt_key, apply the staff to KioskContext and fetch the staff accounts.
 * Requests run on background threads and hop to the main thread before mutating state / calling onVerified.
 */
class LoginController(private val onVerified: () -> Unit) {

    /**
     * PHONE is the number-entry screen and OTP the code-entry screen. Only a successful sendCode
     * moves to OTP; editPhone and reset move back.
     */
    enum class Step { PHONE, OTP }

    /**
     * Overwritten by every sendCode or emailCode. It is sent as the secret_key header of those
     * requests and embedded in the verify body.
     */
    private var token: String? = null

    var step by mutableStateOf(Step.PHONE); private set
    var country by mutableStateOf(Country.US)
    var phone by mutableStateOf("")
    var otp by mutableStateOf("")
    var error by mutableStateOf<String?>(null); private set
    /**
     * sendBusy, verifyBusy and emailBusy each block a second concurrent request of their kind.
     * Each is cleared inside the posted result callback, except that verifyBusy stays set after a
     * successful verify.
     */
    var sendBusy by mutableStateOf(false); private set
    var verifyBusy by mutableStateOf(false); private set
    var emailBusy by mutableStateOf(false); private set
    /**
     * Holds the masked address once an email code has been sent. While it is non-null, resend goes
     * through email instead of SMS.
     */
    var emailedTo by mutableStateOf<String?>(null); private set

    private val main = Handler(Looper.getMainLooper())

    /** Digits-only, max 10. */
    fun setPhoneDigits(v: String) { phone = v.filter { it.isDigit() }.take(10); error = null }

    /** Digits-only, max 6. */
    fun setOtpDigits(v: String) { otp = v.filter { it.isDigit() }.take(6); error = null }

    /**
     * Keeps phone, country and token, so the number is still filled in for a retry.
     */
    fun reset() {
        step = Step.PHONE
        otp = ""; error = null
        sendBusy = false; verifyBusy = false; emailBusy = false; emailedTo = null
    }

    /** Back from the code screen to editing the phone. */
    fun editPhone() { step = Step.PHONE; otp = ""; error = null; emailedTo = null }

    fun sendCode() {
        if (sendBusy) return
        // setPhoneDigits caps input at 10 digits, so in practice this requires exactly 10.
        if (phone.length < 10) { error = "Enter a valid 10-digit phone number"; return }
        error = null; sendBusy = true
        token = JwtGenerator.getKey(hashMapOf("platform" to "dashboard", "phone" to phone, "calling_code" to country.callingCode))
        // Phone and calling code are interpolated straight into the GraphQL string, with escaped
        // quotes.
        val body = "{\"query\": \"mutation { requestCodeKiosk(input: { phone: \\\"$phone\\\", calling_code: \\\"${country.callingCode}\\\" }) }\"}"
        Thread {
            val req = Request.Builder().url(JwtGenerator.URL)
                .header("secret_key", token ?: "").header("Content-Type", "application/json")
                .post(RequestBody.create(JwtGenerator.JSON, body)).build()
            val r = call(req, verify = false)
            main.post {
                sendBusy = false
                // On success the old code is cleared before the OTP screen shows.
                if (r.ok()) { Report.crumb("login", "code requested"); otp = ""; step = Step.OTP }
                else fail("login.request_code", r)
            }
        }.start()
    }

    fun resend() {
        if (phone.length < 10) return
        // Picks the channel last used: emailedTo is set only by a successful emailCode.
        if (emailedTo != null) emailCode() else sendCodeAgain()
    }

    /**
     * sendCode changes step only later in its posted callback, so this write-back happens before
     * that callback.
     */
    private fun sendCodeAgain() { val was = step; sendCode(); step = was }

    fun verify() {
        if (verifyBusy) return
        if (otp.length < 6) { error = "Enter all 6 digits"; return }
        error = null; verifyBusy = true
        // The token must be the one from the request that produced this code; a later sendCode or
        // emailCode replaces it.
        val body = "{ \"query\": \"mutation { verifyCodeKiosk(input: { code: \\\"$otp\\\", token: \\\"${token ?: ""}\\\" }) { id jwt first_name last_name } }\" }"
        Thread {
            val req = Request.Builder().url(JwtGenerator.URL).header("Content-Type", "application/json")
                .post(RequestBody.create(JwtGenerator.JSON, body)).build()
            val r = call(req, verify = true)
            // Failures are handled on the main thread; verifyBusy is cleared only on this path.
            if (!r.ok()) {
                main.post { verifyBusy = false; fail("login.verify", r) }
                return@Thread
            }
            MyApplication.jwt_key = r.jwt()
            KioskContext.applyStaff(r.staff)
            // Runs on its own thread, so onVerified is posted without waiting for the accounts.
            fetchStaffAccounts(r.jwt()) // sets business_dba / accounts (+ name)
            Report.crumb("login", "verified")
            main.post { onVerified() }
        }.start()
    }

    fun emailCode() {
        if (emailBusy || phone.length < 10) return
        emailBusy = true; error = null
        token = JwtGenerator.getKey(hashMapOf("platform" to "dashboard", "phone" to phone, "calling_code" to country.callingCode))
        // Unlike sendCode, the response is parsed here directly rather than through LoginOutcome,
        // and step is left unchanged.
        val body = "{\"query\": \"mutation { requestEmailCodeKiosk(input: { phone: \\\"$phone\\\", calling_code: \\\"${country.callingCode}\\\" }) { success masked_email } }\"}"
        Thread {
            val req = Request.Builder().url(JwtGenerator.URL).header("secret_key", token ?: "").header("Content-Type", "application/json")
                .post(RequestBody.create(JwtGenerator.JSON, body)).build()
            try {
                loginClient().newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) { main.post { emailBusy = false; error = "Error connecting to server" }; return@Thread }
                    val data = JSONObject(resp.body?.string() ?: "")
                    // Only the message of the first GraphQL error is shown.
                    if (data.has("errors") && !data.isNull("errors")) {
                        val m = data.getJSONArray("errors").getJSONObject(0).getString("message")
                        main.post { emailBusy = false; error = m }
                        return@Thread
                    }
                    val r = data.getJSONObject("data").getJSONObject("requestEmailCodeKiosk")
                    val ok = r.optBoolean("success", false)
                    val masked = if (r.isNull("masked_email")) null else r.getString("masked_email")
                    main.post {
                        emailBusy = false
                        // Both success and a masked address are required. For example, success
                        // true with a null masked_email shows the no-email message.
                        if (ok && masked != null) { emailedTo = masked; otp = "" }
                        else error = "We don't have an email on file for this number."
                    }
                }
            } catch (e: Exception) {
                // Also catches JSON errors, such as a missing data object or an unparsable body.
                Report.error("login.email_code", e)
                main.post { emailBusy = false; error = "Error connecting to server" }
            }
        }.start()
    }

    /**
     * Writes error, so it is called only from main-thread callbacks. Reportable outcomes become
     * warnings tagged with the platform name; the rest become breadcrumbs.
     */
    private fun fail(where: String, r: LoginOutcome) {
        error = r.userMessage()
        val platform = MyApplication.platform?.name ?: "?"
        if (r.reportable()) Report.warn(where, r.detail, "platform", platform)
        else Report.crumb("login", "$where refused: ${r.detail}")
    }

    /**
     * A null jwt skips the fetch. Any failure is only reported and never reaches error.
     */
    private fun fetchStaffAccounts(jwt: String?) {
        if (jwt == null) return
        Thread {
            val q = "{ \"query\": \"{ me { id first_name last_name accounts { id business_dba } } }\" }"
            val req = Request.Builder().url(JwtGenerator.URL)
                .header("Authorization", "Bearer $jwt").header("Content-Type", "application/json")
                .post(RequestBody.create(JwtGenerator.JSON, q)).build()
            try {
                KioskHttp.client().newCall(req).execute().use { resp ->
                    val body = resp.body
                    // Leaves only the use block, which still closes the response.
                    if (!resp.isSuccessful || body == null) return@use
                    // Applies staff a second time with the fuller me object, including accounts,
                    // when present.
                    JSONObject(body.string()).optJSONObject("data")?.optJSONObject("me")?.let { KioskContext.applyStaff(it) }
                }
            } catch (e: Exception) { Report.error("login.accounts", e) }
        }.start()
    }

    /** Lazily built login client with a 35 s read timeout. */
    private fun loginClient(): OkHttpClient =
        client ?: KioskHttp.client().newBuilder().readTimeout(35000, TimeUnit.MILLISECONDS).build().also { client = it }

    /** Run a request and classify it. verify=true expects a verifyCodeKiosk envelope; false a request one. */
    private fun call(req: Request, verify: Boolean): LoginOutcome = try {
        // A non-2xx response is classified by status code alone, without reading the body.
        loginClient().newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@use LoginOutcome.ofHttpStatus(resp.code)
            val data = resp.body?.string() ?: ""
            if (verify) LoginOutcome.ofVerify(data) else LoginOutcome.ofRequestCode(data)
        }
    } catch (e: Exception) {
        LoginOutcome.ofException(e)
    }

    companion object {
        /**
         * Lives in the companion, so one client is shared by every LoginController.
         */
        @Volatile private var client: OkHttpClient? = null

        /** Format digits as (XXX) XXX-XXXX. */
        fun formatPhone(d: String): String = when {
            // Formats progressively as digits are typed, with no length limit.
            d.isEmpty() -> ""
            // "55" gives "(55".
            d.length <= 3 -> "($d"
            // "55512" gives "(555) 12", and "5551234567" gives "(555) 123-4567".
            d.length <= 6 -> "(${d.take(3)}) ${d.drop(3)}"
            else -> "(${d.take(3)}) ${d.substring(3, 6)}-${d.drop(6)}"
        }
    }
}
