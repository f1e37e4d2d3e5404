package com.prilavik.its.scan

import com.prilavik.its.ScanState

/**
 * Outcome.secondsLeft is null on success screens and counts down on error screens.
 */
sealed interface ScanUi {
    data object Ready : ScanUi
    data object Processing : ScanUi
    data class Outcome(val state: ScanState, val member: MemberCard?, val secondsLeft: Int?) : ScanUi
    /** What keeps scanning shut, and since when. */
    data class OutOfService(val fault: Fault, val since: Long) : ScanUi
    /**
     * Gates are set, and scanning is waiting for the clock to reach [openAt].
     * [live] is set once that time has passed and the gates are opening.
     */
    data class Countdown(val openAt: Long, val live: Boolean = false) : ScanUi
}
