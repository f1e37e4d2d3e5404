/*
 * Wraps one private SharedPreferences file in static getters and writers. init must run before any
 * other call, because every method reads the static prefs field that init sets.
 */
package com.bbwxandroid.itssbapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's key-value settings, in one SharedPreferences file; {@link #init} runs at app start. */
public final class PreferenceUtils {

    /** The UI language BaseActivity applies. */
    public static String language = "";

    private static SharedPreferences prefs;

    private PreferenceUtils() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("kiosk_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) { return prefs.getInt(key, def); }

    public static long getLong(String key, long def) { return prefs.getLong(key, def); }

    public static String getString(String key, String def) { return prefs.getString(key, def); }

    /**
     * commit writes on the calling thread, so the value is on disk by the time the call returns.
     * The writers below all work the same way.
     */
    public static void commitInt(String key, int value) { prefs.edit().putInt(key, value).commit(); }

    public static void commitLong(String key, long value) { prefs.edit().putLong(key, value).commit(); }

    public static void commitString(String key, String value) { prefs.edit().putString(key, value).commit(); }

    public static void removeKey(String key) { prefs.edit().remove(key).commit(); }
}
