package com.prilavik.its.printing

import android.app.Activity
import android.graphics.Bitmap
import com.prilavik.its.CheckInKiosk
import com.prilavik.its.KioskTestRunner
import com.prilavik.its.Platform
import com.prilavik.its.Screen
import com.prilavik.its.scan.PrintCoordinator
import com.prilavik.its.scan.PrinterEvent
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.prilavik.usb.StandInUsbPrinter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import syvoVik.BBDotsPerInch
import syvoVik.BBMarkPrinter
import syvoVik.BBUsbManager
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

/** A pass printed through UsbPrinters and PrintCoordinator on the stand-in USB printers, and a label layout of the printer SDK. */
@RunWith(KioskTestRunner::class)
@Config(shadows = [StandInUsbPrinter.Connection::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintingTest {
    private lateinit var activity: Activity
    private lateinit var printerA: StandInUsbPrinter
    private lateinit var printerB: StandInUsbPrinter
    private lateinit var printers: UsbPrinters
    private lateinit var coordinator: PrintCoordinator
    /**
     * Event log shared by the UsbPrinters callback and the coordinator listener. Each entry ends
     * with the printer name, so a test can filter by that suffix.
     */
    private val events = mutableListOf<String>()
    /**
     * Names of printers that have reported READY; setup blocks until it holds both.
     */
    private val ready = mutableSetOf<String>()

    @Before
    fun plugIn() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The last argument is the number of loaded bands. passIsPrintedOnA expects A to drop from
        // 3 to 2 after one pass while B stays at 3.
        printerA = StandInUsbPrinter.attach(activity, "/dev/bus/usb/001/002", 1, 3)
        printerB = StandInUsbPrinter.attach(activity, "/dev/bus/usb/001/003", 2, 3)
        printers = UsbPrinters(activity, { printer, event ->
            if (event == PrinterEvent.PRINTED) events += "printed $printer"
            if (event == PrinterEvent.READY) ready += printer
            // coordinator is a lateinit assigned only after UsbPrinters is built. This forwarding
            // therefore relies on no event arriving before connectAll is called below.
            coordinator.onStatus(printer, event)
        }, {})
        coordinator = PrintCoordinator(printers, object : PrintCoordinator.Listener {
            override fun onBandsLoaded(printer: String) { events += "loaded $printer" }
            override fun onOutOfBands(printer: String) { events += "out $printer" }
            override fun onPrinted(printer: String, countIt: Boolean) { events += "counted $printer" }
            override fun onNoPrinterAvailable() { events += "none" }
        }) { 3 }
        assertEquals(setOf("A", "B"), printers.connectAll())
        val pass = CheckInKiosk().apply {
            name = "Alex Rider"; ticketName = "Adult Pit Pass"; monthDay = "SAT"; date = "MAY 16"
            purchaser = "Alex Rider"; purchaseDate = "2026-05-01"; ticketId = 501
        }
        val logo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888)
        // The job is set once here, so each test's startJob prints this same pass.
        printers.setJob(pass, Platform.PITPAY, arrayOf(logo, logo, logo), Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888))
        // The answers to connecting's status queries come in before any job starts.
        Screen.waitFor("both printers' status") { ready.size == 2 }
        // Clearing after the READY wait removes connection-time events, so the exact-list
        // assertions count only the job's own events.
        events.clear()
    }

    @Test
    fun passIsPrintedOnA() {
        coordinator.startJob("A", true)
        Screen.waitFor("the printed band") { "counted A" in events }
        // Filtering on the A suffix leaves out B's events. The printer's PRINTED event must come
        // before the coordinator's counted callback.
        assertEquals(listOf("printed A", "counted A"), events.filter { it.endsWith("A") })
        assertEquals(2, printerA.bands)
        val band = printerA.printed.single()
        // Every band ends with the five-byte trailer that PrinterSdkTest keeps as END_OF_BAND.
        assertArrayEquals(byteArrayOf(0x1D, 0x79, 0x03, 0x01, 0x01), band.copyOfRange(band.size - 5, band.size))
        assertEquals(3, printerB.bands)
    }

    @Test
    fun emptyAFailsOverToB() {
        // With no bands left, A is reported out and the job moves to B. The exact event list
        // therefore has no PRINTED entry for A.
        printerA.bands = 0
        coordinator.startJob("A", true)
        Screen.waitFor("the band on B") { "counted B" in events }
        assertEquals(listOf("out A", "printed B", "counted B"), events)
        assertEquals(0, printerA.printed.size)
        assertEquals(1, printerB.printed.size)
    }

    @Test
    fun wristBandMarkCarriesItsQrCode() {
        val label = StandInUsbPrinter.attach(activity, "/dev/bus/usb/001/004", 3, 1)
        // The label printer starts with one band, so after this one mark its count must be 0.
        BBMarkPrinter.connect(activity, label.device, BBUsbManager(activity))
            .printWristBandMark("IN", "12345", "Alex Rider", "7", "Gate", "M", "30", BBDotsPerInch.DPI200)
        assertEquals(0, label.bands)
        // StandInUsbPrinter.png turns the bytes sent to the printer back into a PNG, which ImageIO
        // and ZXing can then read.
        val image = ImageIO.read(ByteArrayInputStream(StandInUsbPrinter.png(label.printed.single())))
        assertEquals(29 * 8, image.width)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        // HybridBinarizer thresholds the ARGB pixels to black and white for QRCodeReader. decode
        // throws if it finds no code, and that fails the test.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        assertEquals("12345", qr.text)
    }
}
