/*
 * Fakes a USB wristband printer for Robolectric tests: attach lists it with the shadow UsbManager,
 * and the Connection shadow sends each bulk transfer, by endpoint, to that printer's OUT or IN
 * side, which share its queue of replies.
 */
package com.prilavik.usb;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the kiosk's USB wristband printers (a device host): a printer-class USB device
 * (interface class 7, one bulk OUT and one bulk IN endpoint) that UsbManager lists and permits,
 * and, through {@link Connection} (a Robolectric shadow of UsbDeviceConnection), bulk transfers
 * that act as the printer. It keeps what the app sends; it answers the status query {@code 1B 47}
 * with {@code FA 5A 02 00 00} (ready) or {@code FA 5A 02 00 01} (out of bands) when its band
 * count is 0; a print stream ending {@code 1D 79 03 01 01} is answered {@code FA 5A 01 00 00}
 * (printed) and counts one band off. An IN read with nothing queued waits its timeout and gives -1.
 * {@link #png} turns a printed band's raster into an image that can be looked at.
 */
public final class StandInUsbPrinter {

    private static final byte[] END_OF_BAND = {0x1D, 0x79, 0x03, 0x01, 0x01};
    private static final Map<UsbEndpoint, StandInUsbPrinter> BY_ENDPOINT = new ConcurrentHashMap<>();

    public final UsbDevice device;
    /** Bands left on the roll. */
    public volatile int bands;
    /** Every band printed: the whole stream the app sent for it. */
    public final List<byte[]> printed = new ArrayList<>();
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    private StandInUsbPrinter(String name, int productId, int bands) {
        this.bands = bands;
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {out, in});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[] {printer});
        device = new UsbDevice.Builder(name, 0x1FC9, productId, 0, 0, 0, "Stand-in", "Wristband printer", "1.0",
                new UsbConfiguration[] {config}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return name; }
                });
        BY_ENDPOINT.put(out, this);
        BY_ENDPOINT.put(in, this);
    }

    /** Plugs a printer with [bands] bands into this USB bus, its permission granted. */
    public static StandInUsbPrinter attach(Context context, String name, int productId, int bands) {
        StandInUsbPrinter p = new StandInUsbPrinter(name, productId, bands);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(p.device, true);
        return p;
    }

    synchronized int out(byte[] data, int offset, int length) {
        byte[] chunk = Arrays.copyOfRange(data, offset, offset + length);
        if (chunk.length == 2 && chunk[0] == 0x1B && chunk[1] == 0x47) {
            replies.add(new byte[] {(byte) 0xFA, 0x5A, 0x02, 0x00, (byte) (bands == 0 ? 0x01 : 0x00)});
            return length;
        }
        stream.write(chunk, 0, chunk.length);
        byte[] all = stream.toByteArray();
        if (all.length >= END_OF_BAND.length
                && Arrays.equals(Arrays.copyOfRange(all, all.length - END_OF_BAND.length, all.length), END_OF_BAND)) {
            stream.reset();
            if (bands > 0) {
                bands--;
                printed.add(all);
                replies.add(new byte[] {(byte) 0xFA, 0x5A, 0x01, 0x00, 0x00});
            } else {
                replies.add(new byte[] {(byte) 0xFA, 0x5A, 0x02, 0x00, 0x01});
            }
        }
        return length;
    }

    /** The raster of a printed band (its GS v 0 blocks, one bit a dot, 29 bytes a row) as a PNG: dots black on white. */
    public static byte[] png(byte[] band) throws IOException {
        List<byte[]> rows = new ArrayList<>();
        int width = 0;
        for (int i = 0; i + 8 <= band.length; i++) {
            if (band[i] != 0x1D || band[i + 1] != 0x76 || band[i + 2] != 0x30 || band[i + 3] != 0) continue;
            width = (band[i + 4] & 0xFF) | (band[i + 5] & 0xFF) << 8;
            int height = (band[i + 6] & 0xFF) | (band[i + 7] & 0xFF) << 8;
            for (int row = 0; row < height; row++) {
                int start = i + 8 + row * width;
                rows.add(Arrays.copyOfRange(band, start, start + width));
            }
            i += 7 + width * height;
        }
        BufferedImage image = new BufferedImage(width * 8, rows.size(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width * 8; x++) {
                boolean dot = (rows.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
                image.setRGB(x, y, dot ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    int in(byte[] buffer, int offset, int length, int timeoutMs) {
        try {
            byte[] reply = replies.poll(timeoutMs <= 0 ? Long.MAX_VALUE : timeoutMs, TimeUnit.MILLISECONDS);
            if (reply == null) return -1;
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, n);
            return n;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /** The USB connection of a stand-in printer: bulk transfers go to the printer its endpoint belongs to. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        /**
         * Always succeeds and ignores force, unlike Android, where claiming an interface can fail
         * and return false.
         */
        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) { return true; }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) { return true; }

        /**
         * Does nothing, unlike Android, which closes the connection; here the printer keeps its
         * state and its endpoints still answer later transfers.
         */
        @Implementation
        protected void close() { }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            StandInUsbPrinter printer = BY_ENDPOINT.get(endpoint);
            // A real connection reaches any endpoint of its opened device; here only endpoints
            // made by a StandInUsbPrinter answer, and any other endpoint gives -1.
            if (printer == null) return -1;
            return endpoint.getDirection() == UsbConstants.USB_DIR_OUT
                    ? printer.out(buffer, offset, length) : printer.in(buffer, offset, length, timeout);
        }
    }
}
