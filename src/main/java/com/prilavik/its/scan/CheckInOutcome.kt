package com.prilavik.its.scan

import com.prilavik.its.CheckInKiosk
import com.prilavik.its.ScanState

/** How one admission attempt ended: admitted, rejected, or no answer came back at all. */
sealed interface CheckInOutcome {
    data class Success(val pass: CheckInKiosk, val member: MemberCard?) : CheckInOutcome
    /**
     * State and message may both be null; Unreachable always carries a message.
     */
    data class Rejected(val state: ScanState?, val message: String?) : CheckInOutcome
    data class Unreachable(val message: String) : CheckInOutcome
}
