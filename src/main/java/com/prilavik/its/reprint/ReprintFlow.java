package com.prilavik.its.reprint;

import com.prilavik.its.CheckInKiosk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pure flow state for the Reprint Band flow: find a pass, confirm it with a
 * reason, print, then done or failed. Every branch unit-tests without a view.
 */
public final class ReprintFlow {
    // The fixed reasons an operator can pick from.
    public static final List<String> REASONS = Collections.unmodifiableList(Arrays.asList(
            "Printer jammed mid-print",
            "Band printed badly — unreadable",
            "Band tore or came off",
            "Wrong color printed"));

    public enum Step { FIND, CONFIRM, PRINTING, DONE, FAILED }

    private Step step = Step.FIND;
    private String query = "";
    private List<CheckIn> results = Collections.emptyList();
    private boolean searching;
    private String searchError;

    private boolean scanning;
    private CheckIn pass;
    private String reason;

    private CheckInKiosk band;   // the reprinted band
    private String failure;

    public Step step() { return step; }
    public String query() { return query; }
    public List<CheckIn> results() { return results; }
    public boolean searching() { return searching; }
    public String searchError() { return searchError; }
    public boolean scanning() { return scanning; }
    public CheckIn pass() { return pass; }
    public String reason() { return reason; }
    public CheckInKiosk band() { return band; }
    public String failure() { return failure; }

    /** Live filter text; null reads as empty. */
    public void setQuery(String q) { query = q == null ? "" : q; }

    /** The landing's default list: shown only while the filter is empty. */
    public boolean listsTonight() { return query.trim().isEmpty(); }

    /**
     * Starting a search clears the old error but keeps the previous results until it finishes or
     * fails.
     */
    public void searchStarted() { searching = true; searchError = null; }

    public void searchFinished(List<CheckIn> r) {
        searching = false;
        // A null result becomes the empty list. The list is stored as given.
        results = r == null ? Collections.emptyList() : r;
    }

    public void searchFailed(String message) {
        searching = false;
        // A failure also wipes the results, so stale matches never show beside the error.
        results = Collections.emptyList();
        searchError = message;
    }

    public void armScan() { scanning = true; }

    public void disarmScan() { scanning = false; }

    /** Puts the trimmed scanned value into the query. */
    public void scanned(String value) {
        // A scan always disarms the scanner, even when it returns null.
        scanning = false;
        setQuery(value == null ? "" : value.trim());
    }

    public void pick(CheckIn p) {
        if (p == null) return;
        pass = p;
        // Picking clears any earlier reason, so a reason chosen for another pass never carries
        // over.
        reason = null;
        step = Step.CONFIRM;
    }

    public void setReason(String r) { reason = r; }

    /** Print needs a picked pass AND a reason. */
    public boolean canReprint() {
        // A whitespace-only reason does not count as a reason.
        return step == Step.CONFIRM && pass != null
                && reason != null && !reason.trim().isEmpty();
    }

    /** The reprint button copy, naming the printer when one is known. */
    public String reprintButtonLabel(String printerPosLabel) {
        // For example, the label "3" gives "Reprint on Printer 3".
        if (!canReprint()) return "Pick a reason to continue";
        return printerPosLabel == null
                ? "Reprint band"
                : "Reprint on Printer " + printerPosLabel;
    }

    /** Wrong pass / cancel: back to find, search state intact. */
    public void notThisPass() {
        // The query and results are left as they were, so the operator returns to the same list.
        pass = null;
        reason = null;
        step = Step.FIND;
    }

    public void printing() {
        // PRINTING is entered only from CONFIRM with a pass and a reason; any other call is
        // ignored.
        if (!canReprint()) return;
        step = Step.PRINTING;
        failure = null;
    }

    /**
     * This sets DONE whatever the current step is.
     */
    public void printed(CheckInKiosk band) {
        this.band = band;
        step = Step.DONE;
    }

    public void failed(String message) {
        failure = message == null ? "Something went wrong" : message;
        step = Step.FAILED;
    }

    /** Failed -> Confirm with pass + reason INTACT; the operator re-enters Printing in one tap. */
    public void tryAgain() {
        // Only FAILED can retry. The pass and reason are untouched, so canReprint() is true again.
        if (step != Step.FAILED) return;
        step = Step.CONFIRM;
        failure = null;
    }

    /** Back to Find: everything clears. */
    public void reset() {
        // This restores every field to its freshly constructed value.
        step = Step.FIND;
        pass = null;
        reason = null;
        band = null;
        failure = null;
        query = "";
        results = Collections.emptyList();
        searching = false;
        searchError = null;
        scanning = false;
    }

    /** How often the pass was already reprinted, as display copy. */
    public static String reprintsLine(CheckIn p) {
        // Zero or negative counts read as none; for example, 3 gives "Reprinted 3 times already".
        if (p == null || p.reprints <= 0) return "No reprints yet";
        return p.reprints == 1 ? "Reprinted once already" : "Reprinted " + p.reprints + " times already";
    }
}
