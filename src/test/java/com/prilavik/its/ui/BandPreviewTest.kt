package com.prilavik.its.ui

import com.prilavik.its.Event
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.Screen
import com.prilavik.its.activity.KioskSettingsActivity
import com.prilavik.its.bands.LoadedRolls
import com.prilavik.standin.KioskStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(KioskTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
class BandPreviewTest {
    /**
     * Stays null if a test fails before preview builds the screen; close then has nothing to shut.
     */
    private var controller: ActivityController<KioskSettingsActivity>? = null

    @Before
    fun event() {
        MyApplication.jwt_key = KioskStandIn.start().signIn("5551234567")
        MyApplication.platform = Platform.PITPAY
        MyApplication.item = Event(41, "MAY 16", "SAT", "Memorial Day Crash Fest").apply { trackLogo = System.getProperty("kiosk.server") + "/images/track.png" }
        // Both printers start empty, so a test that sets only A leaves B without a colour.
        MyApplication.bands.clear("A")
        MyApplication.bands.clear("B")
    }

    @After
    fun close() { controller?.let { Screen.close(it) } }

    private fun preview(): List<String> {
        // The controller is stored before the wait, so close still shuts the screen if the wait
        // fails.
        val settings = Robolectric.buildActivity(KioskSettingsActivity::class.java).setup().also { controller = it }.get()
        Screen.waitFor("the sheet") { Screen.texts(settings).contains("Band preview") }
        Screen.tap(settings, "Band preview")
        return Screen.texts(settings)
    }

    @Test
    fun bothPrintersWithColoursShowTheirSampleBands() {
        MyApplication.bands.set("A", LoadedRolls.Loaded(3, "03", "Red", 0xFFC8102E.toInt(), 500, 480, 0))
        MyApplication.bands.set("B", LoadedRolls.Loaded(1, "01", "White", 0xFFFFFFFF.toInt(), 500, 500, 0))
        val texts = preview()
        // One adult label per printer with a colour: two printers give two labels.
        assertEquals(2, texts.count { it == "ADULT WRISTBAND" })
        assertEquals(2, texts.count { it == "MINOR WRISTBAND" })
        assertEquals(0, texts.count { it == "NO COLOR ASSIGNED" })
    }

    @Test
    fun printerWithoutAColourShowsTheNotice() {
        MyApplication.bands.set("A", LoadedRolls.Loaded(3, "03", "Red", 0xFFC8102E.toInt(), 500, 480, 0))
        val texts = preview()
        assertEquals(1, texts.count { it == "ADULT WRISTBAND" })
        assertEquals(1, texts.count { it == "NO COLOR ASSIGNED" })
    }
}
