package com.prilavik.its.reprint;

/**
 * One pass found by the reprint search, read from the GraphQL
 * {@code searchKioskCheckIns} result.
 */
public final class CheckIn {
    /**
     * The string fields may be null: the parser maps both a missing key and JSON null to null.
     */
    public final int id;
    public final String name;
    public final String ticketName;
    public final String barcode;
    public final String email;
    public final String cellphone;
    public final String checkedInAt;
    public final String checkedInKioskName;
    public final int reprints;
    public final String lastReprintAt;

    public CheckIn(int id, String name, String ticketName, String barcode, String email, String cellphone,
                   String checkedInAt, String checkedInKioskName, int reprints, String lastReprintAt) {
        this.id = id;
        this.name = name;
        this.ticketName = ticketName;
        this.barcode = barcode;
        this.email = email;
        this.cellphone = cellphone;
        this.checkedInAt = checkedInAt;
        this.checkedInKioskName = checkedInKioskName;
        this.reprints = reprints;
        this.lastReprintAt = lastReprintAt;
    }

    /** Name, falling back to email, then phone, then the pass id. */
    public String displayName() {
        // Only the name is trimmed, so a whitespace-only name falls through to the next fallback.
        // For example, id 42 with no name or contact gives "Pass 42".
        if (name != null && !name.trim().isEmpty()) return name.trim();
        if (email != null && !email.isEmpty()) return email;
        if (cellphone != null && !cellphone.isEmpty()) return cellphone;
        return "Pass " + id;
    }

    /** The email/phone line; empty when neither came back (never invents a contact). */
    public String contactLine() {
        boolean e = email != null && !email.isEmpty();
        boolean ph = cellphone != null && !cellphone.isEmpty();
        if (e && ph) return email + " · " + cellphone;
        if (e) return email;
        if (ph) return cellphone;
        return "";
    }
}
