package com.prilavik.its.bands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The printer-assignment picker. This class only models what the wizard would otherwise
 * have to work out by hand (how many bands a partial roll holds, which family a colour
 * belongs to, what is already loaded) so the screen can stay a set of plain tap targets.
 *
 * <p>Read-only with respect to the shelf: choosing a roll here never takes it off the
 * shelf.
 */
public final class PrinterAssignmentFlow {

    /** Below this, a printer's backup stock is reported as low. */
    public static final int LOW_BACKUP_BANDS = 100;

    /** Bands per "+" / "−" step. */
    public static final int COUNT_STEP = 10;

    /** Shelf family code -> readable family label. */
    public static final Map<String, String> FAMILIES = new LinkedHashMap<String, String>();

    static {
        FAMILIES.put("neutral", "Whites & Neutrals");
        FAMILIES.put("red", "Reds & Pinks");
        FAMILIES.put("warm", "Oranges, Yellows & Gold");
        FAMILIES.put("green", "Greens");
        FAMILIES.put("blue", "Blues & Aquas");
        FAMILIES.put("purple", "Purples");
    }

    public enum Step {
        /** Picking which printer to fill. */
        PRINTERS,
        /** Browsing the shelf to find a colour. */
        CATALOG,
        /** Choosing which roll in that colour to load. */
        ROLLS,
        /** Shelf browsing, reached from the printer screen. */
        INVENTORY,
        /** Choosing ticket types to give their own printer, or save-only. */
        TICKETS
    }

    /**
     * One selectable roll on offer for the chosen colour.
     * {@code full} means the option stands for a consolidated block of full rolls;
     * {@code qty} is how many rolls the option covers.
     */
    public static final class RollOption {
        public final boolean full;
        public final int bands;
        public final int qty;
        public final int rollId;

        RollOption(boolean full, int bands, int qty, int rollId) {
            this.full = full;
            this.bands = bands;
            this.qty = qty;
            this.rollId = rollId;
        }
    }

    /** Everything the UI needs to paint the confirm screen. */
    public static final class LoadRequest {
        public final String printer;
        public final int rollId;
        public final String colorCode;
        public final int count;

        /** The operator changed the count from the selected option's default. */
        public final boolean countChanged;

        LoadRequest(String printer, int rollId, String colorCode, int count, boolean countChanged) {
            this.printer = printer;
            this.rollId = rollId;
            this.colorCode = colorCode;
            this.count = count;
            this.countChanged = countChanged;
        }
    }

    public static final class Summary {
        public final int totalBands;
        public final int fullRolls;
        public final int partialRolls;

        Summary(int totalBands, int fullRolls, int partialRolls) {
            this.totalBands = totalBands;
            this.fullRolls = fullRolls;
            this.partialRolls = partialRolls;
        }
    }

    private BandInventory inventory;
    private final Map<String, LoadedRolls.Loaded> assigned = new HashMap<String, LoadedRolls.Loaded>();

    private String editing;
    private String pickedColor;
    private int selectedOption;
    private int count;
    private boolean browsingInventory;
    private boolean ticketsOpen;

    public PrinterAssignmentFlow(BandInventory inventory, LoadedRolls.Loaded a, LoadedRolls.Loaded b) {
        this.inventory = inventory;
        if (a != null) assigned.put("A", a);
        if (b != null) assigned.put("B", b);
    }

    public BandInventory inventory() {
        return inventory;
    }

    /** Swap in a freshly loaded snapshot. */
    public void replaceInventory(BandInventory inventory) {
        this.inventory = inventory;
    }

    // ------------------------------------------------------------------ navigation

    public Step step() {
        // Order matters. The ticket stage outranks everything, then editing, then pickedColor.
        // browsingInventory only counts while no printer is being edited.
        if (ticketsOpen) return Step.TICKETS;
        if (editing == null) return browsingInventory ? Step.INVENTORY : Step.PRINTERS;
        return pickedColor == null ? Step.CATALOG : Step.ROLLS;
    }

    /** Enter shelf browsing from the printer screen. Ignored once an assignment is underway. */
    public void openInventory() {
        if (editing == null && !ticketsOpen) browsingInventory = true;
    }

    /** Enter the ticket-type stage. Ignored once a printer assignment is underway. */
    public void openTickets() {
        if (editing == null && !browsingInventory) ticketsOpen = true;
    }

    /**
     * Shelf-first assignment: choose a colour before naming a printer, then fill
     * whichever printer is still missing.
     *
     * <p>This never touches {@link BandInventory}.
     */
    public boolean pickFromInventory(String colorCode) {
        if (step() != Step.INVENTORY) return false;
        // Shelf-first picks B only when A is filled and B is not. With neither or both filled it
        // goes to A, replacing A's roll once confirmed.
        openPrinter(assigned.containsKey("A") && !assigned.containsKey("B") ? "B" : "A");
        // openPrinter has already cleared any colour. Clearing editing on failure drops step()
        // back to INVENTORY instead of stranding the operator on CATALOG.
        if (!pickColor(colorCode)) {
            editing = null;
            return false;
        }
        return true;
    }

    /** The printer being filled, or null when no assignment is underway. */
    public String editing() {
        return editing;
    }

    public void openPrinter(String printer) {
        editing = printer;
        pickedColor = null;
    }

    public boolean pickColor(String colorCode) {
        // Rejects an unknown colour, or a call with no printer open, without touching the current
        // selection.
        if (inventory.color(colorCode) == null || editing == null) return false;
        pickedColor = colorCode;
        selectedOption = 0;
        List<RollOption> options = options();
        // With no loadable rolls the count is 0, which keeps canConfirm() false.
        count = options.isEmpty() ? 0 : options.get(0).bands;
        return true;
    }

    public BandInventory.ColorStock pickedColor() {
        return pickedColor == null ? null : inventory.color(pickedColor);
    }

    /** Step back one stage. */
    public void back() {
        if (ticketsOpen) {
            ticketsOpen = false;
        } else if (pickedColor != null) {
            pickedColor = null;
            // A shelf-first pick skips the catalog, so dropping the colour also drops the printer
            // and step() returns to INVENTORY.
            if (browsingInventory) editing = null;
        } else if (editing != null) {
            editing = null;
        } else {
            browsingInventory = false;
        }
    }

    // -------------------------------------------------------------------- rolls

    /**
     * The rolls this printer could take. Partial rolls are offered individually, largest
     * first; full rolls collapse into a single trailing block represented by the first
     * full roll found.
     */
    public List<RollOption> options() {
        List<RollOption> out = new ArrayList<RollOption>();
        BandInventory.ColorStock stock = pickedColor();
        if (stock == null) return out;

        List<BandInventory.Roll> loose = new ArrayList<BandInventory.Roll>();
        int fullRolls = 0;
        int fullBands = 0;
        int fullRepresentative = -1;
        for (BandInventory.Roll r : availableRolls(stock)) {
            if (r.isFull()) {
                fullRolls++;
                if (fullRepresentative < 0) {
                    fullRepresentative = r.id;
                    // The block's band count is the first full roll's remaining, not a sum over
                    // the block.
                    fullBands = r.remaining;
                }
            } else {
                loose.add(r);
            }
        }
        sortDescending(loose);
        for (BandInventory.Roll r : loose) {
            out.add(new RollOption(false, r.remaining, 1, r.id));
        }
        if (fullRolls > 0) {
            out.add(new RollOption(true, fullBands, fullRolls, fullRepresentative));
        }
        return out;
    }

    /** Rolls on the shelf for this colour that could still be loaded. */
    private List<BandInventory.Roll> availableRolls(BandInventory.ColorStock stock) {
        List<BandInventory.Roll> out = new ArrayList<BandInventory.Roll>();
        for (BandInventory.Roll r : stock.rolls) {
            // Rolls with nothing left are never offered. The printer being edited still sees the
            // roll it already holds.
            if (r.remaining <= 0 || isLoadedElsewhere(r.id)) continue;
            out.add(r);
        }
        return out;
    }

    /** A roll already assigned to another printer can't also be loaded here. */
    private boolean isLoadedElsewhere(int rollId) {
        for (Map.Entry<String, LoadedRolls.Loaded> e : assigned.entrySet()) {
            // The printer being edited is skipped, so it can keep or re-pick its own roll. With no
            // printer open, every assigned roll counts as elsewhere.
            if (!e.getKey().equals(editing) && e.getValue().rollId == rollId) return true;
        }
        return false;
    }

    /**
     * Insertion sort on remaining. The strict < keeps equal rolls in shelf order.
     */
    private static void sortDescending(List<BandInventory.Roll> rolls) {
        for (int i = 1; i < rolls.size(); i++) {
            BandInventory.Roll r = rolls.get(i);
            int j = i - 1;
            while (j >= 0 && rolls.get(j).remaining < r.remaining) {
                rolls.set(j + 1, rolls.get(j));
                j--;
            }
            rolls.set(j + 1, r);
        }
    }

    public int selectedOption() {
        return selectedOption;
    }

    public RollOption selected() {
        List<RollOption> options = options();
        if (options.isEmpty()) return null;
        // options() can shrink after replaceInventory or assign. Clamping keeps a stale index
        // pointing at the last option instead of going out of range.
        return options.get(Math.min(selectedOption, options.size() - 1));
    }

    public void select(int optionIndex) {
        List<RollOption> options = options();
        // An out-of-range index is ignored. A valid one resets count to that option's bands,
        // discarding any manual adjustment.
        if (optionIndex < 0 || optionIndex >= options.size()) return;
        selectedOption = optionIndex;
        count = options.get(optionIndex).bands;
    }

    public int count() {
        return count;
    }

    /** Clamped to the roll size. Never below zero. */
    public void setCount(int value) {
        // The upper bound is the inventory's roll size, not the selected roll's bands. For
        // example, at rollSize 500, 520 becomes 500 and -10 becomes 0.
        count = Math.max(0, Math.min(inventory.rollSize, value));
    }

    public void adjustCount(int delta) {
        setCount(count + delta);
    }

    /** Confirm is offered only once a roll and a real count are in hand. */
    public boolean canConfirm() {
        // count > 0 also covers the no-options case, where pickColor left count at 0.
        return step() == Step.ROLLS && selected() != null && count > 0;
    }

    /** The request for the current selection, or null when it can't be confirmed. */
    public LoadRequest loadRequest() {
        RollOption option = selected();
        if (!canConfirm() || option == null) return null;
        // countChanged compares with the option's default. For the full block that default is the
        // representative roll's remaining.
        return new LoadRequest(editing, option.rollId, pickedColor, count, count != option.bands);
    }

    /** What would stay on the shelf for this colour if the current option were taken. */
    public Summary staysInInventory() {
        BandInventory.ColorStock stock = pickedColor();
        RollOption option = selected();
        if (stock == null || option == null) return new Summary(0, 0, 0);

        List<BandInventory.Roll> remaining = new ArrayList<BandInventory.Roll>();
        for (BandInventory.Roll r : availableRolls(stock)) {
            // Only the representative roll is removed. Choosing a block of three full rolls leaves
            // two on the shelf.
            if (r.id != option.rollId) remaining.add(r);
        }
        return summarize(remaining);
    }

    // ------------------------------------------------------------------ commit

    public void assign(String printer, LoadedRolls.Loaded loaded) {
        assigned.put(printer, loaded);
        // browsingInventory is left as it is, so a shelf-first assignment lands back on INVENTORY.
        editing = null;
        pickedColor = null;
    }

    public LoadedRolls.Loaded assigned(String printer) {
        return assigned.get(printer);
    }

    public boolean canContinue() {
        return !assigned.isEmpty();
    }

    /** What's left over for this printer's colour once its loaded roll is deducted. */
    public Summary backupStock(String printer) {
        LoadedRolls.Loaded a = assigned.get(printer);
        BandInventory.ColorStock stock = a == null ? null : inventory.color(a.colorCode);
        if (stock == null) return new Summary(0, 0, 0);

        List<BandInventory.Roll> others = new ArrayList<BandInventory.Roll>();
        for (BandInventory.Roll r : stock.rolls) {
            // Counts every other roll of the colour with bands left that no other printer holds.
            if (r.id != a.rollId && r.remaining > 0 && !isLoadedElsewhere(r.id)) others.add(r);
        }
        return summarize(others);
    }

    public boolean backupIsLow(String printer) {
        // An unassigned printer is never low. At the threshold of 100, 99 bands is low and 100 is
        // not.
        return assigned.get(printer) != null
                && backupStock(printer).totalBands < LOW_BACKUP_BANDS;
    }

    /**
     * The leftover-backup text for {@code printer}'s assigned roll: full rolls folded into
     * a leading {@code N full roll(s)} chunk, then partial rolls listed largest first.
     * Null when nothing is left.
     */
    public String backupSummaryLine(String printer) {
        LoadedRolls.Loaded a = assigned.get(printer);
        BandInventory.ColorStock stock = a == null ? null : inventory.color(a.colorCode);
        if (stock == null) return null;

        List<Integer> partials = new ArrayList<Integer>();
        int fullRolls = 0;
        for (BandInventory.Roll r : stock.rolls) {
            if (r.id == a.rollId || r.remaining <= 0) continue;
            if (r.isFull()) fullRolls++; else partials.add(r.remaining);
        }
        if (fullRolls == 0 && partials.isEmpty()) return null;

        // For example, "2 full rolls  ·  Partial 120  ·  Partial 40". The separator goes only
        // between chunks.
        StringBuilder sb = new StringBuilder();
        if (fullRolls > 0) {
            sb.append(fullRolls).append(fullRolls == 1 ? " full roll" : " full rolls");
        }
        Collections.sort(partials, Collections.reverseOrder());
        for (int bands : partials) {
            if (sb.length() > 0) sb.append("  ·  ");
            sb.append("Partial ").append(bands);
        }
        return sb.toString();
    }

    static Summary summarize(List<BandInventory.Roll> rolls) {
        int total = 0;
        int full = 0;
        int partial = 0;
        for (BandInventory.Roll r : rolls) {
            // Empty rolls add nothing and count as neither full nor partial.
            if (r.remaining <= 0) continue;
            total += r.remaining;
            if (r.isFull()) full++; else partial++;
        }
        return new Summary(total, full, partial);
    }

    // --------------------------------------------------------------- shelf view

    /**
     * Colours grouped under a readable family, in {@link #FAMILIES} order, with rolls
     * assigned to another printer left out of each colour's stock count. Colours of an
     * unknown family go under "Other".
     */
    public Map<String, List<BandInventory.ColorStock>> catalog() {
        Map<String, List<BandInventory.ColorStock>> out = new LinkedHashMap<String, List<BandInventory.ColorStock>>();
        // Families follow FAMILIES order, and colours keep inventory order within each family. A
        // family with no colours is omitted.
        for (String family : FAMILIES.keySet()) {
            // FAMILIES keys are the shelf's own codes (see the field's javadoc).
            List<BandInventory.ColorStock> group = new ArrayList<BandInventory.ColorStock>();
            for (BandInventory.ColorStock cs : inventory.colors) {
                if (family.equals(cs.family)) group.add(shelfView(cs));
            }
            if (!group.isEmpty()) out.put(FAMILIES.get(family), group);
        }
        List<BandInventory.ColorStock> other = new ArrayList<BandInventory.ColorStock>();
        for (BandInventory.ColorStock cs : inventory.colors) {
            // A null or unlisted family code lands here.
            if (!FAMILIES.containsKey(cs.family)) other.add(shelfView(cs));
        }
        if (!other.isEmpty()) out.put("Other", other);
        return out;
    }

    /**
     * A copy of {@code cs} whose stock counts only rolls still available; {@code cs}
     * itself when nothing is filtered out.
     */
    BandInventory.ColorStock shelfView(BandInventory.ColorStock cs) {
        List<BandInventory.Roll> available = availableRolls(cs);
        // Returning the same instance when nothing is filtered lets callers skip a copy.
        if (available.size() == cs.rolls.size()) return cs;

        Summary s = summarize(available);
        // Unlike Summary.partialRolls, this sums partial bands. For example, available rolls of
        // one full 500 plus partials 120 and 40 give 660 total, 1 full, 160 partial.
        int partial = 0;
        for (BandInventory.Roll r : available) {
            if (!r.isFull()) partial += r.remaining;
        }
        return new BandInventory.ColorStock(cs.code, cs.name, cs.color, cs.hasOutline, cs.onLight,
                cs.family, s.totalBands, s.fullRolls, partial, available, cs.lastUse);
    }
}
