/*
 * Exercises the printer SDK classes directly: a socket printer talking to a loopback server, USB
 * printers on StandInUsbPrinter devices, the image processors, the band rasterisers, a chip wallet
 * command, a label layout and QR images from both BBFunction classes. Printed jobs are checked by
 * their last five bytes against END_OF_BAND. Setup builds a fresh activity and takes its
 * UsbManager, which the USB tests use to open or connect devices.
 */
package syvoVik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;

import com.prilavik.its.KioskTestRunner;
import com.prilavik.usb.StandInUsbPrinter;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The printer SDK's own paths: socket and USB printers, rasters, images and chip commands. */
@RunWith(KioskTestRunner.class)
@Config(shadows = StandInUsbPrinter.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterSdkTest {

    private static final byte[] END_OF_BAND = {0x1D, 0x79, 0x03, 0x01, 0x01};
    private Activity context;
    private UsbManager usb;

    @Before
    public void open() {
        context = Robolectric.buildActivity(Activity.class).setup().get();
        usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Test
    public void socketPrinterSendsItsJobOverTheSocketAndClosesIt() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single client. The
        // loopback address keeps the test off the network.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
            // The client has already connected and is queued in the backlog, so accept returns at
            // once.
            Socket peer = server.accept();
            BBAndroidPrinter printer = BBAndroidPrinter.connect(context, socket);
            printer.drawLine(0, 100, 800, 100, 8);
            assertTrue(printer.print(1));
            // Closing the printer must close its socket. That ends the peer's stream, so
            // readAllBytes below returns the whole job instead of blocking.
            printer.close();
            assertTrue(socket.isClosed());
            try (InputStream in = peer.getInputStream()) {
                byte[] job = in.readAllBytes();
                assertArrayEquals(END_OF_BAND, Arrays.copyOfRange(job, job.length - 5, job.length));
            }
        }
    }

    @Test
    public void usbPrinterPrintsThroughTheConnectionItIsGiven() {
        StandInUsbPrinter label = StandInUsbPrinter.attach(context, "/dev/bus/usb/001/008", 8, 1);
        BluetoothAndroidPrinter printer = new BluetoothAndroidPrinter(context, label.device, usb.openDevice(label.device));
        printer.setPaperSize(29, 40);
        // A queued chip command puts the page trailer after the image.
        printer.rfidCommand.add((byte) 0x1B);
        assertTrue(printer.print(1));
        assertEquals(0, label.bands);

        BluetoothAndroidPrinter refused = new BluetoothAndroidPrinter(context);
        // With permission revoked, send on the refused printer must return false rather than
        // throw.
        shadowOf(usb).revokePermission(label.device, context.getPackageName());
        refused.connect(context, label.device, usb);
        assertFalse(refused.send(new byte[] {0x1B, 0x47}));
    }

    @Test
    public void queuedChipCommandsLeaveRoomForThePageTrailer() {
        BluetoothAndroidPrinter printer = new BluetoothAndroidPrinter(context);
        printer.setChipCommand = new ArrayList();
        printer.setPaperSize(29, 40);
        printer.rfidCommand.add((byte) 0x1B);
        // A printer with no device still builds the job bytes in memory through getPrint, so the
        // trailer can be checked without any USB.
        byte[] job = printer.getPrint(1, BBPrinterORIENTION.LANDSCAPE);
        assertArrayEquals(END_OF_BAND, Arrays.copyOfRange(job, job.length - 5, job.length));
    }

    @Test
    public void drawingOnAnImmutableBitmapLeavesTheCallersImageAlone() {
        // Bitmap.copy with isMutable false gives an immutable bitmap, which can't be drawn on. The
        // processors must therefore draw on images of their own.
        Bitmap caller = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        BBImageProcesser usbImage = new BBImageProcesser(context, caller);
        usbImage.drawLine(0, 20, 40, 20, 6);
        BluetoothImageProcesser bluetoothImage = new BluetoothImageProcesser(context, caller);
        bluetoothImage.drawLine(0, 20, 40, 20, 6);
        assertEquals(Color.BLACK, usbImage.getImage().getPixel(20, 20));
        assertEquals(Color.BLACK, bluetoothImage.getImage().getPixel(20, 20));
        // Starts the same processor again from the caller's bitmap; its new image must still take
        // a line.
        bluetoothImage.newBluetoothImageProcesser(context, caller);
        bluetoothImage.drawLine(0, 10, 40, 10, 6);
        assertEquals(Color.BLACK, bluetoothImage.getImage().getPixel(20, 10));
        // 0 is a fully transparent pixel, so the caller's bitmap was never drawn on.
        assertEquals(0, caller.getPixel(20, 20));
    }

    @Test
    public void bandsOfAnOddHeightFitTheirRaster() {
        // ESC 3 0, then 5 header bytes, 3 bytes a column and a line feed a 24-row band.
        assertEquals(3 + 5 * 1158, BBAndroidPrinter.draw2PxPoint(Bitmap.createBitmap(384, 97, Bitmap.Config.ARGB_8888)).length);
        // 50 rows round up to 3 bands, and the last band, with only 2 rows, still takes the full
        // 1158 bytes.
        assertEquals(3 + 3 * 1158, BluetoothAndroidPrinter.draw2PxPoint(Bitmap.createBitmap(384, 50, Bitmap.Config.ARGB_8888)).length);
    }

    @Test
    public void usbLabelPrinterJobsAndLayouts() throws Exception {
        StandInUsbPrinter label = StandInUsbPrinter.attach(context, "/dev/bus/usb/001/009", 9, 1);
        BBAndroidPrinter printer = BBAndroidPrinter.connect(context, label.device, usb);
        // The encoder may run off the main thread.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // An exception on another thread would not fail the test, so the worker hands any
        // throwable out through the AtomicReference.
        Thread worker = new Thread(() -> {
            try {
                printer.getBitBmp24BitData(new byte[48 * 24], 48, 24, 384, BBPrinterORIENTION.LANDSCAPE);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        // join makes the worker's outcome visible before the check below.
        worker.join();
        assertNull(failure.get());

        // A wallet of 1.15 is 115 cents, sent lowest byte first.
        BBHFPrinter chip = new BBHFPrinter(printer);
        chip.writeWallet(1, BBWriteWalletMethod.Init, 1.15);
        // Index 6 of the queued command holds the lowest byte of the amount. & 0xFF reads it as
        // unsigned.
        assertEquals(115, chip.rfidCommand.get(6) & 0xFF);

        // The second device label's separators run level across the label at y 300 and 450.
        BBMarkPrinter mark = BBMarkPrinter.connect(context, label.device, new BBUsbManager(context));
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        mark.processDeviceMark2("BX-1", "P-204", "B-7", "120", "II", "Gate band", "North", "Works", logo, logo);
        for (int y : new int[] {300, 450}) {
            int dark = 0;
            for (int x = 30; x < 580; x++) {
                // A dot counts if row y or the row above it is not transparent, so a line drawn
                // one row higher still counts.
                if (Color.alpha(mark.getImage().getPixel(x, y - 1)) > 0 || Color.alpha(mark.getImage().getPixel(x, y)) > 0) dark++;
            }
            // More than 250 of the 550 columns from 30 to 579 must be dark for the separator to
            // pass.
            assertTrue("dots about row " + y + ": " + dark, dark > 250);
        }
    }

    @Test
    public void qrCodeHasAnOpaqueWhiteBackground() throws Exception {
        // Both BBFunction classes must give an opaque white corner pixel, not a transparent 0.
        assertEquals(Color.WHITE, BBFunction.createQRImage("PASS-1006", 64, 64).getPixel(0, 0));
        assertEquals(Color.WHITE, com.prilavik.BBFunction.createQRImage("PASS-1006", 64, 64).getPixel(0, 0));
    }
}
