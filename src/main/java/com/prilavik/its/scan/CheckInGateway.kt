package com.prilavik.its.scan

/** Submits one scanned code for check-in and reports the outcome through the callback. */
fun interface CheckInGateway {
    /**
     * The outcome comes through the callback, so it may arrive after this returns.
     */
    fun checkIn(code: String, callback: (CheckInOutcome) -> Unit)
}
