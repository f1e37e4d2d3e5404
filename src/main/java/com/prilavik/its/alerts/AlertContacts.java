package com.prilavik.its.alerts;

import com.prilavik.its.bands.BandApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pure helpers for the staff card that subscribes operators to kiosk
 * low-stock SMS alerts: GraphQL body builders, response parsers, the
 * {@link Contact} and {@link Staff} value types, staff candidate
 * filtering, and phone formatting.
 *
 * <p>No Android types, no I/O, no state. Responses are parsed with plain
 * {@code org.json}.</p>
 */
public final class AlertContacts {
    public static final String MANAGE_HINT = "Turn Kiosk Warnings on or off for each person under Staff \u2192 Communications in the dashboard.";

    /** Name chips shown on the card before collapsing to "+N". */
    static final int MAX_NAMES_ON_CARD = 3;

    private AlertContacts() {}

    /** Digits-only form of {@code raw}; "" for null. */
    public static String digits(String raw) {
        // Keeps ASCII 0-9 only, so "+1 (555) 123-4567" becomes "15551234567"; an empty or
        // all-punctuation input gives "".
        return raw == null ? "" : raw.replaceAll("[^0-9]", "");
    }

    /**
     * Staff rows the picker may offer: everyone not already subscribed
     * whose name contains the trimmed, case-insensitive {@code query}
     * (an empty query lists all).
     */
    public static List<Staff> candidates(List<Staff> staff, String query) {
        // Locale.US keeps case folding independent of the device locale; a null query behaves like
        // an empty one and lists everyone.
        String needle =
                query == null ? "" : query.trim().toLowerCase(java.util.Locale.US);
        List<Staff> out = new ArrayList<>();
        if (staff == null) return out;
        for (Staff member : staff) {
            // Already-subscribed members are left out even when their name matches.
            if (member.subscribed) continue;
            if (needle.isEmpty()
                    || member.name.toLowerCase(java.util.Locale.US).contains(needle)) {
                out.add(member);
            }
        }
        return out;
    }

    /** Up-to-two-letter avatar initials from the first and last name parts. */
    public static String initials(String name) {
        if (name == null) return "?";
        // After trim, a blank name splits to a single "" part, which the next check catches.
        // Middle parts are ignored: "Ada B. Lovelace" gives "AL".
        String[] parts = name.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) return "?";
        String first = parts[0].substring(0, 1).toUpperCase(java.util.Locale.US);
        if (parts.length == 1) return first;
        String last =
                parts[parts.length - 1].substring(0, 1).toUpperCase(java.util.Locale.US);
        return first + last;
    }

    /** Wrap a GraphQL document in a JSON request body. */
    static String body(String query) {
        try {
            // The key is a constant, so JSONException is not expected here. It is rethrown
            // unchecked so the builders need no throws clause; put escapes quotes and newlines in
            // the document.
            return new JSONObject().put("query", query).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** event -> recipient names (+phone/calling_code) for the card summary. */
    public static String fetchQuery(int eventId) {
        // eventId is an int, so splicing it in cannot alter the document's structure.
        return body("{ getKioskLowStockRecipients(event_id: " + eventId + ") { "
                + "id name phone calling_code } }");
    }

    /** event -> staff roster with subscription flags. */
    public static String staffQuery(int eventId) {
        return body("{ getKioskStaff(event_id: " + eventId + ") { "
                + "user_id name phone calling_code subscribed has_phone } }");
    }

    /** Flip one operator's kiosk low-stock SMS switch. */
    public static String setRecipientMutation(
            int eventId, int userId, boolean subscribed) {
        // A Java boolean prints as true or false, which are also the GraphQL boolean literals.
        return body("mutation { setKioskLowStockRecipient(input: { event_id: "
                + eventId
                + ", user_id: "
                + userId
                + ", subscribed: "
                + subscribed
                + " }) { id name phone calling_code } }");
    }

    /** Parse getKioskLowStockRecipients. */
    public static List<Contact> parseFetch(String json)
            throws JSONException, BandApiException {
        return parseRecipients(json, "getKioskLowStockRecipients");
    }

    /**
     * Parse setKioskLowStockRecipient: returns the subscriber set after
     * the change, same shape as {@link #parseFetch}.
     */
    public static List<Contact> parseSetRecipient(String json)
            throws JSONException, BandApiException {
        return parseRecipients(json, "setKioskLowStockRecipient");
    }

    /** Parse getKioskStaff rows. */
    public static List<Staff> parseStaff(String json)
            throws JSONException, BandApiException {
        JSONArray rows = dataArray(json, "getKioskStaff");
        List<Staff> out = new ArrayList<>();
        // A missing data object or a non-array field gives an empty roster rather than an error;
        // only GraphQL errors throw.
        if (rows == null) return out;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // The isNull checks make JSON null come through as "" or null, however optString
            // renders JSON null.
            out.add(new Staff(
                    row.getInt("user_id"),
                    row.optString("name", ""),
                    row.isNull("phone") ? "" : row.optString("phone", ""),
                    row.isNull("calling_code") ? null : row.optString("calling_code", null),
                    row.optBoolean("subscribed", false)));
        }
        return out;
    }

    /** The data.{field} array or null; throws on GraphQL errors. */
    private static JSONArray dataArray(String json, String field)
            throws JSONException, BandApiException {
        JSONObject resp = new JSONObject(json);
        JSONArray errors = resp.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            // Only the first error's message is surfaced. An error with no message reads "Request
            // failed".
            throw new BandApiException(errors.getJSONObject(0).optString("message", "Request failed"));
        }
        JSONObject data = resp.optJSONObject("data");
        // Null when data is absent or the field is missing, JSON null or not an array.
        return data == null ? null : data.optJSONArray(field);
    }

    private static List<Contact> parseRecipients(String json, String field)
            throws JSONException, BandApiException {
        JSONArray rows = dataArray(json, field);
        List<Contact> out = new ArrayList<>();
        if (rows == null) return out;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            out.add(new Contact(
                    row.isNull("id") ? null : row.getInt("id"),
                    row.optString("name", ""),
                    row.optString("phone", ""),
                    row.isNull("calling_code") ? null : row.optString("calling_code", null)));
        }
        return out;
    }

    /**
     * Summary-card line under a name: "No one subscribed" when empty,
     * otherwise the names joined, capped at {@link #MAX_NAMES_ON_CARD}
     * chips and collapsed to "+N" when there are more.
     */
    public static String summaryNames(List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) return "No one subscribed";
        StringBuilder sb = new StringBuilder();
        // With 5 contacts this shows the first 3 names, then " +2", e.g. "A, B, C +2".
        int shown = Math.min(contacts.size(), MAX_NAMES_ON_CARD);
        for (int i = 0; i < shown; i++) {
            if (i > 0) sb.append(", ");
            sb.append(contacts.get(i).name);
        }
        if (contacts.size() > shown) {
            sb.append(" +").append(contacts.size() - shown);
        }
        return sb.toString();
    }

    /** Summary-card detail line under the names. */
    public static String summaryDetail(List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return "Turn on Kiosk Warnings for staff in the dashboard";
        }
        int n = contacts.size();
        // Singular wording for exactly one subscriber.
        return n == 1 ? "1 staff member subscribed" : n + " staff subscribed";
    }

    /** An empty recipient list. */
    public static List<Contact> none() {
        // The shared immutable empty list; callers must not add to it.
        return Collections.emptyList();
    }

    /** A subscribed recipient row as returned by the GraphQL API. */
    public static final class Contact {
        /** Recipient id; may be null. */
        public final Integer id;
        public final String name;
        public final String phone;
        public final String callingCode;

        public Contact(
                Integer id, String name, String phone, String callingCode) {
            this.id = id;
            this.name = name == null ? "" : name.trim();
            // A null or empty code defaults to "1". Otherwise only its digits are kept ("+44"
            // becomes "44"), so a code with no digits becomes "".
            this.callingCode =
                    callingCode == null || callingCode.isEmpty() ? "1" : digits(callingCode);
            // callingCode must be set first because the phone is stripped against it.
            this.phone = nationalDigits(digits(phone), this.callingCode);
        }

        /**
         * Strips a leading calling code from a {cc+10}-digit number so
         * every screen formats the national 10 digits.
         */
        static String nationalDigits(String digits, String callingCode) {
            // Strips only when the number is exactly the code plus 10 digits. With code "1",
            // "15551234567" becomes "5551234567"; any other length is left as is.
            if (digits.length() == callingCode.length() + 10
                    && digits.startsWith(callingCode)) {
                return digits.substring(callingCode.length());
            }
            return digits;
        }
    }

    /**
     * One operator from the staff roster, carrying the kiosk low-stock
     * SMS subscription flag. The phone is normalized to the national form.
     */
    public static final class Staff {
        public final int userId;
        public final String name;
        public final String phone;
        public final String callingCode;
        public final boolean subscribed;

        public Staff(
                int userId,
                String name,
                String phone,
                String callingCode,
                boolean subscribed) {
            this.userId = userId;
            this.name = name == null ? "" : name.trim();
            this.callingCode =
                    callingCode == null || callingCode.isEmpty() ? "1" : digits(callingCode);
            // Re-running this on an already national number leaves it unchanged, so withSubscribed
            // can pass normalized fields back in.
            this.phone = Contact.nationalDigits(digits(phone), this.callingCode);
            this.subscribed = subscribed;
        }

        /** A number is on file. */
        public boolean hasPhone() {
            // Derived from the normalized phone, so a number made only of punctuation counts as
            // absent.
            return !phone.isEmpty();
        }

        /** Copy with the subscription flag set to {@code nowSubscribed}. */
        public Staff withSubscribed(boolean nowSubscribed) {
            return new Staff(userId, name, phone, callingCode, nowSubscribed);
        }

        /** The list subtitle: the formatted phone or "No phone on file". */
        public String phoneLine() {
            return hasPhone()
                    ? formatPhone(new Contact(userId, name, phone, callingCode))
                    : "No phone on file";
        }
    }

    /**
     * Display phone with its calling code: "(NXX) NXX-XXXX" for +1
     * 10-digit numbers, "+cc number" otherwise. Blank phone formats to "".
     */
    public static String formatPhone(Contact c) {
        if (c == null) return "";
        // "5551234567" with code "1" gives "(555) 123-4567".
        if ("1".equals(c.callingCode) && c.phone.length() == 10) {
            return "(" + c.phone.substring(0, 3) + ") "
                    + c.phone.substring(3, 6) + "-" + c.phone.substring(6);
        }
        // A +1 number that is not 10 digits is shown as bare digits without "+1". A blank phone
        // gives "".
        if ("1".equals(c.callingCode) || c.phone.isEmpty()) return c.phone;
        // Code "44" with "2071234567" gives "+44 2071234567".
        return "+" + c.callingCode + " " + c.phone;
    }
}
