package com.prilavik.its.bands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draft of which printer each ticket type prints on. Seeded from {@code PrintConfig}'s
 * existing per-ticket {@code printer} bindings.
 *
 * <p>Save-only is {@code printer == null}: such a ticket type doesn't print a band.
 */
public final class TicketRoutingDraft {

    private final List<PrintConfig.TicketType> types;
    /** ticket id -> "A"/"B". Absent means save-only. Insertion-ordered for stability. */
    private final Map<Integer, String> printerByTicket = new LinkedHashMap<Integer, String>();

    public TicketRoutingDraft(PrintConfig config) {
        // This holds the config's own list, so changes to config.ticketTypes show through here.
        this.types = config.ticketTypes;
        for (PrintConfig.TicketType t : config.ticketTypes) {
            // Only non-null printers are stored, so map values are never null.
            if (t.printer != null) printerByTicket.put(t.id, t.printer);
        }
    }

    public List<PrintConfig.TicketType> types() {
        return types;
    }

    /** "A"/"B", or null when this ticket type is save-only. */
    public String printerFor(int ticketTypeId) {
        return printerByTicket.get(ticketTypeId);
    }

    /** Assign {@code ticketTypeId} to {@code printer}, or back to save-only if it already is. */
    public void toggle(int ticketTypeId, String printer) {
        // printer must be non-null. Tapping the same printer again returns the type to save-only,
        // and tapping the other printer moves it.
        if (printer.equals(printerByTicket.get(ticketTypeId))) {
            printerByTicket.remove(ticketTypeId);
        } else {
            printerByTicket.put(ticketTypeId, printer);
        }
    }

    /** Every assigned ticket type, across both printers. */
    public int selectedCount() {
        return printerByTicket.size();
    }

    public int countOn(String printer) {
        int n = 0;
        for (String p : printerByTicket.values()) if (p.equals(printer)) n++;
        return n;
    }

    public String headerLine() {
        // For example, "TICKET TYPES — 3 OF 8 WILL PRINT".
        return "TICKET TYPES — " + selectedCount() + " OF " + types.size() + " WILL PRINT";
    }

    public String saveLabel() {
        int n = selectedCount();
        if (n == 0) return "Select at least one printable ticket type";
        return "Save — only " + (n == 1 ? "this 1 type" : "these " + n + " types") + " will print";
    }

    public boolean canSave() {
        return selectedCount() > 0;
    }

    /** "Prints a white band on Printer A" when routed, else the description/price line. */
    public String rowSubtitle(PrintConfig.TicketType t, String printerAColorName, String printerBColorName) {
        String p = printerFor(t.id);
        // Any routed printer other than "A" takes B's colour name. A null name falls back to the
        // word "band".
        String colorName = "A".equals(p) ? printerAColorName : printerBColorName;
        if (p != null) {
            String colorPhrase = colorName == null ? "band" : colorName + " band";
            return "Prints a " + colorPhrase + " on Printer " + p;
        }
        // Unrouted rows read like "desc · $price · won't print a band", skipping whichever parts
        // are empty.
        StringBuilder sb = new StringBuilder();
        if (t.description != null && !t.description.isEmpty()) sb.append(t.description);
        if (t.price != null && !t.price.isEmpty()) {
            if (sb.length() > 0) sb.append(" · ");
            sb.append("$").append(t.price);
        }
        if (sb.length() > 0) sb.append(" · ");
        sb.append("won't print a band");
        return sb.toString();
    }

    /** {id, printer} pairs for every assigned ticket type. */
    public List<Object[]> entries() {
        List<Object[]> out = new ArrayList<Object[]>();
        // Output follows the ticket-type order, not map insertion order. Ids absent from types are
        // never emitted.
        for (PrintConfig.TicketType t : types) {
            String p = printerByTicket.get(t.id);
            if (p != null) out.add(new Object[]{t.id, p});
        }
        return out;
    }
}
