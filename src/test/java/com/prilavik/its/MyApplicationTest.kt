/*
 * Checks MyApplication's band counting against the server: a signed-in kiosk loads roll 3 into
 * printer A, prints two bands and reports them, after which the server and the app agree. It also
 * checks how a kiosk without a serial number is identified.
 */
package com.prilavik.its

import android.telephony.TelephonyManager
import com.prilavik.its.bands.BandInventoryApi
import com.prilavik.its.bands.LoadedRolls
import com.prilavik.standin.KioskStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syvoVik.BBFunction

@RunWith(KioskTestRunner::class)
class MyApplicationTest {
    private val standIn = KioskStandIn.start()

    @Test
    fun printedBandsAreCountedAndReported() {
        MyApplication.jwt_key = standIn.signIn("5551234567")
        MyApplication.item = Event(41, "MAY 16", "SAT", "Memorial Day Crash Fest")
        val load = BandInventoryApi.production().loadRoll(41, 3, "A", MyApplication.machineCode)
        MyApplication.bands.set("A", LoadedRolls.Loaded.from(load.roll, null))
        MyApplication.setPrinterCount("A", load.roll.remaining)

        val start = load.roll.remaining
        MyApplication.bandPrinted("A")
        // Each print is counted twice: by bandPrinted in the loaded roll, and by
        // decrementPrinterCount, which returns the printer's new count.
        assertEquals(start - 1, MyApplication.decrementPrinterCount("A"))
        MyApplication.bandPrinted("A")
        assertEquals(start - 2, MyApplication.decrementPrinterCount("A"))
        val counted = MyApplication.bands.get("A")
        assertEquals(listOf(start - 2, 2, 2), listOf(counted.remaining, counted.pending, counted.printed))

        // For example, a roll starting at 100 leaves 98 with 2 pending. Reporting returns true,
        // the server's roll 3 then holds 98, and pending drops to 0.
        assertTrue(MyApplication.reportPrintsBlocking())
        assertEquals(start - 2, standIn.remaining(3))
        assertEquals(0, MyApplication.bands.get("A").pending)
        assertEquals(start - 2, MyApplication.printerANum)
    }

    @Test
    fun kioskWithoutASerialNumberIsKnownByItsSim() {
        // Here, as on many devices, ro.serialno is unset and reads as "".
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimSerialNumber("8901260")
        assertEquals("8901260", BBFunction.getSerialNumber(app))
    }
}
