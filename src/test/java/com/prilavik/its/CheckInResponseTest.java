/*
 * Checks that CheckInResponse escapes values into the check-in GraphQL query and reads both kinds
 * of reply: data fills the pass, while errors give a message and, where the extension code is
 * known, a ScanState.
 */
package com.prilavik.its;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class CheckInResponseTest {

    @Test
    public void goodReplyReadsThePass() throws Exception {
        // The query is read back through JSON, which undoes that layer's escaping. The quote in
        // PASS"1 must then still appear as \" and each / of the date as \/, so the values stay
        // inside their GraphQL string literals.
        String query = new JSONObject(CheckInResponse.buildQuery(7, "PASS\"1", "K-9", "7/12/2026")).getString("query");
        assertTrue(query, query.contains("checkInKiosk(input: { event_id: 7, code: \"PASS\\\"1\", kiosk: \"K-9\", scan_day: \"7\\/12\\/2026\" })"));

        CheckInResponse r = CheckInResponse.parse("{\"data\":{\"checkInKiosk\":{\"name\":\"Ada Lee\",\"ticket_name\":\"Adult Pit Pass\","
                + "\"is_minor\":true,\"minor_age\":\"12\",\"ticket_id\":135,\"printer\":null,\"reserved_seat\":true,\"seat\":\"7\"}}}");
        assertFalse(r.isError());
        assertNull(r.errorState());
        assertEquals("Ada Lee", r.pass.getName());
        assertEquals("Adult Pit Pass", r.pass.getTicketName());
        assertTrue(r.pass.isMinor());
        assertEquals("12", r.pass.getMinorAge());
        assertEquals(Integer.valueOf(135), r.pass.getTicketId());
        assertNull(r.pass.getPrinter());
        assertTrue(r.pass.isReservedSeat());
        assertEquals("7", r.pass.getSeat());
    }

    @Test
    public void errorReplyGivesMessageAndState() throws Exception {
        CheckInResponse r = CheckInResponse.parse("{\"errors\":[{\"message\":\"Pass already scanned\",\"extensions\":{\"code\":\"ALREADY_SCANNED\"}}]}");
        assertTrue(r.isError());
        assertEquals("Pass already scanned", r.errorMessage);
        assertEquals(ScanState.ALREADY_SCANNED, r.errorState());

        CheckInResponse multiDay = CheckInResponse.parse("{\"errors\":[{\"message\":\"Multi-day ticket\",\"extensions\":{\"code\":\"MULTIDAY_TICKET\"}}]}");
        // The MULTIDAY_TICKET code maps to a state whose headline reads MULTI-DAY TICKET.
        assertEquals("MULTI-DAY TICKET", ScanStateSpec.forState(multiDay.errorState()).headline);

        // An error without an extensions code still counts as an error but maps to no ScanState.
        CheckInResponse unknown = CheckInResponse.parse("{\"errors\":[{\"message\":\"Boom\"}]}", "reprintKioskBand");
        assertTrue(unknown.isError());
        assertNull(unknown.errorState());
    }
}
