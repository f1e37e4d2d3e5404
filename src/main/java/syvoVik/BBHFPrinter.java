/*
 * Builds RFID commands for a high-frequency printer on top of BBAndroidPrinter's USB connection
 * and state. Every command is a byte frame that starts 0x1D 0x79, then a sub-command byte and
 * 0x01. Key and check-method configuration are sent at once through send and report success. Data
 * writes, wallet writes and chip-class selection are appended byte by byte to the rfidCommand or
 * setChipCommand queues, and data and wallet writes also advance blockNum. connect opens the USB
 * connection and assigns endpoints, while the second constructor takes over an existing printer's
 * settings and queues.
 */
package syvoVik;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * 高频打印机（HF）类
 */
public class BBHFPrinter extends BBAndroidPrinter
{
    /**
     * 由{@link BBUsbManager#getPrintDevice()}中获取的{@link UsbDevice}和
     * {@link BBUsbManager#getConnection(UsbDevice)}中获取的{@link UsbDeviceConnection}对象构建高频打印机对象。
     * @param context 上下文
     * @param device 找到的USB设备对象
     * @param connection  设置USB设备的连接属性对象
     */
    public BBHFPrinter(Context context, UsbDevice device, UsbDeviceConnection connection)
	{
        super(context, device, connection);
	}

    /**
     * 通过普通打印机构建高频打印机
     * @param printer 普通打印机对象
     */
    public BBHFPrinter(BBAndroidPrinter printer)
    {
        // super receives the source printer's context, device and connection, and the fields below
        // are then copied one by one, so a field added to the base class must also be added here
        // to survive the conversion.
        super(printer.context, printer.usbDevice, printer.deviceConnection);
        this.setDotsPerInch(printer.dotsPerInch);
        // rfidCommand and setChipCommand are assigned, not copied, so both printers share the same
        // queues and commands added through either one appear in both.
        this.rfidCommand = printer.rfidCommand;
        this.setChipCommand = printer.setChipCommand;
        this.context = printer.context;
        this.usbDevice = printer.usbDevice;
        this.deviceConnection = printer.deviceConnection;
        this.setPaperSize(printer.paperWidth, printer.paperHeight);
	    this.bitmap = printer.bitmap;
        this.blockNum = printer.blockNum;
	    this.epControl = printer.epControl;
        this.usbInterface = printer.usbInterface;
        this.epBulkOut = printer.epBulkOut;
        this.epBulkIn = printer.epBulkIn;
        this.epIntEndpointOut = printer.epIntEndpointOut;
        this.epIntEndpointIn = printer.epIntEndpointIn;
        this.paperType = printer.paperType;
        this.mediaType = printer.mediaType;
        this.printSpeed = printer.printSpeed;
        this.darkness = printer.darkness;
        this.contrast = printer.contrast;
        this.pos_tagwidth = printer.pos_tagwidth;
        this.pos_tagoffset = printer.pos_tagoffset;
        this.pos_gaplen = printer.pos_gaplen;
        this.pos_topoffset = printer.pos_topoffset;
        this.pos_stopoffset = printer.pos_stopoffset;
        this.pos_runpaper = printer.pos_runpaper;
        this.bEffectMirror = printer.bEffectMirror;            //设置单次图像效果-镜像
        this.bEffectNeg = printer.bEffectNeg;				//设置单次图像效果-反色
    }

    /**
     * 连接USB打印设备，返回高频打印机对象
     * @param context 上下文
     * @param usbDevice 找到的USB打印设备实例
     * @param ubsManager 从该对象获取连接实例deviceConnection，以及实例的类的成员，以操作该usb外设
     * @return 返回高频打印机对象，无法连接时返回null
     */
    public static BBHFPrinter connect(Context context, UsbDevice usbDevice, BBUsbManager ubsManager)
	{
        // A null connection means the device could not be opened, and null is returned.
        UsbDeviceConnection deviceConnection = ubsManager.getConnection(usbDevice);
        if(deviceConnection == null)
            return null;

        BBHFPrinter printer = null;
        if (deviceConnection == null)
        {
            printer.close();
            return null;
        }
        printer = new BBHFPrinter(context, usbDevice, deviceConnection);
        printer.assignEndpoint();
        return printer;
	}

    /**
     * 高频打印机写配置进行读写的密码
     * @param type 待写入的密码属于keyA还是keyB
     *             @see#KEYA
     *             @see#KEYB
     * @param blockNum 待写入的扇区数(0~63)
     * @param pswData 待写入的密码（固定为6个字节）
     * @return 写入成功返回true
     */
    public boolean configMachinePassword(BBRfidKeyType type, int blockNum, byte[] pswData)
    {
        // Twelve-byte frame: the header, sub-command 0x11, the key type, the block number and the
        // first six bytes of pswData; a shorter array throws ArrayIndexOutOfBoundsException. The
        // frame is sent at once and the result of send is returned.
        byte[] zpl = {0x1D, 0x79, 0x11, 0x01, (byte)type.getValue(), (byte)blockNum, pswData[0], pswData[1], pswData[2], pswData[3], pswData[4], pswData[5]};
        return send(zpl);
    }

    /**
     * 配置标签读写密码类型
     * @param method 密码类型
     *               @see#KEYAKEYA，校验密码A读写密码A
     *               @see#KEYAKEYB，校验密码A读写密码B
     *               @see#KEYBKEYA，校验密码B读写密码A
     *               @see#KEYBKEYB，校验密码B读写密码B
     * @param blockNum 配置的密钥对应的块
     * @return 成功返回true
     */
    public boolean configReadWriteCard(BBHFWriteCardCheckMethod method, int blockNum)
    {
        // Seven-byte frame with sub-command 0x0E whose last byte is the check-method code;
        // KEYBKEYA sends 0x10.
        byte[] zpl = {0x1D, 0x79, 0x0E, 0x01, 0x01, (byte)blockNum, (byte)method.getValue()};
        return send(zpl);
    }

    /**
     * 向-当前块-写入钱包金额
     * @param blockNum 块号
     * @param method 方法
     * @param amount 货币金额
     */
    public void writeWallet(int blockNum, BBWriteWalletMethod method, double amount)
    {
        // Converted to cents and rounded, e.g. 1.15 (114.99999... cents as a double) gives 115.
        int amt = (int)Math.round(amount * 100);
        // The cent value is split into four bytes and placed low byte first. 700.00 gives 70000
        // cents, so b32 = 0, b24 = 1, b16 = 17 and b8 = 112, and the frame ends 0x70 0x11 0x01
        // 0x00.
        byte b32 = (byte)(amt / 256 / 256 / 256);
        amt -= b32 * 256 * 256 * 256;
        byte b24 = (byte)(amt / 256 / 256);
        amt -= b24 * 256 * 256;
        byte b16 = (byte)(amt / 256);
        amt -= b16 * 256;
        byte b8 = (byte)amt;
        byte[] zpl = {0x1D, 0x79, 0x0C, 0x01, 0x01, (byte)blockNum, b8, b16, b24, b32};
        // The frame is only queued in rfidCommand, not sent, and blockNum is incremented once per
        // queued write.
        this.blockNum++;
        for(byte b: zpl)
            rfidCommand.add(b);
    }

    /**
     * 打印前设置当前标签芯片等级
     * @param chipClass 芯片等级
     */
    public void setChipClass(BBHFChipClass chipClass)
    {
        // The six-byte frame goes to setChipCommand, separate from rfidCommand, and leaves
        // blockNum unchanged.
        byte type = (byte)chipClass.getValue();
        byte[] cmd = new byte[]{0x1D, 0x79, 0x04, 0x01, 0x01, type};
        for(byte b: cmd)
            setChipCommand.add(b);
    }

    /**
     * 向-当前块-写入一串16进制数字
     * @param blockNum 待写入的块（0~63）
     * @param cmd 待写入的数字（长度固定为16，不足需要自行补上）
     */
    public void writeData(int blockNum, byte[] cmd)
    {
        // cmd must hold at least 16 bytes, and only the first 16 are placed in the 22-byte frame
        // after the block number.
        byte[] zpl = {0x1D, 0x79, 0x10, 0x01, 0x01, (byte)blockNum, cmd[0], cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6], cmd[7], cmd[8], cmd[9], cmd[10], cmd[11], cmd[12], cmd[13], cmd[14], cmd[15]};
        this.blockNum++;
        for(byte b: zpl)
            rfidCommand.add(b);
    }

    /**
     * 修改指定块的密码
     * @param blockNum 块编号
     * @param pswA 密码A
     * @param db 数据块标志位
     * @param psb 密码块标志位
     * @param pswB 密码B
     */
    public void modifyBlockPsw(int blockNum, byte[] pswA, BBDataBlockRule[] db, BBPasswordBlockRule psb, byte[] pswB)
    {
        // The 16-byte block holds key A in bytes 0-5, the three data-block rules in bytes 6-8, the
        // key-block rule in byte 9 and key B in bytes 10-15; pswA and pswB need six bytes each and
        // db needs three entries.
        byte[] data = new byte[16];
        for(int i = 0; i < 6; i++)
            data[i] = pswA[i];
        for(int i = 0; i < 3; i++)
            data[i + 6] = (byte)(db[i].getValue());
        data[9] = (byte)(psb.getValue());
        for(int i = 0; i < 6; i++)
            data[i + 10] = pswB[i];

        // The block goes through writeData, so it is queued like any other data write and blockNum
        // advances by one.
        this.writeData(blockNum, data);
    }
}
