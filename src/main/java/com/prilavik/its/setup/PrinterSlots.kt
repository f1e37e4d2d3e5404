package com.prilavik.its.setup

/**
 * Pure logic for the Printer Setup wizard, kept free of Android/USB classes.
 */
object PrinterSlots {

    /**
     * Either slot may be null when nothing was assigned to it or nothing was left to fill it.
     */
    data class Slots<T>(val a: T?, val b: T?)

    /**
     * Fill the empty printer slots from [ordered], skipping printers already
     * assigned. Existing assignments are never replaced. Normally slot A is
     * filled first; when [swapped] slot B is filled first.
     */
    fun <T> fill(existingA: T?, existingB: T?, ordered: List<T>, swapped: Boolean): Slots<T> {
        var a = existingA
        var b = existingB
        for (p in ordered) {
            // Skips printers already in a slot, so one printer never fills both slots and repeats
            // in ordered are ignored.
            if (p == a || p == b) continue
            if (swapped) {
                // Once both slots are set, the remaining printers are ignored.
                when { b == null -> b = p; a == null -> a = p }
            } else {
                when { a == null -> a = p; b == null -> b = p }
            }
        }
        return Slots(a, b)
    }

    /**
     * Reconcile the "which slot is wired" decision with an eject pulse. When
     * slot A's paper came out on the left (or slot B's on the right) the current
     * setting is kept; otherwise it is flipped.
     */
    fun swappedFor(currentSwapped: Boolean, printedSlot: String, cameOutLeft: Boolean): Boolean {
        // Printed "A" and came out right with currentSwapped false gives true.
        if ((printedSlot == "A") == cameOutLeft) return currentSwapped
        return !currentSwapped
    }
}
