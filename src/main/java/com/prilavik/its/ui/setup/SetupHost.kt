/*
 * Declares the callbacks a host supplies to the setup screens; kioskName and printTest return
 * nullable strings, so callers must handle a null result.
 */
package com.prilavik.its.ui.setup

import com.prilavik.its.setup.ConnectionTest
import com.prilavik.its.setup.NetSnapshot

/** Operations the setup step composables call back into. */
interface SetupHost {
    fun kioskName(): String?
    fun snapshot(): NetSnapshot
    fun testConnection(): ConnectionTest.Result
    fun recordPrinterSide(printedSlot: String, cameOutLeft: Boolean)
    fun printTest(): String?
    fun saveKioskName(name: String)
    fun chooseNetwork()
    fun finishSetup()
}
