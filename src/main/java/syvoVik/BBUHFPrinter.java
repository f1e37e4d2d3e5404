/*
 * Extends the USB label printer with UHF RFID tag operations. Printers come from the
 * three-argument constructor, from connect(), which gets a claimed connection from BBUsbManager
 * and assigns endpoints, or from a constructor that takes over an existing printer's connection,
 * endpoints and settings. Each tag operation builds a byte array that begins with 0x02 and its own
 * code byte, wraps it with CreateRFIDCommand, appends the wrapped bytes to the inherited
 * rfidCommand list and increments blockNum, so operations pile up in call order. Only
 * configMachineUHFPassword sends immediately and returns the send result.
 */
package syvoVik;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class BBUHFPrinter extends BBAndroidPrinter {



    public BBUHFPrinter(Context context, UsbDevice usbDevice, UsbDeviceConnection deviceConnection) {
        super(context, usbDevice, deviceConnection);
    }

    /**
     * Reuses the given printer's context, device and connection, then copies endpoints, interface
     * and print settings field by field. rfidCommand and bitmap are assigned by reference, so both
     * objects share one command queue.
     */
    public BBUHFPrinter(BBAndroidPrinter baseInstance) {
        super(baseInstance.context, baseInstance.usbDevice, baseInstance.deviceConnection);
        super.setDotsPerInch(baseInstance.dotsPerInch);
        this.rfidCommand = baseInstance.rfidCommand;
        this.setChipCommand = baseInstance.setChipCommand;
        this.setPaperSize(baseInstance.paperWidth, baseInstance.paperHeight);
        this.bitmap = baseInstance.bitmap;
        this.blockNum = baseInstance.blockNum;
        this.epControl = baseInstance.epControl;
        this.usbInterface = baseInstance.usbInterface;
        this.epBulkOut = baseInstance.epBulkOut;
        this.epBulkIn = baseInstance.epBulkIn;
        this.epIntEndpointOut = baseInstance.epIntEndpointOut;
        this.epIntEndpointIn = baseInstance.epIntEndpointIn;
        this.paperType = baseInstance.paperType;
        this.mediaType = baseInstance.mediaType;
        this.printSpeed = baseInstance.printSpeed;
        this.darkness = baseInstance.darkness;
        this.contrast = baseInstance.contrast;
        this.pos_tagwidth = baseInstance.pos_tagwidth;
        this.pos_tagoffset = baseInstance.pos_tagoffset;
        this.pos_gaplen = baseInstance.pos_gaplen;
        this.pos_topoffset = baseInstance.pos_topoffset;
        this.pos_stopoffset = baseInstance.pos_stopoffset;
        this.pos_runpaper = baseInstance.pos_runpaper;
        this.bEffectMirror = baseInstance.bEffectMirror;
        this.bEffectNeg = baseInstance.bEffectNeg;
    }

    //. 静态连接
    public static BBUHFPrinter connect(Context context, UsbDevice usbDevice, BBUsbManager usbManager){
        // getConnection yields null if permission is missing, the device cannot be opened or
        // interface 0 cannot be claimed, and connect then returns null.
        UsbDeviceConnection deviceConnection = usbManager.getConnection(usbDevice);
        if (deviceConnection != null) {
            BBUHFPrinter device = deviceConnection == null ? null : new BBUHFPrinter(context, usbDevice, deviceConnection);
            device.assignEndpoint();
            return device;
        } else {
            return null;
        }
    }



    //. UHF配置密码
    public boolean configMachineUHFPassword(BBUHFPasswordType uhfPasswordType, byte[] data) {
        // data needs at least four bytes. Only data[0] to data[3] are used, and a shorter array
        // throws ArrayIndexOutOfBoundsException. The wrapped command is sent right away instead of
        // being queued.
        byte[] command = CreateRFIDCommand(new byte[] {0x02, (byte) 0xC0, (byte) uhfPasswordType.getValue(), data[0], data[1], data[2], data[3]});

        return this.send(command);
    }



    //. 写入区域数据
    public void writeAreaData(BBUHFAreaType areaType, int startPosition, byte[] data) {
        // Payloads of up to 506 bytes pass this check. A longer one is dropped without queuing
        // anything or changing blockNum.
        if (data.length + 5 < 512) {
            byte[] command = new byte[data.length + 7];
            command[0] = 0x02;
            command[1] = (byte) 0xC1;
            command[2] = (byte) areaType.getValue();
            // Start position and length are written low byte first. startPosition 300 gives 44
            // then 1, and a 300-byte payload gives the same pair. A start above 65535 loses its
            // high bits.
            command[3] = (byte) (startPosition % 256);
            command[4] = (byte) (startPosition / 256);
            if (data.length < 256) {
                command[5] = (byte) data.length;
                command[6] = 0x00;
            }
            else {
                command[5] = (byte) (data.length % 256);
                command[6] = (byte) (data.length / 256);
            }

            for (int i = 0; i < data.length; i++) {
                command[i + 7] = data[i];
            }

            byte[] rfidCmd = this.CreateRFIDCommand(command);
            // blockNum rises by one per queued operation, regardless of its byte length.
            this.blockNum++;
            for (int i = 0; i < rfidCmd.length; i++) {
                this.rfidCommand.add(rfidCmd[i]);
            }
        }
    }

    //. 设置芯片密码
    public void setChipPassword(BBUHFPasswordType uhfPasswordType, byte[] data) {
        byte[] command = CreateRFIDCommand(new byte[] {0x02, (byte) 0xC3, (byte) uhfPasswordType.getValue(), data[0], data[1], data[2], data[3]});

        this.blockNum++;
        for (int i = 0; i < command.length; i++) {
            this.rfidCommand.add(command[i]);
        }
    }

    //. 设置区域锁定
    public void setUHFAreaLock(BBLockAreaMethod areaMethod, BBUHFAreaLockAction lockAction) {
        byte areaAction = (byte) areaMethod.getValue();
        byte lockActionType = (byte) lockAction.getValue();

        byte[] command = new byte[4];
        command[0] = 0x02;
        command[1] = (byte) 0xC4;
        command[2] = areaAction;
        command[3] = lockActionType;

        byte[] rfidCmd = CreateRFIDCommand(command);
        this.blockNum++;
        for (int i = 0; i < rfidCmd.length; i++) {
            this.rfidCommand.add(rfidCmd[i]);
        }
    }

    //. 设置block锁定
    public void setUHFBlockLock(int blockNum, BBUHFBlockLockAction blockLockAction) {
        byte lockActionType = (byte) blockLockAction.getValue();

        byte[] command = new byte[4];
        command[0] = 0x02;
        command[1] = (byte) 0xC5;
        // The parameter blockNum shadows the field. The parameter names the block and is cast to a
        // byte, so 256 wraps to 0. this.blockNum below is the operation counter.
        command[2] = (byte) blockNum;
        command[3] = lockActionType;

        byte[] rfidCmd = CreateRFIDCommand(command);
        this.blockNum++;
        for (int i = 0; i < rfidCmd.length; i++) {
            this.rfidCommand.add(rfidCmd[i]);
        }
    }

    //. QT读写模式确认
    public void qtConfirm(BBQTReadWriteMode qtReadWriteMode, BBQTSustainedMode qtSustainedMode, BBQTDistanceMode qtDistanceMode, BBQTChangeMode qtChangeMode) {
        byte qtRWMode = (byte) qtReadWriteMode.getValue();
        byte qtSMode = (byte) qtSustainedMode.getValue();
        byte qtDMode = (byte) qtDistanceMode.getValue();
        byte qtCMode = (byte) qtChangeMode.getValue();

        byte[] command = new byte[6];
        command[0] = 0x02;
        command[1] = (byte) 0xC6;
        command[2] = qtRWMode;
        command[3] = qtSMode;
        command[4] = qtDMode;
        command[5] = qtCMode;

        byte[] rfidCmd = CreateRFIDCommand(command);
        this.blockNum++;
        for (int i = 0; i < rfidCmd.length; i++) {
            this.rfidCommand.add(rfidCmd[i]);
        }
    }

    //. 芯片销毁
    public void killChip() {
        // The payload is empty, so the queued bytes are whatever CreateRFIDCommand returns for no
        // input. The call still counts as one block.
        byte[] command = CreateRFIDCommand(new byte[] {});

        this.blockNum++;
        for (int i = 0; i < command.length; i++) {
            this.rfidCommand.add(command[i]);
        }
    }
}
