package com.prilavik.its.bands;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Presentation helpers for the band UI — the label wording shown to workers,
 * built from {@link BandInventory} data.
 */
public final class BandLabels {

    private BandLabels() {}

    /** Line 1 of a swatch's last use: "Last used Oct 5" / "Never used" / "Used tonight". */
    public static String lastUsed(BandInventory.LastUse use) {
        if (use == null) return "Never used";
        // Checked before the date, so a live use reads "Used tonight" whatever dateIso holds.
        if (use.isLive) return "Used tonight";
        String date = shortDate(use.dateIso);
        return date == null ? "Last used" : "Last used " + date;
    }

    /** Line 2 of a swatch's last use: "Printer A · 170 bands" /
     *  "Swapped in · none printed". Null when there was no use. */
    public static String lastUsedDetail(BandInventory.LastUse use) {
        if (use == null) return null;
        String who = use.printer == null ? "Swapped in" : "Printer " + use.printer;
        // Zero or negative counts read "none printed". 1 gives "1 band" and 170 gives "170 bands".
        String bands = use.bands <= 0 ? "none printed"
                : use.bands + (use.bands == 1 ? " band" : " bands");
        return who + " · " + bands;
    }

    /** Availability chip for full (unopened) rolls: "10× FULL". */
    public static String fullChip(int fullRolls) { return fullRolls + "× FULL"; }

    /** Availability chip for loose bands: "840 PART". */
    public static String partialChip(int looseBands) { return looseBands + " PART"; }

    /** The load button label: "Load 500 bands into Printer A". */
    public static String loadButton(int bands, String printer) {
        return "Load " + bands + " bands into Printer " + printer;
    }

    /** Roll count line: "bands · 3 rolls". */
    public static String staysInInventory(int fullRolls) {
        // Singular only for exactly 1, so 0 gives "bands · 0 rolls".
        return "bands · " + fullRolls + (fullRolls == 1 ? " roll" : " rolls");
    }

    /** "Oct 5" from an ISO date ("2026-10-05"); null when the string is unusable. */
    static String shortDate(String iso) {
        return formatDate(iso, "MMM d");
    }

    /** "Thu, Oct 2, 2026" from an ISO date ("2026-10-02"); null when the string is unusable. */
    public static String longDate(String iso) {
        return formatDate(iso, "EEE, MMM d, yyyy");
    }

    private static String formatDate(String iso, String pattern) {
        // Anything shorter than ten characters cannot hold yyyy-MM-dd. Only the first ten are
        // parsed, so "2026-10-05T20:00" also works.
        if (iso == null || iso.length() < 10) return null;
        try {
            // A new formatter per call because SimpleDateFormat is not thread-safe. Locale.US
            // keeps English month and day names. The parser is lenient by default, so an
            // out-of-range month rolls over rather than returning null.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .parse(iso.substring(0, 10));
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) { return null; }
    }
}
