package com.prilavik.its.preview;

import com.prilavik.its.CheckInKiosk;
import com.prilavik.its.Event;

/**
 * Builds the sample armband as a {@link CheckInKiosk} so it is rendered and
 * printed the same way a real wristband is.
 *
 * <p>Content is {@link ArmbandSample}'s sample wearer and a fixed barcode
 * payload; the event's own logos are used when an event is given.
 * {@code print=true} so the printer gets a real band.
 */
public final class SampleBand {
    public static final String SAMPLE_CODE = "kiosk.sample.example/demo";
    /**
     * The barcode payload and ticket id are fixed, so every sample band carries the same identity.
     */
    public static final int SAMPLE_TICKET_ID = 135_800;

    private SampleBand() {}

    /** @param event  the current event whose logo URLs ride in (nullable) */
    public static CheckInKiosk checkIn(Event event, ArmbandSample sample) {
        CheckInKiosk c = new CheckInKiosk();
        // With no event, all three logos stay null.
        c.setTrackLogo(event == null ? null : event.getTrackLogo());
        c.setWarningLogo(event == null ? null : event.getWarningLogo());
        c.setAppLogo(event == null ? null : event.getAppLogo());
        c.setMonthDay(sample.monthDay);
        c.setDate(sample.date);
        c.setName(sample.name);
        c.setTicketName(sample.ticketName);
        // The ticket type reuses the ticket name, since the sample has no separate type.
        c.setTicketType(sample.ticketName);
        c.setPurchaser(sample.purchaser);
        c.setPurchaseDate(sample.purchaseDate);
        c.setMinor(sample.minor);
        c.setMinorAge(sample.minorAge);
        // The parent phone is an empty string rather than null, even on the minor render.
        c.setParentPhone("");
        c.setMultiDay(false);
        c.setPrint(true);
        c.setBarcode(SAMPLE_CODE);
        c.setTicketId(SAMPLE_TICKET_ID);
        return c;
    }
}
