/*
 * Static helpers with no shared state, in three strands: bitmap work (a ZXing QR encoder that
 * paints a black-on-white ARGB bitmap, plus PNG and JPEG encoding to a copy or a file), device
 * identifiers read through TelephonyManager, WifiManager, a system property or the eth0 sysfs
 * file, and network lookups that walk NetworkInterface entries for non-loopback IPv4 addresses and
 * format their hardware addresses. saveImage relies on bitmapToBytes, which recycles its bitmap,
 * and getLocalMacAddress relies on getLocalInetAddress. Several methods catch failures, print the
 * stack trace and return null, an empty array or nothing instead of throwing.
 */
package syvoVik;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * 常用功能类
 */
public class BBFunction {
    /**
     * 根据文字、网址等信息生成矩阵二维码
     * @param content 需要生成二维码的文字、网址等
     * @param width 宽
     * @param height 高
     * @return 生成二维码返回的bitmap
     * @throws Exception 内容为空时抛出
     */
    public static Bitmap createQRImage(String content, int width, int height) throws Exception {
        // Null or empty content is rejected with an exception before any encoding happens.
        if (content == null || "".equals(content) || content.length() < 1) {
            throw new Exception("获取失败");
        }

        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded as UTF-8 bytes inside
        // the code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

        // One ARGB int per pixel in row-major order, so pixel (x, y) sits at y * width + x; with
        // width 200, pixel (3, 2) is index 403.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set matrix modules become opaque black and all others become opaque white.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
                else {
                    // 背景色: opaque white
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        // ARGB_8888 matches the 32-bit colour ints in pixels; the stride equals width because rows
        // are packed with no padding.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 将bitmap以JPEG格式压缩为bytes，之后回收该bitmap
     * @return 压缩失败时返回空数组
     */
    private static byte[] bitmapToBytes(Bitmap bm)
    {
        // The initial buffer capacity is the raw ARGB size at 4 bytes per pixel; a 100x50 bitmap
        // gives 20000 bytes.
        int bytes = bm.getWidth() * bm.getHeight() * 4;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes);
        try
        {
            // Quality 100 gives the least JPEG loss, and the byte array is taken before the
            // finally block recycles the bitmap.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        }
        catch (Exception e)
        {
            return new byte[0];
        }
        finally
        {
            // The bitmap is recycled on both success and failure, so callers such as saveImage
            // must not draw or reuse it afterwards.
            try
            {
                bm.recycle();
                baos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制bitmap并以PNG格式压缩
     * @return 复制的bitmap，失败时可能为null
     */
    public static Bitmap buildPNGPic(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = null;
        Bitmap mbitmap = null;
        try
        {
            baos = new ByteArrayOutputStream();
            // The copy keeps the source config and is mutable (true), so it can be changed without
            // touching the caller's bitmap; if copying throws, mbitmap stays null and null is
            // returned.
            mbitmap = bitmap.copy(bitmap.getConfig(), true);
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (Exception exx)
            {
            }
        }
        return mbitmap;
    }

    /**
     * Bitmap生成png保存到指定位置
     * @param path 要保存的路径（比如："/mnt/sdcard/photo.png"，该文件夹需要事先存在）
     */
    public static void savePNGImage(Bitmap bitmap, String path)
    {
        // The parent directory must already exist, because FileOutputStream does not create
        // folders; if it is missing, the open fails and the failure is only logged.
        File file = new File(path);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the compressor ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Bitmap生成jpg保存到指定位置
     * @param path 要保存的路径（比如："/mnt/sdcard/photo.png"，该文件夹需要事先存在）
     */
    public static void saveImage(Bitmap bitmap, String path)
    {
        // bitmapToBytes recycles the bitmap here, so the caller's bitmap is unusable after
        // saveImage returns; an encoding failure yields an empty array and therefore an empty
        // file.
        byte[] bytes = bitmapToBytes(bitmap);
        File file = new File(path);
        FileOutputStream fos = null;
        try
        {
            // Opening the stream truncates any existing file at path, and JPEG bytes are written
            // whatever extension path carries.
            fos = new FileOutputStream(file);
            fos.write(bytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机的IMEI
     * @return IMEI，可能为null
     */
    public static String getImei(Context context) throws Exception
    {
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return teleManager.getDeviceId();
    }

    /**
     * 获取手机指定卡槽的IMEI
     * @return IMEI，可能为null
     */
    public static String getImei(Context context, int slotId) throws Exception
    {
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // slotId selects the SIM slot, such as 0 for the first; TelephonyManager.getImei(int)
        // needs API level 26 or higher.
        return teleManager.getImei(slotId);
    }

    /**
     * 获取设备的序列号SN，获取不到时使用SIM卡序列号
     * @return 返回设备的序列号SN
     */
    public static String getSerialNumber(Context context) throws Exception
    {
        String mSerialNumber = null;
        try
        {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection; get(String) is static, so the receiver passed to invoke is ignored.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            // A reflection failure leaves mSerialNumber null and an unset property yields an empty
            // string; either one triggers the SIM fallback.
            mSerialNumber = (String) method.invoke(clazz, "ro.serialno");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(mSerialNumber))
        {
            try
            {
                TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Null when there is no SIM, and then the property's value is kept; failures here
                // are caught, so the method can still return null.
                String simSerialNumber = teleManager.getSimSerialNumber();
                if (!TextUtils.isEmpty(simSerialNumber))
                {
                    mSerialNumber = simSerialNumber;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return mSerialNumber;
    }

    public static String getWifiMac(Context context) throws Exception
    {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns null when there is no connection info or it carries no MAC; otherwise returns
        // the MAC string as the platform reports it.
        if (info == null || info.getMacAddress() == null)
        {
            return null;
        }
        else
        {
            return info.getMacAddress();
        }
    }

    /**
     * 获取卡的IMSI号
     * @return IMSI，获取不到时返回空字符串
     */
    public static String getIMSI(Context context)
    {
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = teleManager.getSubscriberId();
        // A null subscriber ID, such as when no SIM is present, is normalised to an empty string,
        // so callers need no null check.
        if (imsi == null)
        {
            imsi = "";
        }
        return imsi;
    }

    /**
     * 获取本地 MAC 地址
     * @return 以冒号分隔的大写 MAC 地址
     * @throws Exception
     */
    public static String getLocalMacAddress() throws Exception {
        InetAddress inetAddress;
        NetworkInterface localInterface;
        // The first non-loopback IPv4 address found decides which interface's MAC is returned, so
        // on a device with several interfaces the result follows enumeration order.
        inetAddress = getLocalInetAddress();
        localInterface = NetworkInterface.getByInetAddress(inetAddress);
        byte[] macBytes = localInterface.getHardwareAddress();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < macBytes.length; i++) {
            if (i != 0) {
                stringBuffer.append(':');
            }
            // Masking with 0xFF turns a signed byte into 0..255; (byte)0xAB is -85 and becomes
            // 171, printed as "ab".
            String str = Integer.toHexString(macBytes[i] & 0xFF);
            // 0 + str is int-plus-String concatenation that pads one-digit values, so 0x0A gives
            // "a" and then "0a"; after toUpperCase, the bytes {0x00, 0x1A, 0xFF} give "00:1A:FF".
            stringBuffer.append(str.length() == 1 ? 0 + str : str);
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Walks every interface and address in enumeration order and returns the first address that is
     * not loopback and whose text form has no ':' (an IPv4 address); returns null if none
     * qualifies.
     */
    private static InetAddress getLocalInetAddress()throws Exception {
        InetAddress ip = null;
        Enumeration<NetworkInterface> en_netInterface = null;
        en_netInterface = NetworkInterface.getNetworkInterfaces();
        while (en_netInterface.hasMoreElements()) { // 是否还有元素
            NetworkInterface ni = en_netInterface.nextElement(); // 得到下一个元素
            Enumeration<InetAddress> en_ip = ni.getInetAddresses(); // 得到一个ip地址的列举
            while (en_ip.hasMoreElements()) {
                ip = en_ip.nextElement();
                // A non-matching address is reset to null so that the outer loop can tell whether
                // the inner loop ended on a match.
                if (!ip.isLoopbackAddress()
                        && ip.getHostAddress().indexOf(":") == -1)
                    break;
                else
                    ip = null;
            }
            if (ip != null) {
                break;
            }
        }
        return ip;
    }

    /**
     * Collects every non-loopback IPv4 address across all interfaces in enumeration order, keeping
     * each address once; an empty list means none was found.
     */
    public static List<InetAddress> getLocalInetAddresses()throws Exception {
        InetAddress ip = null;
        Enumeration<NetworkInterface> en_netInterface = null;
        List<InetAddress> list = new ArrayList<>();
        en_netInterface = NetworkInterface.getNetworkInterfaces();
        while (en_netInterface.hasMoreElements()) { // 是否还有元素
            NetworkInterface ni = en_netInterface.nextElement(); // 得到下一个元素
            Enumeration<InetAddress> en_ip = ni.getInetAddresses(); // 得到一个ip地址的列举
            while (en_ip.hasMoreElements()) {
                ip = en_ip.nextElement();
                if (!ip.isLoopbackAddress()
                        && ip.getHostAddress().indexOf(":") == -1)
                {
                    boolean isAdd= true;
                    for (int i = 0; i < list.size(); i++)
                    {
                        // Duplicates are found by comparing the four raw bytes with each kept
                        // entry, so an address reported by two interfaces is listed only under the
                        // first.
                        if(list.get(i).getAddress().length==4&&ip.getAddress().length==4) {
                            if (list.get(i).getAddress()[0]==ip.getAddress()[0]
                                    && list.get(i).getAddress()[1]==ip.getAddress()[1]
                                    && list.get(i).getAddress()[2]==ip.getAddress()[2]
                                    && list.get(i).getAddress()[3]==ip.getAddress()[3])
                            {
                                isAdd = false;
                                break;
                            }
                        }
                    }
                    if(isAdd)
                        list.add(ip);
                }
            }
        }
        return list;
    }

    /**
     * Uses the same formatting as getLocalMacAddress, but for the interface bound to the given
     * address, such as one taken from getLocalInetAddresses.
     */
    public static String getLocalMacAddressByIp(InetAddress inetAddress) throws Exception {
        NetworkInterface localInterface;
        localInterface = NetworkInterface.getByInetAddress(inetAddress);
        byte[] macBytes = localInterface.getHardwareAddress();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < macBytes.length; i++) {
            if (i != 0) {
                stringBuffer.append(':');
            }
            String str = Integer.toHexString(macBytes[i] & 0xFF);
            stringBuffer.append(str.length() == 1 ? 0 + str : str);
        }
        return stringBuffer.toString().toUpperCase();
    }

    public static String getEntMac()
    {
        try
        {
            // Reads the eth0 hardware address from sysfs by running cat in a separate process and
            // reading its output.
            Process pro = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
            InputStreamReader ir = new InputStreamReader(pro.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String str = "";
            // The loop exits on the first non-null line, which is trimmed and returned, or at end
            // of stream, where str is null and null is returned.
            while (true)
            {
                if (str == null)
                {
                    break;
                }
                str = input.readLine();
                if (str != null)
                {
                    str = str.trim();
                    break;
                }
            }
            return str;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 由于sdk直接输出byte转换话的十六进制为负数，通过该方法转换可直接转为十进制非负数输出
     * @param a 待转换的对应十六进制byte
     * @return b 转换之后的对应十进制的int数（非负），如-123输出为133（由十六进制0xFF输出时候为133）
     */
    public static int tranV(byte a)
    {
        // Negative bytes are masked back to their unsigned value, so -1 gives 255; values 0..127
        // are returned unchanged.
        if (a < 0)
        {
            return a & 0xff;
        }
        return a;
    }

    /**
     * The EAN-13 check digit an encode of these contents prints: the 13th digit when given,
     * otherwise the one computed from the first 12.
     */
    public static String ean13Check(String contents)
    {
        // Contents must have at least 12 characters; with 13 or more, the existing 13th character
        // is returned without being checked.
        if (contents.length() > 12) return contents.substring(12, 13);
        int sum = 0;
        // Weights alternate 1 and 3 starting from the first digit. "123456789012" sums to 92, so
        // (10 - 2) % 10 gives "8"; the outer % 10 turns a sum ending in 0 into 0 rather than 10.
        for (int i = 0; i < 12; i++) sum += (contents.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return String.valueOf((10 - sum % 10) % 10);
    }
}
