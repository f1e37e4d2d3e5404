/*
 * Defines five Wi-Fi setup phases as an enum visible only within this module.
 */
package com.prilavik.its.ui.setup

internal enum class WifiPhase { WAITING, JOINING, SUCCESS, TESTING, READOUT }
