package com.prilavik.its.bands;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Batched, debounced reporting of band prints to the server. Prints pile up as
 * pending counts in {@link LoadedRolls}; a flush sends one report per printer
 * covering the whole batch.
 *
 * <p>Only one flush runs at a time, so a batch is never reported twice. Offline
 * failures keep the pending counts and re-arm with exponential backoff, capped at
 * {@link #MAX_BACKOFF_MS}.
 *
 * <p>Timing and threading come from the injected {@link Scheduler} and {@link Executor}.
 */
public final class PrintReporter {

    /** Delay before the debounced flush fires (2 min). */
    public static final long DEBOUNCE_MS = 120_000;
    /**
     * Backoff runs 240 s after the first offline failure, then 480 s for every one after that.
     */
    static final long MAX_BACKOFF_MS = 480_000;

    /** Timer seam. Returns a handle whose {@code run()} cancels the pending callback. */
    public interface Scheduler {
        Runnable schedule(Runnable task, long delayMs);
    }

    public interface Listener {
        /** The server acked {@code printer}'s batch. */
        void onReported(String printer, LoadedRolls.Loaded roll);
        /** Network failure — pending kept, flush re-armed with backoff. */
        void onOffline(String printer, IOException cause);
        /** Server rejection — the pending batch is dropped. */
        void onRejected(String printer, BandApiException cause);
    }

    private final BandInventoryApi api;
    private final LoadedRolls rolls;
    private final Executor executor;
    private final Scheduler scheduler;
    /**
     * Set for the whole of a flush so two flushes never report the same pending batch.
     */
    private final AtomicBoolean inFlight = new AtomicBoolean(false);

    /**
     * Non-null exactly while a debounce timer is armed. Guarded by this.
     */
    private Runnable cancelPending;
    private long backoffMs = 0;

    public PrintReporter(BandInventoryApi api, LoadedRolls rolls,
                         Executor executor, Scheduler scheduler) {
        this.api = api;
        this.rolls = rolls;
        this.executor = executor;
        this.scheduler = scheduler;
    }

    /** Arm the debounced flush for this event and kiosk. No-op while a timer is
     *  already pending or when nothing is pending. The delay is the debounce or the
     *  current backoff, whichever is longer. */
    public synchronized void schedule(int eventId, String kiosk, Listener listener) {
        // An armed timer is not pushed back, so the window runs from the first schedule call, not
        // the last print.
        if (cancelPending != null) return;
        if (!hasPending()) return;
        long delay = Math.max(DEBOUNCE_MS, backoffMs);
        cancelPending = scheduler.schedule(() -> {
            // Cleared before flushing so that flushNow does not cancel a spent handle and a failed
            // flush can re-arm.
            synchronized (this) { cancelPending = null; }
            flushNow(eventId, kiosk, listener);
        }, delay);
    }

    /** Cancel any pending debounce and flush on the executor now. Skips silently
     *  when a flush is already running. */
    public void flushNow(int eventId, String kiosk, Listener listener) {
        synchronized (this) {
            if (cancelPending != null) { cancelPending.run(); cancelPending = null; }
        }
        // Losing the race returns without re-arming. Prints left pending wait for the next
        // schedule call.
        if (!hasPending() || !inFlight.compareAndSet(false, true)) return;
        executor.execute(() -> {
            boolean failed;
            try {
                failed = flushPrinter(LoadedRolls.PRINTER_A, eventId, kiosk, listener);
                // |= still calls flushPrinter for B when A failed offline.
                failed |= flushPrinter(LoadedRolls.PRINTER_B, eventId, kiosk, listener);
            } finally {
                // Released in finally so an unchecked exception cannot leave every later flush
                // skipped.
                inFlight.set(false);
            }
            synchronized (this) {
                // Only offline failures count as failed. A rejection resets backoff to 0 like a
                // success.
                backoffMs = failed ? Math.min(MAX_BACKOFF_MS, backoffMs == 0 ? 2 * DEBOUNCE_MS : 2 * backoffMs) : 0;
            }
            // Called outside the lock. schedule() takes it itself and uses the backoff just
            // stored.
            if (failed && hasPending()) schedule(eventId, kiosk, listener); // re-arm with backoff
        });
    }

    /** Synchronous flush on the calling thread. Returns {@code false} when a flush is
     *  already running or a printer failed offline; {@code true} when nothing was
     *  pending or every batch was acked or rejected. */
    public boolean flushBlocking(int eventId, String kiosk, Listener listener) {
        synchronized (this) {
            // Cancelled first so the timer cannot fire a second flush after this one.
            if (cancelPending != null) { cancelPending.run(); cancelPending = null; }
        }
        if (!hasPending()) return true;
        if (!inFlight.compareAndSet(false, true)) return false;
        try {
            boolean a = flushPrinter(LoadedRolls.PRINTER_A, eventId, kiosk, listener);
            boolean b = flushPrinter(LoadedRolls.PRINTER_B, eventId, kiosk, listener);
            // Both printers are tried before the result is combined, so B reports even when A
            // failed.
            return !(a | b);
        } finally {
            inFlight.set(false);
        }
    }

    public boolean hasPending() {
        LoadedRolls.Loaded a = rolls.get(LoadedRolls.PRINTER_A);
        LoadedRolls.Loaded b = rolls.get(LoadedRolls.PRINTER_B);
        return (a != null && a.pending > 0) || (b != null && b.pending > 0);
    }

    /** True while a debounce timer is armed. */
    synchronized boolean isScheduled() { return cancelPending != null; }

    synchronized long backoffMs() { return backoffMs; }

    /** Report one printer's pending band batch. Returns true when it failed offline
     *  (caller re-arms); a server rejection drops the batch and returns false. */
    boolean flushPrinter(String printer, int eventId, String kiosk, Listener listener) {
        LoadedRolls.Loaded loaded = rolls.get(printer);
        if (loaded == null || loaded.pending <= 0) return false;
        // A snapshot of pending. Bands printed during the network call stay pending after the ack.
        int printed = loaded.pending;
        try {
            BandInventory.Roll after = api.recordPrinted(
                    eventId, loaded.rollId, printer, kiosk, printed);
            LoadedRolls.Loaded acked = rolls.acknowledged(printer, loaded.rollId, printed, after.remaining);
            if (listener != null) listener.onReported(printer, acked);
            return false;
        } catch (BandApiException rejected) {
            // Acking with the local remaining drops the rejected batch. Example: remaining 470 and
            // pending 30 give remaining 470 and pending 0.
            rolls.acknowledged(printer, loaded.rollId, printed, loaded.remaining);
            if (listener != null) listener.onRejected(printer, rejected);
            return false;
        } catch (IOException offline) {
            // Pending is not touched, so the same bands go out in the next report along with any
            // new ones.
            if (listener != null) listener.onOffline(printer, offline); // pending kept → re-armed
            return true;
        }
    }

}
