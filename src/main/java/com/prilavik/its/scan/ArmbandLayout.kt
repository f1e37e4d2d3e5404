package com.prilavik.its.scan

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Turns an already-formatted ticket into a list of drawing commands, with every
 * font measured and every image decoded to its real size by whoever calls it.
 * Nothing here touches Android.
 *
 * Lines too long for their room are set smaller rather than wrapped.
 */
object ArmbandLayout {

    /** The armband's printed length, in dots. */
    const val BAND_LENGTH = 1575

    /** The band's printable width, in dots. */
    const val BAND_WIDTH = 228

    /** Headroom before anything is drawn. */
    const val TOP = 40
    /**
     * Space left between sections along the band, and between a section and the margin past the
     * warning.
     */
    const val GAP = 24
    const val LOGO_GAP = 30

    /** Gap between two stacked text lines. */
    const val LINE_GAP = 8

    /** Distance from one date line to the next, and from the second to the logo. */
    const val LINE_PITCH = 40

    /** Length kept free for the track logo when there is none. */
    const val LOGO_FALLBACK_LENGTH = 260

    /** Images are scaled down to this height across the band. */
    const val MAX_IMAGE_HEIGHT = 120

    /** The track logo is scaled down to this length along the band. */
    const val MAX_LOGO_LENGTH = 400

    /**
     * In placeAcross a text size also serves as the line's thickness across the band, so these
     * sizes set how much of BAND_WIDTH a block of lines fills.
     */
    const val DATE_SIZE = 36
    const val NAME_SIZE = 42
    const val TICKET_SIZE = 32
    /** A ticket that lists no name sets its type at this size instead. */
    const val TICKET_SIZE_NO_NAME = 42
    const val WAIVER_SIZE = 32
    const val SEAT_SIZE = 28
    const val PURCHASE_SIZE = 22

    /**
     * The floor for fit: a line still too long at this size is drawn at it anyway and runs past
     * its room.
     */
    const val MIN_TEXT_SIZE = 22

    /** The furthest down the band the warning is aimed to start. */
    const val WARNING_Y = 1120

    /** The nearest to the top of the band the warning is aimed to start. */
    const val WARNING_MIN_Y = 980

    /** Latest start of the app logo at the tail of the band. */
    const val TAIL_Y = 1400

    /** The minor box: line sizes, padding and corner radius. */
    const val MINOR_SIZE = 42
    const val AGE_SIZE = 36
    const val MINOR_PAD = 14
    const val MINOR_RADIUS = 12

    /** The test print's layout. */
    const val TEST_HEAD_Y = 90
    const val TEST_TITLE_SIZE = 56
    const val TEST_STAMP_SIZE = 34
    const val TEST_LOGO_GAP = 46
    const val TEST_TAIL_END = 1485

    /**
     * Set in MEDIUM_ITALIC with no gap between lines; the widest line sets how far the waiver runs
     * along the band.
     */
    private val WAIVER = listOf(
        "I Have Read the Release",
        "and Waiver of Liability,",
        "Assumption of Risk and",
        "Indemnity Agreement",
    )

    /**
     * The band's sections, top to bottom:
     *
     * 1. the month and day, across the top, in the medium font
     * 2. the event date, below it
     * 3. the track's logo
     * 4. MINOR: when the rider is a minor, the box with the age
     * 5. the ticket: the name, the ticket type, the seat and the purchase
     *    line, each set smaller until it fits the room before the warning
     * 6. the QR code
     * 7. the warning image, or the waiver text when there is none, and the
     *    app's logo after it
     *
     * @param sizes the decoded bounds of every image available; a missing key
     *              leaves that image out.
     */
    @JvmStatic
    fun compose(band: BandText, sizes: Map<BandImage, ImageSize>, measure: TextMeasure): List<BandOp> {
        val ops = ArrayList<BandOp>()

        fun across(text: String?, size: Int, y: Int) {
            // A null text still draws, as an empty line, and still takes its LINE_PITCH.
            val line = text ?: ""
            ops += BandOp.Text(centered(measure.width(line, BandFont.MEDIUM, size)), y, BandFont.MEDIUM, size, rotated = false, text = line)
        }

        // Running position along the band; each section starts here and moves it on.
        var y = TOP

        // The date is two lines: the month and day, then the date below it.
        across(band.monthDay, DATE_SIZE, y)
        y += LINE_PITCH
        across(band.date, DATE_SIZE, y)

        // The logo starts at a fixed height so every band lines up.
        y += LINE_PITCH

        // Scaled to MAX_IMAGE_HEIGHT across, then capped at MAX_LOGO_LENGTH along.
        val logo = sizes[BandImage.TRACK_LOGO]?.let { logoSize(it) }
        if (logo != null) {
            ops += BandOp.Image(centered(logo.second), y, BandImage.TRACK_LOGO, logo.first, logo.second)
            y += logo.first + LOGO_GAP
        } else {
            // Keeps everything below at the same place whether or not the logo exists: 120 + 260 +
            // 30 = 410.
            y += LOGO_FALLBACK_LENGTH + LOGO_GAP
        }

        // The MINOR box, when the rider is a minor.
        if (band.isMinor) {
            // Two lines of 42 and 36, one LINE_GAP and two pads: 42 + 36 + 8 + 28 = 114 dots along
            // the band.
            val (length, width) = minorBox(band.minorAge, measure)
            ops += BandOp.Image(centered(width), y, BandImage.MINOR, length, width)
            y += length + GAP
        }

        // The ticket lines share the room between here and the warning, less
        // what the QR code takes.
        val waiverLines: List<Line> = buildList { WAIVER.forEach { add(Line(it, WAIVER_SIZE)) } }
        val warningTarget = warningTarget(sizes, waiverLength(waiverLines, measure))
        val qr = sizes[BandImage.QR]?.let { scaled(it) }

        val warningTop = warningTarget - GAP
        // The ticket text gets what is left once the QR and its gap are taken. For example, with
        // no logo y = 410, and with no warning image, no app logo and a 400-dot waiver the target
        // is min(1120, 1575 - 24 - 400) = 1120, so warningTop = 1096; a 120-dot QR leaves 1096 -
        // 410 - 144 = 542.
        val room = warningTop - y - (qr?.let { it.first + GAP } ?: 0)

        // The name and seat drop out when null; the ticket type and purchase line always stay,
        // empty when null.
        val lines = listOf(
            band.name?.let { Line(it, NAME_SIZE) },
            Line(band.ticketName ?: "", if (band.name != null) WAIVER_SIZE else TICKET_SIZE_NO_NAME),
            band.seatLine?.let { Line(it, SEAT_SIZE) },
            Line(band.purchaseLine ?: "", PURCHASE_SIZE),
        ).filterNotNull()
        // Each line is shrunk on its own; the block's length is its longest line.
        val ticketLines = lines.map { it.copy(size = fit(it.text, it.size, room, measure)) }
        y += placeAcross(ops, ticketLines, y, BandFont.MEDIUM, LINE_GAP, measure) + GAP

        // The QR sits just before the warning, or right after the text when
        // the text runs past that.
        if (qr != null) {
            val qrLength: Int = qr.first
            val qrWidth: Int = qr.second
            // The QR ends at warningTop unless the text has already run past that point.
            val top = max(y, warningTop - qrLength)
            ops += BandOp.Image(centered(qrWidth), top, BandImage.QR, qrLength, qrWidth)
            y = top + qrLength + GAP
        }

        warningAndTail(ops, sizes, y, waiverLines, measure)
        return ops
    }

    /**
     * The test print: the kiosk image at the head, the partner logos ending at
     * [TEST_TAIL_END], and the title and stamp centered in the space between.
     */
    @JvmStatic
    fun composeTest(title: String, stamp: String, sizes: Map<BandImage, ImageSize>, measure: TextMeasure): List<BandOp> {
        val ops = ArrayList<BandOp>()
        var y = TEST_HEAD_Y

        // The kiosk art heads the band at its own size.
        val kiosk = sizes[BandImage.TEST_KIOSK]
        if (kiosk != null) {
            // An image's width runs along the band and its height across it.
            ops += BandOp.Image(centered(kiosk.height), y, BandImage.TEST_KIOSK, kiosk.width, kiosk.height)
            y += kiosk.width
        }

        // The partner logos run up to the block's tail, one after another.
        val logos = listOf(BandImage.TEST_AT_TRACK, BandImage.TEST_TICKETHOSS, BandImage.TEST_PITPAY).mapNotNull { key ->
            sizes[key]?.let { key to it }
        }
        val logoLength = logos.sumOf { it.second.width }
        // Three 100-dot logos end at 1485 from 1485 - (300 + 2 * 46) = 1093. With none, the gap
        // count clamps to 0 and this is 1485.
        val logoLeft = TEST_TAIL_END - (logoLength + (logos.size - 1).coerceAtLeast(0) * TEST_LOGO_GAP)
        val logoTop: Int = logoLeft
        var logoY = logoTop
        for ((key, logo) in logos) {
            ops += BandOp.Image(centered(logo.height), logoY, key, logo.width, logo.height)
            logoY += logo.width + TEST_LOGO_GAP
        }

        // The words are centered between the kiosk art and the logos.
        val lines = listOf(Line(title, TEST_TITLE_SIZE), Line(stamp, TEST_STAMP_SIZE))
        val block = lines.maxOf { measure.width(it.text, BandFont.MEDIUM, it.size) }
        // Puts the block's middle halfway between the kiosk art's end and the first logo.
        val space = (y + logoLeft - block) / 2
        val blockTop: Int = max(y + GAP, space)
        placeAcross(ops, lines, blockTop, BandFont.MEDIUM, LINE_GAP, measure)
        return ops
    }

    /** The minor box's two lines, with their sizes. */
    @JvmStatic
    fun minorLines(minorAge: String?): List<Pair<String, Int>> =
        listOf("MINOR" to MINOR_SIZE, "age ${minorAge ?: ""}" to AGE_SIZE)

    /**
     * The minor box as a band image: `length` = the stacked text height plus
     * padding, `width` = the widest line plus padding, capped at the band's
     * width.
     */
    @JvmStatic
    fun minorBox(minorAge: String?, measure: TextMeasure): Pair<Int, Int> {
        val lines = minorLines(minorAge)
        // With no age the second line still reads "age ", and so it still takes room.
        val length = lines.sumOf { it.second } + (lines.size - 1) * LINE_GAP + MINOR_PAD * 2
        val width = lines.maxOf { measure.width(it.first, BandFont.MEDIUM, it.second) } + MINOR_PAD * 2
        return length to min(width, BAND_WIDTH)
    }

    /**
     * Places lines side by side across the band, centered as a block with the
     * first line outermost, all starting at [y]. Returns the widest line's
     * measured width, which is how far the block runs along the band.
     */
    private fun placeAcross(ops: MutableList<BandOp>, lines: List<Line>, y: Int, font: BandFont, gap: Int, measure: TextMeasure): Int {
        // Lines 56 and 34 with gap 8 take 98 across; the block starts at (228 - 98) / 2 = 65, so
        // the first line's x is 107 and the second's is 65.
        val extent = lines.sumOf { it.size } + gap * (lines.size - 1)
        var right = centered(extent) + extent
        for (line in lines) {
            right -= line.size
            ops += BandOp.Text(right, y, font, line.size, rotated = true, text = line.text)
            right -= gap
        }
        // maxOf throws on an empty list, so lines must not be empty.
        return lines.maxOf { measure.width(it.text, font, it.size) }
    }

    /** The widest of the waiver's lines. */
    private fun waiverLength(waiver: List<Line>, measure: TextMeasure): Int =
        waiver.maxOf { measure.width(it.text, BandFont.MEDIUM_ITALIC, it.size) }

    /** Where the warning is aimed to start, kept between [WARNING_MIN_Y] and [WARNING_Y]. */
    fun warningTarget(sizes: Map<BandImage, ImageSize>, waiverLength: Int): Int {
        val warning = sizes[BandImage.WARNING]?.let { scaled(it).first } ?: waiverLength
        // Aims to end the warning where the tail's reserved length begins, clamped to 980..1120.
        return max(WARNING_MIN_Y, min(WARNING_Y, BAND_LENGTH - after(sizes) - warning))
    }

    /** The printed length after the warning - the tail and the margins around it. */
    private fun after(sizes: Map<BandImage, ImageSize>): Int {
        val tail = sizes[BandImage.APP_LOGO]?.let { scaled(it).first } ?: 0
        // An app logo reserves its length plus two GAPs, and without one only a single GAP is
        // kept.
        return (if (tail > 0) tail + GAP else 0) + GAP
    }

    /**
     * Places the warning image after the text, shortened to the room it has,
     * or the waiver text when there is no warning image, and then the app's
     * logo after it.
     */
    private fun warningAndTail(
        ops: MutableList<BandOp>,
        sizes: Map<BandImage, ImageSize>,
        textEnd: Int,
        waiver: List<Line>,
        measure: TextMeasure,
    ) {
        val tail = sizes[BandImage.APP_LOGO]?.let { scaled(it) }
        val warning = sizes[BandImage.WARNING]
        if (warning == null) {
            val length = waiverLength(waiver, measure)
            // Unlike warningTarget this has no WARNING_MIN_Y floor; the text's end can push it
            // further down.
            val top = max(textEnd, min(WARNING_Y, BAND_LENGTH - after(sizes) - length))
            placeAcross(ops, waiver, top, BandFont.MEDIUM_ITALIC, gap = 0, measure)
            if (tail != null) placeTail(ops, tail, top + length + GAP)
            return
        }

        // A warning longer than the room left is scaled down to fit it.
        val (imgLength, imgWidth) = scaled(warning)
        var top = max(textEnd, min(WARNING_Y, BAND_LENGTH - after(sizes) - imgLength))
        val room = BAND_LENGTH - after(sizes) - top
        // With no room left the warning is dropped and only the tail is tried.
        if (room <= 0) {
            if (tail != null) placeTail(ops, tail, top)
            return
        }
        val length: Int = min(imgLength, room)
        // The width shrinks by the same ratio: a 300-dot warning in 150 dots of room goes from 120
        // wide to 60.
        val width: Int = if (imgLength > room) {
            (imgWidth * (room.toDouble() / imgLength)).roundToInt().coerceAtLeast(1)
        } else {
            imgWidth
        }
        ops += BandOp.Image(centered(width), top, BandImage.WARNING, length, width)
        top += length + GAP
        if (tail != null) placeTail(ops, tail, top)
    }

    /** The tail goes after the warning, stopped back from the band's end. */
    private fun placeTail(ops: MutableList<BandOp>, tail: Pair<Int, Int>, after: Int) {
        // 1551 is BAND_LENGTH - GAP: the tail aims to end one GAP before the band's end, starts no
        // later than 1400 and never before [after].
        val top = max(after, min(1551 - tail.first, 1400))
        if (top + tail.first + 24 > BAND_LENGTH) return // no room - the warning stands alone
        ops += BandOp.Image(centered(tail.second), top, BandImage.APP_LOGO, tail.first, tail.second)
    }

    /**
     * Steps one line's size down by 2 until it fits [room] or reaches
     * [MIN_TEXT_SIZE].
     */
    fun fit(text: String, size: Int, room: Int, measure: TextMeasure): Int {
        var current = size
        // A size at or below MIN_TEXT_SIZE comes back unchanged, and a room of zero or less steps
        // it down to the floor.
        while (current > MIN_TEXT_SIZE && measure.width(text, BandFont.MEDIUM, current) > room) current -= 2
        return current
    }

    /** Center a block of [extent] on the band. */
    fun centered(extent: Int): Int = (BAND_WIDTH - extent) / 2

    /**
     * Scales an image down to [MAX_IMAGE_HEIGHT] across the band, keeping its
     * aspect. Returns (length along the band, width across it).
     */
    fun scaled(s: ImageSize): Pair<Int, Int> {
        if (s.height > MAX_IMAGE_HEIGHT) {
            // 600 x 240 becomes 300 along by 120 across.
            return (s.width * (MAX_IMAGE_HEIGHT.toDouble() / s.height)).roundToInt() to MAX_IMAGE_HEIGHT
        } else {
            return s.width to s.height
        }
    }

    /** The logo's scaled size, capped at [MAX_LOGO_LENGTH] along the band. */
    fun logoSize(s: ImageSize): Pair<Int, Int> {
        val (length, width) = scaled(s)
        if (length > MAX_LOGO_LENGTH) {
            // A 600 x 100 result becomes 400 along by 67 across.
            return MAX_LOGO_LENGTH to (width * (MAX_LOGO_LENGTH.toDouble() / length)).roundToInt().coerceAtLeast(1)
        } else {
            return length to width
        }
    }

    private data class Line(val text: String, val size: Int)
}
