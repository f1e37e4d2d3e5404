package com.prilavik.its.crash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole "log a crash and restart" policy, with no Android dependency so it
 * is testable on the JVM. It owns two invariants:
 *
 * <ol>
 *   <li><b>Always log, then always die.</b> Whatever happens with logging or
 *       restart scheduling, the process terminates. A handler that swallowed
 *       the exception would leave a half-dead process.</li>
 *   <li><b>Throttled restart.</b> Never a free-running restart loop. A few
 *       crashes in a short window schedule the restart; a crash loop trips the
 *       cap and the handler stops scheduling.</li>
 * </ol>
 *
 * <p>Persisting the restart history must use a synchronous write - by the time
 * {@link Host#saveCrashHistory} returns the crash count must be durable, or the
 * very crash we are recording is lost the moment the process dies.
 */
public final class KioskCrashHandler
        implements Thread.UncaughtExceptionHandler {

    /** Crashes allowed inside {@link #WINDOW_MS} before restarts stop. */
    static final int MAX_RESTARTS_IN_WINDOW = 3;

    /** Rolling window over which crash-looping is measured. */
    static final long WINDOW_MS = 2 * 60 * 1000L;

    /** Everything platform-specific the handler needs, supplied by the app. */
    public interface Host {
        /** Persist the stack trace to the local log file. Best-effort. */
        void logToFile(String stackTrace);

        /** Read the raw previous crash history, or "" if none. */
        String loadCrashHistory();

        /** Synchronously persist the crash history (must be durable on return). */
        void saveCrashHistory(String value);

        /** Arm the future launch of the app's start screen. */
        void scheduleRestart();

        /** Kill the current process with a non-zero status. */
        void terminate();

        /** Current time in epoch milliseconds. */
        long now();
    }

    /**
     * History is stored as comma-separated epoch milliseconds, e.g. "1000,61000".
     */
    private static final String SEPARATOR = ",";

    private final Host host;

    public KioskCrashHandler(final Host host) {
        this.host = host;
    }

    @Override
    public void uncaughtException(final Thread thread,
            final Throwable throwable) {
        /* Each step is isolated: a failure in one must not stop the others,
         * and none of them may prevent the process from actually dying. */
        try {
            host.logToFile(stackTraceOf(throwable));
        } catch (final Throwable ignored) {
            /* nothing more we can safely do from a crashing thread */
        }

        try {
            // Saving and scheduling share one try: if saving the history throws, no restart is
            // scheduled.
            if (recordAndDecide(host.now())) {
                host.scheduleRestart();
            }
        } catch (final Throwable ignored) {
        }

        /* Finally - and unconditionally - end the process. */
        host.terminate();
    }

    /**
     * Record this crash and decide whether a restart may be scheduled.
     *
     * @return true while the crash rate is under the cap; false once a crash
     *         loop has been detected.
     */
    boolean recordAndDecide(final long now) {
        // Load, prune, append and save happen before deciding, so even a crash that stops restarts
        // is still counted.
        final List<Long> recent = recentCrashes(host.loadCrashHistory(), now);
        recent.add(now);
        host.saveCrashHistory(serialize(recent));
        // With a cap of 3 and a 120000 ms window, crashes at 0, 30 s and 60 s each restart; a
        // fourth at 90 s makes the size 4 and returns false.
        return recent.size() <= MAX_RESTARTS_IN_WINDOW;
    }

    /** Drop timestamps that fell out of the window (or are clock-skewed future). */
    static List<Long> recentCrashes(final String raw, final long now) {
        final List<Long> kept = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return kept;
        }
        for (final String part : raw.split(SEPARATOR)) {
            try {
                final long ts = Long.parseLong(part.trim());
                // Future timestamps (clock moved back) are dropped, and so is anything exactly
                // 120000 ms old or older.
                if (ts <= now && now - ts < WINDOW_MS) {
                    kept.add(ts);
                }
            } catch (final NumberFormatException ignored) {
                /* skip corrupt entries rather than lose the whole history */
            }
        }
        return kept;
    }

    static String serialize(final List<Long> timestamps) {
        final StringBuilder sb = new StringBuilder();
        for (final Long ts : timestamps) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(ts);
        }
        return sb.toString();
    }

    static String stackTraceOf(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the cause chain, so wrapped exceptions reach the log file.
        throwable.printStackTrace(pw);
        return sw.toString();
    }
}
