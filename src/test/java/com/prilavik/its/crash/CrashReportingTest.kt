/*
 * Checks crash handling end to end. The default uncaught-exception handler logs the trace,
 * schedules a restart alarm and sends a Sentry event carrying the staff and event set through
 * KioskContext, which KioskStandIn collects as envelopes. Other tests cover the log falling back
 * to the internal cache, KioskCrashHandler finishing its steps when logging fails, GraphQL error
 * replies leaving breadcrumbs, and a blank DSN leaving Sentry off while the handler stays
 * installed.
 */
package com.prilavik.its.crash

import android.app.AlarmManager
import android.content.ContextWrapper
import com.prilavik.its.JwtGenerator
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.LogToFile
import com.prilavik.its.Screen
import com.prilavik.its.net.KioskHttp
import com.prilavik.standin.KioskStandIn
import io.sentry.Sentry
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Permission

@RunWith(KioskTestRunner::class)
class CrashReportingTest {
    private val standIn = KioskStandIn.start()

    @Test
    fun uncaughtCrashIsLoggedRestartedAndSentWithStaffAndEvent() {
        val app = RuntimeEnvironment.getApplication()
        KioskContext.applyStaff(JSONObject().put("id", 7).put("first_name", "Dana").put("last_name", "Ruiz")
            .put("accounts", org.json.JSONArray().put(JSONObject().put("id", 103).put("business_dba", "Speedrome Raceway"))))
        KioskContext.applyEvent(41, "Memorial Day Crash Fest")
        // Only envelopes after this count are searched, so reports left by earlier tests cannot
        // satisfy the wait.
        val before = standIn.envelopes.size
        // The handler ends the process; here that exit is refused so the test can look on.
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            // Every other permission is allowed, so the exit is the only thing refused.
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
        })
        try {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("gate jammed"))
        } catch (expected: SecurityException) {
        } finally {
            System.setSecurityManager(previous)
        }
        // The trace must be in a log in the external cache and a restart alarm must be pending,
        // both done before the refused exit.
        assertTrue(app.externalCacheDir!!.listFiles().orEmpty().any { it.readText().contains("gate jammed") })
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
        Screen.waitFor("the crash at the Sentry sink") {
            standIn.envelopes.drop(before).any { it.contains("gate jammed") && it.contains("\"event.id\":\"41\"") && it.contains("Dana") }
        }
    }

    @Test
    fun crashIsStillRecordedWhenItsLogCannotBeWritten() {
        val app = RuntimeEnvironment.getApplication()
        // Shared storage unmounted: the log goes to the internal cache.
        LogToFile.logErrorToFile(object : ContextWrapper(app) {
            override fun getExternalCacheDir(): File? = null
        }, "storage gone")
        assertTrue(app.cacheDir.listFiles().orEmpty().any { it.isFile && it.readText().contains("storage gone") })

        val steps = mutableListOf<String>()
        KioskCrashHandler(object : KioskCrashHandler.Host {
            // Logging itself throws an OutOfMemoryError. The handler must still save the history,
            // schedule the restart and terminate, in that order.
            override fun logToFile(stackTrace: String) = throw OutOfMemoryError("no room for the trace")
            override fun loadCrashHistory() = ""
            override fun saveCrashHistory(value: String) { steps += "saved" }
            override fun scheduleRestart() { steps += "restart" }
            override fun terminate() { steps += "terminated" }
            override fun now() = 1_000L
        }).uncaughtException(Thread.currentThread(), OutOfMemoryError())
        assertEquals(listOf("saved", "restart", "terminated"), steps)
    }

    @Test
    fun graphqlErrorReplyIsReported() {
        val body = JSONObject().put("query", "{ getKioskEvents { id } }").toString()
        // A call with an unknown bearer token gets an error reply. The message captured afterwards
        // carries the breadcrumb recorded for that reply, and flush waits up to five seconds for
        // delivery.
        KioskHttp.client().newCall(Request.Builder().url(JwtGenerator.URL).header("Authorization", "Bearer nobody")
            .post(RequestBody.create(JwtGenerator.JSON, body)).build()).execute().close()
        val before = standIn.envelopes.size
        Sentry.captureMessage("after the refused call")
        Sentry.flush(5_000)
        Screen.waitFor("the breadcrumb at the Sentry sink") {
            standIn.envelopes.drop(before).any { it.contains("Not signed in") }
        }
    }

    @Test
    fun blankDsnLeavesSentryOffAndTheHandlerOn() {
        // A DSN of a single space counts as blank: install returns false, yet KioskCrashHandler
        // stays the default handler.
        assertFalse(CrashReporting.install(RuntimeEnvironment.getApplication(), " "))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is KioskCrashHandler)
    }
}
