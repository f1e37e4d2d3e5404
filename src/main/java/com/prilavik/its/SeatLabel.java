package com.prilavik.its;

/**
 * Kiosk seating label built from whichever seating fields a {@link CheckInKiosk} has filled in.
 *
 * <p>Formats:
 * <ul>
 *   <li>Section seating -> {@code "Prefix Section | Row 3 | Seat 7"}</li>
 *   <li>Otherwise, with a seat -> {@code "Prefix 7"} (section and row are ignored)</li>
 *   <li>Otherwise, without a seat -> {@code "Section | Row 3"}</li>
 * </ul>
 * Missing parts are skipped; returns null when nothing is filled.
 */
public final class SeatLabel {

    public static final String SEPARATOR = " | ";

    private SeatLabel() {}

    /** Null unless reserved seating is on. A blank/whitespace-only field counts as not filled. */
    public static String of(CheckInKiosk kiosk) {
        if (kiosk == null || !kiosk.isReservedSeat()) return null;
        return of(kiosk.isReservedSeatSection(), kiosk.getReservedSeatPrefix(),
                kiosk.getSection(), kiosk.getRow(), kiosk.getSeat());
    }

    /** Core over the raw fields. */
    static String of(boolean reservedSeatSection, String prefix, String section, String row, String seat) {
        StringBuilder sb = new StringBuilder();
        // Section seating, prefix "Sec", section "A", row "3", seat "7" gives "Sec A | Row 3 |
        // Seat 7". The prefix is used only when a section is present, so with no section the
        // result is "Row 3 | Seat 7".
        if (reservedSeatSection) {
            if (present(section)) {
                String left = present(prefix) ? prefix.trim() + " " + section.trim() : section.trim();
                append(sb, left);
            }
            if (present(row)) append(sb, "Row " + row.trim());
            if (present(seat)) append(sb, "Seat " + seat.trim());
        } else {
            // With a seat, section and row are dropped: "Sec 7", or just "7" without a prefix.
            if (present(seat)) {
                String right = present(prefix) ? prefix.trim() + " " + seat.trim() : seat.trim();
                append(sb, right);
            } else {
                // With no seat, the prefix is never used: "A | Row 3".
                if (present(section)) append(sb, section.trim());
                if (present(row)) append(sb, "Row " + row.trim());
            }
        }
        // Null rather than "" when every field is missing or blank.
        return sb.length() == 0 ? null : sb.toString();
    }

    private static boolean present(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static void append(StringBuilder sb, String part) {
        // The separator goes only between parts, never leading or trailing.
        if (sb.length() > 0) sb.append(SEPARATOR);
        sb.append(part);
    }
}
