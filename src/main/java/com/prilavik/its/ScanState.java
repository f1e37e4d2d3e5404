package com.prilavik.its;

public enum ScanState {
    /**
     * Declaration order sets each constant's ordinal() and the order of values(), so reordering or
     * inserting states changes those numbers; add new states at the end to keep them stable.
     */
    PROCESSING,          // scan is being processed
    SUCCESS,             // check-in succeeded
    SUCCESS_MEMBER,      // check-in succeeded for a member
    INVALID_PASS,        // scanned code is not a valid pass
    WRONG_DAY,           // credential is not valid today
    WRONG_EVENT,         // credential belongs to a different event
    ALREADY_SCANNED,     // credential was already checked in
    MULTIDAY_TICKET,     // credential is a multi-day ticket
    PIT_PASSES_ONLY,     // only pit passes are accepted here
    WRONG_TICKET_TYPE,   // ticket type is not accepted here
    PRINTS_AT_OTHER_KIOSK, // ticket is printed at a different kiosk
    PRINTER_ERROR,         // printing failed or is not possible
    SCANNING_DOWN,       // scanning is unavailable
    CONNECTION_ERROR,    // no network connection
    CHECK_IN_FAILED      // check-in was rejected
}
