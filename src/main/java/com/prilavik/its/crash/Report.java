package com.prilavik.its.crash;

import io.sentry.Breadcrumb;
import io.sentry.IScope;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The single entry point for reporting handled (non-crash) problems to Sentry,
 * so every call site gets the same noise policy:
 *
 * <ul>
 *   <li><b>Connectivity failures</b> ({@link #isConnectivity}) become
 *       breadcrumbs instead of events (see {@link #error}), so they are
 *       attached to whatever event eventually follows.</li>
 *   <li><b>Every event carries a {@code where} tag</b> naming the call
 *       site.</li>
 *   <li><b>Warnings are rate-limited</b> ({@link #warn}) per
 *       {@code where}.</li>
 * </ul>
 *
 * <p>Because {@link SentrySetup#prepare} scrubs phone numbers from every
 * event, call sites don't have to.
 */
public final class Report {

    /** Tag naming the call site of a report. */
    static final String TAG_WHERE = "where";

    /** Minimum gap between two Sentry events for the same {@code where}. */
    static final long WARN_INTERVAL_MS = 10 * 60 * 1000L;

    /**
     * Accessed only inside the synchronized methods. It keeps one entry per distinct where and
     * never evicts.
     */
    private static final Map<String, Long> LAST_WARN_AT = new HashMap<>();

    private Report() {
    }

    /**
     * A real failure at a known call site. Connectivity failures become a
     * breadcrumb instead of an event and return {@code false}; everything else
     * is captured as an {@code error}-level exception under {@code where}.
     */
    public static boolean error(final String where, final Throwable throwable,
            final String... tags) {
        // Anywhere in the cause chain counts, so a wrapped IOException is also only a breadcrumb.
        if (isConnectivity(throwable)) {
            crumb("network", where + ": " + describe(throwable));
            return false;
        }
        // withScope keeps the level and tags on this one capture instead of the shared scope.
        Sentry.withScope(scope -> {
            scope.setLevel(SentryLevel.ERROR);
            applyTags(scope, where, tags);
            Sentry.captureException(throwable);
        });
        return true;
    }

    /**
     * Report a fault at most once per {@link #WARN_INTERVAL_MS} per
     * {@code where}. Returns whether an event was actually sent.
     */
    public static boolean warn(final String where, final String message,
            final String... tags) {
        return warnAt(System.currentTimeMillis(), where, message, tags);
    }

    /** Core of {@link #warn} with an injected clock. */
    static synchronized boolean warnAt(final long nowMs, final String where,
            final String message, final String... tags) {
        final Long last = LAST_WARN_AT.get(where);
        // A warn at 0 is sent, one at 5 min is suppressed, and one at 10 min is sent. Suppressed
        // calls don't move the timestamp, so the gap is measured from the last event actually
        // sent.
        if (last != null && nowMs - last < WARN_INTERVAL_MS) {
            crumb("warn", where + ": " + message + " (suppressed)");
            return false;
        }
        LAST_WARN_AT.put(where, nowMs);
        Sentry.withScope(scope -> {
            applyTags(scope, where, tags);
            Sentry.captureMessage(message, SentryLevel.WARNING);
        });
        return true;
    }

    /** An info-level message event. */
    public static void info(final String where, final String message,
            final String... tags) {
        Sentry.withScope(scope -> {
            applyTags(scope, where, tags);
            Sentry.captureMessage(message, SentryLevel.INFO);
        });
    }

    /** Attach context to the NEXT event without creating one. */
    public static void crumb(final String category, final String message) {
        Sentry.addBreadcrumb(breadcrumb(category, message));
    }

    /** Builds an info-level breadcrumb. */
    static Breadcrumb breadcrumb(final String category, final String message) {
        final Breadcrumb breadcrumb = new Breadcrumb(message);
        breadcrumb.setCategory(category);
        breadcrumb.setLevel(SentryLevel.INFO);
        return breadcrumb;
    }

    /**
     * True when any throwable in the cause chain is an {@link IOException},
     * i.e. the backend simply couldn't be reached.
     */
    static boolean isConnectivity(final Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            if (current instanceof IOException) {
                return true;
            }
            // Stops on a throwable that reports itself as its own cause.
            if (current.getCause() == current) {
                break;
            }
            current = current.getCause();
        }
        return false;
    }

    static String describe(final Throwable throwable) {
        final String message = throwable.getMessage();
        final String type = throwable.getClass().getSimpleName();
        return message == null || message.isEmpty() ? type : type + ": " + message;
    }

    /** Sets the {@code where} tag plus key/value pairs; null pairs are skipped. */
    static void applyTags(final IScope scope, final String where,
            final String... tags) {
        scope.setTag(TAG_WHERE, where);
        // Tags are read as key/value pairs; a trailing odd element is ignored, e.g. ("k","v","x")
        // sets only k=v.
        for (int i = 0; i + 1 < tags.length; i += 2) {
            if (tags[i] != null && tags[i + 1] != null) {
                scope.setTag(tags[i], tags[i + 1]);
            }
        }
    }

    /** Test hook: forget which {@code where}s have already warned. */
    static synchronized void resetForTests() {
        LAST_WARN_AT.clear();
    }
}
