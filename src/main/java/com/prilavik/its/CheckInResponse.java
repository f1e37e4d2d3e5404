/*
 * Builds the check-in mutation's JSON body and reads a reply into either an error or a filled
 * CheckInKiosk. An error keeps its message and an optional ScanState name. parse takes the name of
 * the reply's data field, so the same reader handles any mutation that selects FIELDS. Call
 * isError and errorState after parse. A reply that carries errors never yields a pass.
 */
package com.prilavik.its;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check-in mutation's request body, and the reply of it (or of {@code reprintKioskBand}) read
 * into a {@link CheckInKiosk}. A GraphQL error reply carries its message and, in
 * {@code extensions.code}, the name of the {@link ScanState} it maps onto.
 */
public class CheckInResponse {

    /** The pass fields selected by the check-in mutation, the same as reprintKioskBand's. */
    static final String FIELDS = "track_logo month_day date name ticket_name purchaser purchase_date"
            + " is_minor parent_phone app_logo warning_logo minor_age ticket_type is_multi_day"
            + " headshot_url reserved_seat reserved_seat_section reserved_seat_prefix"
            + " section row seat ticket_id printer barcode print";

    /**
     * parse sets exactly one of errorMessage and pass, so the two never hold values at the same
     * time.
     */
    public String errorMessage;
    public CheckInKiosk pass;
    private String errorCode;

    /** The whole JSON body of the check-in mutation for one scanned code. */
    public static String buildQuery(long eventId, String code, String machineCode, String scanDay) {
        // Example: eventId 7, code abc and no kiosk or day give checkInKiosk(input: { event_id: 7,
        // code: "abc", kiosk: null, scan_day: null }). JSONObject.quote escapes quotes and
        // backslashes, so they can't break the query text.
        String query = "mutation { checkInKiosk(input: { event_id: " + eventId
                + ", code: " + JSONObject.quote(code)
                + ", kiosk: " + (machineCode == null ? "null" : JSONObject.quote(machineCode))
                + ", scan_day: " + (scanDay == null ? "null" : JSONObject.quote(scanDay))
                + " }) { " + FIELDS + " } }";
        try {
            // The mutation becomes one string value under "query", which is the body shape a
            // GraphQL POST takes.
            return new JSONObject().put("query", query).toString();
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and the method's signature
            // stays free of it.
            throw new IllegalStateException(e);
        }
    }

    public static CheckInResponse parse(String body) throws JSONException {
        return parse(body, "checkInKiosk");
    }

    public static CheckInResponse parse(String body, String field) throws JSONException {
        JSONObject root = new JSONObject(body);
        CheckInResponse r = new CheckInResponse();
        // Only the first error is read. An empty errors array is treated as no errors.
        JSONArray errors = root.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            JSONObject error = errors.getJSONObject(0);
            r.errorMessage = error.optString("message", "Check-in failed");
            JSONObject extensions = error.optJSONObject("extensions");
            // With no extensions or no code, errorCode stays null and errorState then returns
            // null.
            r.errorCode = extensions == null ? null : extensions.optString("code", null);
            return r;
        }
        // On a reply without errors, a missing or null data object or field throws JSONException
        // to the caller instead of producing an error response.
        JSONObject p = root.getJSONObject("data").getJSONObject(field);
        CheckInKiosk c = new CheckInKiosk();
        c.setTrackLogo(text(p, "track_logo"));
        c.setMonthDay(text(p, "month_day"));
        c.setDate(text(p, "date"));
        c.setName(text(p, "name"));
        c.setTicketName(text(p, "ticket_name"));
        c.setPurchaser(text(p, "purchaser"));
        c.setPurchaseDate(text(p, "purchase_date"));
        c.setMinor(p.optBoolean("is_minor"));
        c.setParentPhone(text(p, "parent_phone"));
        c.setAppLogo(text(p, "app_logo"));
        c.setWarningLogo(text(p, "warning_logo"));
        c.setMinorAge(text(p, "minor_age"));
        c.setTicketType(text(p, "ticket_type"));
        c.setMultiDay(p.optBoolean("is_multi_day"));
        c.setHeadshotUrl(text(p, "headshot_url"));
        c.setReservedSeat(p.optBoolean("reserved_seat"));
        c.setReservedSeatSection(p.optBoolean("reserved_seat_section"));
        c.setReservedSeatPrefix(text(p, "reserved_seat_prefix"));
        c.setSection(text(p, "section"));
        c.setRow(text(p, "row"));
        c.setSeat(text(p, "seat"));
        // isNull is also true for a missing key, so an absent ticket_id gives null. getInt throws
        // if the value can't be read as an int.
        c.setTicketId(p.isNull("ticket_id") ? null : p.getInt("ticket_id"));
        c.setPrinter(text(p, "printer"));
        c.setBarcode(text(p, "barcode"));
        // Absent print reads as true, so such passes are still printed.
        c.setPrint(p.optBoolean("print", true));
        r.pass = c;
        return r;
    }

    public boolean isError() {
        // True both for error replies and for a response that parse never filled.
        return pass == null;
    }

    /** The scan state the server's error names, or null when it names none. */
    public ScanState errorState() {
        if (errorCode == null) return null;
        // Compares the code with each constant's exact, case-sensitive name. Unlike valueOf, an
        // unknown name gives null instead of throwing.
        for (ScanState s : ScanState.values()) {
            if (s.name().equals(errorCode)) return s;
        }
        return null;
    }

    /** A missing key and JSON null both give null. */
    private static String text(JSONObject o, String key) {
        // optString turns a non-string value such as a number into its text form.
        return o.isNull(key) ? null : o.optString(key, null);
    }
}
