package com.prilavik.its;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

/**
 * Remembers the kiosk's light/dark theme choice.
 */
public final class KioskTheme {

    private static final String PREFS_NAME = "kiosk_prefs";
    private static final String KEY_LIGHT_THEME = "scan_theme_light";

    private KioskTheme() { }

    /** True for the light theme, which is also the default. */
    public static boolean isLight(Context context) {
        return prefs(context).getBoolean(KEY_LIGHT_THEME, true);
    }

    public static void setLight(Context context, boolean isLight) {
        prefs(context).edit().putBoolean(KEY_LIGHT_THEME, isLight).apply();
    }

    /**
     * Returns {@code base} with the night-mode bit forced to match the saved choice. Use it in
     * {@code attachBaseContext()} so the theme applies to the activity.
     */
    public static Context wrap(Context base) {
        Configuration current = base.getResources().getConfiguration();
        int wanted = isLight(base) ? Configuration.UI_MODE_NIGHT_NO : Configuration.UI_MODE_NIGHT_YES;
        // If the night bits already match, base is returned unchanged and no new context is built.
        if ((current.uiMode & Configuration.UI_MODE_NIGHT_MASK) == wanted) {
            return base;
        }

        Configuration forced = new Configuration(current);
        // Only the night bits are replaced. For example, a uiMode holding the normal type with
        // night yes, when light is wanted, becomes the normal type with night no.
        forced.uiMode = (forced.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | wanted;
        return base.createConfigurationContext(forced);
    }

    private static SharedPreferences prefs(Context context) {
        // The application context means every caller reads and writes the same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
