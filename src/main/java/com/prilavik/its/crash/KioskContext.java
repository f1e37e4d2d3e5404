package com.prilavik.its.crash;

import io.sentry.IScope;
import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps kiosk session state (staff/accounts, active event) onto a Sentry
 * {@link IScope}, so every event captured afterwards is searchable by
 * account/event in the Sentry UI.
 *
 * <p>Expected shape of the {@code operator} JSON: {@code id}, first/last
 * name and an {@code accounts} array of {@code {id, business_dba}}.
 */
public final class KioskContext {

    /** Most account values stamped on an event as a tag. */
    static final int MAX_ACCOUNTS_IN_TAG = 3;

    public static final String TAG_ACCOUNT_ID = "account.id";
    public static final String TAG_ACCOUNT_NAME = "account.name";
    public static final String TAG_EVENT_ID = "event.id";
    public static final String TAG_EVENT_NAME = "event.name";

    private KioskContext() {
    }

    /**
     * Parse an operator JSON object and stamp it onto the current scope.
     * Pass {@code null} (logout) to clear the staff context.
     */
    public static void applyStaff(final JSONObject operator) {
        final Staff staff = parseStaff(operator);
        // Parsed on the calling thread; the scope callback only copies the result.
        Sentry.configureScope(scope -> apply(scope, staff));
    }

    /** Tag the scope with the event the device is currently processing. */
    public static void applyEvent(final int id, final String name) {
        Sentry.configureScope(scope -> applyEvent(scope, id, name));
    }

    /** Drop the user, account and event context. */
    public static void clear() {
        Sentry.configureScope(KioskContext::clear);
    }

    /** Parsed staff context. {@code null} name/id when the JSON had none. */
    public static final class Staff {
        public final String id;
        public final String name;
        public final List<String> accountIds;
        public final List<String> accountNames;

        Staff(final String id, final String name,
                final List<String> accountIds,
                final List<String> accountNames) {
            this.id = id;
            this.name = name;
            // Read-only views over the lists parseStaff builds and does not keep.
            this.accountIds = Collections.unmodifiableList(accountIds);
            this.accountNames = Collections.unmodifiableList(accountNames);
        }
    }

    /** Null-safe: a {@code null} operator yields an empty, anonymous Staff. */
    public static Staff parseStaff(final JSONObject operator) {
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        if (operator == null) {
            // Both id and name are null, so apply clears the user and removes both account tags,
            // which is how logout is handled.
            return new Staff(null, null, ids, names);
        }
        final String id = optString(operator, "id");
        // First name "Ann" with no last name gives "Ann"; with both missing the name is null.
        final String name = joinNonEmpty(" ",
                optString(operator, "first_name"),
                optString(operator, "last_name"));
        final JSONArray accounts = operator.optJSONArray("accounts");
        if (accounts != null) {
            for (int i = 0; i < accounts.length(); i++) {
                // Non-object entries are skipped. Ids and names are added independently, so the
                // two lists may differ in length, and index i of one need not be the same account
                // as index i of the other.
                final JSONObject account = accounts.optJSONObject(i);
                if (account == null) {
                    continue;
                }
                addIfPresent(ids, optString(account, "id"));
                addIfPresent(names, optString(account, "business_dba"));
            }
        }
        return new Staff(id, name, ids, names);
    }

    /** Any value rendered as trimmed text; missing, null or blank yields null. */
    private static String optString(final JSONObject o, final String key) {
        if (!o.has(key) || o.isNull(key)) {
            return null;
        }
        final String value;
        try {
            // Non-string values become text, e.g. a numeric id 42 becomes "42".
            value = String.valueOf(o.get(key)).trim();
        } catch (final JSONException e) {
            return null;
        }
        return value.isEmpty() ? null : value;
    }

    private static void addIfPresent(final List<String> list,
            final String value) {
        if (value != null) {
            list.add(value);
        }
    }

    private static String joinNonEmpty(final String sep,
            final String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (final String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(part);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Comma-joined (up to {@link #MAX_ACCOUNTS_IN_TAG}), with an
     * " +N more" suffix when truncated.
     */
    static String summarize(final List<String> values) {
        if (values.isEmpty()) {
            return null;
        }
        // Five values a..e give "a, b, c +2 more"; three or fewer give no suffix.
        final int shown = Math.min(values.size(), MAX_ACCOUNTS_IN_TAG);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values.get(i));
        }
        if (values.size() > shown) {
            sb.append(" +").append(values.size() - shown).append(" more");
        }
        return sb.toString();
    }

    static void apply(final IScope scope, final Staff staff) {
        // A user is attached only when at least one of id or name is known.
        if (staff.id == null && staff.name == null) {
            /* No identity: make it explicit the session is anonymous. */
            scope.setUser(null);
        } else {
            final User user = new User();
            user.setId(staff.id);
            user.setUsername(staff.name);
            scope.setUser(user);
        }
        setOrRemove(scope, TAG_ACCOUNT_ID, summarize(staff.accountIds));
        setOrRemove(scope, TAG_ACCOUNT_NAME, summarize(staff.accountNames));
    }

    static void applyEvent(final IScope scope, final int id,
            final String name) {
        // Ids of zero or less count as "no event" and remove the tag.
        setOrRemove(scope, TAG_EVENT_ID, id > 0 ? String.valueOf(id) : null);
        setOrRemove(scope, TAG_EVENT_NAME, name);
    }

    /**
     * Only the staff and event context is removed; the where, machine-code and platform tags are
     * untouched.
     */
    static void clear(final IScope scope) {
        scope.setUser(null);
        scope.removeTag(TAG_ACCOUNT_ID);
        scope.removeTag(TAG_ACCOUNT_NAME);
        scope.removeTag(TAG_EVENT_ID);
        scope.removeTag(TAG_EVENT_NAME);
    }

    private static void setOrRemove(final IScope scope, final String key,
            final String value) {
        // Empty counts as absent, so a stale tag from an earlier session never survives.
        if (value == null || value.isEmpty()) {
            scope.removeTag(key);
        } else {
            scope.setTag(key, value);
        }
    }
}
