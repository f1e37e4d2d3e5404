/*
 * Holds an immutable snapshot of band stock: the inventory owns a list of colour stocks and a map
 * of printer loads keyed by string, and each colour stock owns its rolls and an optional last-use
 * record. Stock status is worked out on each call from the colour's total band count against
 * LOW_STOCK_BANDS rather than stored. Lookups by colour code walk the list in order. A roll whose
 * count changes is replaced through withRemaining, never edited in place.
 */
package com.prilavik.its.bands;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Band inventory for an account and event: the colours in stock, their rolls, and what
 * is loaded in each printer. Pure data plus derived status; no transport, no Android.
 */
public final class BandInventory {

    /** A colour with fewer bands than this in stock counts as LOW. */
    public static final int LOW_STOCK_BANDS = 200;

    /**
     * Ordered from healthy to empty; status() picks OUT first, then LOW, then OK.
     */
    public enum Status { OK, LOW, OUT }

    public final int accountId;
    public final int eventId;
    public final int rollSize;
    public final List<ColorStock> colors;
    public final Map<String, PrinterLoad> printers;

    public BandInventory(int accountId, int eventId, int rollSize,
                         List<ColorStock> colors, Map<String, PrinterLoad> printers) {
        this.accountId = accountId;
        this.eventId = eventId;
        this.rollSize = rollSize;
        // Both collections are read-only views of the lists passed in, so callers must not keep
        // changing them after construction.
        this.colors = Collections.unmodifiableList(colors);
        this.printers = Collections.unmodifiableMap(printers);
    }

    /** Find a colour by code, or null. */
    public ColorStock color(String code) {
        // A linear scan where the first colour with a matching code wins; a null argument matches
        // nothing and yields null.
        for (ColorStock c : colors) if (c.code.equals(code)) return c;
        return null;
    }

    public static final class ColorStock {
        public final String code;
        public final String name;
        public final int color;              // 0xAARRGGBB
        public final boolean hasOutline;
        public final boolean onLight;
        public final String family;
        public final int totalBands;
        public final int fullRolls;
        public final int looseBands;
        public final List<Roll> rolls;
        public final LastUse lastUse;        // nullable

        public ColorStock(String code, String name, int color, boolean hasOutline,
                          boolean onLight, String family, int totalBands, int fullRolls,
                          int looseBands, List<Roll> rolls, LastUse lastUse) {
            this.code = code;
            this.name = name;
            this.color = color;
            this.hasOutline = hasOutline;
            this.onLight = onLight;
            this.family = family;
            this.totalBands = totalBands;
            this.fullRolls = fullRolls;
            this.looseBands = looseBands;
            this.rolls = Collections.unmodifiableList(rolls);
            this.lastUse = lastUse;
        }

        /**
         * Worked thresholds: 0 or negative totals give OUT, 1 to 199 give LOW, and 200 or more
         * give OK.
         */
        public Status status() {
            if (totalBands <= 0) return Status.OUT;
            if (totalBands < LOW_STOCK_BANDS) return Status.LOW;
            return Status.OK;
        }

        /**
         * Only a total of zero or below counts as out; a LOW colour still returns false here.
         */
        public boolean isOut() { return status() == Status.OUT; }
    }

    public static final class Roll {
        public final int id;
        public final String colorCode;
        public final int rollSize;
        public final int remaining;
        public final String loadedPrinter;   // nullable
        public final String loadedKiosk;     // nullable
        public final Integer loadedEventId;  // nullable

        public Roll(int id, String colorCode, int rollSize, int remaining,
                    String loadedPrinter, String loadedKiosk, Integer loadedEventId) {
            this.id = id;
            this.colorCode = colorCode;
            this.rollSize = rollSize;
            this.remaining = remaining;
            this.loadedPrinter = loadedPrinter;
            this.loadedKiosk = loadedKiosk;
            this.loadedEventId = loadedEventId;
        }

        /** An unopened roll — counts toward the FULL figure. */
        public boolean isFull() { return remaining >= rollSize; }

        /**
         * Copies every other field unchanged and takes the new count as given. For example,
         * remaining 500 of rollSize 500 is full, but after withRemaining(499) it is not.
         */
        public Roll withRemaining(int newRemaining) {
            return new Roll(id, colorCode, rollSize, newRemaining,
                    loadedPrinter, loadedKiosk, loadedEventId);
        }
    }

    /** What is loaded in a printer. */
    public static final class PrinterLoad {
        public final String printer;
        public final Roll roll;
        public final String colorCode;

        public PrinterLoad(String printer, Roll roll, String colorCode) {
            this.printer = printer;
            this.roll = roll;
            this.colorCode = colorCode;
        }
    }

    /**
     * Describes a colour's most recent use at an event. It is held as the nullable lastUse of a
     * ColorStock, where null means no recorded use.
     */
    public static final class LastUse {
        public final int eventId;
        public final String eventName;
        public final String dateIso;         // ISO event date (yyyy-MM-dd)
        public final String printer;         // nullable — shown as a swap-in
        public final int bands;              // bands printed at that event
        public final boolean isLive;         // renders "Used tonight"

        public LastUse(int eventId, String eventName, String dateIso, String printer,
                       int bands, boolean isLive) {
            this.eventId = eventId;
            this.eventName = eventName;
            this.dateIso = dateIso;
            this.printer = printer;
            this.bands = bands;
            this.isLive = isLive;
        }
    }
}
