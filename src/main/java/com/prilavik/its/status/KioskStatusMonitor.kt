/*
 * Tracks whether the device has internet over Wi-Fi or Ethernet and whether a USB printer-class
 * device is connected, publishing both as Compose state. attach() samples both once, then
 * registers a network callback and a USB attach/detach receiver. Each event posts refresh() to the
 * main looper, which recomputes both values from the system instead of reading the event data.
 * detach() unregisters both listeners and clears their handles, so a later attach() can register
 * again.
 */
package com.prilavik.its.status

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.prilavik.its.crash.Report

/**
 * Live Wi-Fi + printer connectivity, exposed as Compose state via
 * [wifiOnline]/[printerReady]. `detach()` unregisters the network callback and
 * USB receiver.
 */
class KioskStatusMonitor(private val activity: Activity) {

    /**
     * Both start true, so the UI shows everything as healthy until attach() takes the first
     * sample.
     */
    private val _wifiOnline = mutableStateOf(true)
    private val _printerReady = mutableStateOf(true)
    val wifiOnline: State<Boolean> get() = _wifiOnline
    val printerReady: State<Boolean> get() = _printerReady

    /**
     * Null when the service is unavailable; Wi-Fi then always reads offline and no network
     * callback is registered.
     */
    private val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val mainHandler = Handler(Looper.getMainLooper())

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var usbReceiver: BroadcastReceiver? = null

    /** Sample current state and start listening for network + USB changes. */
    fun attach() {
        refresh()
        registerNetworkCallback()
        registerUsbReceiver()
    }

    /** Stop listening. Safe to call more than once. */
    fun detach() {
        // Unregister failures are swallowed and the handles cleared regardless, so repeated
        // detach() calls do nothing.
        try { networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) } } catch (_: Exception) { /* already unregistered */ }
        networkCallback = null
        try { usbReceiver?.let { activity.unregisterReceiver(it) } } catch (_: Exception) { /* already unregistered */ }
        usbReceiver = null
    }

    private fun refresh() {
        _wifiOnline.value = isWifiOnline()
        _printerReady.value = isPrinterReady()
    }

    private fun isWifiOnline(): Boolean {
        val cm = connectivityManager ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        // Needs the INTERNET capability plus a Wi-Fi or Ethernet transport; for example, a
        // cellular network with internet yields false.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    private fun isPrinterReady(): Boolean {
        // as? binds tighter than ?:, so a missing USB service returns false.
        val usb = activity.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return false
        val devices = usb.deviceList.values
        if (devices.isEmpty()) return false
        for (device in devices) {
            if (device.interfaceCount <= 0) continue
            try {
                // Any interface of the printer class counts, so composite printers are found too.
                if ((0 until device.interfaceCount).any { device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_PRINTER }) return true
            } catch (_: Exception) {
                // unreadable device — skip it
            }
        }
        return false
    }

    private fun registerNetworkCallback() {
        val cm = connectivityManager ?: return
        // Guards against registering a second callback when attach() runs twice without detach().
        if (networkCallback != null) return
        // This request also matches cellular networks, so their changes trigger a refresh too;
        // isWifiOnline() applies the transport filter.
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(n: Network) = post()
            override fun onLost(n: Network) = post()
            override fun onCapabilitiesChanged(n: Network, c: NetworkCapabilities) = post()
            // Callbacks arrive off the main thread; posting keeps every state write on the main
            // thread.
            private fun post() { mainHandler.post { refresh() } }
        }
        try {
            cm.registerNetworkCallback(request, cb)
            // Stored only after registration succeeds, so detach() skips a failed callback and a
            // later attach() retries it.
            networkCallback = cb
        } catch (_: Exception) {
            // ignore — state will not update live, but won't crash
        }
    }

    private fun registerUsbReceiver() {
        if (usbReceiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                // Any action other than attach is logged as a detach; the filter admits only those
                // two actions.
                Report.crumb(
                    "usb",
                    if (i.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) "USB device attached" else "USB device detached",
                )
                mainHandler.post { refresh() }
            }
        }
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        activity.registerReceiver(r, filter)
        usbReceiver = r
    }
}
