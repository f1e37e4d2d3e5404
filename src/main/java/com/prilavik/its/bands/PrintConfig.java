package com.prilavik.its.bands;

import java.util.List;

/**
 * Printing configuration for an event and this station — ticket types (where each
 * prints), routing, account logos, and the selected logo.
 */
public final class PrintConfig {

    /**
     * printer and printedElsewhere are separate fields. printable() looks only at printer.
     */
    public static final class TicketType {
        public final int id;
        public final String name;
        public final String type;
        public final String price;
        public final String description;
        public final String printer;         // null = not sent to a printer
        public final boolean printedElsewhere;

        public TicketType(int id, String name, String type, String price,
                          String description, String printer, boolean printedElsewhere) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
            this.description = description;
            this.printer = printer;
            this.printedElsewhere = printedElsewhere;
        }

        /** Whether this ticket type is routed to a printer. */
        public boolean printable() { return printer != null; }
    }

    public static final class Logo {
        public final int id;
        public final String kind;
        public final String label;
        public final String imageUrl;
        public final boolean isDefault;

        public Logo(int id, String kind, String label, String imageUrl, boolean isDefault) {
            this.id = id;
            this.kind = kind;
            this.label = label;
            this.imageUrl = imageUrl;
            this.isDefault = isDefault;
        }
    }

    public final int eventId;
    public final boolean routingEnabled;
    public final List<TicketType> ticketTypes;
    public final List<Logo> logos;
    public final Integer selectedLogoId;     // null = none

    public PrintConfig(int eventId, boolean routingEnabled, List<TicketType> ticketTypes,
                       List<Logo> logos, Integer selectedLogoId) {
        this.eventId = eventId;
        this.routingEnabled = routingEnabled;
        // Lists are stored as passed, neither copied nor wrapped, so changes to them show through.
        this.ticketTypes = ticketTypes;
        this.logos = logos;
        this.selectedLogoId = selectedLogoId;
    }

    /** The logo with this id, or null when the id is null or unknown. */
    public Logo logo(Integer logoId) {
        // Needed because the comparison below unboxes logoId, and unboxing null would throw
        // NullPointerException.
        if (logoId == null) return null;
        // First match wins if ids repeat.
        for (Logo l : logos) if (l.id == logoId) return l;
        return null;
    }
}
