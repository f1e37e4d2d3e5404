/*
 * Persists the kiosk's setup state in one private preferences file: a completion flag, the kiosk
 * name, the last synced name and the printer-swap choice. Every accessor goes through prefs(),
 * which resolves the application context, so passing an Activity does not tie the preferences to
 * its lifetime. Writes use apply(), so new values are visible to later reads at once while the
 * disk write happens asynchronously.
 */
package com.prilavik.its.setup

import android.content.Context
import android.content.SharedPreferences

/**
 * First-run setup flag, persisted in SharedPreferences.
 */
object SetupState {

    private const val PREFS_NAME = "kiosk_prefs"
    private const val KEY_COMPLETE = "setup_complete"
    private const val KEY_NAME = "kiosk_name"
    private const val KEY_NAME_SYNCED = "kiosk_name_synced"
    private const val KEY_SWAPPED = "setup_printers_swapped"

    @JvmStatic
    fun isComplete(ctx: Context): Boolean =
        prefs(ctx).getBoolean(KEY_COMPLETE, false)

    @JvmStatic
    fun markComplete(ctx: Context) {
        prefs(ctx).edit().putBoolean(KEY_COMPLETE, true).apply()
    }

    @JvmStatic
    fun reset(ctx: Context) {
        // Only the completion flag is cleared; the name, synced name and swap setting survive a
        // reset.
        prefs(ctx).edit().remove(KEY_COMPLETE).apply()
    }

    /** The stored kiosk name, or null when unset or blank. */
    @JvmStatic
    fun name(ctx: Context): String? =
        prefs(ctx).getString(KEY_NAME, null)?.takeIf { it.isNotBlank() }

    @JvmStatic
    fun setName(ctx: Context, name: String) {
        // The stored value is trimmed, and name() treats a blank value as unset, so "  " reads
        // back as null.
        prefs(ctx).edit().putString(KEY_NAME, name.trim()).apply()
    }

    /** The last name marked as synced (null = never synced). */
    @JvmStatic
    fun syncedName(ctx: Context): String? = prefs(ctx).getString(KEY_NAME_SYNCED, null)

    @JvmStatic
    fun markNameSynced(ctx: Context, name: String) {
        // Stored exactly as given, without trimming.
        prefs(ctx).edit().putString(KEY_NAME_SYNCED, name).apply()
    }

    /** Whether the printer slots are swapped (false = default order). */
    @JvmStatic
    fun isSwapped(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_SWAPPED, false)

    @JvmStatic
    fun setSwapped(ctx: Context, swapped: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_SWAPPED, swapped).apply()
    }

    /**
     * Uses the application context, so every caller shares one preferences instance whatever
     * context it passes.
     */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
