package com.prilavik.its.crash;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.prilavik.its.KioskSettings;
import com.prilavik.its.LogToFile;
import com.prilavik.its.MyApplication;
import com.prilavik.its.activity.IndexActivity;

import io.sentry.android.core.SentryAndroid;

/**
 * Installs a log-and-restart crash handler: every uncaught exception is
 * written to the on-device log file, and the app schedules its own fresh
 * restart so a wedged session recovers instead of dying.
 *
 * <p><b>The restart is throttled.</b> If the app crashes right after it
 * launches, an unthrottled "always restart" loop would never end. So the
 * handler counts crashes inside a rolling window; while under the cap it
 * schedules the restart, and once a crash loop trips the cap it stops
 * restarting and lets the process die.
 *
 * <p>Sentry is enabled only by a non-blank {@link #SENTRY_DSN}: an empty DSN
 * disables the SDK entirely (see {@link SentrySetup#isEnabled}), and crashes
 * are still captured to the log file. The Sentry options themselves live in
 * {@link SentrySetup}.
 */
public final class CrashReporting {

    private static final String TAG = "CrashReporting";

    private static final String PREFS = "crash_reporting";

    private CrashReporting() {
    }

    public static void install(final Application app) {
        install(app, SENTRY_DSN);
    }

    /* Sentry project DSN. Leaving it blank is safe: the Sentry SDK stays off
     * and crashes are still logged to the log file. */
    private static final String SENTRY_DSN = KioskSettings.url("https://public@sentry.example/0");

    /** Installs the handler always, and inits Sentry only when a DSN is set. */
    static boolean install(final Application app, final String dsn) {
        // The handler is installed before the Sentry check, so logging and throttled restart work
        // even when Sentry stays off; Sentry is then initialised on top of it.
        final KioskCrashHandler handler =
                new KioskCrashHandler(new AndroidHost(app));
        Thread.setDefaultUncaughtExceptionHandler(handler);

        if (!SentrySetup.isEnabled(dsn)) {
            Log.w(TAG, "KIOSK_SENTRY_DSN not set: Sentry disabled, "
                    + "crashes logged to file only");
            return false;
        }
        // The lambda runs during init; the suppliers inside config are read later, once per event.
        SentryAndroid.init(app, options ->
                SentrySetup.applyAndroid(options, config(dsn)));
        return true;
    }

    /** App-specific inputs for {@link SentrySetup}, kept out of its logic. */
    static SentrySetup.Config config(final String dsn) {
        // Positional: debug is false, so the environment is never development here; version "v3"
        // and code 26 give release "com.prilavik.its@v3+26" and dist "26".
        return new SentrySetup.Config(
                dsn,
                false,
                "https://graphql.example/graphql",
                "com.prilavik.its",
                "v3",
                26,
                () -> MyApplication.machineCode,
                () -> MyApplication.platform == null
                        ? null : MyApplication.platform.name());
    }

    /** Android implementation of the handler's seams. */
    static final class AndroidHost implements KioskCrashHandler.Host {

        private final Application app;

        AndroidHost(final Application app) {
            this.app = app;
        }

        private SharedPreferences prefs() {
            return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public void logToFile(final String text) {
            LogToFile.logErrorToFile(app, text);
        }

        @Override
        public String loadCrashHistory() {
            // "" is the Host contract's value for no history; recentCrashes treats it as no
            // earlier crashes.
            return prefs().getString(KEY_HISTORY, "");
        }

        @Override
        public void saveCrashHistory(final String value) {
            /* commit(): the process is about to die, so the count must be
             * durable before we touch anything else. */
            prefs().edit().putString(KEY_HISTORY, value).commit();
        }

        @Override
        public void scheduleRestart() {
            final Intent intent = new Intent(app, IndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_CANCEL_CURRENT replaces any restart armed by an earlier crash, so only one
            // launch is pending; FLAG_IMMUTABLE is required for apps targeting Android 12 or
            // later.
            final PendingIntent pending = PendingIntent.getActivity(app, 0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);
            final AlarmManager alarm =
                    (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Wall-clock time with RTC_WAKEUP, e.g. a crash at 10000 ms schedules the launch for
            // 11500 ms.
            final long when = System.currentTimeMillis() + RESTART_DELAY_MS;
            try {
                /* setExactAndAllowWhileIdle fires even in doze, so the app
                 * comes back promptly after a crash. */
                alarm.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, when, pending);
            } catch (final SecurityException se) {
                // Exact alarms may be refused without permission; an inexact alarm still brings
                // the app back, only later.
                alarm.set(AlarmManager.RTC_WAKEUP, when, pending);
            }
        }

        @Override
        public void terminate() {
            // killProcess on our own pid normally does not return; System.exit is the fallback and
            // keeps the exit status non-zero.
            Process.killProcess(Process.myPid());
            System.exit(10);
        }

        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    }

    private static final String KEY_HISTORY = "crash_history";

    private static final long RESTART_DELAY_MS = 1500L;
}
