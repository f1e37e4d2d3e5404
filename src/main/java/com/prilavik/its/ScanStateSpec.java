/*
 * Maps each ScanState, plus an optional Platform, to a fixed bundle of content for the kiosk
 * scan-state card: ring and icon drawable ids, headline, headline color, subtitle, description and
 * a success flag. All content comes from the switch in forState; the one-argument overload passes
 * no platform, so it always gets the "pass" wording. Where a state supplies no ring, icon or
 * headline color, zero is passed in that slot. Instances are immutable and can only be built
 * through forState.
 */
package com.prilavik.its;

/**
 * Content for the big scan-state kiosk card: headline, message, subtitle, ring/icon drawables,
 * headline color, and whether it counts as a success. Pure, with no resources of its own beyond
 * the kiosk drawables, so it can be built without an activity.
 */
public class ScanStateSpec {

    /**
     * Colors are packed ARGB ints with a fully opaque alpha byte, ready to use as text colors.
     */
    public static final int RED = 0xFFED4337;
    public static final int GREEN = 0xFF22C55E;
    public static final int AMBER = 0xFFFA9B25;

    /**
     * Drawable id for the ring behind the icon; zero for PROCESSING and both success states.
     */
    public final int ringRes;
    /**
     * Drawable id for the centre icon; PROCESSING puts its spinner here, and the success states
     * pass zero.
     */
    public final int iconRes;
    public final String headline;
    /** Headline tint color. */
    public final int headlineColor;
    public final String subtitle;
    /**
     * Longer help text under the subtitle; the success text contains a line break.
     */
    public final String description;
    /** True for the success treatment, false for the error/warning treatment. */
    public final boolean isSuccess;

    /**
     * Private, so every instance comes from one of the cases in forState.
     */
    private ScanStateSpec(int ringRes, int iconRes, String headline, int headlineColor,
            String subtitle, String description, boolean isSuccess) {
        this.ringRes = ringRes;
        this.iconRes = iconRes;
        this.headline = headline;
        this.headlineColor = headlineColor;
        this.subtitle = subtitle;
        this.description = description;
        this.isSuccess = isSuccess;
    }

    /**
     * A null platform makes ticketHoss false, so states with platform-dependent wording use
     * "pass".
     */
    public static ScanStateSpec forState(ScanState state) {
        return forState(state, null);
    }

    /**
     * @param platform only changes the wording of the ticket-type states ({@link
     *     ScanState#PIT_PASSES_ONLY} / {@link ScanState#WRONG_TICKET_TYPE}); may be null.
     */
    public static ScanStateSpec forState(ScanState state, Platform platform) {
        // Ticket HOSS says "ticket" where the other platforms say "pass"
        boolean ticketHoss = platform == Platform.TICKETHOSS;
        // A null state throws NullPointerException, as any switch on an enum does; a state not
        // named below gets the printer-error default.
        switch (state) {
            // Uses the spinner as its icon with no ring and a zero headline color, yet isSuccess
            // is true, the same as the real success states.
            case PROCESSING:
                return new ScanStateSpec(
                        0, R.drawable.kiosk_spinner_ring,
                        "PROCESSING", 0, "Validating your pass",
                        "This will only take a moment.", true);

            // Both success states share the same card, so a member scan looks the same as a normal
            // one.
            case SUCCESS:
            case SUCCESS_MEMBER:
                return new ScanStateSpec(
                        0, 0,
                        "SUCCESS", GREEN, "Welcome",
                        "When the band is finished printing,\ngently tear off and put it on your wrist.", true);

            // The only state that says a pass was not found; it uses the error ring with the X
            // icon.
            case INVALID_PASS:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_x,
                        "INVALID PASS", RED, "We couldn't find this pass",
                        "See a Staff Member for help.", false);

            // WRONG_DAY and WRONG_EVENT share the warning ring, the calendar icon and the
            // description, and differ only in headline and subtitle.
            case WRONG_DAY:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_warning_ring, R.drawable.ic_kiosk_state_calendar,
                        "WRONG DAY", AMBER, "Pass is for a different date",
                        "Check your pass and try again.", false);

            case WRONG_EVENT:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_warning_ring, R.drawable.ic_kiosk_state_calendar,
                        "WRONG EVENT", AMBER, "Pass is for a different event",
                        "Check your pass and try again.", false);

            // The only case with the info ring and person icon, although its headline is amber
            // like the warnings.
            case ALREADY_SCANNED:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_info_ring, R.drawable.ic_kiosk_state_person,
                        "ALREADY SCANNED", AMBER, "Wristband already printed",
                        "See a staff member if you need a replacement or if this is an error.", false);

            // Reuses the warning ring and calendar icon of the date and event states.
            case MULTIDAY_TICKET:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_warning_ring, R.drawable.ic_kiosk_state_calendar,
                        "MULTI-DAY TICKET", AMBER, "This is a multi-day ticket",
                        "Please see a staff member to redeem this ticket.", false);

            case PIT_PASSES_ONLY:
                // For Ticket HOSS this gives exactly the same card as WRONG_TICKET_TYPE with the
                // "ticket" wording.
                if (ticketHoss)
                    return new ScanStateSpec(
                            R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_x,
                            "WRONG TICKET TYPE", RED, "This kiosk cannot print that type of ticket.",
                            "Please see a staff member to redeem this ticket.", false);
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_x,
                        "PIT PASSES ONLY", RED, "This kiosk prints pit passes only",
                        "See a staff member for other ticket types.", false);

            case WRONG_TICKET_TYPE: {
                // For example, on Ticket HOSS the headline is "WRONG TICKET TYPE" and the text
                // ends "type of ticket."; on any other platform, or with no platform, it reads
                // "WRONG PASS TYPE" and "pass".
                String term = ticketHoss ? "ticket" : "pass";
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_x,
                        "WRONG " + term.toUpperCase() + " TYPE", RED,
                        "This kiosk cannot print that type of " + term + ".",
                        "Please see a staff member to redeem this " + term + ".", false);
            }

            // Shows the printer icon with the red error ring, but the description says the pass is
            // still valid.
            case PRINTS_AT_OTHER_KIOSK:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_printer,
                        "USE THE OTHER KIOSK", RED,
                        "Your pass prints at a different kiosk",
                        "Head to the other kiosk — your pass is still valid and will print there.", false);

            // Same ring and icon as the other-kiosk and default cases; only the text tells them
            // apart.
            case SCANNING_DOWN:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_printer,
                        "SCANNING IS DOWN", RED, "No printer connected",
                        "Please see a staff member. Scanning resumes automatically once a printer is connected.", false);

            // The only state that uses the wifi icon.
            case CONNECTION_ERROR:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_wifi_red,
                        "CONNECTION ERROR", RED, "Couldn't reach the server",
                        "Please try again. If the problem persists, notify track staff.", false);

            case CHECK_IN_FAILED:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_x,
                        "CHECK-IN FAILED", RED, "Something went wrong",
                        "Please try again. If the problem persists, notify track staff.", false);

            // Any state not listed above, including any added to ScanState later, ends up on this
            // printer-error card.
            default:
                return new ScanStateSpec(
                        R.drawable.kiosk_scan_state_error_ring, R.drawable.ic_kiosk_state_printer,
                        "PRINTER ERROR", RED, "Couldn't print right now",
                        "Please inform a staff member.", false);
        }
    }
}
