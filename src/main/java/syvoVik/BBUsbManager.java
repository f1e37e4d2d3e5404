/*
 * Opens USB printer connections for an Activity and reports USB events as toasts. The constructor
 * builds a Handler that shows the String from each what=1 message, a broadcast PendingIntent for
 * permission results, and a receiver for permission, attach and detach broadcasts. getConnection
 * opens a device only when permission already exists and then claims interface 0.
 * requestPermission and the attach handler ask for permission, and the answer returns to the same
 * receiver. unregisterReceiver undoes the registration made in the constructor.
 */
package syvoVik;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class BBUsbManager {
    Handler mHandler;
    public Activity context;
    private UsbManager usbManager;
    private PendingIntent mPermissionIntent;
    public static final String ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION";

    public BBUsbManager(Activity context) {
        // The no-argument Handler binds to the Looper of the constructing thread, so the toasts
        // run on that thread. Exceptions from the cast or the toast are swallowed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (msg != null && msg.obj != null) {
                            try {
                                String connectInfors = (String) msg.obj;
                                Toast.makeText(BBUsbManager.this.context, connectInfors, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                        }
                }

            }
        };
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The intent names this package. FLAG_MUTABLE is used from Android 12 (S) on, where a
        // mutability flag is required and the system must be able to add the device and grant
        // extras.
        this.mPermissionIntent = PendingIntent.getBroadcast(this.context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(this.context.getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // The receiver is registered as not exported. All three actions share it, and it sorts
        // them by action string.
        ContextCompat.registerReceiver(context, mUsbDeviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public UsbDeviceConnection getConnection(UsbDevice device) {
        UsbDeviceConnection deviceConnection = null;
        // Without permission, openDevice is skipped and null is returned, so callers should ask
        // first with requestPermission.
        if (this.usbManager.hasPermission(device)) {
            deviceConnection = this.usbManager.openDevice(device);
        }
        if (deviceConnection == null) {
            return null;
        }
        else {
            boolean forceClaim = true;
            // Force-claiming interface 0 detaches any kernel driver bound to it. If the claim
            // fails, the connection is closed so it is not left open, and null is returned. On
            // success the caller owns the connection.
            boolean isOK = deviceConnection.claimInterface(device.getInterface(0), forceClaim);
            if (isOK) {
                return deviceConnection;
            } else {
                deviceConnection.close();
                return null;
            }
        }
    }

    public void unregisterReceiver() {
        // Android throws IllegalArgumentException if this is called twice or without the
        // constructor's registration.
        this.context.unregisterReceiver(this.mUsbDeviceReceiver);
    }

    public boolean hasPermission(UsbDevice usbDevice) {
        return this.usbManager.hasPermission(usbDevice);
    }

    public void requestPermission(UsbDevice usbDevice) {
        if (!this.usbManager.hasPermission(usbDevice)) {
            // The request is asynchronous, and its result arrives as ACTION_USB_PERMISSION at
            // mUsbDeviceReceiver.
            this.usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }



    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("action", action);
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    //应该加一个if，判断usbDevice是不是我们需要的
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && usbDevice != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = new String();
                        mHandler.sendMessage(msg);
                    }
                    else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = new String();
                        mHandler.sendMessage(msg);
                    }

                }
            } else
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (usbDevice != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = new String();
                    mHandler.sendMessage(msg);
                }

            } else
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new String();
                mHandler.sendMessage(msg);

                if (usbDevice != null) {
                    // A newly attached device without permission triggers a request and a toast
                    // saying the permission request has started. Otherwise a plain status message
                    // follows.
                    if (!usbManager.hasPermission(usbDevice)) {
                        usbManager.requestPermission(usbDevice, mPermissionIntent);
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = "开始权限申请";
                        mHandler.sendMessage(msg);
                    }
                    else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = new String();
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }
    };


}
