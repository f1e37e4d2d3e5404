package com.prilavik.its.crash;

import io.sentry.Breadcrumb;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.protocol.Message;
import io.sentry.protocol.SentryException;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Sentry configuration for the kiosk: the environment mapping, phone-number
 * scrubbing, per-instance context tagging, and all thresholds.
 *
 * <h3>Environments</h3>
 * Three environments: {@code development}, {@code staging}, {@code production}.
 * Debug builds report as {@code development}; a GraphQL URL containing
 * {@code -st.} or {@code staging} reports as {@code staging}; everything else,
 * including a missing URL, reports as {@code production}.
 */
public final class SentrySetup {

    public static final String ENV_DEVELOPMENT = "development";

    public static final String ENV_STAGING = "staging";

    public static final String ENV_PRODUCTION = "production";

    public static final String TAG_MACHINE_CODE = "kiosk.machine_code";

    public static final String TAG_PLATFORM = "kiosk.platform";

    /** Replaces phone-number-looking spans in any free text. */
    public static final String PHONE_PLACEHOLDER = "[phone]";

    /** GraphQL host marker of a staging backend. */
    private static final String STAGING_HOST_MARKER = "-st.";

    private static final String STAGING_ENV_WORD = "staging";

    /** Package prefix of the app's own code, marked as in-app frames. */
    static final String IN_APP_PACKAGE = "com.prilavik";

    /** Upper bound for flushing queued events. */
    static final long FLUSH_TIMEOUT_MS = 4000L;

    /** ANR detection threshold. */
    static final long ANR_TIMEOUT_MS = 5000L;

    /** Trace sample rate of release builds. */
    static final double TRACES_SAMPLE_RATE_RELEASE = 0.2;

    /** Debug builds trace everything. */
    static final double TRACES_SAMPLE_RATE_DEBUG = 1.0;

    /**
     * Phone-number-like spans of at least 7 digits, optionally separated by
     * whitespace, parentheses, dots or dashes, with an optional leading plus.
     */
    private static final Pattern PHONE =
            Pattern.compile("\\+?\\d(?:[\\s().-]*\\d){6,}");

    private SentrySetup() {
    }

    /**
     * Sentry stays off when the DSN is absent or blank, so such builds report
     * crashes to the on-device log only.
     */
    public static boolean isEnabled(final String dsn) {
        // A whitespace-only DSN counts as absent.
        return dsn != null && !dsn.trim().isEmpty();
    }

    /**
     * Debug build -> development, a staging GraphQL URL -> staging,
     * everything else -> production.
     */
    public static String environmentFor(final boolean debug,
            final String graphqlUrl) {
        if (debug) {
            return ENV_DEVELOPMENT;
        }
        // Locale.ROOT keeps the lowercasing independent of the device locale. A null URL becomes
        // "", which falls through to production.
        final String url = graphqlUrl == null
                ? "" : graphqlUrl.toLowerCase(Locale.ROOT);
        if (url.contains(STAGING_HOST_MARKER)
                || url.contains(STAGING_ENV_WORD)) {
            return ENV_STAGING;
        }
        return ENV_PRODUCTION;
    }

    /** Release identifier of the form {@code applicationId@versionName+versionCode}. */
    public static String releaseFor(final String applicationId,
            final String versionName, final int versionCode) {
        return applicationId + "@" + versionName + "+" + versionCode;
    }

    /** Redacts phone numbers from a free-text fragment; null passes through. */
    public static String scrubPhoneNumbers(final String value) {
        if (value == null) {
            return null;
        }
        return PHONE.matcher(value).replaceAll(PHONE_PLACEHOLDER);
    }

    /** App-specific inputs wired up by the application entry point. */
    public static final class Config {

        public final String dsn;

        public final boolean debug;

        public final String graphqlUrl;

        public final String applicationId;

        public final String versionName;

        public final int versionCode;

        /** Deferred reads: the values are read when an event is sent. */
        public final Supplier<String> machineCode;

        public final Supplier<String> platform;

        public Config(final String dsn, final boolean debug,
                final String graphqlUrl, final String applicationId,
                final String versionName, final int versionCode,
                final Supplier<String> machineCode,
                final Supplier<String> platform) {
            this.dsn = dsn;
            this.debug = debug;
            this.graphqlUrl = graphqlUrl;
            this.applicationId = applicationId;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.machineCode = machineCode;
            this.platform = platform;
        }
    }

    /** Platform-independent options. */
    public static void apply(final SentryOptions options, final Config config) {
        options.setDsn(config.dsn);
        options.setEnvironment(
                environmentFor(config.debug, config.graphqlUrl));
        options.setRelease(releaseFor(config.applicationId,
                config.versionName, config.versionCode));
        // The dist is the version code as text, e.g. 26 gives "26".
        options.setDist(String.valueOf(config.versionCode));
        options.setDebug(config.debug);

        // Default PII collection is off; the user id and name that KioskContext sets explicitly
        // are still attached.
        options.setSendDefaultPii(false);
        options.setAttachStacktrace(true);
        options.setEnableAutoSessionTracking(true);
        options.setTracesSampleRate(
                config.debug ? TRACES_SAMPLE_RATE_DEBUG
                        : TRACES_SAMPLE_RATE_RELEASE);
        options.setFlushTimeoutMillis(FLUSH_TIMEOUT_MS);

        options.addInAppInclude(IN_APP_PACKAGE);

        // Runs for every event; prepare always returns the event, so nothing is dropped here.
        options.setBeforeSend((event, hint) -> prepare(event, config));
    }

    /** Applies {@link #apply} plus the Android-only options. */
    public static void applyAndroid(final SentryAndroidOptions options,
            final Config config) {
        // The shared options go first, and the Android-only settings are layered on top.
        apply(options, config);

        options.setAnrEnabled(true);
        options.setAnrTimeoutIntervalMillis(ANR_TIMEOUT_MS);

        /* Screenshots and the view hierarchy stay off. */
        options.setAttachScreenshot(false);
        options.setAttachViewHierarchy(false);

        options.setEnableUserInteractionBreadcrumbs(true);
    }

    /**
     * beforeSend body: tags the event with kiosk context and scrubs it.
     * Returns the same (mutated) event.
     */
    static SentryEvent prepare(final SentryEvent event, final Config config) {
        // The tags are set before scrubbing, and scrub doesn't touch tags, so their values are
        // sent as they are.
        tagFrom(event, TAG_MACHINE_CODE, config.machineCode);
        tagFrom(event, TAG_PLATFORM, config.platform);
        scrub(event);
        return event;
    }

    /** Sets a tag from a supplier; a failing, null or empty value leaves it unset. */
    private static void tagFrom(final SentryEvent event,
            final String key, final Supplier<String> source) {
        // The suppliers are read fresh for each event, so values set after init are still picked
        // up.
        String value = null;
        if (source != null) {
            try {
                value = source.get();
            } catch (final RuntimeException ignored) {
                /* a tag is never worth failing a report */
            }
        }
        if (value != null && !value.isEmpty()) {
            event.setTag(key, value);
        }
    }

    /**
     * Only message text, exception values and breadcrumb messages are rewritten; tags, extras and
     * user fields are left as they are.
     */
    static void scrub(final SentryEvent event) {
        final Message message = event.getMessage();
        if (message != null) {
            message.setFormatted(scrubPhoneNumbers(message.getFormatted()));
            message.setMessage(scrubPhoneNumbers(message.getMessage()));
        }
        final List<SentryException> exceptions = event.getExceptions();
        if (exceptions != null) {
            for (final SentryException exception : exceptions) {
                exception.setValue(
                        scrubPhoneNumbers(exception.getValue()));
            }
        }
        final List<Breadcrumb> breadcrumbs = event.getBreadcrumbs();
        if (breadcrumbs != null) {
            for (final Breadcrumb breadcrumb : breadcrumbs) {
                breadcrumb.setMessage(
                        scrubPhoneNumbers(breadcrumb.getMessage()));
            }
        }
    }
}
