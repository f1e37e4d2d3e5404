package com.prilavik.its.bands;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-printer loaded-roll state on the tablet: a local remaining-bands counter that
 * counts down from the roll's last-known remaining and is reconciled with server
 * acknowledgements and the worker's manual corrections. Persisted through a
 * {@link Store} seam.
 */
public final class LoadedRolls {

    /** Tiny string store seam. Keys are {@code band_roll_A} / {@code band_roll_B}. */
    public interface Store {
        /**
         * Returns null when the key is absent.
         */
        String get(String key);
        void put(String key, String value);
        void remove(String key);
    }

    public static final String PRINTER_A = "A";
    public static final String PRINTER_B = "B";

    /** One loaded roll and its remaining-bands counter.
     *  {@code remaining} is what is left locally (acked remaining − pending);
     *  {@code pending} counts bands printed since the last ack. */
    public static final class Loaded {
        public final int rollId;
        public final String colorCode;
        public final String colorName;
        public final int color;          // 0xAARRGGBB
        public final int rollSize;
        public final int remaining;
        public final int pending;
        public final int printed;        // bands printed since load

        public Loaded(int rollId, String colorCode, String colorName, int color,
                      int rollSize, int remaining, int pending) {
            this(rollId, colorCode, colorName, color, rollSize, remaining, pending, 0);
        }

        public Loaded(int rollId, String colorCode, String colorName, int color,
                      int rollSize, int remaining, int pending, int printed) {
            this.rollId = rollId;
            this.colorCode = colorCode;
            this.colorName = colorName;
            this.color = color;
            this.rollSize = rollSize;
            // All three counters are clamped at 0. Printing past an empty roll leaves remaining at
            // 0 while pending and printed keep rising.
            this.remaining = Math.max(0, remaining);
            this.pending = Math.max(0, pending);
            this.printed = Math.max(0, printed);
        }

        /** True for light shades, by perceived brightness. */
        public boolean isLight() {
            // The alpha byte is ignored.
            int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
            // Weighted luma. White scores 255 and is light. The fallback grey 0xFF888888 scores
            // 136 and is not light.
            return (r * 299 + g * 587 + b * 114) / 1000 > 150;
        }

        /**
         * Without stock data, the colour code stands in for the name and grey 0xFF888888 for the
         * colour. Counters start with nothing pending.
         */
        public static Loaded from(BandInventory.Roll roll, BandInventory.ColorStock stock) {
            return new Loaded(roll.id, roll.colorCode,
                    stock != null ? stock.name : roll.colorCode,
                    stock != null ? stock.color : 0xFF888888,
                    roll.rollSize, roll.remaining, 0);
        }

        /**
         * Keeps printed as it was. Acks and corrections do not reset the since-load count.
         */
        Loaded with(int remaining, int pending) {
            return new Loaded(rollId, colorCode, colorName, color, rollSize, remaining, pending, printed);
        }

        Loaded with(int remaining, int pending, int printed) {
            return new Loaded(rollId, colorCode, colorName, color, rollSize, remaining, pending, printed);
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("roll_id", rollId)
                    .put("color_code", colorCode)
                    .put("color_name", colorName)
                    .put("color", color)
                    .put("roll_size", rollSize)
                    .put("remaining", remaining)
                    .put("pending", pending)
                    .put("printed", printed);
        }

        static Loaded fromJson(JSONObject o) throws JSONException {
            // roll_id, color_code and remaining are required, and a missing one throws. The other
            // fields default, with roll_size falling back to 500.
            return new Loaded(o.getInt("roll_id"), o.getString("color_code"),
                    o.optString("color_name", ""), o.optInt("color", 0xFF888888),
                    o.optInt("roll_size", 500), o.getInt("remaining"), o.optInt("pending", 0),
                    o.optInt("printed", 0));
        }
    }

    private final Store store;

    public LoadedRolls(Store store) { this.store = store; }

    /**
     * One key per printer, e.g. "band_roll_A". Any printer string maps to its own key.
     */
    static String key(String printer) { return "band_roll_" + printer; }

    public Loaded get(String printer) {
        String s = store.get(key(printer));
        if (s == null || s.isEmpty()) return null;
        // Unreadable stored JSON is deleted so the printer reads as unloaded instead of failing on
        // every read.
        try { return Loaded.fromJson(new JSONObject(s)); }
        catch (JSONException e) { store.remove(key(printer)); return null; }
    }

    public void set(String printer, Loaded loaded) {
        // Values are only ints and strings, so a JSONException is not expected. It is rethrown
        // unchecked to keep set() free of checked exceptions.
        try { store.put(key(printer), loaded.toJson().toString()); }
        catch (JSONException e) { throw new IllegalStateException(e); }
    }

    public void clear(String printer) { store.remove(key(printer)); }

    public boolean isLoaded(String printer) { return get(printer) != null; }

    public int remaining(String printer) {
        Loaded l = get(printer);
        return l == null ? 0 : l.remaining;
    }

    /** One band printed on this printer: remaining down one, pending and printed up
     *  one. Returns the updated state; null when the printer has no loaded roll. */
    public Loaded printed(String printer) {
        Loaded l = get(printer);
        if (l == null) return null;
        Loaded next = l.with(l.remaining - 1, l.pending + 1, l.printed + 1);
        set(printer, next);
        return next;
    }

    /** The server acked {@code reportedBands} for this printer → pending drops by
     *  what was reported and remaining becomes the server's figure minus what is still
     *  pending. An ack naming a different roll than the one now loaded is ignored.
     *  Returns the current state (null for an unknown printer). */
    public Loaded acknowledged(String printer, int rollId, int reportedBands, int serverRemaining) {
        Loaded l = get(printer);
        // An ack for another roll returns the current state untouched. This happens when the roll
        // was swapped while a report was in flight.
        if (l == null || l.rollId != rollId) return l;
        int pending = Math.max(0, l.pending - reportedBands);
        // Prints made while the report was in flight stay pending. Example: pending 12, reported
        // 10, server remaining 480 gives pending 2 and remaining 478.
        Loaded next = l.with(serverRemaining - pending, pending);
        set(printer, next);
        return next;
    }

    /** Manual correction: set the remaining count, clamped to 0..rollSize, and clear
     *  pending. Null for an unknown printer. */
    public Loaded corrected(String printer, int remaining) {
        Loaded l = get(printer);
        if (l == null) return null;
        // With rollSize 500, -5 becomes 0 and 600 becomes 500. Clearing pending drops unreported
        // prints from the next report, and printed is kept.
        Loaded next = l.with(Math.min(l.rollSize, Math.max(0, remaining)), 0);
        set(printer, next);
        return next;
    }

}
