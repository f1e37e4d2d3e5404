package com.prilavik.its.reprint;

import com.prilavik.its.CheckInKiosk;
import com.prilavik.its.CheckInResponse;
import com.prilavik.its.bands.BandApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pure GraphQL shapers for the two reprint documents -- request bodies and
 * response readers with no socket, so every branch unit-tests on the plain
 * JVM. Every call takes an explicit kiosk identity.
 */
public final class ReprintGraphql {
    private ReprintGraphql() {}

    /**
     * These selected names must match the keys parseSearch reads. An unselected key would always
     * come back null.
     */
    private static final String CHECK_IN_FIELDS =
            "id name ticket_name barcode email cellphone"
                    + " checked_in_at checked_in_kiosk_name reprints last_reprint_at";

    /** {@code {"query":"..."}} envelope. */
    static String body(String query) {
        try {
            // The key is the literal "query", so put cannot fail in practice. It is rethrown
            // unchecked to keep the signature plain.
            return new JSONObject().put("query", query).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hand-built bodies need explicit JSON string encoding. */
    static String str(String s) {
        // null is sent as an empty string.
        return JSONObject.quote(s == null ? "" : s);
    }

    /** {@code searchKioskCheckIns} for the given event, kiosk and search text. */
    public static String searchQuery(int eventId, String kioskName, String query) {
        // eventId is an int, so it is inlined without quoting.
        return body("{ searchKioskCheckIns(input: { event_id: " + eventId
                + ", kiosk: " + str(kioskName)
                + ", search: " + str(query) + " }) { " + CHECK_IN_FIELDS + " } }");
    }

    /**
     * {@code reprintKioskBand} selecting the full band fields, so the response
     * reads straight into {@link CheckInKiosk}.
     */
    public static String reprintMutation(int eventId, String kioskName, int checkInId,
                                         String reason) {
        // This selection must cover the fields CheckInResponse reads. The "reprintKioskBand" field
        // name must match the key parseReprint passes.
        return body("mutation { reprintKioskBand(input: { event_id: " + eventId
                + ", kiosk: " + str(kioskName)
                + ", pass_id: " + checkInId
                + ", reason: " + str(reason) + " }) { "
                + "track_logo month_day date name ticket_name purchaser purchase_date"
                + " is_minor parent_phone app_logo warning_logo minor_age ticket_type is_multi_day"
                + " headshot_url reserved_seat reserved_seat_section reserved_seat_prefix"
                + " section row seat ticket_id printer barcode } }");
    }

    /**
     * Reads a raw {@code searchKioskCheckIns} response: the passes, an empty
     * list when there is no result, and throws {@link BandApiException} on a
     * GraphQL error envelope.
     */
    public static List<CheckIn> parseSearch(String response) throws JSONException, BandApiException {
        JSONObject root = new JSONObject(response);
        JSONArray errors = root.optJSONArray("errors");
        // Only the first error's message surfaces, falling back to "Request failed".
        if (errors != null && errors.length() > 0) {
            throw new BandApiException(
                    errors.getJSONObject(0).optString("message", "Request failed"));
        }
        JSONObject data = root.optJSONObject("data");
        // Missing data or a missing or null list yields an empty list, not an error.
        JSONArray items = data == null ? null : data.optJSONArray("searchKioskCheckIns");
        List<CheckIn> out = new ArrayList<CheckIn>();
        if (items == null) return out;
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            out.add(new CheckIn(
                    it.getInt("id"),
                    optString(it, "name"),
                    optString(it, "ticket_name"),
                    optString(it, "barcode"),
                    optString(it, "email"),
                    optString(it, "cellphone"),
                    optString(it, "checked_in_at"),
                    optString(it, "checked_in_kiosk_name"),
                    // Missing or null reprints reads as 0.
                    it.optInt("reprints", 0),
                    optString(it, "last_reprint_at")));
        }
        return out;
    }

    /**
     * Reads a raw {@code reprintKioskBand} response into the same
     * {@link CheckInKiosk} a first print returns; an error response is thrown
     * as {@link BandApiException}.
     */
    public static CheckInKiosk parseReprint(String response) throws JSONException, BandApiException {
        // This key must equal the mutation's field name, or the pass will not be found.
        CheckInResponse r = CheckInResponse.parse(response, "reprintKioskBand");
        if (r.isError()) throw new BandApiException(r.errorMessage);
        return r.pass;
    }

    /** org.json's optString turns explicit JSON null into the literal "null". */
    private static String optString(JSONObject o, String key) {
        // A missing key and JSON null both give null.
        return o.isNull(key) ? null : o.optString(key, null);
    }
}
