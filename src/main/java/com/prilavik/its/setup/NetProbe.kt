package com.prilavik.its.setup

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import kotlin.jvm.JvmStatic

/**
 * Reads the kiosk's live network state for the setup wizard: link health, signal,
 * and the active network's identity.
 *
 * When Android withholds the SSID ("<unknown ssid>"), the snapshot carries no name.
 */
object NetProbe
{
    @JvmStatic
    fun snapshot(context: Context): NetSnapshot
    {
        // Any failure reading the connectivity service yields NetSnapshot.OFFLINE.
        return try
        {
            val app = context.applicationContext
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            // The internet capability alone is not enough; the network must also be validated.
            val validated = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
            val ethernet = caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            val wifi = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

            // Without a validated internet capability the link counts as offline.
            val online = validated && (wifi || ethernet)

            var ssid: String? = null
            var rssi: Int? = null
            var freq: Int? = null
            var joining = false
            // On ethernet the Wi-Fi fields stay null.
            if (!ethernet)
            {
                try
                {
                    val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val info: WifiInfo? = wm.connectionInfo
                    // Only a completed association gives details. While still authenticating,
                    // every field stays null and joining stays false.
                    if (info != null && info.supplicantState == SupplicantState.COMPLETED)
                    {
                        // joining means associated with Wi-Fi but without validated internet.
                        joining = !online
                        // The SSID has its surrounding quotes removed. The withheld placeholder
                        // and "0x" both count as no name.
                        ssid = info.ssid?.trim('"')?.takeIf { it.isNotEmpty() && it != "<unknown ssid>" && it != "0x" }
                        // Readings outside -126..-1 dBm count as no reading.
                        rssi = info.rssi.takeIf { it > -127 && it < 0 }
                        freq = info.frequency.takeIf { it > 0 }
                    }
                }
                catch (_: Exception) { /* Wi-Fi details unavailable */ }
            }
            // A validated network that is neither Wi-Fi nor ethernet still reports online = false.
            NetSnapshot(online, joining, ethernet, ssid, rssi, freq)
        }
        catch (_: Exception) { NetSnapshot.OFFLINE }
    }
}
