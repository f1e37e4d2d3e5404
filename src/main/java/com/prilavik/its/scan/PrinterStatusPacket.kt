package com.prilavik.its.scan

/**
 * Parses printer status notifications: a packet starting `0xFA 0x5A`, followed by a control byte,
 * a fail-type byte and a content byte.
 *   control 0x02 → READY when content is 0x00, otherwise OUT_OF_BANDS
 *   control 0x01 with fail-type 0x00 → PRINTED
 */
object PrinterStatusPacket {
    /** @return the [PrinterEvent] this packet announces, or null if it is not a printer notification. */
    fun parse(data: ByteArray?): PrinterEvent? {
        // Header, control, fail-type and content: at least 5 bytes.
        val b = data ?: return null
        if (b.size < 5) return null
        // Bytes after the fifth are ignored.
        if (b[0] != 0xFA.toByte() || b[1] != 0x5A.toByte()) return null
        // Masking to 0..255 lets signed bytes compare with the hex constants, since 0xFA as a Byte
        // is -6.
        val control = b[2].toInt() and 0xFF
        val failType = b[3].toInt() and 0xFF
        val content = b[4].toInt() and 0xFF
        return when {
            control == 0x02 -> if (content == 0x00) PrinterEvent.READY else PrinterEvent.OUT_OF_BANDS
            // A control 0x01 with a nonzero fail type, or any other control, is not a
            // notification.
            control == 0x01 && failType == 0x00 -> PrinterEvent.PRINTED
            else -> null
        }
    }
}
