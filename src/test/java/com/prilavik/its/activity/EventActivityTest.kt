/*
 * Drives EventActivity against KioskStandIn. A signed-in session loads the event list, and picking
 * the featured event stores it in MyApplication.item and starts RollPickerActivity. A bad session
 * ends on a pull-to-refresh message. Each test goes through open(), which keeps the controller so
 * the @After hook can close the screen.
 */
package com.prilavik.its.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.MyApplication
import com.prilavik.its.Screen
import com.prilavik.its.R
import com.prilavik.its.time.KioskClock
import com.prilavik.standin.KioskStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(KioskTestRunner::class)
class EventActivityTest {
    private var controller: ActivityController<EventActivity>? = null

    @After
    fun close() { controller?.let { Screen.close(it) } }

    /**
     * Sets the session token the screen reads and clears any event left by an earlier test, so
     * assertions on MyApplication.item only see this test's pick.
     */
    private fun open(jwt: String?): EventActivity {
        MyApplication.jwt_key = jwt
        MyApplication.item = null
        return Robolectric.buildActivity(EventActivity::class.java).setup().also { controller = it }.get()
    }

    @Test
    fun signedInListShowsEventsAndPickingOneOpensRolls() {
        val events = open(KioskStandIn.start().signIn("5551234567"))
        val featured = events.requireViewById<TextView>(R.id.featuredEventName)
        Screen.waitFor("the events") { featured.text.toString() == "Memorial Day Crash Fest" }
        assertEquals(1, events.requireViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        events.requireViewById<View>(R.id.featuredEventCard).performClick()
        assertEquals(41, MyApplication.item!!.id)
        assertEquals(RollPickerActivity::class.java.name, shadowOf(events).nextStartedActivity.component!!.className)
        // The zone is polled rather than asserted at once, because it may change after the click
        // has returned.
        Screen.waitFor("the track's time zone") { KioskClock.zone().id == "America/Chicago" }
    }

    @Test
    fun failedFetchAsksForPullToRefresh() {
        val events = open("not-a-session")
        val label = events.requireViewById<TextView>(R.id.upcomingLabel)
        Screen.waitFor("the error") { label.text.contains("Pull down to try again") }
        assertNull(MyApplication.item)
    }

    @Test
    fun parseDateSplitsTheDatePill() {
        // A date with a space splits into day number and month, so "MAY 16" gives main "16" and
        // sub "MAY", with the weekday on the rail. A date with no space, such as "5/16/2026",
        // stays whole in main.
        val parts = EventActivity.parseDate("SAT", "MAY 16")
        assertEquals(listOf("SAT", "16", "MAY"), listOf(parts.rail, parts.main, parts.sub))
        val plain = EventActivity.parseDate(null, "5/16/2026")
        assertEquals(listOf(null, "5/16/2026", null), listOf(plain.rail, plain.main, plain.sub))
    }
}
