/*
 * Holds one label printer session over Bluetooth RFCOMM, USB bulk transfers or a TCP socket, and
 * turns the inherited drawing image into printer command bytes. A connect method or constructor
 * fixes printerConnectMethod, resets the print settings and resizes the image to paperWidth ×
 * paperHeight times the dots-per-inch value. print and getPrint call getBitBmpData, which cuts the
 * image, builds a command stream per piece with getBitBmp24BitData and joins the pieces; print
 * then wraps RFID bytes around the stream when any are queued. send picks the path from
 * printerConnectMethod. On Bluetooth, the background reader thread sends the held-back sendBuffer
 * chunk each time the printer answers.
 */
package syvoVik;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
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
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class BluetoothAndroidPrinter extends BluetoothImageProcesser {
	/**
	 * Volatile so the USB reader thread sees the stop flag set by stopReceivingDataUsb from
	 * another thread.
	 */
	private volatile boolean isRunning = false;
	private Thread receiverThread = null;
	private PendingIntent permissionIntent = null;//申请usb访问权限的回调
	/**
	 * While true, connect(Context, UsbDevice, BBUsbManager) opens the device; a successful open
	 * clears it so later calls only reset settings, and disconnectUsb sets it again.
	 */
	private boolean isConnectionUsbDevice = true;// 是否需要建立USB连接
	public void setConnectionUsbDevice(boolean isConnectionUsbDevice) {
		this.isConnectionUsbDevice = isConnectionUsbDevice;
	}
	/**
	 * Raw list that print and getPrint unbox with a byte cast, so every element must be a Byte or
	 * the copy throws ClassCastException; both methods copy it after the 7-byte page-start header.
	 */
	protected List rfidCommand = new ArrayList();
	/**
	 * Next Bluetooth chunk waiting for a printer reply; send stores it and the startReceivingData
	 * thread writes it and sets it back to null.
	 */
	byte[] sendBuffer = null;
	/**
	 * Largest Bluetooth write in one call and the size of the Bluetooth read buffer; the TCP path
	 * uses the same 3072 as a literal.
	 */
	int bufferSize = 3072;
	/**
	 * Page number for the 6-byte block-select command that print inserts only when this is above
	 * zero.
	 */
	protected int blockNum;
	protected BBDotsPerInch dotsPerInch = defaultDotsPerInch;
	protected BBPaperType paperType;
	protected BBPrinterMediaType mediaType;
	protected byte printSpeed;
	protected byte darkness;
	protected byte contrast;
	protected byte pos_tagoffset;
	protected byte pos_gaplen;
	protected byte pos_topoffset;
	protected byte pos_stopoffset;
	protected byte pos_runpaper;
	protected boolean bEffectMirror;
	protected boolean bEffectNeg;
	protected int paperWidth;
	protected int paperHeight;
	/**
	 * Bytes put at the very front of an RFID print stream, ahead of the page-start header; print
	 * clears it after send returns.
	 */
	public List<Byte> setChipCommand;
	protected OutputStream tcpOutputStream;
	
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private BluetoothAdapter mBluetoothAdapter;
	private Context context;
	private OnDataReceivedListener mListener;
	private BluetoothSocket mSocket;
	/**
	 * Service UUID passed to createRfcommSocketToServiceRecord when connectToDevice opens the
	 * Bluetooth socket.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Starts the drawing bitmap at 216 × 600 times the default dots-per-inch value;
	 * printerConnectMethod stays null until a connect method runs.
	 */
	public BluetoothAndroidPrinter(Context context) {
		super(context, Bitmap.createBitmap(defaultDotsPerInch.getValue() * 216,
				defaultDotsPerInch.getValue() * 600, Bitmap.Config.ARGB_8888));
		this.context = context;
	}

	/**
	 * Sets the half-size paper defaults (108 × 300) and opens the device only while
	 * isConnectionUsbDevice is true; the image is resized on every exit path.
	 */
	public void connect(Context context, UsbDevice usbDevice,
			BBUsbManager usbManager) {
		this.context = context;
		this.dotsPerInch = defaultDotsPerInch;
		this.tcpOutputStream = null;
		this.blockNum = 0;
		this.paperType = BBPaperType.PAPER_TYPE_MASKS;
		this.mediaType = BBPrinterMediaType.MEDIA_TYPE_THERMAL;
		this.printSpeed = 12;
		this.darkness = 7;
		this.contrast = -126;
		this.pos_tagoffset = 27;
		this.pos_gaplen = 0;
		this.pos_topoffset = 0;
		this.pos_stopoffset = 1;
		this.pos_runpaper = 0;
		this.bEffectMirror = false;
		this.bEffectNeg = false;
		this.paperWidth = 216 / 2;
		this.paperHeight = 600 / 2;
		this.setChipCommand = new ArrayList();
		this.heatDOT = 640 * 2;
		dotsPerInch = defaultDotsPerInch;
		this.printerConnectMethod = PrinterConnectMethod.USB;
		if (isConnectionUsbDevice) {
			// 获取USB设备接口
			this.usbDevice = usbDevice;
			usbInterface = usbDevice.getInterface(0);
			usbConnection = usbManager.getConnection(usbDevice);
			// Without a connection no endpoints are looked up and no reader thread starts, and
			// isConnectionUsbDevice stays true, so the next call tries to open the device again.
			if (usbConnection == null) {
				resizeImage(this.paperWidth * dotsPerInch.getValue(),
						this.paperHeight * dotsPerInch.getValue());
				return;
			}
			findBulkEndpoints();
			startReceivingDataUsb();
			// Cleared only after the endpoints are found and the reader thread is started, so
			// repeated connects do not open the device a second time.
			isConnectionUsbDevice = false;
		}
		resizeImage(this.paperWidth * dotsPerInch.getValue(),
				this.paperHeight * dotsPerInch.getValue());
	}
	
	protected UsbDeviceConnection usbConnection;
	protected UsbDevice usbDevice;
	protected UsbInterface usbInterface;
	protected UsbEndpoint epBulkOut;
	protected UsbEndpoint epBulkIn;
	protected byte pos_tagwidth;
	protected Socket socket;
	public boolean isUsbConnected(){
		return usbConnection != null;
	}
	/**
	 * Stops the reader thread first, so it is no longer polling the connection when the interface
	 * is released and closed; failures from release and close are ignored.
	 */
	public synchronized void disconnectUsb(){
		stopReceivingDataUsb();
			 UsbDeviceConnection connection = usbConnection;
			 // The field is cleared before the close calls, so isUsbConnected already returns
			 // false and send refuses USB writes while teardown is in progress.
			 usbConnection = null; 
			if (connection != null) {
	            try {
	            	if(usbInterface != null){
	            		connection.releaseInterface(usbInterface);
	            	}
	            } catch (Exception e) {
	            }
	            try {
	                connection.close();
	            } catch (Exception e) {
	            }
	        } 
		epBulkIn = null;
		epBulkOut = null;
		// Re-arms connect(Context, UsbDevice, BBUsbManager) to open the device on its next call.
		isConnectionUsbDevice = true;
	}
	
	/**
	 * Unlike the BBUsbManager overload, this always opens the device and has no null check, so a
	 * missing permission leaves usbConnection null; send then returns false, and the reader thread
	 * keeps sleeping in 100 ms steps.
	 */
	public void connect(Context context, UsbDevice usbDevice,
			UsbManager usbManager) {
		this.dotsPerInch = defaultDotsPerInch;
		this.tcpOutputStream = null;
		this.blockNum = 0;
		this.paperType = BBPaperType.PAPER_TYPE_MASKS;
		this.mediaType = BBPrinterMediaType.MEDIA_TYPE_THERMAL;
		this.printSpeed = 12;
		this.darkness = 7;
		this.contrast = -126;
		this.pos_tagoffset = 27;
		this.pos_gaplen = 0;
		this.pos_topoffset = 0;
		this.pos_stopoffset = 1;
		this.pos_runpaper = 0;
		this.bEffectMirror = false;
		this.bEffectNeg = false;
		this.paperWidth = 108;
		this.paperHeight = 300;
		this.setChipCommand = new ArrayList();
		this.heatDOT = 640 * 2;
		dotsPerInch = defaultDotsPerInch;
		this.printerConnectMethod = PrinterConnectMethod.USB;

		// 获取USB设备接口
		this.usbDevice = usbDevice;
		usbInterface = usbDevice.getInterface(0);
		usbConnection = getConnection(usbDevice, usbManager);
		findBulkEndpoints();
		startReceivingDataUsb();
		resizeImage(this.paperWidth * dotsPerInch.getValue(),
				this.paperHeight * dotsPerInch.getValue());
	}
	

	/**
	 * 获取usb连接
	 * 
	 * @param device 打印机硬件设备对象
	 * @param usbManager USB管理器
	 */
	public UsbDeviceConnection getConnection(UsbDevice device,UsbManager usbManager) {
		// Returns null when permission is missing, when openDevice fails or when interface 0
		// cannot be claimed.
		UsbDeviceConnection conn = null;
		if (usbManager.hasPermission(device)) {// 查看是否有访问权限

			conn = usbManager.openDevice(device);
			
		}
		if (conn == null)
			return null;
		// The true argument forces the claim, detaching any kernel driver bound to the interface.
		if (conn.claimInterface(device.getInterface(0), true))// 独占接口
{
			return conn;
		}
		// Closes the opened device when the claim fails, so only a connection that holds interface
		// 0 is ever returned.
		conn.close();
		return null;

	}

	/**
	 * Takes a connection the caller has already opened and claimed; it uses the full 216 × 600
	 * paper and heatDOT 2000, and does not start the USB reader thread.
	 */
	public BluetoothAndroidPrinter(Context context, UsbDevice usbDevice,
			UsbDeviceConnection usbConnection) {
		super(context, Bitmap.createBitmap(defaultDotsPerInch.getValue() * 216,
				defaultDotsPerInch.getValue() * 600, Bitmap.Config.ARGB_8888));
		this.blockNum = 0;
		this.paperType = BBPaperType.PAPER_TYPE_MASKS;
		this.mediaType = BBPrinterMediaType.MEDIA_TYPE_THERMAL;
		this.printSpeed = 12;
		this.darkness = 7;
		this.contrast = -126;
		this.pos_tagoffset = 27;
		this.pos_gaplen = 0;
		this.pos_topoffset = 0;
		this.pos_stopoffset = 1;
		this.pos_runpaper = 0;
		this.bEffectMirror = false;
		this.bEffectNeg = false;
		this.paperWidth = 216;
		this.paperHeight = 600;
		this.setChipCommand = new ArrayList();
		this.heatDOT = 2000;
		dotsPerInch = defaultDotsPerInch;
		// The given device and connection carry the USB sends.
		this.printerConnectMethod = PrinterConnectMethod.USB;
		this.usbDevice = usbDevice;
		this.usbConnection = usbConnection;
		usbInterface = usbDevice.getInterface(0);
		findBulkEndpoints();
		resizeImage(this.paperWidth * dotsPerInch.getValue(),
				this.paperHeight * dotsPerInch.getValue());
	}

	/** Takes the bulk out and in endpoints of usbInterface for the USB sends and reads. */
	private void findBulkEndpoints() {
		// Scans every endpoint, so when there are several bulk endpoints in one direction the last
		// one found is kept; a direction with none leaves its field as it was.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					// 查找发送端点
					epBulkOut = endpoint;
				} else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					// 查找接收端点
					epBulkIn = endpoint;
				}
			}
		}
	}

	/**
	 * Blocks in mSocket.connect until the link is up or fails. Settings are reset only after the
	 * socket and the reader thread are in place, so a failed connect leaves the earlier settings
	 * untouched.
	 */
	public boolean connectToDevice(String address) {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		try {
			mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			mSocket.connect();
			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();
			// The reader thread must be running before any multi-chunk send, because it writes
			// every chunk after the first.
			startReceivingData();
			// 初始化
			this.dotsPerInch = defaultDotsPerInch;
			this.blockNum = 0;
			this.paperType = BBPaperType.PAPER_TYPE_MASKS;
			this.mediaType = BBPrinterMediaType.MEDIA_TYPE_THERMAL;
			this.printSpeed = 12;
			this.darkness = 7;
			this.contrast = -126;
			this.pos_tagoffset = 27;
			this.pos_gaplen = 0;
			this.pos_topoffset = 0;
			this.pos_stopoffset = 1;
			this.pos_runpaper = 0;
			this.bEffectMirror = false;
			this.bEffectNeg = false;
			this.paperWidth = 216;
			this.paperHeight = 600;
			this.setChipCommand = new ArrayList();
			this.heatDOT = 2000;
			dotsPerInch = defaultDotsPerInch;
			resizeImage(this.paperWidth * dotsPerInch.getValue(),
					this.paperHeight * dotsPerInch.getValue());
			printerConnectMethod = PrinterConnectMethod.BlUETOOTH;
			return true;
		}catch (SecurityException e){
			return false;
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Selects the branch in send; the TCP constructor sets TCP, connectToDevice sets BlUETOOTH and
	 * the USB paths set USB.
	 */
	protected PrinterConnectMethod printerConnectMethod;

	/**
	 * wifi连接
	 * @param context	环境
	 * @param socket	port socket
	 */
	public  BluetoothAndroidPrinter(Context context,Socket socket) {
		// The image is resized before the stream is taken; if getOutputStream throws, the socket
		// is closed and tcpOutputStream keeps its default null value, so later TCP sends fail
		// inside their worker thread.
		super(context, Bitmap.createBitmap(defaultDotsPerInch.getValue() * 216,
				defaultDotsPerInch.getValue() * 600, Bitmap.Config.ARGB_8888));
		this.blockNum = 0;
		this.paperType = BBPaperType.PAPER_TYPE_MASKS;
		this.mediaType = BBPrinterMediaType.MEDIA_TYPE_THERMAL;
		this.printSpeed = 12;
		this.darkness = 7;
		this.contrast = -126;
		this.pos_tagoffset = 27;
		this.pos_gaplen = 0;
		this.pos_topoffset = 0;
		this.pos_stopoffset = 1;
		this.pos_runpaper = 0;
		this.bEffectMirror = false;
		this.bEffectNeg = false;
		this.paperWidth = 216;
		this.paperHeight = 600;
		this.setChipCommand = new ArrayList();
		this.heatDOT = 2000;
		dotsPerInch = defaultDotsPerInch;
		printerConnectMethod = PrinterConnectMethod.TCP;
		resizeImage(this.paperWidth * dotsPerInch.getValue(),
				this.paperHeight * dotsPerInch.getValue());
		try {
			this.socket = socket;
			tcpOutputStream = socket.getOutputStream();
			
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Swaps in a new bitmap of 10 × 10 times the default dots-per-inch value and resets
	 * dotsPerInch, but leaves heatDOT and the paper size as they were.
	 */
	public void newItem() {
		newBluetoothImageProcesser(context,
				Bitmap.createBitmap(defaultDotsPerInch.getValue() * 10,
						defaultDotsPerInch.getValue() * 10,
						Bitmap.Config.ARGB_8888));
		dotsPerInch = defaultDotsPerInch;
	}

	/**
	 * 启动接收usb端的数据接收线程
	 */
	public synchronized void startReceivingDataUsb() {
        // A second call while a thread is running does nothing, so at most one USB reader thread
        // exists per instance.
        if (isRunning || receiverThread != null) {
            return;
        }
        
        isRunning = true;
        receiverThread = new Thread(new Runnable() {
            @Override
            public void run() {
				byte[] data1 = new byte[6];
                while (isRunning) {
                	int receivedBytes = -1;
                	try{	
                		if(usbConnection != null && epBulkIn != null){
                			// Reads at most 6 bytes with a 100 ms timeout, so the loop checks
                			// isRunning at least every 100 ms and stopReceivingDataUsb returns
                			// soon after.
                			receivedBytes = usbConnection.bulkTransfer(epBulkIn, data1, data1.length, 100);
                		}
                		else{
                			//usb 对象为空，暂停100毫秒再判断
                			Thread.sleep(100);
                		}
                	}
                	catch(Exception e){
						
                		e.printStackTrace();
                		System.out.println(("Error occurred while receiving data. Retrying..."));
                	}
                	// The same 6-byte array is passed each time and overwritten by the next read,
                	// and its trailing bytes may come from an earlier read when fewer than 6
                	// arrive; a listener must copy what it keeps.
                	if (receivedBytes > 0 && mListener != null) {
                		mListener.onDataReceived(data1);
                    }
                }
                System.out.println("Data receiver thread stopped.");
            }
        });
        receiverThread.start();
    }

    /**
     * 停止usb线程
     */
    public synchronized void stopReceivingDataUsb() {
        // Returns early when no thread was started, so calling it twice, or from disconnectUsb
        // without a prior connect, does no harm.
        if (!isRunning || receiverThread == null) {
            System.out.println("Data receiver is not running.");
            return;
        }
        
        isRunning = false;
        try {
            // Waits for the reader loop to finish its current transfer or sleep before the thread
            // reference is cleared.
            receiverThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        receiverThread = null;
        System.out.println("Data receiver stopped.");
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data);
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mListener = listener;
    }

	private void startReceivingData() {
		// Bluetooth reader with no stop flag: it ends only when read throws, as happens after
		// close shuts the stream.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				int bytes;
				while (true) {
					try {
						bytes = mInputStream.read(buffer);
						if (bytes > 0) {
							// Any reply from the printer releases the single pending chunk; this
							// is how send paces large jobs, one 3072-byte chunk per reply.
							if (sendBuffer != null) {
								// 收到打印返回，发送剩余数据
								byte[] sbuffer = sendBuffer;
								mOutputStream.write(sbuffer);
								sendBuffer = null;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * 枚举USB 设备
	 * @param context
	 * @return
	 */
	public List<UsbDevice> enumeraterDevices(Context context) {
		// Keeps only devices whose first interface reports the USB printer class; other interfaces
		// are not checked.
		List<UsbDevice> devices = new ArrayList<UsbDevice>();
		UsbManager mUsbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		Collection<UsbDevice> values = mUsbManager.getDeviceList().values();
		for(UsbDevice device:values){
			int interfaceClass = device.getInterface(0).getInterfaceClass();
			if(interfaceClass == UsbConstants.USB_CLASS_PRINTER){
				devices.add(device);
			}
		}
		return devices;
	}
	
	

	/**
	 * Static, so all instances start at the same resolution; setDotsPerInch changes only this
	 * instance's dotsPerInch.
	 */
	static BBDotsPerInch defaultDotsPerInch = BBDotsPerInch.DPI200;

	/**
	 * Width in dots that getBitBmpData subtracts the image width from to centre the image.
	 */
	int heatDOT;

	public void setDotsPerInch(BBDotsPerInch dotsPerInch) {
		this.dotsPerInch = dotsPerInch;
		// Other resolutions keep the current heatDOT; the image is always resized to the paper
		// size at the new resolution.
		if (dotsPerInch == BBDotsPerInch.DPI300) {
			heatDOT = 640 * 2;
		}
		if (dotsPerInch == BBDotsPerInch.DPI200) {
			heatDOT = 448;
		}
		resizeImage(this.paperWidth * dotsPerInch.getValue(),
				this.paperHeight * dotsPerInch.getValue());
	}

	public BBPaperType getPaperType() {
		return paperType;
	}

	public void setPaperType(BBPaperType paperType) {
		this.paperType = paperType;
	}

	public int getTopOffset() {
		return BBFunction.tranV(this.pos_topoffset);
	}

	public void setTopOffset(int topOffset) {
		this.pos_topoffset = (byte) topOffset;

	}

	public int getGaplen() {
		return BBFunction.tranV(this.pos_gaplen);
	}

	public void setGaplen(int gaplen) {
		this.pos_gaplen = (byte) gaplen;
	}

	/**
	 * At 300 dpi the stored value carries a built-in 28 that setTagOffset adds and this removes,
	 * so the caller's value round-trips.
	 */
	public int getTagOffset() {
		if (this.dotsPerInch == BBDotsPerInch.DPI300) {
			return BBFunction.tranV(this.pos_tagoffset) - 28;
		}
		return BBFunction.tranV(this.pos_tagoffset);
	}

	/**
	 * The sum is cast to byte, so values above 127 wrap; for example, 110 at 300 dpi stores
	 * (byte)138, which is -118.
	 */
	public void setTagOffset(int tagOffset) {
		if (this.dotsPerInch == BBDotsPerInch.DPI300) {
			this.pos_tagoffset = (byte) (tagOffset + 28);
		} else {
			this.pos_tagoffset = (byte) tagOffset;
		}
	}

	public int getStopOffset() {
		if (this.dotsPerInch == BBDotsPerInch.DPI300) {
			return BBFunction.tranV(this.pos_stopoffset) - 28;
		}
		return BBFunction.tranV(this.pos_stopoffset);
	}

	public void setStopOffset(int stopOffset) {
		if (this.dotsPerInch == BBDotsPerInch.DPI300) {
			this.pos_stopoffset = (byte) (stopOffset + 28);
		} else {
			this.pos_stopoffset = (byte) stopOffset;
		}
	}

	public int getRunpaper() {
		return BBFunction.tranV(this.pos_runpaper);
	}

	public void setRunpaper(int runpaper) {
		this.pos_runpaper = (byte) runpaper;
	}

	/**
	 * Reads iLen bytes of '0'/'1' characters, most significant first; "10000001" with iLen 8 gives
	 * 128 + 1 = 129. Any byte other than '1' counts as 0.
	 */
	int ConvertBinaryToDecimal(byte[] bZpl, int iLen) {
		int iTmp = 0;
		for (int i = 0; i < iLen; i++) {
			if (bZpl[i] == '1') {
				iTmp += (int) Math.pow(2, (iLen - 1 - i));
			}
		}
		return iTmp;
	}

	/**
	 * Sizes are in the units that are multiplied by dotsPerInch.getValue() to get the image size
	 * in pixels.
	 */
	public void setPaperSize(int width, int height) {
		this.paperWidth = width;
		this.paperHeight = height;
		resizeImage(this.paperWidth * dotsPerInch.getValue(),
				this.paperHeight * dotsPerInch.getValue());
	}

	/**
	 * Despite the parameter name, height is heightInch × the dots-per-inch value and is compared
	 * with pixel rows. A taller bitmap is cut to that many rows on a white canvas, and anything
	 * below is dropped; otherwise the original bitmap is returned, not a copy.
	 */
	public List<Bitmap> buildPrinterPics(Bitmap bitmap, int heightInch) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int width = bitmap.getWidth();
		int height = heightInch * dotsPerInch.getValue();
		if (height < bitmap.getHeight()) {
			Bitmap bmp = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (bitmap.getHeight() < height) {
				height = bitmap.getHeight();
			}
			// 创建画布并加载bitmap
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			Rect rect = new Rect(0, 0, bitmap.getWidth(), height);
			canvas.drawBitmap(bitmap, rect, rect, null);
			// 加入集合
			bitmaps.add(bmp);
			return bitmaps;
		}
		bitmaps.add(bitmap);
		return bitmaps;
	}

	/**
	 * 将data字节数组转换成String 类型
	 * @param data
	 * @return 16进制表示的字符串
	 */
	public  String bytesToHex(byte[] data) {
		// Each byte is masked to 0..255 and written as two lowercase hex digits, so {0x0A,
		// (byte)0xFF} gives "0aff"; an empty array gives "".
		StringBuilder stringBuilder = new StringBuilder();
		for (byte b : data) {
			int value = b & 0xFF;        
			String hex = Integer.toHexString(value);      
			if (hex.length() == 1) {
				stringBuilder.append('0');        
			}        
			stringBuilder.append(hex);
		}
		return stringBuilder.toString();
	}

	/**
	 * Uses getWhiteBGImage on the current image and landscape orientation.
	 */
	public byte[] getBitBmpData() {
		return getBitBmpData(getWhiteBGImage(getImage()),
				BBPrinterORIENTION.LANDSCAPE);
	}

	public byte[] getBitBmpData(BBPrinterORIENTION orientation) {
		return getBitBmpData(getWhiteBGImage(getImage()), orientation);
	}

	public boolean print(int times) {
		return print(times, BBPrinterORIENTION.LANDSCAPE);
	}

	/**
	 * Without queued RFID bytes only the image stream is sent; with them it is framed with headers
	 * and the trailer. bRet is false when send throws, and then both command lists are kept for
	 * the next call.
	 */
	public boolean print(int times, BBPrinterORIENTION orientation) {
		boolean bRet = false;
		byte[] data = getBitBmpData(orientation);
		byte[] bData2 = new byte[7];
		// Splits paperHeight into a little-endian pair: 600 gives highByte 2 and lowByte 600 − 512
		// = 88. A height of 255 or less leaves highByte 0.
		int iHeight = paperHeight;
		if (paperHeight > 255) {
			iHeight = paperHeight - (paperHeight / 256) * 256;
		}
		byte highByte = (byte) (paperHeight / 256);
		byte lowByte = (byte) (iHeight);

		// page start
		bData2[0] = 0x1D;
		bData2[1] = 0x79; // y
		bData2[2] = 0x02; // 2
		// page draw
		bData2[3] = 0x01; // 1
		bData2[4] = 0x01; // 1
		bData2[5] = lowByte;
		bData2[6] = highByte;

		byte[] bData3 = null;
		// Without RFID bytes, bData3 is the same array as data and is sent unchanged.
		if (rfidCommand.size() <= 0) {
			bData3 = data;
		} else {
			// Exact size for the copy below: for example, 10 chip bytes, 7 header bytes, 6 block
			// bytes, 20 RFID bytes, the image and a 7-byte trailer; the conditional 7 is always
			// taken in this branch.
			bData3 = new byte[data.length + setChipCommand.size()
					+ (rfidCommand.size() > 0 ? 7 : 0) + rfidCommand.size()
					+ (this.blockNum == 0 ? 0 : 6) + 7];
		}
		// With RFID commands the stream is: setChipCommand bytes, the 7-byte header from bData2, a
		// 6-byte block select when blockNum > 0, the RFID bytes, the image data, then the 7-byte
		// trailer 1D 0C and 1D 79 03 01 01. Without RFID commands, only the image data is sent.
		if (rfidCommand.size() > 0) {
			// 写数据, 添加集合中的数据到bData3里面

			int index = 0;
			if (this.setChipCommand.size() > 0) {
				for (int i = 0; i < this.setChipCommand.size(); i++) {
					bData3[index] = this.setChipCommand.get(i);
					index++;
				}
			}

			for (int i = 0; i < bData2.length; i++) {
				bData3[index] = bData2[i];
				index++;
			}
			if (blockNum > 0) {
				bData3[index] = 0x1D;
				index++;
				bData3[index] = 0x79;
				index++;
				bData3[index] = 0x13;
				index++;
				bData3[index] = 0x01;
				index++;
				bData3[index] = 0x01;
				index++;
				bData3[index] = (byte) blockNum; // 对应的page
				index++;
			}
			for (int i = 0; i < rfidCommand.size(); i++) { // 写数据命令、区域、密码等
				bData3[index] = (byte) this.rfidCommand.get(i);
				index++;
			}
			// 添加标签信息
			for (int i = 0; i < data.length; i++) {
				bData3[index] = data[i];
				index++;
			}
			// page end
			bData3[index] = 0x1D;
			index++;
			bData3[index] = 0x0C;
			index++;
			// page output
			bData3[index] = 0x1D;
			index++;
			bData3[index] = 0x79; // y
			index++;
			bData3[index] = 0x03; // 3
			index++;
			// finish this task
			bData3[index] = 0x01; // 1
			index++;
			bData3[index] = 0x01; // 1
		}
		// The whole job is repeated back to back, so times 3 with a 1000-byte job sends 3000 bytes
		// in one send call. Zero or negative times send one copy.
		if (times > 1) {
			byte[] bData4 = new byte[bData3.length * times];
			int index = 0;
			for (int i = 0; i < times; i++) { // 打印次数由参数来确定
				for (int j = 0; j < bData3.length; j++) {
					bData4[index] = bData3[j];
					index++;
				}
			}
			try {
				bRet = send(bData4);
				setChipCommand.clear(); // 发送完成后，清空标签信息
				rfidCommand.clear(); // 发送完成后，清空rfid命令
			} catch (Exception e) {
			}
		} else {
			try {
				bRet = send(bData3);
				setChipCommand.clear(); // 发送完成后，清空标签信息
				rfidCommand.clear(); // 发送完成后，清空rfid命令
			} catch (Exception e) {
			}
		}
		return bRet;
	}
	
	/**
	 * Builds the same bytes as print with the same arguments, but sends nothing and leaves
	 * setChipCommand and rfidCommand queued.
	 */
	public byte[] getPrint(int times, BBPrinterORIENTION orientation) {

		byte[] data = getBitBmpData(orientation);
		byte[] bData2 = new byte[7];
		int iHeight = paperHeight;
		if (paperHeight > 255) {
			iHeight = paperHeight - (paperHeight / 256) * 256;
		}
		byte highByte = (byte) (paperHeight / 256);
		byte lowByte = (byte) (iHeight);

		// page start
		bData2[0] = 0x1D;
		bData2[1] = 0x79; // y
		bData2[2] = 0x02; // 2
		// page draw
		bData2[3] = 0x01; // 1
		bData2[4] = 0x01; // 1
		bData2[5] = lowByte;
		bData2[6] = highByte;

		byte[] bData3 = null;
		if (rfidCommand.size() <= 0) {
			bData3 = data;
		} else {
			bData3 = new byte[data.length + setChipCommand.size()
					+ (rfidCommand.size() > 0 ? 7 : 0) + rfidCommand.size()
					+ (this.blockNum == 0 ? 0 : 6) + 7];
		}

		if (rfidCommand.size() > 0) {
			// 写数据

			int index = 0;
			if (this.setChipCommand.size() > 0) {
				for (int i = 0; i < this.setChipCommand.size(); i++) {
					bData3[index] = this.setChipCommand.get(i);
					index++;
				}
			}

			for (int i = 0; i < bData2.length; i++) {
				bData3[index] = bData2[i];
				index++;
			}
			if (blockNum > 0) {
				bData3[index] = 0x1D;
				index++;
				bData3[index] = 0x79;
				index++;
				bData3[index] = 0x13;
				index++;
				bData3[index] = 0x01;
				index++;
				bData3[index] = 0x01;
				index++;
				bData3[index] = (byte) blockNum; // pos_blocknum;
				index++;

			}
			for (int i = 0; i < rfidCommand.size(); i++) {
				bData3[index] = (byte) this.rfidCommand.get(i);
				index++;
			}
			// 添加标签信息
			for (int i = 0; i < data.length; i++) {
				bData3[index] = data[i];
				index++;
			}
			// page end
			bData3[index] = 0x1D;
			index++;
			bData3[index] = 0x0C;
			index++;
			// page output
			bData3[index] = 0x1D;
			index++;
			bData3[index] = 0x79; // y
			index++;
			bData3[index] = 0x03; // 3
			index++;
			// finish this task
			bData3[index] = 0x01; // 1
			index++;
			bData3[index] = 0x01; // 1

		}

		if (times > 1) {
			byte[] bData4 = new byte[bData3.length * times];
			int index = 0;
			for (int i = 0; i < times; i++) {
				for (int j = 0; j < bData3.length; j++) {
					bData4[index] = bData3[j];
					index++;
				}
			}

			return bData4;
		} else
			return bData3;
	}

	public byte[] getBitBmpData(Bitmap bitmap, BBPrinterORIENTION orientation) {
		// Extra dots added to the left margin at resolutions other than 200 dpi.
		int rotateFix = 8;
		if (dotsPerInch == BBDotsPerInch.DPI200) {
			rotateFix = 0;
		}

		// 打印头剩余宽度
		int printMaxLen = (heatDOT - paperWidth * dotsPerInch.getValue());
		// 单边剩余宽度，加上编辑位置修补
		int nRealLen = printMaxLen / 2 + rotateFix;
		// Turns the centring margin into whole bytes: with heatDOT 448 and an image 384 dots wide
		// at 200 dpi, printMaxLen is 64, nRealLen is 32 and pos is 4.
		int pos = nRealLen / 8; // 按8点对齐为字节

		
		// 将图片自动分割
		List<Bitmap> bitmaps = buildPrinterPics(bitmap, this.paperHeight);
		// buildPrinterPics returns one piece, so this produces a single command stream; the join
		// below still works for any number of pieces.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < bitmaps.size(); i++) {
			byte[] pages = getBitBmp24BitData(bitmaps.get(i), pos, orientation);
			list.add(pages);
		}

		int len = 0;
		for (int i = 0; i < list.size(); i++) {
			byte[] cBmpData = (byte[]) list.get(i);
			len += cBmpData.length;
		}
		byte[] allData = new byte[len];
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			byte[] cBmpData = (byte[]) list.get(i);
			cBmpData = cBmpData.clone();
			for (int j = 0; j < cBmpData.length; j++) {
				allData[index] = cBmpData[j];
				index++;
			}
		}

		return allData;
	}

	public byte[] getBitBmp24BitData(Bitmap bitmap, int pos,
			BBPrinterORIENTION orientation) {
		// 位图高度
		int nHeight = bitmap.getHeight();

		// Collects boxed bytes in order; bPos is a scratch area whose used slots are reset to zero
		// after each command is copied.
		Vector v = new Vector();
		byte[] bPos = new byte[500];
		// 1. 初始化打印机
		if (paperType == BBPaperType.PAPER_TYPE_GAPS) {
			// 1.1 设置标签尺寸
			bPos[0] = 0x1D;
			bPos[1] = 0x78;
			bPos[2] = 0x64; // 目前标签高度固定为100dots
			bPos[3] = 0x01;
			for (int j = 0; j < 4; j++) {
				v.add(bPos[j]);
			}
			for (int j = 0; j < 4; j++) {
				bPos[j] = 0x00;
			}
		} else if (paperType == BBPaperType.PAPER_TYPE_CONTINUE) {
			// 1.2 设置标签尺寸
			bPos[0] = 0x1D;
			bPos[1] = 0x78;
			bPos[2] = 0x64; // 目前标签高度固定为100dots
			bPos[3] = 0x02;
			for (int j = 0; j < 4; j++) {
				// 先加，然后 delete
				v.add(bPos[j]);
			}
			for (int j = 0; j < 4; j++) {
				bPos[j] = 0x00;
			}
		} else {
			// 1.3 普通标签、内置热敏定义
			bPos[0] = 0x1D;
			bPos[1] = 0x78; // x
			bPos[2] = 0x64; // 'd'
			bPos[3] = 0x01; // 标签指令
			// Byte 3 of the command depends on both the media type and whether the paper type is
			// MASKS, giving four codes (00, 01, 10, 11 hex).
			if (mediaType == BBPrinterMediaType.MEDIA_TYPE_THERMAL) {
				bPos[3] = (byte) (paperType == BBPaperType.PAPER_TYPE_MASKS ? 0x00
						: 0x01);
			} else// 含碳带
			{
				bPos[3] = (byte) (paperType == BBPaperType.PAPER_TYPE_MASKS ? 0x10
						: 0x11);
			}
			for (int j = 0; j < 4; j++) {
				v.add(bPos[j]);
			}
			for (int j = 0; j < 4; j++) {
				bPos[j] = 0x00;
			}
		}
		// 1.4 标签起始偏移
		if (BBFunction.tranV(pos_tagoffset) >= 0) {
			// The offset command is added only when the converted tag offset is not negative; 300
			// dpi adds 10 more to it.
			bPos[0] = 0x1D;
			bPos[1] = 0x78;
			bPos[2] = 0x66;
			// The value is cast to byte, so an offset above 117 at 300 dpi wraps.
			if (dotsPerInch == BBDotsPerInch.DPI300) {
				bPos[3] = (byte) (BBFunction.tranV(pos_tagoffset) + 10);
			} else {
				bPos[3] = (byte) (BBFunction.tranV(pos_tagoffset));
			}
			for (int j = 0; j < 4; j++) {
				v.add(bPos[j]);
			}
			for (int j = 0; j < 4; j++) {
				bPos[j] = 0x00;
			}
		}
		// 2. 起始位置
		int startPos = pos * 8;
		// startPos is pos × 8 and is divided by 8 again, so the command carries pos itself; for a
		// negative pos the two orientation branches give different bytes.
		bPos[0] = 0x1D;
		bPos[1] = 0x4C;
		if (orientation == BBPrinterORIENTION.PORTRAIT
				|| orientation == BBPrinterORIENTION.LANDSCAPE) {
			bPos[2] = (byte) (startPos / 8);
		} else {
			if (startPos > 0) {
				bPos[2] = (byte) (startPos / 8);
			} else {
				bPos[2] = 0x00;
			}
		}
		for (int j = 0; j < 3; j++) {
			v.add(bPos[j]);
		}
		for (int j = 0; j < 3; j++) {
			bPos[j] = 0x00;
		}

		// 3. 设置orgin POS
		if (pos_topoffset >= 0) {
			for (int j = 0; j < 3; j++) {
				v.add(bPos[j]);
			}
			for (int j = 0; j < 3; j++) {
				bPos[j] = 0x00;
			}
		}
		// 4. 间隙对缝定位
		if (BBFunction.tranV(pos_stopoffset) >= 0) {
			bPos[0] = 0x1D;
			bPos[1] = 0x78;
			bPos[2] = 0x65;
			bPos[3] = pos_stopoffset;
			for (int j = 0; j < 4; j++) {
				v.add(bPos[j]);
			}
			for (int j = 0; j < 4; j++) {
				bPos[j] = 0x00;
			}
		}
		// 5. 指定位图宽度及其他 Information
		int width = bitmap.getWidth();

		// Byte 2 is the image width in bytes, dropping any remainder: 385 dots give 48.
		bPos[0] = 0x1D;
		bPos[1] = 0x57;
		bPos[2] = (byte) (width / 8);

		long datetime1 = 20140501000000l; // 基准时间
		long datetime2 = System.currentTimeMillis(); // 系统当前时间
		short days = (short) ((datetime2 - datetime1) / 86400.0);
		byte byHigh = 0;
		byte byLow = 0;
		byte[] dayArray = new byte[2];
		if (days > 256) {
			byHigh = (byte) (days / 256);
		}
		byLow = (byte) (days - (BBFunction.tranV(byHigh) * 256));
		dayArray[0] = byHigh; // 有符号问题
		dayArray[1] = byLow;

		// 5.1 保存内部参数
		bPos[3] = 0x1B;
		bPos[4] = 0x23;
		bPos[5] = 0x64;
		bPos[6] = dayArray[0]; // 日期提取
		bPos[7] = dayArray[1]; // 日期提取
		// 5.2 设置照度、灰度 pos_gray = 0
		bPos[8] = 0x1D;
		bPos[9] = 0x78;
		bPos[10] = 0x63;
		bPos[11] = 0x01; // 灰色（pos_gray）
		for (int j = 0; j < 12; j++) {
			v.add(bPos[j]);
		}
		for (int j = 0; j < 12; j++) {
			bPos[j] = 0x00;// 设置完成后，清除数组
		}
		// 6. 打印位图
		int step = 24;
		int ndelta = 0;

		int nLeftHeight = nHeight;
		// For a 50-row image, headers are written at h 0 (24 rows, 26 left), h 24 (24 rows, 2
		// left) and h 48, where step becomes 2 and ndelta 1 stops any further headers.
		for (int h = 0; h < nHeight; h++) {
			// -- 1.设置图形模式
			if (ndelta == 0 && (h % step == 0)) {
				if (nLeftHeight > step) {
					ndelta = 0;
				} else {
					ndelta = 1;
					step = nLeftHeight;
				}
				nLeftHeight = nLeftHeight - step;

				// 添加每行打印命令--24点打印
				if (h >= 1) {
					// 添加上面一行数据
					for (int j = 0; j < 3; j++) {
						v.add(bPos[j]);
					}
					for (int j = 0; j < 3; j++) {
						bPos[j] = 0x00;
					}
				}
				// 添加新的指令头
				bPos[0] = 0x1D;
				bPos[1] = 0x76;
				bPos[2] = 0x30;
				bPos[3] = 0x00;
				bPos[4] = (byte) (width / 8);
				bPos[5] = 0x00;
				// The band height takes one byte, and step is never above 24.
				bPos[6] = (byte) step;
				bPos[7] = 0;
				for (int k = 0; k < 8; k++) {
					v.add(bPos[k]);
				}

				for (int k = 0; k < 8; k++) {
					bPos[k] = 0x00; // 设置完成后，清除数组
				}
			}

			// -- 2.写图片数据
			byte[] bZpl = new byte[8];
			for (int i = 0; i < 8; i++) {
				bZpl[i] = '0';
			}
			int nCount = 0;
			// Pixels are packed 8 per byte, first pixel in the highest bit; the bits left after
			// the last full group of 8 in a row are dropped, so a 100-dot row gives 12 bytes,
			// matching width / 8 in the headers.
			for (int w = 0; w < bitmap.getWidth(); w++) {
				int pixel = bitmap.getPixel(w, h);
				int red = (pixel & 0x00FF0000) >> 16;
				int green = (pixel & 0x0000FF00) >> 8;
				int blue = pixel & 0x000000FF;

				int gray = RGB2Gray(red, green, blue);
				if (!bEffectNeg) // 反转效果
				{
					// A pixel whose grey level is above the converted contrast value becomes a 0
					// bit, and anything at or below it becomes 1; bEffectNeg swaps the two bits.
					if (gray > BBFunction.tranV(contrast))
							{
						bZpl[nCount] = '0';
					} else {
						bZpl[nCount] = '1';
					}
				} else {
					if (gray > BBFunction.tranV(contrast))
							{
						bZpl[nCount] = '1';
					} else {
						bZpl[nCount] = '0';
					}
				}
				nCount++;
				if (nCount == 8) {
					int iNum = ConvertBinaryToDecimal(bZpl, 8);
					bPos[0] = 0x00;
					bPos[0] = (byte) iNum;
					v.add(bPos[0]); // 保存一个字节数据
					bPos[0] = 0x00;
					// 新的字节保存、数组清空
					for (int k = 0; k < 8; k++) {
						bZpl[k] = '0';
					}
					nCount = 0;
				}
			}
		}
		for (int j = 0; j < 3; j++) {
			v.add(bPos[j]);
		}
		for (int j = 0; j < 3; j++) {
			bPos[j] = 0x00;
		}

		// 7. 结束打印
		if (paperType != BBPaperType.PAPER_TYPE_CONTINUE)
			// 单张打印
		{
			bPos[0] = 0x1D;
			bPos[1] = 0x0C;
			for (int j = 0; j < 2; j++) {
				v.add(bPos[j]);
			}
			for (int j = 0; j < 2; j++) {
				bPos[j] = 0x00;
			}
		} else {
			// Continuous paper is fed forward in steps instead of the single end-of-page command:
			// a converted pos_runpaper of 30 gives 309, sent as 255 and then 54. A value of zero
			// feeds nothing.
			int nPaperLen = (int) (BBFunction.tranV(pos_runpaper) * 10.3f);
			int nRemlen = nPaperLen;
			while (nRemlen > 0) {
				bPos[0] = 0x1B;
				bPos[1] = 0x4A;
				// Each step is capped at 255, since the count is one byte; tranV is applied to it
				// when reducing nRemlen, so 0xFF is taken as 255.
				if (nRemlen > 255) {
					bPos[2] = (byte) 0xFF;
				} else {
					bPos[2] = (byte) nRemlen;
				}
				nRemlen -= BBFunction.tranV(bPos[2]);
				for (int j = 0; j < 3; j++) {
					v.add(bPos[j]);
				}
				for (int j = 0; j < 3; j++) {
					bPos[j] = 0x00;
				}
			}
		}

		// Every page ends with the same 5-byte command that print adds again as its RFID trailer.
		bPos[0] = 0x1D;
		bPos[1] = 0x79;
		bPos[2] = 0x03;
		bPos[3] = 0x01;
		bPos[4] = 0x01;
		for (int j = 0; j < 5; j++) {
			v.add(bPos[j]);
		}

		int len = v.size();
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (Byte) v.get(i);

		}

		v.clear();
		v = null;
		return result;
	}

	/**
	 * Weighted luma sum in the range 0..255, for example pure red 255 gives 76.
	 */
	private static int RGB2Gray(int r, int g, int b) {
		return (int) (0.299 * r + 0.587 * g + 0.114 * b);
	}

	/**
	 * Same chunking as the Bluetooth branch of send, except that a failed single write is only
	 * logged and still returns true.
	 */
	public boolean sendBluetooth(byte[] buffer) {

		if (buffer.length <= bufferSize) {
			try {
				mOutputStream.write(buffer);

			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		} else {

			int offset = 0;
			byte[] bit = null;
			while (offset < buffer.length) {
				int chunkSize = Math.min(offset + bufferSize, buffer.length)
						- offset;
				bit = new byte[chunkSize];
				System.arraycopy(buffer, offset, bit, 0, chunkSize);
				if (offset == 0) {
					try {
						mOutputStream.write(bit);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					offset += bufferSize;
				} else {
					// 剩余数据等待打印机返回后由接收线程发送
					if (sendBuffer == null) {
						sendBuffer = bit;
						offset += bufferSize;
					} else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							e.printStackTrace();
							continue;
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * 通过socket发送数据
	 * @param buffer
	 * @return
	 */
	public boolean sendWifi(final byte[] buffer) {
		// The write runs on a new thread, so this returns before anything is sent and a failure is
		// swallowed inside the thread.
		new Thread(new Runnable() {
			public void run() {
				// One job at a time on the stream, so two jobs never interleave.
				try { synchronized (tcpOutputStream) {
					// Jobs above 3072 bytes go out in 3072-byte writes with a flush after each;
					// 7000 bytes go out as 3072, 3072 and 856.
					if (buffer.length > 3072) {
						int offset = 0;
						do {
							int chunkSize = 0;
							if (buffer.length - offset > 3072) {
								chunkSize = 3072;
							} else {
								chunkSize = buffer.length - offset;
							}
							tcpOutputStream
									.write(buffer, offset, chunkSize);
							tcpOutputStream.flush();
							offset += 3072; // Move to the next chunk
						} while (offset < buffer.length);
					} else {
						tcpOutputStream.write(buffer);
						tcpOutputStream.flush();
					}
				} } catch (Exception e) {
				}
			}
		}).start();
		return false;
	}

	/**
	 * 打印buffer数组
	 * @param buffer
	 * @return
	 */
	public boolean send(byte[] buffer) {
		// Any method other than BlUETOOTH or USB, including null before a connect, falls through
		// to sendWifi.
		if (printerConnectMethod == PrinterConnectMethod.BlUETOOTH) {
			// A job of up to 3072 bytes is written at once, and a write error returns false.
			if (buffer.length <= bufferSize) {
				try {
					mOutputStream.write(buffer);

				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else {

				// The first chunk is written directly; each later chunk waits in sendBuffer until
				// the reader thread has sent the previous one after a printer reply, checking
				// every 50 ms. For 7000 bytes: 3072 written, 3072 held, then 856 held.
				int offset = 0;
				byte[] bit = null;
				while (offset < buffer.length) {
					int chunkSize = Math.min(offset + bufferSize, buffer.length)
							- offset;
					bit = new byte[chunkSize];
					System.arraycopy(buffer, offset, bit, 0, chunkSize);
					if (offset == 0) {
						try {
							mOutputStream.write(bit);
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
						offset += bufferSize;
					} else {
						// 剩余数据等待打印机返回后由接收线程发送
						if (sendBuffer == null) {
							sendBuffer = bit;
							offset += bufferSize;
						} else {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								e.printStackTrace();
								continue;
							}
						}
					}
				}
				return false;
			}
		}
		
		else if(printerConnectMethod == PrinterConnectMethod.USB){
			// No connection without USB permission or a claimed interface.
			if (usbConnection == null) return false;
			// USB jobs above 16384 bytes go out in 16384-byte bulk transfers read in place by
			// offset; 40000 bytes go out as 16384, 16384 and 7232. Timeout 0 waits without limit,
			// and the first negative result stops the job.
			if(buffer.length > 0x4000){
				int offSet = 0;
				int blockSize = 0;
				do {
					blockSize = 	(buffer.length - offSet > 0x4000) ?  0x4000 : (buffer.length - offSet);
					if(usbConnection.bulkTransfer(epBulkOut, buffer, offSet, blockSize, 0) < 0){
						return false;
					}
					offSet+=0x4000;
				} while (offSet <buffer.length);
				return true;
			}
			else{
				// Smaller jobs go out in one transfer through sendMessageToPoint.
				return sendMessageToPoint(buffer);
			}
		}
		else{
			return sendWifi(buffer);
		}
		
	}

	/**
	 * Expects usbConnection and epBulkOut to be set; any non-negative transfer count counts as
	 * success, even when fewer bytes than msg.length were taken.
	 */
	public boolean sendMessageToPoint(byte[] msg) {
		int receiveMsg = usbConnection.bulkTransfer(epBulkOut, msg, msg.length,
				0);
		return (receiveMsg < 0) ? false : true;

	}

	/**
	 * Coordinates beyond the right or bottom edge read as 0, so a band that runs past the image
	 * pads with blank dots; grey below 128 gives 1.
	 */
	public static byte px2Byte(int x, int y, Bitmap bitmap) {
		byte b;
		int pixel;
		int color;
		int r, g, b2;
		if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
			pixel = bitmap.getPixel(x, y);
			r = (pixel & 0xFF0000) >> 16;
			g = (pixel & 0xFF00) >> 8;
			b2 = pixel & 0xFF;
			// 1灰度化图像
			color = RGB2Gray(r, g, b2);
			// 2二值化
			if (color < 128) {
				b = 1;
			} else {
				b = 0;
			}
		} else {
			b = 0;
		}
		return b;
	}

	/**
	 * Always writes 15 bands of 24 rows into a fixed 16290-byte array, which is 15 × (5 + 3 × 360
	 * + 1), the size for a bitmap 360 dots wide.
	 */
	public static byte[] draw2PxPoint2(Bitmap bitmap) {
		byte[] result = new byte[16290];
		int k = 0;
		for (int y = 0; y < 14 + 1; y++) {
			// 添加位图模式命令
			result[k++] = 0x1B;
			result[k++] = 0x2A;
			result[k++] = 33;
			// 设置宽度
			result[k++] = (byte) (bitmap.getWidth() % 256);
			result[k++] = (byte) (bitmap.getWidth() / 256);
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// 每列24点，分3个字节
				for (int b = 0; b < 3; b++) {
					for (int bit = 0; bit < 8; bit++) {
						byte b1 = px2Byte(x, y * 24 + b * 8 + bit, bitmap);
						// Doubles the byte and adds the bit, so after 8 steps the first pixel sits
						// in bit 7, the top of the column.
						result[k] += (result[k] + b1);
					}
					k++;
				}
			}
			result[k++] = 10;// 换行
		}
		return result;
	}

	/**
	 * 二进制压缩
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] draw2PxPoint(Bitmap bitmap) {
		// ESC 3 0, then per band 5 header bytes, 3 bytes per column and a line feed. Bands are
		// ceil(height/24), so 50 rows give 3 bands. Rows past the bottom read as white through
		// px2Byte.
		int size = 3 + (bitmap.getHeight() + 23) / 24 * (6 + 3 * bitmap.getWidth());
		// The array is sized for the worst case, and only the k bytes written are copied out
		// below.
		byte[] data = new byte[size];
		int k = 0;
		// 设置行距为0的指令
		data[k++] = 0x1B;
		data[k++] = 0x33;
		data[k++] = 0;
		// 逐行打印
		for (int y = 0; y < bitmap.getHeight() / 24f; y++) {
			// 添加位图模式命令
			data[k++] = 0x1B;
			data[k++] = 0x2A;
			data[k++] = 33;
			// 设置宽度
			data[k++] = (byte) (bitmap.getWidth() % 256);
			data[k++] = (byte) (bitmap.getWidth() / 256);
			// The width bytes are little-endian: 300 dots give 44 and 1.
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// 每列24点，分3个字节
				for (int b = 0; b < 3; b++) {
					for (int bit = 0; bit < 8; bit++) {
						byte b1 = px2Byte(x, y * 24 + b * 8 + bit, bitmap);
						// Same doubling packing as draw2PxPoint2, giving each 8-row slice of a
						// column one byte with its top pixel in bit 7.
						data[k] += (data[k] + b1);
					}
					k++;
				}
			}
			data[k++] = 10;// 换行
		}
		byte[] result = new byte[k];
		System.arraycopy(data, 0, result, 0, k);
		return result;
	}

	/**
	 * Closing the streams and socket makes the Bluetooth reader thread's read throw, which ends
	 * that thread; USB and TCP resources are not touched here.
	 */
	public void close() {
		if (mOutputStream != null) {
			try {
				mOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the context stored by the constructor or the last connect(Context, UsbDevice,
	 * BBUsbManager) call.
	 */
	public PendingIntent getPendingIntent(){
		return getPendingIntent(context);
	}	
	/**
	 * The intent is created once and cached, so later calls return the first one even when given
	 * another context.
	 */
	public PendingIntent getPendingIntent(Context context){
		if(permissionIntent == null){
			// Broadcasts the action "<package>.USB_PERMISSION" to this app only; from Android 12
			// (API 31) the intent is made mutable so the system can add the permission result
			// extras.
			permissionIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent(context.getPackageName()+".USB_PERMISSION").setPackage(context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
		}
		return permissionIntent;
	}
}
