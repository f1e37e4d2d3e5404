package com.prilavik.its.input;

/**
 * The number-pad keypad: a keypad-edited integer counter with a
 * caller-supplied max and an over-max hint ("Can't be more than N").
 *
 * <p>"Fresh until touched": the first keypress replaces the seeded value
 * rather than appending to it, so a preloaded value can be overwritten in one
 * gesture. A backspace on a fresh keypad drops the seeded value to "0", so the
 * next digit replaces it. After the first edit, typing appends.
 */
public final class NumPadInput {
    /** Most digits the typed value may hold. */
    public static final int MAX_DIGITS = 6;

    private String draft;
    private final int max;
    // "Fresh until touched": the next entry replaces rather than appends.
    private boolean pristine = true;

    public NumPadInput(int initial, int max) {
        // A negative max becomes 0, so commit() then always returns 0. A negative initial value is
        // seeded as "0".
        this.max = Math.max(0, max);
        draft = String.valueOf(Math.max(0, initial));
    }

    public boolean isPristine() { return pristine; }

    public int max() { return max; }

    /** Type one digit 0-9. The first entry replaces the seeded value. */
    public void press(int digit) {
        if (digit < 0 || digit > 9) return; // guard: only real digit keys reach here
        if (pristine) {
            pristine = false;
            draft = String.valueOf(digit);
        } else if ("0".equals(draft)) {
            draft = String.valueOf(digit); // no leading zeros
        } else if (draft.length() < MAX_DIGITS) {
            draft = draft + digit;
        }
    }

    /** Delete the last digit; floor at "0". On a fresh keypad the seeded value drops to "0". */
    public void backspace() {
        if (pristine) {
            pristine = false;
            draft = "0";
        } else {
            draft = draft.length() > 1 ? draft.substring(0, draft.length() - 1) : "0";
        }
    }

    /**
     * Clearing also ends the fresh state. The next digit still replaces the "0" through the zero
     * rule in press().
     */
    public void clear() {
        pristine = false;
        draft = "0";
    }

    /** The raw typed digits as shown on screen (at least "0"). */
    public String display() { return draft; }

    public int value() {
        // An unparsable draft reads as 0 instead of throwing.
        try { return Integer.parseInt(draft); } catch (NumberFormatException e) { return 0; }
    }

    public boolean isOverMax() { return value() > max; }

    /** Inline over-max feedback copy. */
    public String hint() {
        return isOverMax() ? "Can't be more than " + max : "Max " + max;
    }

    /** The value to commit when advancing a step: clamped to [0, max]. */
    public int commit() {
        // For example, with max 50 and 75 typed, this commits 50 while hint() reads "Can't be more
        // than 50".
        return Math.max(0, Math.min(max, value()));
    }
}
