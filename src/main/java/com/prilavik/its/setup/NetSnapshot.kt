package com.prilavik.its.setup

/** A point-in-time read of the active network. RSSI/freq/ssid are null when unknown. */
data class NetSnapshot(
    val online: Boolean,
    val joining: Boolean,
    val ethernet: Boolean,
    val ssid: String?,
    val rssiDbm: Int?,
    val frequencyMhz: Int?
)
{
    /** Signal bars 0..4; ethernet counts as full, online with no reading as 3. */
    val strength: Int get() = when
    {
        // Offline is tested first, so a disconnected ethernet link shows 0 bars.
        !online -> 0
        ethernet -> 4
        // Example: -60 dBm gives 3 bars.
        rssiDbm != null -> NetworkGrade.strength(rssiDbm)
        else -> 3
    }

    /**
     * The human network label: the SSID when known, otherwise a description of
     * the link type, or "No network" when offline.
     */
    val networkName: String get() = when
    {
        !online -> "No network"
        ethernet -> "Wired connection"
        // An SSID is shown only while online; a joining kiosk reads "No network".
        ssid != null -> ssid
        else -> "Wi-Fi network"
    }

    companion object
    {
        /** Snapshot for no link. */
        val OFFLINE = NetSnapshot(false, false, false, null, null, null)
    }
}
