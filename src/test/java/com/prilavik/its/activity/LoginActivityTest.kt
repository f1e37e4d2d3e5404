/*
 * Walks LoginActivity's code sign-in against KioskStandIn. @Before clears any session, enters the
 * phone number, sends the code and waits for the VERIFY step, so each test starts with a code
 * already issued for that number. The tests then enter the server's code or a wrong one, or ask
 * for an email code instead.
 */
package com.prilavik.its.activity

import com.prilavik.its.KioskTestRunner
import com.prilavik.its.MyApplication
import com.prilavik.its.Platform
import com.prilavik.its.Screen
import com.prilavik.standin.KioskStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(KioskTestRunner::class)
class LoginActivityTest {
    private val standIn = KioskStandIn.start()
    private lateinit var controller: ActivityController<LoginActivity>
    private lateinit var login: LoginActivity

    @Before
    fun askForCode() {
        MyApplication.platform = Platform.PITPAY
        MyApplication.jwt_key = null
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login = controller.get()
        Screen.type(login, 0, "5551234567")
        Screen.tap(login, "SEND CODE")
        Screen.waitFor("the code step") { Screen.texts(login).any { it.contains("VERIFY") } }
    }

    @After
    fun close() = Screen.close(controller)

    @Test
    fun serversCodeSignsInAndOpensEvents() {
        // The code is read back from KioskStandIn, which issued it during @Before, so the test
        // never hard-codes it.
        val code = standIn.codeFor("5551234567")!!
        Screen.type(login, 0, code)
        Screen.tap(login, "VERIFY")
        Screen.waitFor("the event list") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(EventActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertNotNull(MyApplication.jwt_key)
    }

    @Test
    fun wrongCodeShowsServersMessageAndStays() {
        // Picks whichever of two fixed codes differs from the issued one, so the wrong code can
        // never match by chance.
        val wrong = if (standIn.codeFor("5551234567") == "000000") "111111" else "000000"
        Screen.type(login, 0, wrong)
        Screen.tap(login, "VERIFY")
        Screen.waitFor("the error") { Screen.texts(login).any { it.contains("isn't right") } }
        assertTrue(Screen.texts(login).any { it.contains("VERIFY") })
        // A refused code leaves the user on the VERIFY step, with no activity started and no
        // session stored.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(MyApplication.jwt_key)
    }

    @Test
    fun emailCodeShowsMaskedAddress() {
        Screen.tap(login, "EMAIL CODE")
        Screen.waitFor("the masked address") { Screen.texts(login).any { it.contains("d***@speedrome.example") } }
    }
}
