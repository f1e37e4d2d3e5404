/*
 * Static helpers for the gate code: the barcode lists used in verification, sound playback, file
 * I/O, and device and network identifiers. BarCodePS holds stored codes loaded line by line from a
 * file. BarCodeS and BarCodeSTimeS are parallel lists of recently verified codes and their
 * acceptance times in milliseconds, and each add or remove must touch both at the same index. init
 * must run before playOpenDoorMusic, because init creates the player. The remaining methods are
 * independent utilities for QR bitmaps, hex and MAC formatting, and IPv4 lookup.
 */
package com.prilavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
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

public class BBFunction {
	public static List<String> BarCodeS = new ArrayList<String>();
	public static List<Long> BarCodeSTimeS= new ArrayList<Long>();
	public static List<String> BarCodePS = new ArrayList<String>();
	public static void clearVerifyBarCodeS() {
		BarCodeS.clear();
		BarCodeSTimeS.clear();
	}
	/**
	 * Replaces BarCodePS with a fresh list instead of clearing it, and also drops all recently
	 * verified codes. Any failure is swallowed, so a missing file leaves the new list empty. Lines
	 * read before an error stay in the list.
	 */
	public static void readBarCodeSData(String fileName) {
		BarCodeS.clear();
		BarCodeSTimeS.clear();
		BarCodePS = new ArrayList<String>();
		FileReader fileReader;
		try {
			fileReader = new FileReader(fileName);
			BufferedReader in = new BufferedReader(fileReader);
			String line = in.readLine();
			while (line != null) {
				BarCodePS.add(line);
				line = in.readLine();
			}
			in.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Overwrites the file with fileData. The first failure is kept and rethrown after the close
	 * attempt, so a failed write still reaches the caller while a failed close on its own is
	 * ignored. If the FileWriter constructor fails, the null close error is swallowed and the
	 * constructor's error is thrown.
	 */
	public static void saveBarCodeData(String fileName, String fileData)
			throws Exception {
		FileWriter fileWriter = null;
		Exception eresult = null;
		try {
			fileWriter = new FileWriter(fileName);
			fileWriter.write(fileData);
			fileWriter.flush();
		} catch (Exception e) {
			eresult = e;
		} finally {
			try {
				fileWriter.close();
			} catch (Exception e) {
			}

		}
		if (eresult != null) {
			throw eresult;
		}
	}
	public static int LanguageSelected=1;
	static MediaPlayer  mMediaPlayer  = null;
	/**
	 * 初始化资源
	 * @param context
	 * @param uri 请利用Uri.parse或Uri.fromFile解析类似如下路径：
	 * 1、/system/media/audio/ringtones/test.mp3(手机自带mp3，一些广告提示音)
	 * 2、/system/media/audio/alarms/test.mp3(手机自带mp3，一些起床闹铃声)
	 */
	public static void init(Context context, Uri uri){
		// Replaces the shared player that playOpenDoorMusic starts. MediaPlayer.create returns
		// null when creation fails.
		mMediaPlayer = MediaPlayer.create(context, uri);
	}
	
	/**
	 * 初始化资源
	 * @param context
	 * @param resId   资源id，放在raw目录下
	 */
	public static void init(Context context, int resId){
		mMediaPlayer = MediaPlayer.create(context, resId);
	}
	/**
	 * 开始播放
	 */
	public static void playOpenDoorMusic(){
		// Starts the player set by init. Calling this before either init throws on the null
		// player, and openDoor catches that exception.
		mMediaPlayer.start();	
		
	}
	public static String bytesToHexString(byte[] src) {
		return bytesToHexString(src, true);
	}

	/**
	 * Emits two uppercase hex digits per byte, high nibble first. For example, byte -1 masks to
	 * 255 and gives "FF", and byte 10 gives "0A". Null or empty input returns null, not an empty
	 * string.
	 */
	private static String bytesToHexString(byte[] src, boolean isPrefix) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}

		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			char[] charArray={Character.toUpperCase(Character.forDigit(
					(v >>> 4) & 0x0F, 16)),
					Character.toUpperCase(Character.forDigit(
							(v & 0x0F), 16))};
			System.out.println(charArray);
			stringBuilder.append(charArray);
		}
		return stringBuilder.toString();
	}
	 //获取IMEI号
    public static String getImei(Context context) throws Exception {
        //获取IMEI号
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      }
    /**
	 * 获取手机的IMEI号
	 * @param ins
	 * @param slot_id 
	 * slot_id
	 * 0 - 卡槽1
	 * 1-卡槽2
	 * @return 手机的IEME 串号
	 * @throws Exception
	 */
	public static String getImei(Context ins, int slot_id)throws Exception {
			TelephonyManager tm = (TelephonyManager) ins.getSystemService(Context.TELEPHONY_SERVICE);	
			return tm.getImei(slot_id);
		
	}
	/**
	 * The system property is read first. A SIM serial replaces it only when that yields null or an
	 * empty string (an unset property), and the result may still be null.
	 */
	public static  String getSerialNumber(Context context) throws Exception{
		String serialnum = null;
		try {
			// Reads the property by reflection, since SystemProperties is not public API. Any
			// reflection failure leaves serialnum null and falls through to the SIM check.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialnum = (String) get.invoke(c, "ro.serialno");

		} catch (Exception re) {
			re.printStackTrace();
		}
		 if (TextUtils.isEmpty(serialnum)) {
			 try {
				 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			    
				 String simSerial =tm.getSimSerialNumber();
				 if (!TextUtils.isEmpty(simSerial)) serialnum = simSerial;
			} catch (Exception re) {
				re.printStackTrace();
			}
		}
		 return serialnum;
	}
	public static Bitmap createQRImage(String url, final int width,
			final int height) throws Exception {

		// Null or empty text is rejected before encoding; the length test repeats the empty check.
		if (url == null || "".equals(url) || url.length() < 1) {
			throw new Exception("没有");
		}
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
				width, height, hst);
		int[] pixels = new int[width * height];
		// 下面这里按照二维码的算法，逐个生成二维码的图片，
		// 两个for循环是图片横列扫描的结果
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (bitMatrix.get(x, y)) {
					// Row-major layout puts pixel (x, y) at y * width + x. For example, x=3, y=2
					// at width 100 is index 203, which matches the stride of width passed to
					// setPixels.
					pixels[y * width + x] = 0xff000000;
				} else {
					// Opaque white, so the code stays readable when saved as JPEG or shown on a
					// dark view; the on modules are opaque black.
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}

		// 生成二维码图片的格式，使用ARGB_8888
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}
	public static String getWifiMac(Context context) throws Exception {
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (null == wifiInfo||null == wifiInfo.getMacAddress()) {
			return null;
		} else {
			return wifiInfo.getMacAddress();
		}
	}
	public static String getIMSI(Context context)
	 {
		TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);	
		String IMSI=telephonyManager.getSubscriberId();
		// A missing subscriber ID becomes an empty string, so this method returns "" rather than
		// null.
		if(IMSI==null)
		{
			IMSI="";
		}
		return IMSI;
	 }
	 public static String getLocalMacAddress() throws Exception {
			
			// Finds the first non-loopback IPv4 address, then reads the hardware address of the
			// interface that owns it.
			byte[] mac = NetworkInterface.getByInetAddress(getLocalInetAddress())
					.getHardwareAddress();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < mac.length; i++) {
				if (i != 0) {
					buffer.append(':');
				}
				String str = Integer.toHexString(mac[i] & 0xFF);
				// 0 + str is string concatenation, which pads single-digit bytes. For example,
				// byte 0x0A gives "a", then "0a", and the final toUpperCase turns it into "0A".
				buffer.append(str.length() == 1 ? 0 + str : str);
			}
			return buffer.toString().toUpperCase();

		}

		
		/**
		 * Returns the first address that is not loopback and has no colon in its text form, which
		 * leaves out IPv6. Returns null if no interface has such an address.
		 */
		private static InetAddress getLocalInetAddress() throws Exception {
			InetAddress ip = null;
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface
					.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					// ip is reset to null on each rejected address, so a leftover loopback or IPv6
					// value never ends the outer loop.
					ip = en_ip.nextElement();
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
		 * Collects every non-loopback IPv4 address across all interfaces, dropping duplicates by
		 * comparing the four address bytes.
		 */
		public static List<InetAddress> getLocalInetAddresses() throws Exception {
			List<InetAddress> localIPList = new ArrayList<InetAddress>();
			InetAddress ip = null;
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface
					.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1) {
						boolean alreadyListed = false;
						for (int i = 0; i < localIPList.size(); i++)
						{
							// Only 4-byte addresses are compared; others never count as
							// duplicates.
							if(localIPList.get(i).getAddress().length!=4||ip.getAddress().length!=4){
								continue;
							}
							if (localIPList.get(i).getAddress()[0] == ip
									.getAddress()[0]
									&& localIPList.get(i).getAddress()[1] == ip
											.getAddress()[1]
									&& localIPList.get(i).getAddress()[2] == ip
											.getAddress()[2]
									&& localIPList.get(i).getAddress()[3] == ip
											.getAddress()[3]) {
								
								alreadyListed = true;
								break;

							}
						}
						if (!alreadyListed)
							localIPList.add(ip);

					}

				}

			}
			return localIPList;

		}
		public static String getLocalMacAddressByIp(InetAddress localHostInetAddress) throws Exception {

			byte[] mac = NetworkInterface
					.getByInetAddress(localHostInetAddress).getHardwareAddress();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < mac.length; i++) {
				if (i != 0) {
					buffer.append(':');
				}
				String str = Integer.toHexString(mac[i] & 0xFF);
				buffer.append(str.length() == 1 ? 0 + str : str);
			}
			return buffer.toString().toUpperCase();

		}
		/**
		 * Runs cat on the eth0 address file and returns the first output line trimmed. Returns
		 * null when there is no output or reading fails.
		 */
		public static  String getEntMac(){
			try {
				Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
				InputStreamReader ir = new InputStreamReader(pp.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
				String line="";
				while (line != null) {
					line = input.readLine();
					if (line != null) {
						return line.trim();
					}
				}
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 获取数据目录，如果有内置SD卡目录就在其上建立，否则在机身存储上建立
		 * 
		 * @return
		 */
		public static String getDataDirectory() {
			String dir;
			// These paths are relative, so they resolve against the process working directory.
			File file = new File("mnt/internal_sd/");
			if (file.exists()) {
				dir = "mnt/internal_sd/";
			} else {
				dir = "storage/emulated/0/";
			}
			dir += "acmegate RIAC App/";		
			file = new File(dir);
			if (!file.exists()) {
				// mkdir creates only the last path level, and the path is returned whether or not
				// that succeeded.
				file.mkdir();
			}			
			return dir;
		}
		

}
