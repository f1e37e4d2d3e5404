package com.prilavik.its.bands;

/**
 * Draft arithmetic for the printer-wizard recount screen.
 *
 * <p>The hand band count is two inputs, not one field: full rolls at the configured
 * {@code rollSize}, plus loose bands left on a partial roll. The loose value is
 * clamped to {@code rollSize}.
 */
public final class ShelfRecount {

    /** Full-roll stepper cap. */
    public static final int MAX_FULL_ROLLS = 200;
    /** Loose-bands stepper step. */
    public static final int LOOSE_STEP = 10;
    /** Full-rolls stepper step. */
    public static final int FULL_STEP = 1;

    private final String colorCode;
    private final String colorName;
    /** Bands per full roll. */
    private final int rollSize;
    private final int initialFull;
    private final int initialLoose;

    private int fullRolls;
    private int looseBands;

    /**
     * The initial values are kept so changed() compares against the seed, not against zero.
     */
    ShelfRecount(String colorCode, String colorName, int rollSize, int fullRolls, int looseBands) {
        this.colorCode = colorCode;
        this.colorName = colorName;
        this.rollSize = rollSize;
        this.initialFull = fullRolls;
        this.initialLoose = looseBands;
        this.fullRolls = fullRolls;
        this.looseBands = looseBands;
    }

    /**
     * Seeds the draft from a shelf colour. Only rolls not loaded in a printer are counted.
     */
    public static ShelfRecount of(BandInventory.ColorStock stock, int rollSize) {
        int full = 0;
        int loose = 0;
        for (BandInventory.Roll r : stock.rolls) {
            // This goes by the roll's own loadedPrinter, not by any assignment made in the wizard.
            if (r.loadedPrinter != null || r.remaining <= 0) continue;
            if (r.isFull()) full++;
            else loose += r.remaining;
        }
        // Clamp so the seed never exceeds the loose field's cap.
        return new ShelfRecount(stock.code, stock.name, rollSize, full, Math.min(loose, rollSize));
    }

    public String colorCode() {
        return colorCode;
    }

    public String colorName() {
        return colorName;
    }

    public int rollSize() {
        return rollSize;
    }

    public int fullRolls() {
        return fullRolls;
    }

    public int looseBands() {
        return looseBands;
    }

    /** The number the operator reads on the page: full rolls + loose bands. */
    public int total() {
        // For example, 3 full rolls at 500 plus 40 loose reads 1540.
        return fullRolls * rollSize + looseBands;
    }

    public void setFullRolls(int value) {
        // Bounded to 0–200 whether set directly or nudged.
        fullRolls = clamp(value, MAX_FULL_ROLLS);
    }

    public void setLooseBands(int value) {
        looseBands = clamp(value, rollSize);
    }

    public void nudgeFullRolls(int delta) {
        setFullRolls(fullRolls + delta);
    }

    public void nudgeLooseBands(int delta) {
        setLooseBands(looseBands + delta);
    }

    public boolean changed() {
        return fullRolls != initialFull || looseBands != initialLoose;
    }

    /**
     * Clamps at both ends, so nudging below zero stays at 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }
}
