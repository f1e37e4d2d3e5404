package com.prilavik.its;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything requestCodeKiosk and verifyCodeKiosk can come back with, collapsed to something a
 * kiosk can act on without re-reading the server's prose.
 *
 * There are several distinct failures and they do not all mean the same thing: a refusal from the
 * server, no account, a bad reply and a timeout are told apart.
 */
public final class LoginOutcome {

    public enum Kind {
        /** The request succeeded. */
        OK,

        /** The server refused in prose ({@link #detail}). */
        MESSAGE,

        /** The number is not tied to an account on this platform. */
        NO_ACCOUNT,

        /** The body was not the expected reply. */
        BAD_RESPONSE,

        /** The server did not answer in time. */
        TIMEOUT,

        /** We never reached anything that could have answered. */
        UNREACHABLE
    }

    public final Kind kind;

    /** The thing to show the person in {@link Kind#MESSAGE}; a one-line reason otherwise. */
    public final String detail;

    /** The staff record, when there is one. */
    public final JSONObject staff;

    /**
     * Only the factories build instances. staff is non-null only for OK from ofVerify.
     */
    private LoginOutcome(Kind kind, String detail, JSONObject staff) {
        this.kind = kind;
        this.detail = detail;
        this.staff = staff;
    }

    public boolean ok() {
        return kind == Kind.OK;
    }

    /** Classify a requestCodeKiosk reply. */
    public static LoginOutcome ofRequestCode(String body) {
        try {
            // An errors array takes priority over any data. Any exception while parsing becomes
            // BAD_RESPONSE.
            String error = firstError(new JSONObject(body));
            if (error != null) {
                return new LoginOutcome(Kind.MESSAGE, error, null);
            }
            // For a code request, no errors is enough for OK; the data part is not read.
            return new LoginOutcome(Kind.OK, "code requested", null);
        } catch (Exception e) {
            return new LoginOutcome(Kind.BAD_RESPONSE, "unparseable requestCodeKiosk reply", null);
        }
    }

    public String jwt() {
        // Null unless this is an OK from ofVerify.
        return staff == null ? null : staff.optString("jwt", null);
    }

    /** Classify a verifyCodeKiosk reply. */
    public static LoginOutcome ofVerify(String body) {
        try {
            JSONObject root = new JSONObject(body);

            String error = firstError(root);
            if (error != null) {
                return new LoginOutcome(Kind.MESSAGE, error, null);
            }

            JSONObject data = root.optJSONObject("data");
            // has() is true even for a JSON null. A missing key is BAD_RESPONSE, but a null value
            // falls through to NO_ACCOUNT.
            if (data == null || !data.has("verifyCodeKiosk")) {
                return new LoginOutcome(Kind.BAD_RESPONSE, "verifyCodeKiosk missing from reply", null);
            }

            /* A null view means there is no account for this number. */
            JSONObject staff = data.optJSONObject("verifyCodeKiosk");
            if (staff == null) {
                return new LoginOutcome(Kind.NO_ACCOUNT, "verifyCodeKiosk returned null", null);
            }

            /* A body that carries no jwt is not a login. */
            if (staff.optString("jwt", "").isEmpty()) {
                return new LoginOutcome(Kind.BAD_RESPONSE, "verifyCodeKiosk reply has no jwt", null);
            }

            return new LoginOutcome(Kind.OK, "verified", staff);
        } catch (Exception e) {
            return new LoginOutcome(Kind.BAD_RESPONSE, "unparseable verifyCodeKiosk reply", null);
        }
    }

    /** Classify a non-success HTTP status. */
    public static LoginOutcome ofHttpStatus(int status) {
        // Every non-success status is UNREACHABLE, so a server error status shows the "could not
        // reach" text and is reportable.
        return new LoginOutcome(Kind.UNREACHABLE, "HTTP " + status, null);
    }

    public static LoginOutcome ofException(Exception e) {
        // Only SocketTimeoutException and its subclasses count as TIMEOUT. All other exceptions
        // are UNREACHABLE, with the class name kept in detail.
        if (e instanceof SocketTimeoutException) {
            return new LoginOutcome(Kind.TIMEOUT, "timed out: " + e.getMessage(), null);
        }
        return new LoginOutcome(Kind.UNREACHABLE, e.getClass().getSimpleName() + ": " + e.getMessage(), null);
    }

    /** What to tell the person. */
    public String userMessage() {
        switch (kind) {
            case OK:
                return null;
            case MESSAGE:
                return detail;
            case NO_ACCOUNT:
                return "No active account for this number on this platform.";
            case BAD_RESPONSE:
                return "Unexpected reply from the server. Please try again.";
            case TIMEOUT:
                return "The server took too long to answer. Please try again.";
            case UNREACHABLE:
            // default also catches any kind not listed above.
            default:
                return "Could not reach the server. Check the connection and try again.";
        }
    }

    /**
     * Worth a report to the server. A refusal with a reason ({@link Kind#MESSAGE}) or a success
     * is not one.
     */
    public boolean reportable() {
        // NO_ACCOUNT, BAD_RESPONSE, TIMEOUT and UNREACHABLE are reportable.
        return kind != Kind.OK && kind != Kind.MESSAGE;
    }

    private static String firstError(JSONObject root) {
        JSONArray errors = root.optJSONArray("errors");
        if (errors == null || errors.length() == 0) {
            return null;
        }
        JSONObject first = errors.optJSONObject(0);
        String message = first != null ? first.optString("message", "") : null;
        // A first entry that is not an object, or has a missing or empty message, gets the generic
        // refusal text, so MESSAGE never has an empty detail.
        return (message == null || message.isEmpty()) ? "The server refused the request." : message;
    }

    @Override
    public String toString() {
        return kind + " (" + detail + ")";
    }
}
