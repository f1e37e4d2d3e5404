/*
 * Tests RollPickerActivity for event 42 after signing in on KioskStandIn. It covers loading a roll
 * on a printer, recounting the shelf, routing ticket types to a printer, and the KioskNumPadDialog
 * used to enter counts. @Before waits until PRINTER A is shown, so later taps find their targets.
 * Results are checked both on the server and in MyApplication.
 */
package com.prilavik.its.activity

import android.widget.TextView
import com.prilavik.its.Event
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.MyApplication
import com.prilavik.its.R
import com.prilavik.its.Screen
import com.prilavik.standin.KioskStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(KioskTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
class RollPickerActivityTest {
    private val standIn = KioskStandIn.start()
    private lateinit var controller: ActivityController<RollPickerActivity>
    private lateinit var rolls: RollPickerActivity

    @Before
    fun open() {
        MyApplication.jwt_key = standIn.signIn("5559876543")
        MyApplication.item = Event(42, "MAY 17", "SUN", "Sunday Sprint Series")
        controller = Robolectric.buildActivity(RollPickerActivity::class.java).setup()
        rolls = controller.get()
        Screen.waitFor("the printers") { Screen.texts(rolls).any { it.contains("PRINTER A") } }
    }

    @After
    fun close() = Screen.close(controller)

    @Test
    fun loadingARollWithAChangedCountThenProceeding() {
        Screen.tap(rolls, "PRINTER B")
        Screen.tap(rolls, "Red")
        Screen.tap(rolls, "−10")
        Screen.tap(rolls, "Load this roll")
        // The load finishes asynchronously, so the test waits until printer B's record carries the
        // color code expected for Red before it reads the server.
        Screen.waitFor("the loaded roll") { MyApplication.bands.get("B")?.colorCode == "03" }
        // The roll id is the server's record for this machine and printer B. The server's
        // remaining count, the local band record and printerBNum must all agree at 490, the count
        // after the −10 step.
        val rollId = standIn.loadedRoll(MyApplication.machineCode, "B")!!
        assertEquals(490, standIn.remaining(rollId))
        assertEquals(rollId, MyApplication.bands.get("B").rollId)
        assertEquals(490, MyApplication.printerBNum)
        // After the load, the screen returns to the printer list. Continue then fixes printer B's
        // color and starts ScanStartActivity.
        Screen.waitFor("the printers again") { Screen.texts(rolls).any { it == "Continue" } }
        Screen.tap(rolls, "Continue")
        assertEquals("03", MyApplication.printerBColor!!.code)
        assertEquals(ScanStartActivity::class.java.name, shadowOf(rolls).nextStartedActivity.component!!.className)
    }

    @Test
    fun shelfRecountIsSaved() {
        Screen.tap(rolls, "PRINTER A")
        Screen.tap(rolls, "White")
        Screen.tap(rolls, "Recount shelf")
        Screen.tap(rolls, "+1")
        Screen.tap(rolls, "−10")
        Screen.tap(rolls, "Save count")
        Screen.waitFor("the saved count") { Screen.texts(rolls).any { it.startsWith("Shelf count saved for White") } }
        // Checked against the server's shelf record for code "01", the color the test picked with
        // White.
        assertArrayEquals(intArrayOf(2, 250), standIn.shelf("01"))
    }

    @Test
    fun ticketRoutingIsSaved() {
        Screen.tap(rolls, "Tickets & logo")
        Screen.waitFor("the ticket types") { Screen.texts(rolls).any { it == "Adult Pit Pass" } }
        Screen.tap(rolls, "Printer A")
        Screen.tap(rolls, "Save")
        Screen.waitFor("the saved routing") { standIn.routing(42).isNotEmpty() }
        // The saved routing for event 42 must map ticket type 1 to printer A and contain nothing
        // else.
        assertEquals(mapOf(1 to "A"), standIn.routing(42))
    }

    @Test
    fun numberPadStopsAtItsMaxAndClears() {
        var value = -1
        val pad = KioskNumPadDialog(RuntimeEnvironment.getApplication(), "Bands on this roll", 120, 500, "bands") { value = it }
        pad.show()
        Screen.settle()
        val shown = pad.requireViewById<TextView>(R.id.npValue)
        // The pad opens at 120 with a cap of 500. The first key replaces the preset rather than
        // appending to it, so three nines show "999", not "120999". A value over the cap is shown
        // with a hint instead of being refused. Clear resets the display to 0, and 7 then Done
        // passes 7 to the callback.
        for (key in intArrayOf(R.id.np_9, R.id.np_9, R.id.np_9)) pad.requireViewById<TextView>(key).performClick()
        assertEquals("999", shown.text.toString())
        assertEquals("Can't be more than 500", pad.requireViewById<TextView>(R.id.npHint).text.toString())
        pad.requireViewById<TextView>(R.id.np_clear).performClick()
        assertEquals("0", shown.text.toString())
        pad.requireViewById<TextView>(R.id.np_7).performClick()
        pad.requireViewById<TextView>(R.id.npDone).performClick()
        assertEquals(7, value)
    }
}
