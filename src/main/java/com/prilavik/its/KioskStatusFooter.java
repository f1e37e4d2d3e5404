/*
 * Keeps two footer tiles, network and USB printer, in step with the device. The constructor looks
 * up the tile views under a root view and gets the connectivity service. attach() paints both
 * tiles once, then registers a network callback and a USB attach/detach receiver; detach()
 * unregisters both. Events from either source are posted to a main-looper Handler, so refreshWifi
 * and refreshPrinter touch views on the main thread. On each network refresh, refreshWifi also
 * passes the online state to an optional listener.
 */
package com.prilavik.its;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavik.its.crash.Report;

import java.util.HashMap;

public class KioskStatusFooter {

    /**
     * Called from refreshWifi on every refresh, not only when the state flips, so it can receive
     * the same value several times in a row.
     */
    public interface WifiChangeListener {
        void onWifiOnlineChanged(boolean online);
    }

    private final Activity activity;
    /**
     * Network callbacks arrive on a framework thread, so every refresh is posted through this
     * main-looper handler before any view is changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final FrameLayout wifiTile;
    private final ImageView wifiIcon;
    private final TextView wifiLabel;
    private final TextView wifiText;
    private final View wifiDot;

    private final FrameLayout printerTile;
    private final ImageView printerIcon;
    private final TextView printerLabel;
    private final TextView printerText;
    private final View printerDot;

    private final ConnectivityManager connectivityManager;
    /**
     * Null means not registered; the register and unregister methods test it to avoid registering
     * twice or unregistering nothing.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private BroadcastReceiver usbReceiver;
    private WifiChangeListener wifiChangeListener;

    public KioskStatusFooter(Activity activity, View root) {
        this.activity = activity;

        wifiTile = root.findViewById(R.id.wifiStatusTile);
        wifiIcon = root.findViewById(R.id.wifiStatusIcon);
        wifiLabel = root.findViewById(R.id.wifiStatusLabel);
        wifiDot = root.findViewById(R.id.wifiStatusDot);
        wifiText = root.findViewById(R.id.wifiStatusText);

        printerTile = root.findViewById(R.id.printerStatusTile);
        printerIcon = root.findViewById(R.id.printerStatusIcon);
        printerLabel = root.findViewById(R.id.printerStatusLabel);
        printerDot = root.findViewById(R.id.printerStatusDot);
        printerText = root.findViewById(R.id.printerStatusText);

        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setWifiChangeListener(WifiChangeListener l) {
        this.wifiChangeListener = l;
    }

    /**
     * Both tiles are painted before any listener exists, so they show the current state even if no
     * event ever arrives. A second attach() without detach() registers nothing more, because both
     * register methods return early when already registered.
     */
    public void attach() {
        refreshWifi();
        refreshPrinter();
        registerNetworkCallback();
        registerUsbReceiver();
    }

    public void detach() {
        unregisterNetworkCallback();
        unregisterUsbReceiver();
    }

    /**
     * Online needs the INTERNET capability plus a Wi-Fi or Ethernet transport on the active
     * network, so a cellular network with internet reads as offline.
     */
    public boolean isWifiOnline() {
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        if (caps == null) return false;
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    private void registerNetworkCallback() {
        if (connectivityManager == null || networkCallback != null) return;
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // All three events ignore the network passed in and recompute from the active network,
        // which may not be the network that fired.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override public void onAvailable(Network network) {
                mainHandler.post(() -> refreshWifi());
            }
            @Override public void onLost(Network network) {
                mainHandler.post(() -> refreshWifi());
            }
            @Override public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                mainHandler.post(() -> refreshWifi());
            }
        };
        // If registration throws, the field goes back to null so a later attach() can retry; until
        // then the tile only changes on attach().
        try {
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    private void unregisterNetworkCallback() {
        // Unregister failures are swallowed and the field is cleared either way, so the next
        // attach() registers afresh.
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) { }
            networkCallback = null;
        }
    }

    private void refreshWifi() {
        final boolean online = isWifiOnline();
        if (wifiChangeListener != null) {
            wifiChangeListener.onWifiOnlineChanged(online);
        }
        // The listener is told before this check, so it still hears about changes when the layout
        // has no Wi-Fi tile.
        if (wifiTile == null) return;

        if (online) {
            wifiTile.setBackgroundResource(R.drawable.kiosk_status_icon_tile);
            wifiIcon.setImageResource(R.drawable.ic_kiosk_wifi_green);
            wifiLabel.setText("ONLINE");
            wifiDot.setBackgroundResource(R.drawable.kiosk_status_dot);
            wifiText.setText("Connected");
        } else {
            wifiTile.setBackgroundResource(R.drawable.kiosk_status_icon_tile_red);
            wifiIcon.setImageResource(R.drawable.ic_kiosk_wifi_red);
            wifiLabel.setText("OFFLINE");
            wifiDot.setBackgroundResource(R.drawable.kiosk_status_dot_red);
            wifiText.setText("Disconnected");
        }
    }

    private void registerUsbReceiver() {
        if (usbReceiver != null) return;
        usbReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The filter only admits attach and detach, so any action other than attach is
                // logged as a detach.
                Report.crumb("usb", UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())
                        ? "USB device attached" : "USB device detached");
                mainHandler.post(() -> refreshPrinter());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The activity owns this registration, so detach() needs to run before the activity goes
        // away.
        activity.registerReceiver(usbReceiver, filter);
    }

    private void unregisterUsbReceiver() {
        if (usbReceiver != null) {
            try {
                activity.unregisterReceiver(usbReceiver);
            } catch (Exception ignored) { }
            usbReceiver = null;
        }
    }

    /**
     * Ready only means some connected USB device exposes the printer interface class; paper, power
     * and errors on the printer are not checked.
     */
    private boolean isPrinterReady() {
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return false;
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices == null || devices.isEmpty()) return false;

        // Only the first interface of each device is checked for the printer class.
        for (UsbDevice device : devices.values()) {
            // A device with no interfaces is skipped, since asking it for interface 0 would fail.
            if (device.getInterfaceCount() <= 0) continue;
            try {
                UsbInterface usbInterface = device.getInterface(0);
                if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    return true;
                }
            } catch (Exception ignored) { }
        }
        return false;
    }

    private void refreshPrinter() {
        // No printer tile in the layout means nothing to paint, and then the USB device list is
        // not read at all.
        if (printerTile == null) return;

        if (isPrinterReady()) {
            printerTile.setBackgroundResource(R.drawable.kiosk_status_icon_tile);
            printerIcon.setImageResource(R.drawable.ic_kiosk_printer);
            // The label reads PRINTER in both states; only the tile background, icon, dot and
            // status text change.
            printerLabel.setText("PRINTER");
            printerDot.setBackgroundResource(R.drawable.kiosk_status_dot);
            printerText.setText("Ready");
        } else {
            printerTile.setBackgroundResource(R.drawable.kiosk_status_icon_tile_red);
            printerIcon.setImageResource(R.drawable.ic_kiosk_printer_red);
            printerLabel.setText("PRINTER");
            printerDot.setBackgroundResource(R.drawable.kiosk_status_dot_red);
            printerText.setText("Not ready");
        }
    }
}
