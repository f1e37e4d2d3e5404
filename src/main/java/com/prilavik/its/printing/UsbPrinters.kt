package com.prilavik.its.printing

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import syvoVik.BBDotsPerInch
import syvoVik.BBMarkPrinter
import syvoVik.BBPaperType
import syvoVik.BBRotate
import syvoVik.BBUsbManager
import syvoVik.BluetoothAndroidPrinter
import com.prilavik.its.CheckInKiosk
import com.prilavik.its.Platform
import com.prilavik.its.R
import com.prilavik.its.crash.Report
import com.prilavik.its.scan.ArmbandLayout
import com.prilavik.its.scan.BandFont
import com.prilavik.its.scan.BandImage
import com.prilavik.its.scan.BandOp
import com.prilavik.its.scan.BandText
import com.prilavik.its.scan.ImageSize
import com.prilavik.its.scan.PrinterEvent
import com.prilavik.its.scan.PrinterPort
import com.prilavik.its.scan.PrinterStatusPacket
import com.prilavik.its.scan.TextMeasure
import com.prilavik.its.setup.PrinterSlots
import com.prilavik.its.setup.SetupState
import com.prilavik.its.time.KioskClock

/**
 * The two USB armband printers (A and B), viewed as the [PrinterPort] the rest of the app uses.
 *
 * Everything other than an explicit [requestPermissions] treats "no permission yet" as a soft miss.
 * [close] unregisters the bus receiver and the SDK's USB receiver and drops both connections.
 */
class UsbPrinters(
  private val activity: Activity,
  private val onStatus: (printer: String, event: PrinterEvent) -> Unit,
  private val notify: (text: String) -> Unit,
  private val onBusChanged: () -> Unit = {},
) : PrinterPort {

  private val main = Handler(Looper.getMainLooper())
  private val usbManager = BBUsbManager(activity)
  // The listener is hooked at construction, so a status reply to the first query after connecting
  // is not missed.
  private val printerA = BluetoothAndroidPrinter(activity).also { listen(it, "A") }
  private val printerB = BluetoothAndroidPrinter(activity).also { listen(it, "B") }
  private val measure = FontMeasure(activity)
  private var deviceA: UsbDevice? = null
  private var deviceB: UsbDevice? = null
  private var devices: List<UsbDevice>? = null              // null until enumerated
  private val permissionAskedAt = HashMap<String, Long>()   // USB name -> when we last asked
  private var job: Job? = null
  private var closed = false

  /** Tracks USB attach/detach: frees a slot whose printer went away and forces a re-enumeration. */
  private val busReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
      Report.crumb("usb", "${intent.action?.substringAfterLast('.')} ${device?.let { "${it.vendorId}:${it.productId}" } ?: "?"}")
      if (intent.action == UsbManager.ACTION_USB_DEVICE_DETACHED && device != null) {
        if (device == deviceA) { printerA.disconnectUsb(); deviceA = null }
        if (device == deviceB) { printerB.disconnectUsb(); deviceB = null }
        // Clearing the list makes the next ensureAssigned re-enumerate. Clearing deviceA/deviceB
        // lets it refill the freed slot.
        devices = null   // re-enumerate so a replugged printer gets picked up
      }
      if (intent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
        devices = null   // a newly plugged printer is absent from the old list; re-enumerate it in
      }
      // Fires for every attach or detach, whether or not the device is a printer or held by a
      // slot.
      onBusChanged()
    }
  }

  init {
    // Surface USB plug/unplug so a printer flapping mid-use shows up in the log.
    val filter = IntentFilter().apply {
      addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
      addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
    }
    activity.registerReceiver(busReceiver, filter)
  }

  /** ESC/POS status responses arrive here; decode and forward to the station. */
  private fun listen(printer: BluetoothAndroidPrinter, name: String) {
    printer.setOnDataReceivedListener { data ->
      try {
        // A packet that parse returns null for is dropped silently. onStatus always runs on the
        // main thread, whatever thread the SDK calls back on.
        PrinterStatusPacket.parse(data)?.let { event -> main.post { onStatus(name, event) } }
      } catch (e: Exception) {
        Report.error("printer.status_parse", e, "printer", name)
      }
    }
  }

  /**
   * Requests USB permission for every enumerated printer that lacks it, each one asked right away
   * and again after a delay staggered one second per device, and records the enumerated list.
   */
  fun requestPermissions() {
    try {
      val list = BBMarkPrinter.enumeraterDevices(activity)
      devices = list
      // Only devices still lacking permission are asked. A null enumeration skips the loop but
      // still leaves devices null, so the next ensureAssigned enumerates again.
      list?.filterNot { permission(it) }
        ?.forEachIndexed { i, d ->
          usbManager.requestPermission(d)
          // This repeat goes to the SDK directly, not through the throttled requestPermission. The
          // first device's repeat is due right away and the third device's after 2 s.
          main.postDelayed({ usbManager.requestPermission(d) }, i * 1000L)
        }
    } catch (e: Exception) {
      Report.error("usb.enumerate", e)
    }
  }

  /**
   * Asks for permission for [device] at most once every 30 seconds. The timestamp is recorded
   * before the call, so repeated callers don't fire a fresh prompt each time.
   */
  private fun requestPermission(device: UsbDevice) {
    val now = System.currentTimeMillis()
    // Throttles prompts to one per 30 s per device name. A device never asked has no entry and
    // falls back to 0, so its first ask goes through. For example, asked at t=10_000 ms, a call at
    // 25_000 returns early and one at 40_000 asks again.
    if (now - (permissionAskedAt[device.deviceName] ?: 0L) < 30_000L) return
    permissionAskedAt[device.deviceName] = now
    usbManager.requestPermission(device)
  }

  /**
   * Gives each empty slot a device from among the granted printers and returns whether any printer
   * is assigned. Devices without permission are asked for it and skipped. [PrinterSlots] is the
   * rule this delegates to.
   */
  fun ensureAssigned(): Boolean {
    // An empty list counts as not enumerated, so with no printers plugged in every call walks the
    // bus again.
    if (devices.isNullOrEmpty()) devices = BBMarkPrinter.enumeraterDevices(activity)
    if (deviceA == null || deviceB == null) {
      val onBus = devices.orEmpty().filter {
        val granted = permission(it)
        if (!granted) requestPermission(it)
        granted
      }
      // The current deviceA/deviceB go in with the granted list, so a slot that already holds a
      // device is offered to the rule as filled rather than cleared.
      val slots = PrinterSlots.fill(deviceA, deviceB, onBus, SetupState.isSwapped(activity))
      deviceA = slots.a
      deviceB = slots.b
    }
    return deviceA != null || deviceB != null
  }

  /**
   * Operator action: drop the current assignment, re-enumerate the bus, and assign + connect.
   * After this A and B are whatever the hardware is given now.
   */
  fun reassign(): Set<String> {
    // Disconnects before the slots are cleared. Otherwise the ports would stay open on devices no
    // slot names any more.
    printerA.disconnectUsb(); printerB.disconnectUsb()
    deviceA = null; deviceB = null
    devices = null
    return connectAll()
  }

  /** Connect the port(s) that hold a device. Returns the names now connected, for the UI. */
  fun connectAll(): Set<String> {
    // After close the receivers are gone, so a reconnect would have no detach handling.
    if (closed) return emptySet()   // never reconnect after [close]
    ensureAssigned()
    // filter is eager, so both A and B get a connect attempt even when A fails.
    val connected = listOf("A", "B").filter { connect(it) }.toSet()
    // Ask each fresh connection what the printer is actually doing, so a fault it is already in
    // gets reported. A port that fails its query is dropped and not returned.
    return connected.filter { queryStatus(it) }.toSet()
  }

  /**
   * Open a port over USB. Needs USB permission for the device; without it the permission is asked
   * for and the refusal is logged.
   */
  private fun connect(printer: String): Boolean {
    val port = printerFor(printer)
    // An open port counts as connected with no fresh permission check.
    if (port.isUsbConnected) return true
    val device = device(printer) ?: return false
    if (!permission(device)) {
      requestPermission(device)
      // The warning is logged on every attempt, even when the 30 s throttle held the prompt back.
      Report.warn("usb.permission", "USB permission not granted for printer $printer", "printer", printer)
      return false
    }
    return try {
      port.connect(activity, device, usbManager)
      val ok = port.isUsbConnected
      if (ok) Report.crumb("usb", "printer $printer connected")
      else Report.warn("printer.connect_failed", "Could not open/claim USB printer $printer",
        "printer", printer)
      ok
    } catch (e: Exception) {
      Report.error("print.connect", e, "printer", printer)
      false
    }
  }

  /** Whether this printer is actually held by a live USB connection right now. */
  override fun hasDevice(printer: String): Boolean = printerFor(printer).isUsbConnected

  /**
   * Request a status response; returns whether the request went out. The reply comes async through
   * the [listen] listener; a failure here drops the port the same way a rejected print does.
   */
  override fun queryStatus(printer: String): Boolean {
    val port = connected(printer) ?: return false
    return try {
      val ok = port.send(byteArrayOf(0x1B, 0x47))   // ESC G: status request
      if (!ok) dropped(printer, "status query")
      ok
    } catch (e: Exception) {
      Report.error("print.send", e, "printer", printer)
      dropped(printer, "status query")
      false
    }
  }

  /** Stores the text and prebuilt images of the armband the next [printBand] prints. */
  fun setJob(pass: CheckInKiosk, platform: Platform, bitmaps: Array<Bitmap>, qr: Bitmap? = null) {
    val images = HashMap<BandImage, Bitmap>()
    // The array is positional: index 0, 1 and 2 feed fixed images. A short array just leaves the
    // later images out of the job.
    bitmaps.getOrNull(0)?.let { images[BandImage.TRACK_LOGO] = it }
    bitmaps.getOrNull(1)?.let { images[BandImage.WARNING] = it }
    bitmaps.getOrNull(2)?.let { images[BandImage.APP_LOGO] = it }
    if (qr != null) images[BandImage.QR] = qr
    job = Job(BandText.of(pass, platform), images)
  }

  /**
   * Print a test armband to the given printer. Decodes the four test logos here and prints through
   * the same [printBand]/[ArmbandLayout] as a real pass.
   */
  fun printTestBand(printer: String): Boolean {
    val stamp = KioskClock.format("M/d/yy '@' h:mm a")
    val images = HashMap<BandImage, Bitmap>()
    // Keep drawable density: no rescaling on decode.
    val opts = BitmapFactory.Options().apply { inScaled = false }
    // A resource that fails to decode is left out of the image map instead of stored as null.
    fun deco(img: BandImage, resId: Int) = BitmapFactory.decodeResource(activity.resources, resId, opts)?.let { images[img] = it }
    deco(BandImage.TEST_KIOSK, R.drawable.print_test_kiosk)
    deco(BandImage.TEST_AT_TRACK, R.drawable.print_test_attrack)
    deco(BandImage.TEST_TICKETHOSS, R.drawable.print_test_hoss)
    deco(BandImage.TEST_PITPAY, R.drawable.print_test_pitpay)
    val text = BandText(null, null, "Printer $printer - TEST", stamp, null, false, null)
    job = Job(text, images, test = true)
    return printBand(printer)
  }

  /**
   * One line per printer device for the setup screen: which physical printers are present, which
   * slot holds each, and whether the app may use them.
   */
  fun busReport(): String {
    // A fresh walk that is not stored into devices. An enumeration that throws is reported the
    // same as an empty bus.
    val listed = runCatching { BBMarkPrinter.enumeraterDevices(activity) }.getOrNull()
    if (listed.isNullOrEmpty()) return "no printer devices on the USB bus"
    return listed.joinToString("; ") { d ->
      val slot = when (d) { deviceA -> "A"; deviceB -> "B"; else -> "unassigned" }
      val onPort = when (d) {
        deviceA -> if (printerA.isUsbConnected) "connected" else "not connected"
        deviceB -> if (printerB.isUsbConnected) "connected" else "not connected"
        else -> "-"
      }
      "${d.deviceName.substringAfterLast('/')} ${"%04x".format(d.vendorId)}:${"%04x".format(d.productId)} perm=${if (permission(d)) "yes" else "NO"} slot=$slot $onPort"
    }
  }

  /** Unhook from USB for the app's lifetime. */
  fun close() {
    if (closed) return   // safe against being called twice
    closed = true
    // unregisterReceiver throws if the receiver is not registered, so a failure here must not stop
    // the disconnects below.
    runCatching { activity.unregisterReceiver(busReceiver) }
    runCatching { usbManager.unregisterReceiver() }
    printerA.disconnectUsb()
    printerB.disconnectUsb()
  }

  override fun printBand(printer: String): Boolean {
    val port = connected(printer) ?: return false
    // Copied to a local because the var property can't be smart-cast past the null check.
    val j = job
    if (j == null) {
      // Without the images we must not print, so fail loudly rather than substitute.
      Report.warn("print.images", "Armband images missing at print time")
      notify("Failed to load images")
      return false
    }
    Report.crumb("print", "armband -> printer $printer")
    return try {
      // newItem starts a fresh item, and the page settings below are applied again for every job.
      port.newItem()
      port.setPaperSize(29, 200)
      port.setDotsPerInch(BBDotsPerInch.DPI200)
      port.setPaperType(BBPaperType.PAPER_TYPE_MASKS)
      port.setTopOffset(0)
      port.setGaplen(0)
      port.setTagOffset(28)
      port.setStopOffset(30)
      port.setRunpaper(0)

      // Lay the bracelet out from measured text and image sizes (see [ArmbandLayout]).
      val sizes = j.images.mapValues { (_, bmp) -> ImageSize(bmp.width, bmp.height) }
      // A test band with no name prints "TEST" as its name and an empty ticket name.
      val ops = if (j.test) ArmbandLayout.composeTest(j.text.name ?: "TEST", j.text.ticketName.orEmpty(), sizes, measure)
        else ArmbandLayout.compose(j.text, sizes, measure)
      ops.forEach { op ->
        when (op) {
          is BandOp.Text -> port.outPutString(
            op.x, op.y, font(op.font), op.size,
            if (op.rotated) BBRotate.Rotate90FlipNone else BBRotate.RotateNoneFlipNone,
            op.text, true,
          )
          is BandOp.Image -> port.importImage(
            op.x, op.y, BBRotate.Rotate90FlipNone,
            image(j, op), op.width, op.height,
          )
        }
      }
      val sent = port.print(1)   // print 1 copy
      // The actual outcome: the printer accepted the job or rejected it.
      Report.crumb("print", "printer $printer ${if (sent) "accepted job" else "rejected job"}")
      if (!sent) dropped(printer, "print job")
      sent
    } catch (e: Exception) {
      Report.error("print.armband", e, "printer", printer)
      dropped(printer, "print job")   // don't leave a dead port live
      false
    }
  }

  /**
   * The printer didn't take a command. Note it and tear the port down so the next step reconnects
   * fresh instead of assuming the connection is still healthy.
   */
  private fun dropped(printer: String, what: String) {
    Report.warn("printer.transfer_failed", "Printer $printer did not take the $what; disconnecting",
      "printer", printer)
    printerFor(printer).disconnectUsb()
  }

  /** A text op's font, mapped to its bundled face. */
  private fun font(f: BandFont): Int = when (f) {
    BandFont.MEDIUM -> R.font.barlowcondensed_medium
    BandFont.MEDIUM_ITALIC -> R.font.barlowcondensed_mediumitalic
  }

  /**
   * The bitmap an image op prints. A [BandImage.MINOR] box is rendered on the spot at the op's
   * measured size; every other image comes from the job.
   */
  private fun image(job: Job, op: BandOp.Image): Bitmap {
    // getValue throws when the job has no bitmap for this image. In printBand that lands in the
    // catch, which fails the print and drops the port.
    if (op.image != BandImage.MINOR) return job.images.getValue(op.image)
    return MinorBox.render(activity, job.text.minorAge ?: "", op.width, op.height)
  }

  private fun permission(device: UsbDevice): Boolean = usbManager.hasPermission(device)

  // Any name other than "A" selects slot B. The same holds in printerFor.
  private fun device(printer: String): UsbDevice? = if (printer == "A") deviceA else deviceB

  private fun printerFor(printer: String): BluetoothAndroidPrinter =
    if (printer == "A") printerA else printerB

  /** The printer port only if it still holds its device; else log and skip. */
  private fun connected(printer: String): BluetoothAndroidPrinter? {
    val port = printerFor(printer)
    if (port.isUsbConnected) return port
    // The warning tells "no device in the slot" apart from "device assigned but port not open".
    if (device(printer) == null) {
      Report.warn("printer.no_equipment", "No printer $printer for print job", "printer", printer)
    } else {
      Report.warn("printer.not_connected", "Printer $printer is not connected", "printer", printer)
    }
    return null
  }

  private class Job(
    val text: BandText,
    val images: Map<BandImage, Bitmap>,
    val test: Boolean = false,   // a printer test band
  )
}
