package com.prilavik.its.setup

import kotlin.collections.drop
import kotlin.jvm.JvmStatic

/**
 * One grader for "is this network good enough", with the thresholds and the
 * labels shown for a link.
 */
object NetworkGrade
{
    /** Highest round trip, in milliseconds, that still counts as scan-ready. */
    const val MAX_LATENCY_MS = 150L

    /** Lowest download speed, in megabits per second, that counts as scan-ready. */
    const val MIN_DOWN_MBPS = 1.5

    /** Pass/fail for a measured link. A null reading is not a pass. */
    @JvmStatic
    fun scanReady(latencyMs: Long?, downMbps: Double?): Boolean =
        latencyMs != null && downMbps != null &&
            latencyMs <= MAX_LATENCY_MS && downMbps >= MIN_DOWN_MBPS

    /**
     * Median of the samples, dropping the first when there are three or more.
     */
    @JvmStatic
    fun latency(samplesMs: List<Long>): Long?
    {
        if (samplesMs.isEmpty()) return null
        // With 3 or more samples the first is discarded. ConnectionTest's 4 samples become a
        // median of 3.
        val usable = if (samplesMs.size >= 3) samplesMs.drop(1) else samplesMs
        val sorted = usable.sorted()
        // An even count takes the upper middle: [20, 30] gives 30. Example: [120, 40, 30, 50]
        // drops 120, sorts to [30, 40, 50], and returns 40.
        return sorted[sorted.size / 2]
    }

    /** bytes and a wall-clock window to megabits per second. */
    @JvmStatic
    fun mbps(bytes: Long, elapsedMs: Long): Double
    {
        // Guards the division. A zero or negative window reports 0.0, not infinity.
        if (elapsedMs <= 0) return 0.0
        // Bits over milliseconds × 1000 gives decimal megabits per second. Example: 10,000,000
        // bytes in 8,000 ms = 80,000,000 / 8,000,000 = 10 Mbps.
        return (bytes * 8.0) / (elapsedMs * 1000.0)
    }

    /**
     * RSSI to 0..4 bars.
     *   4  >= -55
     *   3  >= -67
     *   2  >= -78
     *   1  >= -88
     *   0  below
     */
    @JvmStatic
    fun strength(rssiDbm: Int): Int = when
    {
        // Thresholds run from highest to lowest and the first match wins, so the order must stay
        // descending.
        rssiDbm >= -55 -> 4
        rssiDbm >= -67 -> 3
        rssiDbm >= -78 -> 2
        rssiDbm >= -88 -> 1
        else -> 0
    }

    /** Strength to the operator-facing adjective. */
    @JvmStatic
    fun tierLabel(strength: Int): String = when
    {
        // Values above 4 read "Strong", and any negative value falls through to "Offline".
        strength >= 4 -> "Strong"
        strength >= 3 -> "Good"
        strength == 2 -> "Weak"
        strength == 1 -> "Poor"
        else -> "Offline"
    }

    /** True when the strength is good or better. */
    @JvmStatic
    fun tierIsGood(strength: Int): Boolean = strength >= 3

    /** True when the link is on the edge: usable but weak. */
    @JvmStatic
    fun tierIsWeak(strength: Int): Boolean = strength == 2

    /** RSSI to a verdict phrase for per-row value hints. */
    @JvmStatic
    fun signalHint(rssiDbm: Int): String =
        if (rssiDbm >= -70) "Healthy" else if (rssiDbm >= -80) "Marginal" else "Too far"

    /** Round-trip milliseconds to a verdict phrase. */
    @JvmStatic
    fun latencyHint(ms: Long): String =
        if (ms <= 60L) "Instant" else if (ms <= 150L) "Acceptable" else "Scans will lag"

    /** Megabits per second to a verdict phrase against the scan floor. */
    @JvmStatic
    fun downloadHint(mbps: Double): String =
        if (mbps >= MIN_DOWN_MBPS) "Plenty for scanning" else "Below the minimum"

    /** Center frequency in MHz to the band name, or null when outside the known bands. */
    @JvmStatic
    fun band(frequencyMhz: Int): String? = when (frequencyMhz)
    {
        in 2400..2500 -> "2.4 GHz"
        in 4900..5900 -> "5 GHz"
        in 5901..7125 -> "6 GHz"
        else -> null
    }
}
