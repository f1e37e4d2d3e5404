/*
 * Walks SetupActivity's wizard with Wi-Fi up, animations off and two USB printers of 50 bands each
 * attached. @Before resets SetupState so every test starts as a first boot, and open() passes the
 * welcome page. The tests cover a full run from naming to finish, a blank name being refused, and
 * ConnectionTest's ping and download being graded scan-ready.
 */
package com.prilavik.its.activity

import android.provider.Settings
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.Screen
import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetworkGrade
import com.prilavik.its.setup.SetupState
import com.prilavik.usb.StandInUsbPrinter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(KioskTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi", shadows = [StandInUsbPrinter.Connection::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetupActivityTest {
    private lateinit var printerA: StandInUsbPrinter
    private var controller: ActivityController<SetupActivity>? = null

    @Before
    fun device() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        Screen.wifiUp()
        printerA = StandInUsbPrinter.attach(app, "/dev/bus/usb/001/002", 1, 50)
        StandInUsbPrinter.attach(app, "/dev/bus/usb/001/003", 2, 50)
        SetupState.reset(app)
    }

    @After
    fun close() { controller?.let { Screen.close(it) } }

    private fun open(): SetupActivity {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().also { controller = it }.get()
        Screen.tap(setup, "Begin setup")
        return setup
    }

    @Test
    fun wizardFromWelcomeToFinish() {
        val setup = open()
        Screen.type(setup, 0, "Pit Gate")
        // The name is saved as soon as Continue is tapped, before the connection step is graded.
        Screen.tap(setup, "Continue as")
        assertEquals("Pit Gate", SetupState.name(setup))
        // Either label is accepted because the grade depends on the measured connection. The tap
        // below matches both labels by their shared "Continue" prefix.
        Screen.waitFor("the graded connection") { Screen.texts(setup).any { it == "Continue to printers" || it == "Continue anyway" } }
        Screen.tap(setup, "Continue")
        Screen.tap(setup, "Run test print")
        Screen.waitFor("the test band") { printerA.printed.size == 1 }
        Screen.waitFor("the side question") {
            // Each poll advances the looper three seconds, so the wizard can move on from the test
            // print to the side question.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            Screen.texts(setup).any { it.startsWith("Which side did the band come out of") }
        }
        // Answering Left leaves the printers unswapped. Finish then marks setup complete and
        // finishes the activity.
        Screen.tap(setup, "Left")
        assertFalse(SetupState.isSwapped(setup))
        Screen.tap(setup, "Finish setup")
        assertTrue(SetupState.isComplete(setup))
        assertTrue(setup.isFinishing)
    }

    @Test
    fun emptyNameIsRefused() {
        val setup = open()
        Screen.type(setup, 0, "   ")
        // With only spaces entered, the button keeps its refusal label, no name is stored and the
        // Wi-Fi step never appears.
        Screen.tap(setup, "Name this kiosk to continue")
        assertNull(SetupState.name(setup))
        assertTrue(Screen.texts(setup).none { it == "Connect to Wi-Fi" })
    }

    @Test
    fun connectionTestGradesTheStandInsPingAndDownload() {
        val result = ConnectionTest.run()
        assertTrue(result.reachable)
        // The measured latency and the download speed must both pass NetworkGrade's scan-ready
        // check.
        assertTrue(NetworkGrade.scanReady(result.latencyMs, result.downMbps))
    }
}
