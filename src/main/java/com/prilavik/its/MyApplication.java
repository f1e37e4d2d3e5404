/*
 * Sets up process-wide state at app start and shares it through static fields and methods.
 * onCreate must finish before the rest runs. It initialises preferences, reads the device serial
 * and calls CrashReporting.install. It then builds the persisted roll store and the print reporter
 * and loads the saved printer counts. Each printed band updates its loaded roll and schedules a
 * batched report, and the reporter's listener writes the server's remaining count back into the
 * printer counts.
 */
package com.prilavik.its;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bbwxandroid.itssbapp.util.PreferenceUtils;
import com.prilavik.BBFunction;
import com.prilavik.its.bands.BandApiException;
import com.prilavik.its.bands.BandInventoryApi;
import com.prilavik.its.bands.LoadedRolls;
import com.prilavik.its.bands.PrintReporter;
import com.prilavik.its.crash.CrashReporting;
import com.prilavik.its.crash.Report;

import java.io.IOException;
import java.util.concurrent.Executors;

/** The app: its shared state, and the parts built and started when it starts. */
public class MyApplication extends Application {

    public static Platform platform;
    /** The chosen event. */
    public static Event item;
    /** This kiosk's serial, sent as {@code kiosk} in every call. */
    public static String machineCode;
    /** The staff sign-in token, sent as Bearer. */
    public static String jwt_key;
    public static LoadedRolls bands;
    public static BandColor printerAColor;
    public static BandColor printerBColor;
    /**
     * printerANum and printerBNum mirror the saved printerANum and printerBNum preferences;
     * setPrinterCount changes the field and the preference together.
     */
    public static Integer printerANum;
    public static Integer printerBNum;
    public static Context myApplicationContext;

    /**
     * Built in onCreate; reportPrints and reportPrintsBlocking do nothing while it is null.
     */
    private static PrintReporter reporter;

    /**
     * One listener serves every report. An accepted report with a roll replaces the local count
     * with the roll's remaining figure. Offline or rejected reports only pass a warning to Report
     * and leave the count unchanged.
     */
    private static final PrintReporter.Listener REPORTED = new PrintReporter.Listener() {
        @Override
        public void onReported(String printer, LoadedRolls.Loaded roll) {
            if (roll != null) setPrinterCount(printer, roll.remaining);
        }

        @Override
        public void onOffline(String printer, IOException cause) {
            Report.warn("bands.report_offline", "Band count not reported: " + cause, "printer", printer);
        }

        @Override
        public void onRejected(String printer, BandApiException cause) {
            Report.warn("bands.report_rejected", "Band count rejected: " + cause.getMessage(), "printer", printer);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myApplicationContext = this;
        PreferenceUtils.init(this);
        try {
            // If reading the serial throws, machineCode stays null and calls pass null as the
            // kiosk.
            machineCode = BBFunction.getSerialNumber(this);
        } catch (Exception e) {
            machineCode = null;
        }
        CrashReporting.install(this);
        // Roll state lives in its own preferences file, written with commit so each change is on
        // disk before the store call returns.
        final SharedPreferences prefs = getSharedPreferences("band_rolls", MODE_PRIVATE);
        bands = new LoadedRolls(new LoadedRolls.Store() {
            @Override public String get(String key) { return prefs.getString(key, null); }
            @Override public void put(String key, String value) { prefs.edit().putString(key, value).commit(); }
            @Override public void remove(String key) { prefs.edit().remove(key).commit(); }
        });
        final Handler main = new Handler(Looper.getMainLooper());
        // The single-thread executor runs reports one at a time. The scheduler posts delayed tasks
        // on the main thread and returns a cancel action that removes that posted task.
        reporter = new PrintReporter(BandInventoryApi.production(), bands,
                Executors.newSingleThreadExecutor(), (task, delayMs) -> {
                    main.postDelayed(task, delayMs);
                    return () -> main.removeCallbacks(task);
                });
        // Counts saved by setPrinterCount survive restarts and read 0 when never saved.
        printerANum = PreferenceUtils.getInt("printerANum", 0);
        printerBNum = PreferenceUtils.getInt("printerBNum", 0);
    }

    /** A roll's count for a printer, as loaded or corrected. */
    public static void setPrinterCount(String printer, int count) {
        // Any printer name other than PRINTER_A is treated as printer B.
        if (LoadedRolls.PRINTER_A.equals(printer)) printerANum = count; else printerBNum = count;
        PreferenceUtils.commitInt(LoadedRolls.PRINTER_A.equals(printer) ? "printerANum" : "printerBNum", count);
    }

    /** One band off the printer's count; returns what is left. */
    public static int decrementPrinterCount(String printer) {
        Integer n = LoadedRolls.PRINTER_A.equals(printer) ? printerANum : printerBNum;
        // Example: 3 left gives 2, while 0 or an unset count stays 0, so the count never goes
        // negative.
        int left = Math.max(0, (n == null ? 0 : n) - 1);
        setPrinterCount(printer, left);
        return left;
    }

    /** One band printed: counted on the loaded roll and reported to the server in a batch. */
    public static void bandPrinted(String printer) {
        bands.printed(printer);
        // Without a chosen event nothing is scheduled, but the roll still counts the print.
        if (item != null) reporter.schedule(item.getId(), machineCode, REPORTED);
    }

    /** Reports the pending prints now, off the calling thread. */
    public static void reportPrints() {
        if (item != null && reporter != null) reporter.flushNow(item.getId(), machineCode, REPORTED);
    }

    /** Reports the pending prints on the calling thread; false when they could not all be sent. */
    public static boolean reportPrintsBlocking() {
        // Also returns true when there is nothing to send because no event is chosen or the
        // reporter isn't built yet.
        return item == null || reporter == null || reporter.flushBlocking(item.getId(), machineCode, REPORTED);
    }

    /** Runs animations at their normal speed even where the device's animator scale is off. */
    public static void forceAnimatorScale() {
        try {
            // Looked up by reflection and invoked with a null target because the method is static;
            // 1f is normal speed.
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
        } catch (Exception ignored) {
            // Not available on this platform build.
        }
    }
}
