package com.prilavik.its.preview;

import com.prilavik.its.time.KioskClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Canned sample-wearer content for the armband preview. A fixed stand-in
 * person, so no real wearer data is shown.
 */
public final class ArmbandSample {
    public final String monthDay;
    public final String date;
    public final String name;
    public final String ticketName;
    public final String purchaser;
    public final String purchaseDate;
    public final boolean minor;
    public final String minorAge;
    /** "Section | Row | Seat" for a seated/reserved pass, or null for an open pass. */
    public final String seatLine;

    /**
     * The eight-argument form leaves seatLine null, which gives the open-pass layout.
     */
    ArmbandSample(String monthDay, String date, String name, String ticketName,
                  String purchaser, String purchaseDate, boolean minor, String minorAge) {
        this(monthDay, date, name, ticketName, purchaser, purchaseDate, minor, minorAge, null);
    }

    ArmbandSample(String monthDay, String date, String name, String ticketName,
                  String purchaser, String purchaseDate, boolean minor, String minorAge,
                  String seatLine) {
        this.monthDay = monthDay;
        this.date = date;
        this.name = name;
        this.ticketName = ticketName;
        this.purchaser = purchaser;
        this.purchaseDate = purchaseDate;
        this.minor = minor;
        this.minorAge = minorAge;
        this.seatLine = seatLine;
    }

    /** The adult default, rendered against the current date. */
    public static ArmbandSample today() {
        // The instant comes from the device clock, but fmt() renders it in KioskClock.zone(), so
        // the shown day follows the kiosk zone.
        return forDate(new Date(), false);
    }

    /** The adult/minor render, parameterized so tests can pin a fixed date. */
    public static ArmbandSample forDate(Date now, boolean minor) {
        return forDate(now, minor, false);
    }

    /** The adult/minor render, with a sample seat line when {@code reserved}. */
    public static ArmbandSample forDate(Date now, boolean minor, boolean reserved) {
        // Upper-casing with Locale.US keeps the output independent of the device locale, e.g.
        // "MON" and "JAN 19".
        return new ArmbandSample(
                fmt("EEE", now).toUpperCase(Locale.US),
                fmt("MMM d", now).toUpperCase(Locale.US),
                "Casey Rider",
                "Adult Pit Pass (Sample)",
                "Sample Purchaser",
                fmt("MMM d - yyyy h:mm a", now),
                minor,
                minor ? "12" : null,
                reserved ? "Section 105 | Row B | Seat 12" : null);
    }

    /** A Locale.US date format in the kiosk clock's time zone. */
    private static String fmt(String pattern, Date d) {
        // A new formatter is built per call because SimpleDateFormat instances are not thread-safe
        // and each one carries its own time zone.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(KioskClock.zone());
        return f.format(d);
    }

    /** {@code Purchaser Date}, e.g. {@code Sample Purchaser Jan 19 - 2025 4:27 PM}. */
    public String purchaseLine() {
        return purchaser + " " + purchaseDate;
    }
}
