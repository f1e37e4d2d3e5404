/*
 * Exercises the settings sheet of a signed-in kiosk on event 41: status lines, alert recipients,
 * renaming, the contacts dialog and log out. @Before signs in on KioskStandIn, sets
 * MyApplication.item and waits until the event name is drawn, so every test starts on a loaded
 * sheet. @After closes the activity through Screen.close.
 */
package com.prilavik.its.activity

import com.prilavik.its.Event
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.MyApplication
import com.prilavik.its.Screen
import com.prilavik.its.setup.SetupState
import com.prilavik.standin.KioskStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(KioskTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
class KioskSettingsActivityTest {
    private val standIn = KioskStandIn.start()
    private lateinit var controller: ActivityController<KioskSettingsActivity>
    private lateinit var settings: KioskSettingsActivity

    @Before
    fun open() {
        MyApplication.jwt_key = standIn.signIn("5551234567")
        MyApplication.item = Event(41, "MAY 16", "SAT", "Memorial Day Crash Fest")
        controller = Robolectric.buildActivity(KioskSettingsActivity::class.java).setup()
        settings = controller.get()
        Screen.waitFor("the sheet") { Screen.texts(settings).contains("Memorial Day Crash Fest") }
    }

    @After
    fun close() = Screen.close(controller)

    @Test
    fun sheetShowsTheEventsStatusLines() {
        val texts = Screen.texts(settings)
        // Matched by prefix, so a line only has to begin with each label and may carry more text
        // after it.
        for (line in listOf("EVENT", "SAT MAY 16", "PRINTERS", "ROLLS", "SOFTWARE", "v3 · build 26")) {
            assertTrue("$line in $texts", texts.any { it.startsWith(line) })
        }
    }

    @Test
    fun alertRecipientIsAddedThenRemoved() {
        // Both steps are checked on the server rather than on screen. Picking Lee Park must leave
        // staff id 8 as event 41's only recipient, and removing must empty that list again.
        Screen.tap(settings, "Add a recipient")
        Screen.waitFor("the staff") { Screen.texts(settings).any { it.startsWith("Lee Park") } }
        Screen.tap(settings, "Lee Park")
        Screen.waitFor("the recipient on the server") { standIn.recipients(41) == listOf(8) }
        Screen.waitFor("the remove button") { Screen.texts(settings).contains("Remove Lee Park") }
        Screen.tap(settings, "Remove Lee Park")
        Screen.waitFor("the recipient gone") { standIn.recipients(41).isEmpty() }
    }

    @Test
    fun renamedKioskIsSavedHereAndOnTheServer() {
        Screen.tap(settings, "Rename")
        // The padded input shows that the name is trimmed before it is stored locally and sent to
        // the server as this machine's name.
        Screen.type(settings, 0, "  North Gate ")
        Screen.tap(settings, "Save")
        assertEquals("North Gate", SetupState.name(settings))
        Screen.waitFor("the server's name") { standIn.kioskName(MyApplication.machineCode) == "North Gate" }
    }

    @Test
    fun alertContactsDialogListsTheRecipients() {
        // Built directly with one contact, the dialog must fill its name row, hide the empty-state
        // view and close when Done is clicked.
        val contacts = listOf(com.prilavik.its.alerts.AlertContacts.Contact(8, "Lee Park", "5559876543", "1"))
        val dialog = AlertContactsDialog(settings, contacts)
        dialog.show()
        Screen.settle()
        assertEquals("Lee Park", dialog.requireViewById<android.widget.TextView>(com.prilavik.its.R.id.acName).text.toString())
        assertEquals(android.view.View.GONE, dialog.requireViewById<android.view.View>(com.prilavik.its.R.id.acEmpty).visibility)
        dialog.requireViewById<android.view.View>(com.prilavik.its.R.id.acDoneBtn).performClick()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun logOutReturnsToTheStart() {
        Screen.tap(settings, "Log out")
        assertEquals(IndexActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }
}
