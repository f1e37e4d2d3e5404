/*
 * Turns a bitmap into a printer command stream and sends it to the printer over USB bulk transfers
 * or a TCP socket. A printer object comes from one of the connect methods. They build it either on
 * an open USB connection, then pick its endpoints with assignEndpoint, or on a socket whose output
 * stream is kept. The paper, resolution and offset setters change shared fields that the command
 * builders read, and paper size or resolution changes also resize the inherited canvas. print
 * encodes the canvas through getBitBmpData, which slices the image and turns each slice into setup
 * commands, raster bands of up to 24 rows and closing paper commands. It then optionally prefixes
 * queued chip commands, repeats the stream for copies and hands it to send.
 */
package syvoVik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BBAndroidPrinter  extends BBImageProcesser {

	/**
	 * Shared by all instances and read only by the constructors, for the starting canvas size and
	 * starting resolution, so changing it affects printers built afterwards.
	 */
	static BBDotsPerInch defaultDotsPerInch = BBDotsPerInch.DPI200;

	/**
	 * Chip data queued for the next print. When it is non-empty, print wraps the image stream with
	 * setChipCommand, a header and this list. Both lists are cleared after a send that returns
	 * rather than throws.
	 */
	protected List<Byte> rfidCommand = new ArrayList<>();
	public List<Byte> setChipCommand;
	protected BBDotsPerInch dotsPerInch;
	protected int blockNum;
	protected BBPaperType paperType;
	protected BBPrinterMediaType mediaType;
	/**
	 * Stored as single bytes and written straight into commands, so the int setters keep only the
	 * low 8 bits; for example setTopOffset(300) stores 44.
	 */
	protected byte printSpeed, darkness, contrast, pos_tagoffset, pos_gaplen,
			pos_topoffset, pos_stopoffset, pos_runpaper;
	protected byte pos_tagwidth;
	protected boolean bEffectMirror, bEffectNeg;
	protected int paperWidth, paperHeight;
	/**
	 * Read by getBitBmpData to derive the left margin: half of heatDOT minus the paper width in
	 * dots. setDotsPerInch changes it for DPI200 and DPI300 only.
	 */
	int heatDOT;

	/**
	 * tcpOutputStream is non-null only on printers built from a socket, and send uses that to
	 * choose the socket path over USB.
	 */
	protected Socket socket;
	protected OutputStream tcpOutputStream;


	/**
	 * Builds a printer with a canvas but no USB or socket link. Every other setting keeps its Java
	 * default, so paperType is null and heatDOT is zero until set.
	 */
	public BBAndroidPrinter(Context ctx) {
		super(ctx ,Bitmap.createBitmap(216 * defaultDotsPerInch.getValue(), 600 * defaultDotsPerInch.getValue(), Bitmap.Config.ARGB_8888));

		tcpOutputStream = null;
		dotsPerInch = defaultDotsPerInch;
	}

	/**
	 * Used by the USB connect methods once the connection is open. It fills in the print defaults,
	 * binds interface 0 and sizes the canvas from the 216 × 600 paper. Endpoints are not chosen
	 * here, so assignEndpoint must run before send.
	 */
	public BBAndroidPrinter(Context ctx, UsbDevice device, UsbDeviceConnection connection) {
		super(ctx, Bitmap.createBitmap(216 * defaultDotsPerInch.getValue(), 600 * defaultDotsPerInch.getValue(), Bitmap.Config.ARGB_8888));

		dotsPerInch = defaultDotsPerInch;
		blockNum = 0;
		paperType = BBPaperType.PAPER_TYPE_MASKS;
		mediaType = BBPrinterMediaType.MEDIA_TYPE_THERMAL;
		printSpeed = 12;
		darkness = 7;
		contrast = -126;
		pos_tagoffset = 27;
		pos_gaplen = 0;
		pos_topoffset = 0;
		pos_stopoffset = 1;
		pos_runpaper = 0;
		bEffectMirror = false;
		bEffectNeg = false;
		paperWidth = 216;
		paperHeight = 600;
		setChipCommand = new ArrayList<>();
		heatDOT = 2000;
		usbDevice = device;
		// Interface 0 is the one the UsbManager connect method claims and the one assignEndpoint
		// scans.
		usbInterface = device.getInterface(0);
		deviceConnection = connection;
		resizeImage(paperWidth * dotsPerInch.getValue(), paperHeight * dotsPerInch.getValue());
	}

	/**
	 * Throws when the socket gives no output stream, after closing the socket; connect(Context,
	 * Socket) turns that into a null result. Print settings other than the paper size keep their
	 * Java defaults here.
	 */
	public BBAndroidPrinter(Context ctx, Socket socket) throws Exception {
		super(ctx, Bitmap.createBitmap(108 * defaultDotsPerInch.getValue(), 300 * defaultDotsPerInch.getValue(), Bitmap.Config.ARGB_8888));

		dotsPerInch = defaultDotsPerInch;
		// The paper matches the 108 x 300 canvas made above, and chip commands start empty.
		paperWidth = 108;
		paperHeight = 300;
		setChipCommand = new ArrayList<>();
		resizeImage(paperWidth * dotsPerInch.getValue(), paperHeight * dotsPerInch.getValue());
		try {
			this.socket = socket;
			tcpOutputStream = socket.getOutputStream();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	protected UsbDeviceConnection usbConnection;
	protected UsbDevice usbDevice;
	protected UsbInterface usbInterface;
	/**
	 * Filled by assignEndpoint from interface 0; epBulkOut is the one the send methods use.
	 */
	protected UsbEndpoint epIntEndpointIn;
	protected UsbEndpoint epIntEndpointOut;
	protected UsbEndpoint epBulkIn;
	protected UsbEndpoint epBulkOut;
	protected UsbEndpoint epControl;

	/**
	 * The open USB connection passed to the constructor, used by send and the close methods; it
	 * stays null on socket printers.
	 */
	protected UsbDeviceConnection deviceConnection;

	/**
	 * Only DPI300 and DPI200 change heatDOT, so any other resolution keeps the previous value. The
	 * canvas is resized at the new resolution. Offsets already stored by setTagOffset and
	 * setStopOffset keep the adjustment of the resolution they were set under.
	 */
	public void setDotsPerInch(BBDotsPerInch d) {
		dotsPerInch = d;
		if (dotsPerInch == BBDotsPerInch.DPI300)
			heatDOT = 1280;
		if (dotsPerInch == BBDotsPerInch.DPI200)
			heatDOT = 448;
		resizeImage(paperWidth * dotsPerInch.getValue(), paperHeight * dotsPerInch.getValue());
	}

	public BBPaperType getPaperType() {
		return paperType;
	}

	public void setPaperType(BBPaperType pt) {
		paperType = pt;
	}

	public int getTopOffset() {
		return BBFunction.tranV(pos_topoffset);
	}

	public void setTopOffset(int to) {
		pos_topoffset = (byte) to;
	}

	public int getGaplen() {
		return BBFunction.tranV(pos_gaplen);
	}

	public void setGaplen(int gl) {
		pos_gaplen = (byte) gl;
	}

	/**
	 * At DPI300 the stored byte carries an extra 28, which setTagOffset adds and this removes. For
	 * example, setTagOffset(5) at DPI300 stores 33 and this returns 5. Setting and reading under
	 * different resolutions shifts the value by 28, so set the resolution first.
	 */
	public int getTagOffset() {
		if (dotsPerInch == BBDotsPerInch.DPI300) {
			return BBFunction.tranV(pos_tagoffset) - 28;
		} else {
			return BBFunction.tranV(pos_tagoffset);
		}
	}

	public void setTagOffset(int to) {
		if (dotsPerInch == BBDotsPerInch.DPI300) {
			pos_tagoffset = (byte) (to + 28);
		} else {
			pos_tagoffset = (byte) to;
		}
	}

	/**
	 * Same 28 adjustment as getTagOffset, applied to the stop position.
	 */
	public int getStopOffset() {
		if (dotsPerInch == BBDotsPerInch.DPI300) {
			return BBFunction.tranV(pos_stopoffset) - 28;
		} else {
			return BBFunction.tranV(pos_stopoffset);
		}

	}

	/**
	 * As with setTagOffset, what is stored depends on the resolution at the time of the call.
	 */
	public void setStopOffset(int so) {
		if (dotsPerInch == BBDotsPerInch.DPI300) {
			pos_stopoffset = (byte) (so + 28);
		} else {
			pos_stopoffset = (byte) so;
		}
	}

	public int getRunpaper() {
		return BBFunction.tranV(pos_runpaper);
	}

	public void setRunpaper(int rp) {
		pos_runpaper = (byte) rp;
	}

	/**
	 * Reads the first iLen entries as binary digits, most significant first. Only the character
	 * '1' (0x31) counts as a set bit, and anything else counts as zero. For example, the digits
	 * 1,0,0,0,0,0,0,1 give 129. The pixel encoders fill their bit arrays with 0x30 and 0x31 for
	 * this reason.
	 */
	int ConvertBinaryToDecimal(byte[] byArray, int iLen) {
		int iRet = 0;
		for (int i = 0; i < iLen; i++) {
			if (byArray[i] == '1') {
				iRet = iRet + (1 << (iLen - 1 - i));
			}
		}
		return iRet;
	}

	/**
	 * Wraps a payload in a 12-byte header: two fixed bytes, four zero bytes, and the payload
	 * length in bytes 6 to 9, lowest byte first. Byte 10 holds a checksum of the payload and byte
	 * 11 a checksum of header bytes 0 to 10. For a 300-byte payload, bytes 6 to 9 become 44, 1, 0,
	 * 0.
	 */
	protected byte[] CreateRFIDCommand(byte[] RFIDCommand) {
		long len = RFIDCommand.length;
		byte[] command = new byte[(int) (len + 12)];

		command[0] = (byte) 0xAD;
		command[1] = (byte) 0x5A;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;
		command[4] = (byte) 0x00;
		command[5] = (byte) 0x00;
		if (len < 256) {
			command[6] = (byte) len;
			command[7] = (byte) 0x00;
			command[8] = (byte) 0x00;
			command[9] = (byte) 0x00;
		} else {
			command[9] = (byte) (len / 256 / 256 / 256);
			command[8] = (byte) ((len - command[9] * 256 * 256 * 256) / 256 / 256);
			command[7] = (byte) ((len - command[9] * 256 * 256 * 256 - command[8] * 256 * 256) / 256);
			command[6] = (byte) (len - command[9] * 256 * 256 * 256 - command[8] * 256 * 256 - command[7] * 256);
		}
		command[10] = getSumByte(RFIDCommand, RFIDCommand.length);
		command[11] = getSumByte(command, 11);

		for (int i = 0; i < RFIDCommand.length; i++) {
			command[i + 12] = RFIDCommand[i];
		}
		return command;
	}

	/**
	 * Adds the bytes as signed values and takes 256 off whenever the running total passes 255; the
	 * cast keeps the low 8 bits. For example, 100, 100, 100 runs 100, 200, then 300 − 256 = 44.
	 */
	byte getSumByte(byte[] info, int iSize) {
		int sum = 0;
		for (int i = 0; i < iSize; i++) {
			sum = sum + info[i];
			if (sum > 255)
				sum = sum - 256;
		}

		return (byte) (sum);
	}

	/**
	 * Encodes raw pixel data into one command array, three bytes per pixel with rows
	 * bmpLineByteNum bytes apart. The array holds the paper and position settings, a darkness,
	 * line-width and clock-value block, the image in bands of up to 24 rows, a feed, and then the
	 * label-end command or the continuous-paper feed. packLen is the write position. The array is
	 * sized from an estimate and returned whole, so bytes after packLen stay zero.
	 */
	public byte[] getBitBmp24Bit777Data(byte[] bmpData,
                                        int bmpLineByteNum, int bmpHeight, int bmpWidth, BBPrinterORIENTION orientation) {
		int totalLen = 0, packLen = 0;
		byte[] isc3Buff = null;
		byte[] bbSetStr = null;
		byte[] cValuelen = new byte[2];

		// 估算缓冲区长度：每24行一块（进纸3字节 + 块头8字节 + 图像数据）
		int a = bmpHeight % 24;
		int b = bmpHeight / 24;
		if (a != 0) {
			int rowBytes = bmpLineByteNum / 3 / 8;
			// rowBytes is the packed width: bmpLineByteNum / 3 gives pixels and / 8 gives bytes.
			// For a height of 50 and 48-byte rows, a = 2 and b = 2, giving 16 + 2 × 1163 + 11 + 96
			// + 2 = 2451 before the extra 122 below.
			totalLen = 4 + 4 + 8 + (3 + 8 + rowBytes * 24) * b + 3 + 8 + a
					* rowBytes + 2;
		} else {
			int rowBytes = bmpLineByteNum / 3 / 8;
			totalLen = 4 + 4 + 8 + (3 + 8 + rowBytes * 24) * b + 2;
		}

		totalLen += 61 + 61;

		isc3Buff = new byte[totalLen];
		for (int i = 0; i < totalLen; i++) {
			isc3Buff[i] = 0x00;
		}

		bbSetStr = new byte[totalLen];
		for (int i = 0; i < totalLen; i++) {
			bbSetStr[i] = 0x00;
		}

		// cValuelen holds a 16-bit value derived from the current clock, split into a high byte
		// and a low byte. The high byte is set only when the value exceeds 256. Both bytes are
		// sent after the 1B 23 64 bytes further down.
		int days = (int) ((System.currentTimeMillis() - 20140501000000L) / 86400.0);
		short dayCount = (short) (days);
		cValuelen[0] = 0x00;
		cValuelen[1] = 0x00;
		if (dayCount > 256) {
			cValuelen[0] = (byte) (dayCount / 256);
		}
		cValuelen[1] = (byte) (dayCount - BBFunction.tranV(cValuelen[0]) * 256);

		// paper mode setting
		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) { // lably
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x64;
			if (mediaType == BBPrinterMediaType.MEDIA_TYPE_THERMAL) {
				bbSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0
						: 1);
			} else {
				bbSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0x10
						: 0x11);
			}

			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
		} else // cont
		{
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x64;
			bbSetStr[3] = 0x02;
			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
		}
		packLen += 4;

		// label tag offst
		if (BBFunction.tranV(pos_tagoffset) >= 0) {
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x66;
			bbSetStr[3] = pos_tagoffset;
			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}

			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
			packLen += 4;
		}

		// label gap length
		if (BBFunction.tranV(pos_gaplen) >= 0) {
			// The gap is pos_gaplen times the dots-per-inch value. Portrait and landscape add it
			// to the bitmap width and other orientations subtract it, using 0 when the gap is not
			// smaller. The dot count is then divided by 8 and cut to one byte; for example, a
			// width of 384 with no gap gives 48.
			int gapLen = (BBFunction.tranV(pos_gaplen)) * dotsPerInch.getValue();
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x4C;
			if (orientation == BBPrinterORIENTION.PORTRAIT || orientation == BBPrinterORIENTION.LANDSCAPE) {
				bbSetStr[2] = (byte) ((bmpWidth + gapLen) / 8);
			} else if (gapLen < bmpWidth) {
				bbSetStr[2] = (byte) ((bmpWidth - gapLen) / 8);
			} else {
				bbSetStr[2] = 0;
			}

			for (int i = 0; i < 3; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}

			for (int i = 0; i < 3; i++) {
				bbSetStr[i] = 0x00;
			}
			packLen += 3;
		}

		// label top offst
		if (BBFunction.tranV(pos_topoffset) >= 0) {
			// The distance byte of this feed is always 0; pos_topoffset only decides whether it is
			// sent.
			bbSetStr[0] = 0x1B;
			bbSetStr[1] = 0x4A;
			bbSetStr[2] = 0x00;
			for (int i = 0; i < 3; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}

			for (int i = 0; i < 3; i++) {
				bbSetStr[i] = 0x00;
			}
			packLen += 3;
		}

		// label stop position
		if (BBFunction.tranV(pos_stopoffset) >= 0) {
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x65;
			bbSetStr[3] = pos_stopoffset;

			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}

			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
			packLen += 4;
		}

		// print speed
		if (BBFunction.tranV(printSpeed) >= 0) {
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x73;
			bbSetStr[3] = printSpeed;

			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}

			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
			packLen += 4;
		}

		// darkness/contrast & STX command/ETX command

		bbSetStr[0] = 0x1D;
		bbSetStr[1] = 0x78;
		bbSetStr[2] = 0x62;
		bbSetStr[3] = darkness;
		bbSetStr[4] = 0x1D;
		bbSetStr[5] = 0x57;
		// The line-width byte is bmpLineByteNum / 3 / 8 cut to one byte, so it can express up to
		// 255 packed bytes, 2040 pixels.
		bbSetStr[6] = (byte) (bmpLineByteNum / 3 / 8);
		bbSetStr[7] = 0x1B;
		bbSetStr[8] = 0x23;
		bbSetStr[9] = 0x64;
		bbSetStr[10] = (byte) (cValuelen[0]);
		bbSetStr[11] = (byte) (cValuelen[1]);
		bbSetStr[12] = 0x1D;
		bbSetStr[13] = 0x78;
		bbSetStr[14] = 0x63;
		bbSetStr[15] = 0x01;

		for (int i = 0; i < 16; i++) {
			isc3Buff[packLen + i] = bbSetStr[i];
		}

		for (int i = 0; i < 16; i++) {
			bbSetStr[i] = 0x00;
		}
		packLen += 16;

		// Rows go out in bands of up to 24. rowsLeft counts the rows not yet assigned to a band. The
		// last band takes the remainder, and isLastBand stops any further headers. For example, a
		// height of 50 gives bands of 24, 24 and 2, and a height of 48 gives exactly two bands of
		// 24.
		int bandRows = 24;
		boolean isLastBand = false;
		int rowsLeft = bmpHeight;
		int startLine = 0;
		// 24bit mode
		for (int i = 0; i < bmpHeight; i++) {
			// 每24行开始一个新块
			if (!isLastBand && i % 24 == 0) {
				// 验证要打印块数
				if (rowsLeft > 24) {
					rowsLeft = rowsLeft - 24;
					bandRows = 24;
				} else {
					bandRows = rowsLeft;
					rowsLeft = 0;
					isLastBand = true;
				}
				// 进纸
				if (startLine >= 1) {
					// Every band after the first starts with this zero-distance feed; startLine is
					// 0 only while the first band header is written.
					bbSetStr[0] = 0x1B;
					bbSetStr[1] = 0x4A;
					bbSetStr[2] = 0x00;
					for (int m = 0; m < 3; m++) {
						isc3Buff[packLen + m] = bbSetStr[m];
					}
					packLen += 3;
					for (int m = 0; m < 3; m++) {
						bbSetStr[m] = 0x00;
					}
				}
				// 24bit图片打印开始信令
				bbSetStr[0] = 0x1D;
				// The band header gives the packed width as xL and the band height as yL, each
				// with a zero high byte, so both must stay below 256.
				bbSetStr[1] = 0x76;
				bbSetStr[2] = 0x30;
				bbSetStr[3] = 0x00;
				bbSetStr[4] = (byte) (bmpLineByteNum / 3 / 8);// xL
				bbSetStr[5] = 0x00;// xH
				bbSetStr[6] = (byte) bandRows;// yL
				bbSetStr[7] = 0x00;// yH

				for (int m = 0; m < 8; m++) {
					isc3Buff[packLen + m] = bbSetStr[m];
				}
				packLen += 8;
				for (int m = 0; m < 8; m++) {
					bbSetStr[m] = 0x00;
				}
			}
			// Pixels are packed eight to a byte, leftmost pixel in the highest bit. The bit array
			// restarts on every row, so pixels past the last multiple of 8 in a row are not sent.
			byte[] bits = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			int bitCount = 0;
			// 循环发送预设的图像数据
			for (int l = 0; l < bmpLineByteNum; l += 3) {
				int offset1 = l + i * bmpLineByteNum;
				byte b0 = bmpData[offset1];
				byte b1 = bmpData[offset1 + 1];
				byte b2 = bmpData[offset1 + 2];
				// The mean of a pixel's three bytes is compared with the contrast threshold. A
				// mean above it gives '0' and anything else gives '1', and bEffectNeg swaps the
				// two. For example, a mean of 200 against a threshold of 130 gives '0'.
				int bSum = BBFunction.tranV(b0) + BBFunction.tranV(b1)
						+ BBFunction.tranV(b2);
				if (!bEffectNeg) {
					if ((bSum / 3) > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x30;
					} else {
						bits[bitCount] = 0x31;
					}
				} else {
					if ((bSum / 3) > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x31;
					} else {
						bits[bitCount] = 0x30;
					}
				}
				bitCount++;
				if (bitCount == 8) {
					int dotByte = ConvertBinaryToDecimal(bits, 8);
					bbSetStr[0] = (byte) dotByte;
					isc3Buff[packLen] = bbSetStr[0];
					packLen++;
					bbSetStr[0] = 0x00;
					for (int m = 0; m < 8; m++) {
						bits[m] = 0;
					}
					bitCount = 0;
				}

			}
			startLine++;
			bandRows = 24;
		}
		// 进纸
		bbSetStr[0] = 0x1B;
		bbSetStr[1] = 0x4A;
		bbSetStr[2] = 0x00;
		for (int m = 0; m < 3; m++) {
			isc3Buff[packLen + m] = bbSetStr[m];
		}
		packLen += 3;
		for (int m = 0; m < 3; m++) {
			bbSetStr[m] = 0x00;
		}

		// Label paper ends with a two-byte command. Continuous paper instead feeds pos_runpaper ×
		// 10.3, truncated, in steps of at most 255. For example, a run-paper value of 30 gives
		// 309, sent as 255 then 54.
		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) { // lable
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x0C;
			for (int m = 0; m < 2; m++) {
				isc3Buff[packLen + m] = bbSetStr[m];
			}
			packLen += 2;
			for (int m = 0; m < 2; m++) {
				bbSetStr[m] = 0x00;
			}
		} else { // 连续纸：按设置的走纸长度进纸
			int runLen = (int) (BBFunction.tranV(pos_runpaper) * 10.3f);
			while (runLen > 0) {
				bbSetStr[0] = 0x1B;
				bbSetStr[1] = 0x4A;
				if (runLen > 255) {
					bbSetStr[2] = (byte) 0xFF;
				} else {
					bbSetStr[2] = (byte) runLen;
				}
				runLen -= BBFunction.tranV(bbSetStr[2]);
				for (int m = 0; m < 3; m++) {
					isc3Buff[packLen + m] = bbSetStr[m];
				}
				packLen += 3;
				for (int m = 0; m < 3; m++) {
					bbSetStr[m] = 0x00;
				}
			}
		}

		return isc3Buff;

	}

	/**
	 * Same stream as the raw-data overload, but pixels come from img through getPixel, and
	 * RGB2Gray grey levels are compared with the threshold directly. The row width is
	 * img.getWidth() / 8, and output grows in a list, so no size estimate is needed. The gap
	 * command here uses bmpLineByteNum rather than the bitmap width, and its condition reads the
	 * raw pos_gaplen byte.
	 */
	public byte[] getBitBmp24Bit777Data(Bitmap img,
                                        int bmpLineByteNum, BBPrinterORIENTION orientation) {

		byte[] BBSetStr = null;
		byte[] cValuelen = new byte[2];

		int bmpWidth = img.getWidth();
		int bmpHeight = img.getHeight();

		List<Byte> dataList = new Vector<Byte>();

		BBSetStr = new byte[50];
		for (int i = 0; i < 50; i++) {
			BBSetStr[i] = 0x00;
		}
		int days = (int) ((System.currentTimeMillis() - 20140501000000L) / 86400.0);
		short dayCount = (short) (days);
		cValuelen[0] = 0x00;
		cValuelen[1] = 0x00;
		if (dayCount > 256) {
			cValuelen[0] = (byte) (dayCount / 256);
		}
		cValuelen[1] = (byte) (dayCount - BBFunction.tranV(cValuelen[0]) * 256);

		// paper mode setting
		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x64;
			if (mediaType == BBPrinterMediaType.MEDIA_TYPE_THERMAL) {
				BBSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0
						: 1);
			} else {
				BBSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0x10
						: 0x11);
			}
			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		else {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x64;
			BBSetStr[3] = 0x02;
			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// label tag offst
		if (BBFunction.tranV(pos_tagoffset) >= 0) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x66;
			BBSetStr[3] = pos_tagoffset;
			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// label gap length
		if (pos_gaplen >= 0) {
			int gapLen = BBFunction.tranV(pos_gaplen) * dotsPerInch.getValue();
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x4C;

			if (orientation == BBPrinterORIENTION.PORTRAIT || orientation == BBPrinterORIENTION.LANDSCAPE) {
				BBSetStr[2] = (byte) ((bmpLineByteNum + gapLen) / 8);
			} else if (gapLen < bmpLineByteNum) {
				BBSetStr[2] = (byte) ((bmpLineByteNum - gapLen) / 8);
			} else {
				BBSetStr[2] = 0;
			}

			for (int i = 0; i < 3; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 3; i++) {
				BBSetStr[i] = 0x00;
			}

		}

		// label top offst
		if (BBFunction.tranV(pos_topoffset) >= 0) {
			BBSetStr[0] = 0x1B;
			BBSetStr[1] = 0x4A;
			BBSetStr[2] = 0x00;
			for (int i = 0; i < 3; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 3; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// label stop position
		if (BBFunction.tranV(pos_stopoffset) >= 0) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x65;
			BBSetStr[3] = pos_stopoffset;

			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// print speed
		if (BBFunction.tranV(printSpeed) >= 0) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x73;
			BBSetStr[3] = printSpeed;

			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// darkness/contrast & STX command/ETX command

		BBSetStr[0] = 0x1D;
		BBSetStr[1] = 0x78;
		BBSetStr[2] = 0x62;
		BBSetStr[3] = darkness;
		BBSetStr[4] = 0x1D;
		BBSetStr[5] = 0x57;
		BBSetStr[6] = (byte) (img.getWidth() / 8);
		BBSetStr[7] = 0x1B;
		BBSetStr[8] = 0x23;
		BBSetStr[9] = 0x64;
		BBSetStr[10] = (byte) (cValuelen[0]);
		BBSetStr[11] = (byte) (cValuelen[1]);
		BBSetStr[12] = 0x1D;
		BBSetStr[13] = 0x78;
		BBSetStr[14] = 0x63;
		BBSetStr[15] = 0x01;

		for (int i = 0; i < 16; i++) {
			dataList.add(BBSetStr[i]);
		}

		for (int i = 0; i < 16; i++) {
			BBSetStr[i] = 0x00;
		}

		int bandRows = 24;
		boolean isLastBand = false;
		int rowsLeft = bmpHeight;
		// 发送图片16进制数据
		int startLine = 0;
		for (int i = 0; i < bmpHeight; i++) {
			// 每24行开始一个新块
			if (!isLastBand && i % 24 == 0) {
				// 验证要打印块数
				if (rowsLeft > 24) {
					rowsLeft = rowsLeft - 24;
					bandRows = 24;
				} else {
					bandRows = rowsLeft;
					rowsLeft = 0;
					isLastBand = true;
				}
				if (startLine >= 1) {
					// 进纸
					BBSetStr[0] = 0x1B;
					BBSetStr[1] = 0x4A;
					BBSetStr[2] = 0x00;
					for (int l = 0; l < 3; l++) {
						dataList.add(BBSetStr[l]);
					}

					for (int l = 0; l < 3; l++) {
						BBSetStr[l] = 0x00;
					}
				}
				// 24bit图片打印开始信令
				BBSetStr[0] = 0x1D;
				BBSetStr[1] = 0x76;
				BBSetStr[2] = 0x30;
				BBSetStr[3] = 0x00;
				BBSetStr[4] = (byte) (img.getWidth() / 8);// xL
				BBSetStr[5] = 0x00;// xH
				BBSetStr[6] = (byte) bandRows;// yL
				BBSetStr[7] = 0x00;// yH
				for (int l = 0; l < 8; l++) {
					dataList.add(BBSetStr[l]);
				}

				for (int l = 0; l < 8; l++) {
					BBSetStr[l] = 0x00;
				}
			}
			byte[] bits = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			int bitCount = 0;
			// 循环发送预设的图像数据
			for (int l = 0; l < bmpWidth; l++) {

				// The alpha byte is masked off, so only red, green and blue feed RGB2Gray.
				int rgb = img.getPixel(l, i);
				int r = (rgb & (0xff << 16)) >> 16;
				int g = (rgb & (0xff << 8)) >> 8;
				int b = rgb & 0xff;

				int bSum = RGB2Gray(r, g, b);

				if (!bEffectNeg) {
					if (bSum > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x30;
					} else {
						bits[bitCount] = 0x31;
					}
				} else {
					if (bSum > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x31;
					} else {
						bits[bitCount] = 0x30;
					}
				}
				bitCount++;
				if (bitCount == 8) {
					int dotByte = ConvertBinaryToDecimal(bits, 8);
					BBSetStr[0] = (byte) dotByte;
					dataList.add(BBSetStr[0]);

					BBSetStr[0] = 0x00;

					for (int m = 0; m < 8; m++) {
						bits[m] = 0;
					}
					bitCount = 0;

				}
			}
			startLine++;
			bandRows = 24;

		}
		// 进纸
		BBSetStr[0] = 0x1B;
		BBSetStr[1] = 0x4A;
		BBSetStr[2] = 0x00;
		for (int l = 0; l < 3; l++) {
			dataList.add(BBSetStr[l]);
		}

		for (int l = 0; l < 3; l++) {
			BBSetStr[l] = 0x00;
		}

		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) { // lable
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x0C;
			for (int l = 0; l < 2; l++) {
				dataList.add(BBSetStr[l]);
			}

			for (int l = 0; l < 2; l++) {
				BBSetStr[l] = 0x00;
			}
		} else { // 连续纸：按设置的走纸长度进纸
			int runLen = (int) (BBFunction.tranV(pos_runpaper) * 10.3f);
			while (runLen > 0) {
				BBSetStr[0] = 0x1B;
				BBSetStr[1] = 0x4A;
				if (runLen > 255) {
					BBSetStr[2] = (byte) 0xFF;
				} else {
					BBSetStr[2] = (byte) runLen;
				}
				runLen -= BBFunction.tranV(BBSetStr[2]);
				for (int l = 0; l < 3; l++) {
					dataList.add(BBSetStr[l]);
				}

				for (int l = 0; l < 3; l++) {
					BBSetStr[l] = 0x00;
				}
			}
		}

		// 转成字节数组
		int len = dataList.size();
		byte[] retb = new byte[len];
		for (int l = 0; l < len; l++) {
			retb[l] = dataList.get(l);
		}
		return retb;
	}

	/**
	 * Builds a stream like the raw-data getBitBmp24Bit777Data, with these differences. No darkness
	 * or print-speed command is sent, the tag offset gains 10 at DPI300, and the 1D 4C margin
	 * command is always written. The line-width block is 12 bytes, and a five-byte command closes
	 * the stream. A toast shows the margin byte, and outside DPI300 another shows the tag offset.
	 */
	public byte[] getBitBmp24BitData(byte[] bmpData, int bmpLineByteNum,
                                     int bmpHeight, int bmpWidth, BBPrinterORIENTION orientation) {
		int totalLen = 0, packLen = 0;
		byte[] isc3Buff = null;
		byte[] bbSetStr = null;
		byte[] cValuelen = new byte[2];

		// 估算缓冲区长度：每24行一块（进纸3字节 + 块头8字节 + 图像数据）
		int a = bmpHeight % 24;
		int b = bmpHeight / 24;
		if (a != 0) {
			int rowBytes = bmpLineByteNum / 3 / 8;
			totalLen = 4 + 4 + 8 + (3 + 8 + rowBytes * 24) * b + 3 + 8 + a
					* rowBytes + 2;
		} else {
			int rowBytes = bmpLineByteNum / 3 / 8;
			totalLen = 4 + 4 + 8 + (3 + 8 + rowBytes * 24) * b + 2;
		}
		totalLen += 61 + 61;
		// Java zero-fills new arrays, so the unwritten tail of isc3Buff is zero, as in the 777
		// overload.
		isc3Buff = new byte[totalLen];
		bbSetStr = new byte[totalLen];

		// paper mode setting
		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) { // lably
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x64;// 基本设置
			if (mediaType == BBPrinterMediaType.MEDIA_TYPE_THERMAL) {
				bbSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0
						: 1);
			} else {
				bbSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0x10
						: 0x11);
			}

			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
		} else // cont
		{
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x64;
			bbSetStr[3] = 0x02;
			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
		}
		System.out.println("[PrintOut24Bit] bbsetting name:s, pos_tagoffset:d,start");

		packLen += 4;

		// 标签偏移
		if (BBFunction.tranV(pos_tagoffset) >= 0) {
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x66;
			if (dotsPerInch == BBDotsPerInch.DPI300) {
				// At DPI300 the byte sent is the stored value plus 10, on top of the 28 that
				// setTagOffset already added.
				bbSetStr[3] = (byte) (BBFunction.tranV(pos_tagoffset) + 10);
			} else {
				// Toast.makeText needs a thread with a Looper, so the toast is shown from the main
				// thread and this method may be called from any thread.
				final String tagOffset = "1:" + BBFunction.tranV(pos_tagoffset);
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, tagOffset, Toast.LENGTH_SHORT).show());
				bbSetStr[3] = (byte) (BBFunction.tranV(pos_tagoffset));
			}
			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
			packLen += 4;
		}

		// gapLen is bmpWidth × 8 and each branch divides it by 8 again. Portrait and landscape
		// therefore always send bmpWidth cut to 8 bits. Other orientations send the same when it
		// is positive and 0 otherwise.
		int gapLen = bmpWidth * 8;
		bbSetStr[0] = 0x1D;
		bbSetStr[1] = 0x4C;
		if (orientation == BBPrinterORIENTION.PORTRAIT || orientation == BBPrinterORIENTION.LANDSCAPE) {
			bbSetStr[2] = (byte) (gapLen / 8);
		} else if (gapLen > 0) {
			bbSetStr[2] = (byte) (gapLen / 8);
		} else {
			bbSetStr[2] = 0;
		}

		final String buffer2 = "buffer2:" + BBFunction.tranV(bbSetStr[2]);
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, buffer2, Toast.LENGTH_SHORT).show());

		for (int i = 0; i < 3; i++) {
			isc3Buff[packLen + i] = bbSetStr[i];
		}
		packLen += 3;
		for (int i = 0; i < 3; i++) {
			bbSetStr[i] = 0x00;
		}

		// 顶部走纸
		if (pos_topoffset >= 0) {
			bbSetStr[0] = 0x1B;
			bbSetStr[1] = 0x4A;
			bbSetStr[2] = 0x00;
			for (int i = 0; i < 3; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			packLen += 3;
			for (int i = 0; i < 3; i++) {
				bbSetStr[i] = 0x00;
			}
		}

		// 停止标记
		if (BBFunction.tranV(pos_stopoffset) >= 0) {
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x78;
			bbSetStr[2] = 0x65;
			bbSetStr[3] = pos_stopoffset;
			for (int i = 0; i < 4; i++) {
				isc3Buff[packLen + i] = bbSetStr[i];
			}
			packLen += 4;
			for (int i = 0; i < 4; i++) {
				bbSetStr[i] = 0x00;
			}
		}

		// 1D57 行宽、日期码、开始命令
		bbSetStr[0] = 0x1D;
		bbSetStr[1] = 0x57;
		bbSetStr[2] = (byte) (bmpLineByteNum / 3 / 8);
		int days = (int) ((System.currentTimeMillis() - 20140501000000L) / 86400.0);
		short dayCount = (short) (days);
		cValuelen[0] = 0x00;
		cValuelen[1] = 0x00;
		if (dayCount > 256) {
			cValuelen[0] = (byte) (dayCount / 256);
		}
		cValuelen[1] = (byte) (dayCount - (short) BBFunction.tranV(cValuelen[0]) * 256);
		bbSetStr[3] = 0x1B;
		bbSetStr[4] = 0x23;
		bbSetStr[5] = 0x64;
		bbSetStr[6] = cValuelen[0];
		bbSetStr[7] = cValuelen[1];
		bbSetStr[8] = 0x1D;
		bbSetStr[9] = 0x78;
		bbSetStr[10] = 0x63;
		bbSetStr[11] = 0x01;
		for (int i = 0; i < 12; i++) {
			isc3Buff[packLen + i] = bbSetStr[i];
		}
		packLen += 12;
		for (int i = 0; i < 12; i++) {
			bbSetStr[i] = 0x00;
		}

		int bandRows = 24;
		boolean isLastBand = false;
		int rowsLeft = bmpHeight;
		int startLine = 0;
		for (int i = 0; i < bmpHeight; i++) {
			// 每24行开始一个新块
			if (!isLastBand && i % 24 == 0) {
				// 验证要打印块数
				if (rowsLeft > 24) {
					rowsLeft = rowsLeft - 24;
					bandRows = 24;
				} else {
					bandRows = rowsLeft;
					rowsLeft = 0;
					isLastBand = true;
				}
				if (startLine >= 1) {
					// 进纸
					bbSetStr[0] = 0x1B;
					bbSetStr[1] = 0x4A;
					bbSetStr[2] = 0x00;
					for (int l = 0; l < 3; l++) {
						isc3Buff[packLen + l] = bbSetStr[l];
					}
					packLen += 3;
					for (int l = 0; l < 3; l++) {
						bbSetStr[l] = 0x00;
					}
				}
				// 24bit图片打印开始信令
				bbSetStr[0] = 0x1D;
				bbSetStr[1] = 0x76;
				bbSetStr[2] = 0x30;
				bbSetStr[3] = 0x00;
				bbSetStr[4] = (byte) (bmpLineByteNum / 3 / 8);// xL
				bbSetStr[5] = 0x00;// xH
				bbSetStr[6] = (byte) bandRows;// yL
				bbSetStr[7] = 0x00;// yH
				for (int l = 0; l < 8; l++) {
					isc3Buff[packLen + l] = bbSetStr[l];
				}
				packLen += 8;
				for (int l = 0; l < 8; l++) {
					bbSetStr[l] = 0x00;
				}
			}
			byte[] bits = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			int bitCount = 0;
			// 循环发送预设的图像数据
			for (int l = 0; l < bmpLineByteNum; l += 3) {
				int offset1 = l + i * bmpLineByteNum;
				byte b0 = bmpData[offset1];
				byte b1 = bmpData[offset1 + 1];
				byte b2 = bmpData[offset1 + 2];

				int bSum = (BBFunction.tranV(b0) + BBFunction.tranV(b1) + BBFunction
						.tranV(b2)) / 3;
				if (!bEffectNeg) {
					if (bSum > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x30;
					} else {
						bits[bitCount] = 0x31;
					}
				}
				else {
					if (bSum > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x31;
					} else {
						bits[bitCount] = 0x30;
					}
				}
				bitCount++;
				if (bitCount == 8) {
					bbSetStr[0] = (byte) (ConvertBinaryToDecimal(bits, 8));
					isc3Buff[packLen] = bbSetStr[0];
					packLen++;
					bbSetStr[0] = 0x00;

					for (int m = 0; m < 8; m++) {
						bits[m] = 0;
					}
					bitCount = 0;

				}
			}
			startLine++;
			bandRows = 24;
		}
		// 进纸
		bbSetStr[0] = 0x1B;
		bbSetStr[1] = 0x4A;
		bbSetStr[2] = 0x00;
		for (int l = 0; l < 3; l++) {
			isc3Buff[packLen + l] = bbSetStr[l];
		}
		packLen += 3;
		for (int l = 0; l < 3; l++) {
			bbSetStr[l] = 0x00;
		}
		// 切纸

		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) { // lable
			bbSetStr[0] = 0x1D;
			bbSetStr[1] = 0x0C;
			for (int l = 0; l < 2; l++) {
				isc3Buff[packLen + l] = bbSetStr[l];
			}
			packLen += 2;
			for (int l = 0; l < 2; l++) {
				bbSetStr[l] = 0x00;
			}
		} else { // 连续纸：按设置的走纸长度进纸
			int runLen = (int) (BBFunction.tranV(pos_runpaper) * 10.3f);
			while (runLen > 0) {
				bbSetStr[0] = 0x1B;
				bbSetStr[1] = 0x4A;
				if (runLen > 255) {
					bbSetStr[2] = (byte) 0xFF;
				} else {
					bbSetStr[2] = (byte) runLen;
				}
				runLen -= BBFunction.tranV(bbSetStr[2]);
				for (int l = 0; l < 3; l++) {
					isc3Buff[packLen + l] = bbSetStr[l];
				}
				packLen += 3;
				for (int l = 0; l < 3; l++) {
					bbSetStr[l] = 0x00;
				}
			}
		}
		bbSetStr[0] = 0x1D;
		bbSetStr[1] = 0x79;
		bbSetStr[2] = 0x03;
		bbSetStr[3] = 0x01;
		bbSetStr[4] = 0x01;
		for (int l = 0; l < 5; l++) {
			isc3Buff[packLen + l] = bbSetStr[l];
		}

		System.out.println("[PrintOut24Bit] commit success ");
		return isc3Buff;

	}

	/**
	 * Both values are multiplied by the current dots-per-inch value to size the canvas.
	 * paperHeight also sets the slice height in getBitBmpData and the height bytes of print's
	 * header.
	 */
	public void setPaperSize(int pw, int ph) {
		paperWidth = pw;
		paperHeight = ph;
		resizeImage(paperWidth * dotsPerInch.getValue(),paperHeight * dotsPerInch.getValue());
	}

	public Bitmap buildPrinterPic(Bitmap bp, int width, int verticalTop) {

		// width is the output width in pixels and the height is the paper height in dots.
		// verticalTop shifts the source horizontally.
		Bitmap pic = Bitmap.createBitmap(width, paperHeight * dotsPerInch.getValue(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(pic);
		cv.drawColor(Color.WHITE);
		cv.drawBitmap(bp, verticalTop, 0, null);

		return pic;
	}

	/**
	 * Returns a list of exactly one bitmap. It is the source itself when the source is no taller
	 * than sepHeight × the dots-per-inch value, and otherwise a new bitmap with only that many top
	 * rows, drawn on white. For example, a 5000-row source with a 4800-row limit yields its top
	 * 4800 rows, and the rest are dropped.
	 */
	public List<Bitmap> buildPrinterPics(Bitmap bp, int sepHeight) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		int w = bp.getWidth();
		int tempH = sepHeight * dotsPerInch.getValue();
		if (tempH >= bp.getHeight()) {
			list.add(bp);
			return list;
		}
		Bitmap pic = Bitmap.createBitmap(w, tempH, Bitmap.Config.ARGB_8888);
		if (bp.getHeight() < tempH) {
			tempH = bp.getHeight();
		}
		Canvas cv = new Canvas(pic);
		cv.drawColor(Color.WHITE);

		Rect dest = new Rect(0, 0, bp.getWidth(), tempH);
		Rect dest1 = new Rect(0, 0, w, tempH);

		cv.drawBitmap(bp, dest, dest1, null);

		list.add(pic);
		return list;
	}

	public byte[] getBitBmpData() {
		Bitmap temp = getWhiteBGImage(getImage());

		return getBitBmpData(temp,BBPrinterORIENTION.LANDSCAPE);
	}

	/**
	 * A cpy of 1 or less sends one copy. With an empty rfidCommand the image stream is sent alone,
	 * without setChipCommand or the header. Otherwise the buffer joins setChipCommand, the 7-byte
	 * header, a 6-byte block command when blockNum is positive, rfidCommand and the image stream.
	 * Both queues are cleared once send returns, even with false, but stay queued if it throws.
	 */
	public boolean print(int cpy) {
		byte[] data = getBitBmpData();
		// These are the low and high bytes of paperHeight, and for non-negative heights m equals
		// paperHeight % 256. For example, 600 gives m = 88 and n = 2.
		byte m = (byte) (paperHeight > 255 ? paperHeight - paperHeight / 256 * 256 : paperHeight);
		byte n = (byte) (paperHeight / 256);
		byte[] header = new byte[] { 0x1D, 0x79, 0x02, 0x01, 0x01, m, n };
		byte[] isc3Buff = null;

		// In this case isc3Buff is the image array itself, not a copy.
		if (rfidCommand.size() == 0)
			isc3Buff = data;
		else {
			int size = setChipCommand.size() + (rfidCommand.size() > 0 ? 7 : 0)
					+ rfidCommand.size() + (blockNum == 0 ? 0 : 6) + data.length;
			isc3Buff = new byte[size];
		}

		if (rfidCommand.size() > 0) {
			int index = 0;
			if (setChipCommand.size() > 0) {
				for (int i = 0; i < setChipCommand.size(); i++) {
					isc3Buff[index++] = setChipCommand.get(i);
				}
			}

			for (int i = 0; i < header.length; i++) {
				isc3Buff[index++] = header[i];
			}
			if (blockNum > 0) {
				isc3Buff[index++] = 0x1D;
				isc3Buff[index++] = 0x79;
				isc3Buff[index++] = 0x13;
				isc3Buff[index++] = 0x01;
				isc3Buff[index++] = 0x01;
				isc3Buff[index++] = (byte) (blockNum);
			}
			for (int i = 0; i < rfidCommand.size(); i++) {
				isc3Buff[index++] = rfidCommand.get(i);
			}
			for (int i = 0; i < data.length; i++) {
				isc3Buff[index++] = data[i];
			}
		}

		// Copies repeat the whole buffer, so each copy carries its own setup commands and chip
		// data; for example, 3 copies of a 2000-byte stream send 6000 bytes.
		if (cpy > 1) {
			byte[] buff = new byte[isc3Buff.length * cpy];
			int index = 0;
			for (int i = 0; i < cpy; i++) {
				for (int j = 0; j < isc3Buff.length; j++) {
					buff[index++] = isc3Buff[j];
				}
			}
			try {
				boolean isOK = send(buff);
				setChipCommand.clear();
				rfidCommand.clear();
				return isOK;
			} catch (Exception e) {
			}
		} else {
			try {
				boolean isOK = send(isc3Buff);
				setChipCommand.clear();
				rfidCommand.clear();
				return isOK;
			} catch (Exception e) {
			}
		}
		return false;

	}

	/**
	 * The left margin in bytes is (vt + sTop) / 8. vt is half of heatDOT minus the paper width in
	 * dots, and sTop adds 8 dots for any resolution other than DPI200. For example, heatDOT 448
	 * with a 384-dot paper width at DPI200 gives vt = 32 and a margin of 4 bytes. The image is
	 * sliced to the paper height, each slice is encoded and the results are joined in order.
	 */
	public byte[] getBitBmpData(Bitmap bitmap, BBPrinterORIENTION orientation) {
		int sTop = 0;

		if ((dotsPerInch == BBDotsPerInch.DPI200)) {
			sTop = 0;
		}
		else {
			sTop = 8;
		}

		int vt = (heatDOT - paperWidth * dotsPerInch.getValue()) / 2;

		// 图片切片
		List<Bitmap> list = buildPrinterPics(bitmap, paperHeight);

		List<byte[]> listLater = new ArrayList<byte[]>();

		for (int i = 0; i < list.size(); i++) {
			Bitmap bp24 = list.get(i);
			// Each slice gets the same margin and orientation, and each carries its own setup and
			// closing commands.
			listLater.add(getBitBmp24BitData(bp24, (vt + sTop) / 8, orientation));
		}

		int len = 0;

		for (int i = 0; i < listLater.size(); i++) {
			byte[] tempArray = listLater.get(i);

			len += tempArray.length;

		}

		byte[] retb = new byte[len];
		int index = 0;
		for (int i = 0; i < listLater.size(); i++) {
			byte[] tempArray = listLater.get(i).clone();
			for (int i1 = 0; i1 < tempArray.length; i1++) {
				retb[index] = tempArray[i1];
				index++;
			}
		}

		return retb;
	}

	/**
	 * Bitmap counterpart of the raw-data getBitBmp24BitData. Pixels come from getPixel through
	 * RGB2Gray, bmpLineByteNum is sent as the one-byte left margin, the row width is
	 * img.getWidth() / 8, and no toast is shown. Bands after the first get a leading zero-distance
	 * feed because i is at least 1 at every later band start.
	 */
	public byte[] getBitBmp24BitData(Bitmap img, int bmpLineByteNum, BBPrinterORIENTION orientation) {
		byte[] BBSetStr = null;
		byte[] cValuelen = new byte[2];

		int bmpWidth = img.getWidth();
		int bmpHeight = img.getHeight();

		List<Byte> dataList = new Vector<Byte>();

		// Scratch space for one command at a time; no command here uses more than 12 of its bytes.
		BBSetStr = new byte[500];

		int days = (int) ((System.currentTimeMillis() - 20140501000000L) / 86400.0);
		short dayCount = (short) (days);
		cValuelen[0] = 0x00;
		cValuelen[1] = 0x00;
		if (dayCount > 256) {
			cValuelen[0] = (byte) (dayCount / 256);
		}
		cValuelen[1] = (byte) (dayCount - (short) BBFunction.tranV(cValuelen[0]) * 256);

		// paper mode setting
		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x64;
			if (mediaType == BBPrinterMediaType.MEDIA_TYPE_THERMAL) {
				BBSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0
						: 1);
			} else {
				BBSetStr[3] = (byte) ((paperType == BBPaperType.PAPER_TYPE_MASKS) ? 0x10
						: 0x11);
			}
			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		else {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x64;
			BBSetStr[3] = 0x02;
			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// label tag offst
		if (BBFunction.tranV(pos_tagoffset) >= 0) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x66;
			if (dotsPerInch == BBDotsPerInch.DPI300) {
				BBSetStr[3] = (byte) (BBFunction.tranV(pos_tagoffset) + 10);
			} else {
				BBSetStr[3] = (byte) (BBFunction.tranV(pos_tagoffset));
			}
			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// left margin
		int gapLen = bmpLineByteNum * 8;
		BBSetStr[0] = 0x1D;
		BBSetStr[1] = 0x4C;

		if (orientation == BBPrinterORIENTION.PORTRAIT || orientation == BBPrinterORIENTION.LANDSCAPE) {
			BBSetStr[2] = (byte) (gapLen / 8);
		} else if (gapLen > 0) {
			BBSetStr[2] = (byte) (gapLen / 8);
		} else {
			BBSetStr[2] = 0;
		}

		for (int i = 0; i < 3; i++) {
			dataList.add(BBSetStr[i]);
		}

		for (int i = 0; i < 3; i++) {
			BBSetStr[i] = 0x00;
		}

		// label top offst
		if (pos_topoffset >= 0) {
			BBSetStr[0] = 0x1B;
			BBSetStr[1] = 0x4A;
			BBSetStr[2] = 0x00;
			for (int i = 0; i < 3; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 3; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// label stop position
		if (BBFunction.tranV(pos_stopoffset) >= 0) {
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x78;
			BBSetStr[2] = 0x65;
			BBSetStr[3] = pos_stopoffset;

			for (int i = 0; i < 4; i++) {
				dataList.add(BBSetStr[i]);
			}

			for (int i = 0; i < 4; i++) {
				BBSetStr[i] = 0x00;
			}
		}

		// line width, date code & STX command

		BBSetStr[0] = 0x1D;
		BBSetStr[1] = 0x57;
		BBSetStr[2] = (byte) (img.getWidth() / 8);
		BBSetStr[3] = 0x1B;
		BBSetStr[4] = 0x23;
		BBSetStr[5] = 0x64;
		BBSetStr[6] = (byte) (cValuelen[0]);
		BBSetStr[7] = (byte) (cValuelen[1]);
		BBSetStr[8] = 0x1D;
		BBSetStr[9] = 0x78;
		BBSetStr[10] = 0x63;
		BBSetStr[11] = 0x01;

		for (int i = 0; i < 12; i++) {
			dataList.add(BBSetStr[i]);
		}

		for (int i = 0; i < 12; i++) {
			BBSetStr[i] = 0x00;
		}

		int bandRows = 24;
		boolean isLastBand = false;
		int rowsLeft = bmpHeight;
		// 发送图片16进制数据
		for (int i = 0; i < bmpHeight; i++) {
			// 每24行开始一个新块
			if (!isLastBand && i % 24 == 0) {
				// 验证要打印块数
				if (rowsLeft > 24) {
					rowsLeft = rowsLeft - 24;
					bandRows = 24;
				} else {
					bandRows = rowsLeft;
					rowsLeft = 0;
					isLastBand = true;
				}
				if (i >= 1) {
					// 进纸
					BBSetStr[0] = 0x1B;
					BBSetStr[1] = 0x4A;
					BBSetStr[2] = 0x00;
					for (int l = 0; l < 3; l++) {
						dataList.add(BBSetStr[l]);
					}

					for (int l = 0; l < 3; l++) {
						BBSetStr[l] = 0x00;
					}
				}
				// 24bit图片打印开始信令
				BBSetStr[0] = 0x1D;
				BBSetStr[1] = 0x76;
				BBSetStr[2] = 0x30;
				BBSetStr[3] = 0x00;
				BBSetStr[4] = (byte) (img.getWidth() / 8);// xL
				BBSetStr[5] = 0x00;// xH
				BBSetStr[6] = (byte) bandRows;// yL
				BBSetStr[7] = 0x00;// yH
				for (int l = 0; l < 8; l++) {
					dataList.add(BBSetStr[l]);
				}

				for (int l = 0; l < 8; l++) {
					BBSetStr[l] = 0x00;
				}
			}
			byte[] bits = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			int bitCount = 0;
			// 循环发送预设的图像数据
			for (int l = 0; l < bmpWidth; l++) {

				int rgb = img.getPixel(l, i);
				int r = (rgb & (0xff << 16)) >> 16;
				int g = (rgb & (0xff << 8)) >> 8;
				int b = rgb & 0xff;

				int bSum = RGB2Gray(r, g, b);

				if (!bEffectNeg) {
					if (bSum > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x30;
					} else {
						bits[bitCount] = 0x31;
					}
				} else {
					if (bSum > BBFunction.tranV(contrast)) {
						bits[bitCount] = 0x31;
					} else {
						bits[bitCount] = 0x30;
					}
				}

				bitCount++;
				if (bitCount == 8) {
					int dotByte = ConvertBinaryToDecimal(bits, 8);
					BBSetStr[0] = (byte) dotByte;
					dataList.add(BBSetStr[0]);

					BBSetStr[0] = 0x00;

					for (int m = 0; m < 8; m++) {
						bits[m] = 0;
					}
					bitCount = 0;

				}
			}

		}
		// 进纸
		BBSetStr[0] = 0x1B;
		BBSetStr[1] = 0x4A;
		BBSetStr[2] = 0x00;
		for (int l = 0; l < 3; l++) {
			dataList.add(BBSetStr[l]);
		}

		for (int l = 0; l < 3; l++) {
			BBSetStr[l] = 0x00;
		}

		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE) { // lable
			BBSetStr[0] = 0x1D;
			BBSetStr[1] = 0x0C;

			for (int l = 0; l < 2; l++) {
				dataList.add(BBSetStr[l]);
			}

			for (int l = 0; l < 2; l++) {
				BBSetStr[l] = 0x00;
			}
		} else { // 连续纸：按设置的走纸长度进纸
			int runLen = (int) (BBFunction.tranV(pos_runpaper) * 10.3f);
			while (runLen > 0) {
				BBSetStr[0] = 0x1B;
				BBSetStr[1] = 0x4A;
				if (runLen > 255) {
					BBSetStr[2] = (byte) 0xFF;
				} else {
					BBSetStr[2] = (byte) runLen;
				}
				runLen -= BBFunction.tranV(BBSetStr[2]);
				for (int l = 0; l < 3; l++) {
					dataList.add(BBSetStr[l]);
				}

				for (int l = 0; l < 3; l++) {
					BBSetStr[l] = 0x00;
				}
			}
		}

		BBSetStr[0] = 0x1D;
		BBSetStr[1] = 0x79;
		BBSetStr[2] = 0x03;
		BBSetStr[3] = 0x01;
		BBSetStr[4] = 0x01;
		for (int l = 0; l < 5; l++) {
			dataList.add(BBSetStr[l]);
		}

		System.out.println("[PrintOut24Bit] commit success ");

		// 转成字节数组
		int len = dataList.size();
		byte[] retb = new byte[len];
		for (int l = 0; l < len; l++) {
			retb[l] = dataList.get(l);
		}
		dataList.clear();
		return retb;
	}

	/**
	 * Returns null when BBUsbManager gives no connection. Otherwise the printer is built on that
	 * connection and its endpoints are assigned, so send can use epBulkOut.
	 */
	public static BBAndroidPrinter connect(Context ctx, UsbDevice device,
                                           BBUsbManager usb) {

		UsbDeviceConnection con = usb.getConnection(device);

		if (con == null)
			return null;

		BBAndroidPrinter m = null;

		if (con != null) {
			m = new BBAndroidPrinter(ctx, device, con);
			m.assignEndpoint();
		}
		return m;
	}

	/**
	 * Needs USB permission for the device to be held already; without it, or when opening fails,
	 * the result is null. Interface 0 is claimed with force set, which detaches a kernel driver
	 * bound to it. If the claim fails, the connection is closed and null is returned.
	 */
	public static BBAndroidPrinter connect(Context ctx, UsbDevice device,
                                           UsbManager usb) {

		UsbDeviceConnection con = null;

		if (usb.hasPermission(device)) {
			con = usb.openDevice(device);
		} else
			return null;

		if (con == null)
			return null;

		if (!con.claimInterface(device.getInterface(0), true)) {
			con.close();
			con = null;
		}

		BBAndroidPrinter m = null;
		if (con != null) {
			m = new BBAndroidPrinter(ctx, device, con);
			m.assignEndpoint();
		}
		return m;
	}

	/**
	 * Returns null instead of throwing when the socket gives no output stream.
	 */
	public static BBAndroidPrinter connect(Context ctx, Socket socket) {
		BBAndroidPrinter m = null;
		try {
			m = new BBAndroidPrinter(ctx, socket);
		} catch (Exception e) {
		}
		return m;
	}

	/**
	 * Over USB, buffers larger than 16 KiB go out as bulk transfers of at most 16384 bytes from
	 * successive offsets, with no timeout. Smaller ones take one sendMessageToPoint call. For
	 * example, 40000 bytes go as 16384, 16384 and 7232. A negative result returns false at once,
	 * after earlier chunks have gone. This path needs deviceConnection and epBulkOut, which the
	 * USB connect methods set.
	 */
	public boolean send(byte[] buff) {

		// A printer made from a socket writes the whole buffer to its stream.
		if (tcpOutputStream != null) {
			try {
				tcpOutputStream.write(buff);
				tcpOutputStream.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		int maxSize = 16 * 1024;

		if (buff.length > maxSize) {

			byte[] buffNew = buff;
			int index = 0;

			while (true) {

				int len = buffNew.length - index > maxSize ? maxSize
						: buffNew.length - index;

				int result = deviceConnection.bulkTransfer(epBulkOut, buffNew,
						index, len, 0);

				if (result < 0)
					return false;

				index += maxSize;

				if (index >= buffNew.length)
					break;
			}

			return true;
		} else {

			return sendMessageToPoint(buff);
		}

	}

	/**
	 * Keeps attached devices whose interface 0 has the printer class. The order follows the
	 * manager's HashMap, which has no defined order.
	 */
	public static List<UsbDevice> enumeraterDevices(Activity ctx) {
		UsbManager manager = (UsbManager) ctx
				.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> mDeviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = mDeviceList.values().iterator();

		List<UsbDevice> devices = new ArrayList<UsbDevice>();
		while (deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			int interfaceClass = device.getInterface(0).getInterfaceClass();
			// Only the first interface of each device is checked.
			if (interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
				devices.add(device);
			}
		}

		return devices;
	}

	/**
	 * Same filter as the Activity overload, for callers that already hold a UsbManager.
	 */
	public static List<UsbDevice> enumeraterDevices(UsbManager manager) {

		HashMap<String, UsbDevice> mDeviceList = manager.getDeviceList();

		Iterator<UsbDevice> deviceIterator = mDeviceList.values().iterator();

		List<UsbDevice> devices = new ArrayList<UsbDevice>();

		while (deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			int interfaceClass = device.getInterface(0).getInterfaceClass();
			if (interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
				devices.add(device);
			}
		}

		return devices;
	}

	/**
	 * Sorts the endpoints of interface 0 into the bulk, control and interrupt fields by type and
	 * direction; send depends on epBulkOut being set here. With no interface, nothing is assigned.
	 */
	protected void assignEndpoint() {

		System.out.println("wdh1");

		if (usbInterface != null) {

			for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
				UsbEndpoint usbEndpoint = usbInterface.getEndpoint(index);
				int type = usbEndpoint.getType();
				System.out.println("wdh2");
				if (type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					// When the interface has several endpoints of one kind, the last one found wins.
					if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						epBulkOut = usbEndpoint;
						System.out.println("wdh3");
					} else {
						epBulkIn = usbEndpoint;
						System.out.println("wdh4");

					}
				} else if (type == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
					epControl = usbEndpoint;
				} else if (type == UsbConstants.USB_ENDPOINT_XFER_INT) {
					if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						epIntEndpointOut = usbEndpoint;
					}
					if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
						epIntEndpointIn = usbEndpoint;
					}
				}

			}
		}
	}

	/**
	 * For USB printers only: on a socket printer deviceConnection is null and this call throws a
	 * NullPointerException, whereas close checks for null.
	 */
	public void closeUsbConnection() {

		deviceConnection.close();
	}

	/**
	 * Closes whichever link exists and ignores errors from closing the socket. tcpOutputStream
	 * stays set, so a later send over the closed socket fails and returns false.
	 */
	public void close() {
		if (deviceConnection != null)
			deviceConnection.close();
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 1 for a dark pixel, grey level below 128, and 0 for a light one or for coordinates
	 * past the right or bottom edge. That lets the band encoders read beyond the last row and get
	 * blank dots. For example, pure red has grey 76 and gives 1.
	 */
	public static byte px2Byte(int x, int y, Bitmap bit) {
		if (x < bit.getWidth() && y < bit.getHeight()) {
			int pixel = bit.getPixel(x, y);
			int red = (pixel & 0x00ff0000) >> 16; // 取高两位
			int green = (pixel & 0x0000ff00) >> 8; // 取中两位
			int blue = pixel & 0x000000ff; // 取低两位
			int gray = RGB2Gray(red, green, blue);
			if (gray < 128) {
				return 1;
			} else {
				return 0;
			}
		} else
			return 0;
	}

	// 固定输出15行，每行24点高
	public static byte[] draw2PxPoint2(Bitmap bit)
	{

		// The 16290-byte array fits a 360-pixel-wide bitmap exactly. Each band takes 5 header
		// bytes, 3 bytes per column and a line feed, 1086 bytes, and 15 bands make 16290. Rows
		// past the bitmap's height come out blank through px2Byte.
		byte[] src = new byte[16290];

		int index = 0;
		for (int k = 0; k < 15; k++) {

			src[index++] = 0x1B;
			src[index++] = 0x2A;
			src[index++] = 33;
			// The width goes out as low byte then high byte; 360 gives 104 and 1.
			src[index++] = (byte) (bit.getWidth() % 256);
			src[index++] = (byte) (bit.getWidth() / 256);

			for (int i = 0; i < bit.getWidth(); i++) {

				// Each column of a band becomes three bytes, each covering 8 rows with the top row
				// in the highest bit. Adding into src works because Java zero-fills new arrays.
				// For example, dark pixels at rows 0 and 7 of a group give 0x81.
				for (int m = 0; m < 3; m++) {
					for (int n = 0; n < 8; n++) {
						byte b;
						b = px2Byte(i, k * 24 + m * 8 + n, bit);
						src[index] = (byte) (src[index] + (b << (7 - n)));

					}
					index++;
				}
			}

			src[index++] = 0x0A;// 换行
		}

		return src;
	}

	public static byte[] draw2PxPoint(Bitmap bit) {
		// 开头 ESC 3 0：行间距设为0
		int size = 3 + (bit.getHeight() + 23) / 24 * (6 + 3 * bit.getWidth());
		// ESC 3 0, then per 24-row band (the last one padded) 5 header bytes, 3 bytes per column
		// and a line feed. For example, 384 × 97 needs 3 + 5 × 1158 = 5793 bytes.
		byte[] src = new byte[size];

		src[0] = 0x1B;
		src[1] = 0x33;
		src[2] = 0x00;
		int index = 3;
		// Comparing k with height / 24f as a float runs one more band for a partial last band: 97
		// rows give about 4.04, so k runs from 0 to 4.
		for (int k = 0; k < bit.getHeight() / 24f; k++) {
			// 单行

			src[index++] = 0x1B;
			src[index++] = 0x2A;
			src[index++] = 33;
			src[index++] = (byte) (bit.getWidth() % 256);
			src[index++] = (byte) (bit.getWidth() / 256);

			for (int i = 0; i < bit.getWidth(); i++) {

				for (int m = 0; m < 3; m++) {// 每次24个点，分三次打印
					for (int n = 0; n < 8; n++) {
						byte b;
						b = px2Byte(i, k * 24 + m * 8 + n, bit);
						src[index] = (byte) (src[index] + (b << (7 - n)));
					}
					index++;
				}
			}

			src[index++] = 0x0A;// 换行
		}

		byte[] src2 = new byte[index];
		System.arraycopy(src, 0, src2, 0, index);

		return src2;
	}

	/**
	 * Sends the whole array in one bulk transfer on epBulkOut with no timeout, and a negative
	 * transfer result means failure. send uses it for buffers up to 16 KiB.
	 */
	public boolean sendMessageToPoint(byte[] bytes) {
		int result = deviceConnection.bulkTransfer(epBulkOut, bytes,
				bytes.length, 0);
		if (result < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Weighted sum with the 0.299, 0.587 and 0.114 luma weights, truncated toward zero; pure red
	 * (255, 0, 0) gives 76.
	 */
	private static int RGB2Gray(int r, int g, int b) {
		return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
	}
}
