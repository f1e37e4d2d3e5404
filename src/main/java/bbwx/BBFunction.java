/*
 * Drives two GPIO pins through a sysfs text interface and converts between hex strings and byte
 * arrays. init and destroy each open the same control file, write six commands in order (mode,
 * then direction, then output level, first for pin 18 and then for pin 19) and close it. The two
 * hex helpers are independent of the GPIO code and share no state with it.
 */
package bbwx;

import java.io.FileWriter;

public class BBFunction {

    /**
     * 将 GPIO 18、19 设为输出高电平
     */
    public static void init() {
        FileWriter fw = null;
        // Any exception, including failure to open the file, is caught and ignored, so the caller
        // gets no signal that a pin was not set.
        try {
            fw = new FileWriter("/sys/bus/platform/drivers/mediatek-pinctrl/10005000.pinctrl/mt_gpio");
            // Each command is flushed before the next, so the file receives each one as a separate
            // write instead of one joined buffer.
            fw.write("mode 18 0");
            fw.flush();
            fw.write("dir 18 1");
            fw.flush();
            fw.write("out 18 1");
            fw.flush();
            fw.write("mode 19 0");
            fw.flush();
            fw.write("dir 19 1");
            fw.flush();
            fw.write("out 19 1");
            fw.flush();
        } catch (Exception e) {
        }
        try {
            fw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 将 GPIO 18、19 设为输入、低电平
     */
    public static void destroy() {
        FileWriter fw = null;
        // Same order as init, but direction and output value are written as 0 instead of 1.
        try {
            fw = new FileWriter("/sys/bus/platform/drivers/mediatek-pinctrl/10005000.pinctrl/mt_gpio");
            fw.write("mode 18 0");
            fw.flush();
            fw.write("dir 18 0");
            fw.flush();
            fw.write("out 18 0");
            fw.flush();
            fw.write("mode 19 0");
            fw.flush();
            fw.write("dir 19 0");
            fw.flush();
            fw.write("out 19 0");
            fw.flush();
        } catch (Exception e) {
        }
        try {
            fw.close();
        } catch (Exception e) {
        }

    }

    /**
     * 将 String 转为 Byte
     *
     * @param hex
     * @return
     */
    public static byte[] hexStringToByte(String hex) {
        // Two characters make one byte, so with an odd length the last character is ignored.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // The high nibble is found from the first character and multiplied by 16; for "1F",
            // '1' gives 1*16 = 16 and 'F' gives 15, so the byte is 31 (0x1F).
            result[i] = (byte) ((hex.charAt(2 * i) >= 'A' ? hex.charAt(2 * i) - 'A' + 0xA : hex.charAt(2 * i) - '0')
                    * 16);
            // Adding the low nibble in byte arithmetic wraps: for "FF", 240 casts to -16, plus 15
            // gives -1, which is 0xFF.
            result[i] += (byte) (hex.charAt(2 * i + 1) >= 'A' ? hex.charAt(2 * i + 1) - 'A' + 0xA
                    : hex.charAt(2 * i + 1) - '0');
        }
        return result;
    }

    private static String bytesToHexString(byte[] Bytes, boolean isExchanged) {
        StringBuilder sb = new StringBuilder();
        char[] temp = null;

        // A null or empty array returns null rather than an empty string.
        if (Bytes == null || Bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < Bytes.length; ++i) {
            temp = new char[2];
            // The unsigned shift and mask take the high four bits, so 0xAB gives 10 here and 11
            // below.
            byte left = (byte) ((Bytes[i] >>> 4) & 0xF);
            byte right = (byte) (Bytes[i] & 0xF);

            temp[0] = Character.forDigit(left, 16);
            temp[1] = Character.forDigit(right, 16);
            temp[0] = Character.toUpperCase(temp[0]);
            temp[1] = Character.toUpperCase(temp[1]);
            // Every two-character pair is also printed to standard output as it is built.
            System.out.println(temp);
            sb.append(temp);
        }

        return sb.toString();
    }

    public static String bytesToHexString(byte[] Bytes) {
        // Passes true for the flag, which the private method never reads.
        return bytesToHexString(Bytes, true);
    }

}
