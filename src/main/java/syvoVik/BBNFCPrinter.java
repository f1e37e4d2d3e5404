/*
 * Builds the byte commands for the printer's chip features and either queues them for a later job
 * or sends them at once. Most methods build an array that starts with 0x1D 0x79, an opcode byte,
 * then 0x01 0x01 and the arguments. They append it byte by byte to the inherited rfidCommand list
 * and increment the inherited blockNum once per queued command. setChipClass instead wraps its
 * bytes with CreateRFIDCommand and appends them to setChipCommand. The two machine-password
 * methods skip the queue and transmit through send. Instances come from connect, or by copying the
 * state of an existing BBAndroidPrinter.
 */
package syvoVik;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class BBNFCPrinter extends BBAndroidPrinter{
	
	public BBNFCPrinter(Context context,UsbDevice device,UsbDeviceConnection deviceConnection)
	{
		super(context, device, deviceConnection);
	}
	
	/**
	 * Copies an existing printer's connection, endpoints, paper and print settings. Object fields
	 * such as rfidCommand, setChipCommand and bitmap are assigned by reference, so both printers
	 * share those objects and commands queued through either one land in the same list.
	 */
	public BBNFCPrinter(BBAndroidPrinter androidPrinter)
	{
		super(androidPrinter.context,androidPrinter.usbDevice,androidPrinter.deviceConnection);
		super.setDotsPerInch(androidPrinter.dotsPerInch);
		super.rfidCommand = androidPrinter.rfidCommand;
		super.setChipCommand = androidPrinter.setChipCommand;
		super.setPaperSize(androidPrinter.paperWidth, androidPrinter.paperHeight);
		
		super.bitmap = androidPrinter.bitmap;
		
		super.blockNum = androidPrinter.blockNum;
		super.epControl = androidPrinter.epControl;
		super.usbInterface = androidPrinter.usbInterface;
		super.epBulkOut = androidPrinter.epBulkOut;
		super.epBulkIn = androidPrinter.epBulkIn;
		super.epIntEndpointOut = androidPrinter.epIntEndpointOut;
		super.epIntEndpointIn = androidPrinter.epIntEndpointIn;
		
		super.paperType = androidPrinter.paperType;
		super.mediaType = androidPrinter.mediaType;
		super.printSpeed = androidPrinter.printSpeed;
		super.darkness = androidPrinter.darkness;
		super.contrast = androidPrinter.contrast;
		super.pos_tagwidth = androidPrinter.pos_tagwidth;
		super.pos_tagoffset = androidPrinter.pos_tagoffset;
		super.pos_gaplen = androidPrinter.pos_gaplen;
		super.pos_topoffset = androidPrinter.pos_topoffset;
		super.pos_stopoffset = androidPrinter.pos_stopoffset;
		super.pos_runpaper = androidPrinter.pos_runpaper;
		super.bEffectMirror = androidPrinter.bEffectMirror;
		super.bEffectNeg = androidPrinter.bEffectNeg;
	}
	
	
	/**
	 * Returns null when the manager yields no connection. Otherwise it calls assignEndpoint on the
	 * new printer before returning it.
	 */
	public static BBNFCPrinter connect(Context context,UsbDevice device,BBUsbManager usbManager)
	{
		UsbDeviceConnection deviceConnection = usbManager.getConnection(device);
		if(deviceConnection != null)
		{
			BBNFCPrinter androidPrinter = new BBNFCPrinter(context, device, deviceConnection); 
			androidPrinter.assignEndpoint();
			return androidPrinter;
		}
		return null;
		
	}
	
	/**
	 * Unlike the other queueing methods, this leaves blockNum unchanged and feeds setChipCommand
	 * with the CreateRFIDCommand output, not the raw three bytes.
	 */
	public void setChipClass(BBNFCChipClass nfcChipClass)
	{
		byte cmd[] = new byte[3];
		cmd[0] = 1;
		cmd[1] = (byte) 0xC0;
		cmd[2] = (byte) nfcChipClass.getValue();
		byte S[] = CreateRFIDCommand(cmd);
		for(int i=0;i<S.length;i++)
		{
			super.setChipCommand.add(S[i]);
		}
	}
	
	/**
	 * Reads exactly data[0..3], so an array shorter than four throws
	 * ArrayIndexOutOfBoundsException and extra bytes are ignored. block is truncated to a byte,
	 * for example 300 becomes 44.
	 */
	public void writeData(int block,byte[] data)
	{
		byte cmd []= new byte[10];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x10;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) block;
		cmd[6] = data[0];
		cmd[7] = data[1];
		cmd[8] = data[2];
		cmd[9] = data[3];
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * Sends immediately and returns send's result instead of queuing. It takes the first four
	 * password bytes, and map is truncated to one byte.
	 */
	public boolean configMachinePassword(int map,byte[] password)
	{
		byte cmd []= new byte[10];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x21;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) map;
		cmd[6] = password[0];
		cmd[7] = password[1];
		cmd[8] = password[2];
		cmd[9] = password[3];
		return super.send(cmd);
	}
	
	/**
	 * Sends a fixed six-byte command immediately with a zero argument, and returns send's result.
	 */
	public boolean clearMachinePassword()
	{
		byte cmd []= new byte[6];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x22;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = 0x00;
		return super.send(cmd);
	}
	
	
	/**
	 * Turns the list of block indexes into thirteen 0/1 flags. Indexes outside 0..12 are ignored
	 * and duplicates have no extra effect, so {0, 5} sets cmd[5] and cmd[10] to 1.
	 */
	public void configStaticLock(int[] blocks)
	{
		byte cmd []= new byte[18];
		byte temp[] = new byte[13];
		for(int i=0;i<temp.length;i++)
		{
			temp[i] = 0;
			for(int j=0;j<blocks.length;j++)
			{
				if(i==blocks[j])
				{
					temp[i] = 1;
					break;
				}
			}
		}
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x23;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = temp[0];
		cmd[6] = temp[1];
		cmd[7] = temp[2];
		cmd[8] = temp[3];
		cmd[9] = temp[4];
		cmd[10] = temp[5];
		cmd[11] = temp[6];
		cmd[12] = temp[7];
		cmd[13] = temp[8];
		cmd[14] = temp[9];
		cmd[15] = temp[10];
		cmd[16] = temp[11];
		cmd[17] = temp[12];
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
		
	}
	
	
	public void setStaticLockDisabled(boolean disabled0,boolean disabled1,boolean disabled2)
	{
		byte cmd []= new byte[8];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x24;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) (disabled0 ? 1 : 0);
		cmd[6] = (byte) (disabled1 ? 1 : 0);
		cmd[7] = (byte) (disabled2 ? 1 : 0);
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	
	/**
	 * Copies blocks[0..15] unchanged into cmd[5..20], so the array needs at least sixteen bytes or
	 * it throws.
	 */
	public void configDynamicLock(byte[] blocks)
	{
		byte cmd []= new byte[21];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x25;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = blocks[0];
		cmd[6] = blocks[1];
		cmd[7] = blocks[2];
		cmd[8] = blocks[3];
		cmd[9] = blocks[4];
		cmd[10] = blocks[5];
		cmd[11] = blocks[6];
		cmd[12] = blocks[7];
		cmd[13] = blocks[8];
		cmd[14] = blocks[9];
		cmd[15] = blocks[10];
		cmd[16] = blocks[11];
		cmd[17] = blocks[12];
		cmd[18] = blocks[13];
		cmd[19] = blocks[14];
		cmd[20] = blocks[15];
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	
	/**
	 * Each flag becomes one byte, 1 for true and 0 for false, placed in order at cmd[5..12].
	 */
	public void setDynamicLockDisabled(boolean disabled0,boolean disabled1,boolean disabled2,boolean disabled3,
			boolean disabled4,boolean disabled5,boolean disabled6,boolean disabled7)
	{
		byte d0=(byte) (disabled0 ? 1 : 0);
		byte d1=(byte) (disabled1 ? 1 : 0);
		byte d2=(byte) (disabled2 ? 1 : 0);
		byte d3=(byte) (disabled3 ? 1 : 0);
		byte d4=(byte) (disabled4 ? 1 : 0);
		byte d5=(byte) (disabled5 ? 1 : 0);
		byte d6=(byte) (disabled6 ? 1 : 0);
		byte d7=(byte) (disabled7 ? 1 : 0);
		byte cmd []= new byte[13];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x26;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = d0;
		cmd[6] = d1;
		cmd[7] = d2;
		cmd[8] = d3;
		cmd[9] = d4;
		cmd[10] = d5;
		cmd[11] = d6;
		cmd[12] = d7;
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * Queues only password[0..3]. A shorter array throws, and any extra bytes are dropped.
	 */
	public void setChipPassword(byte[] password)
	{
		byte cmd []= new byte[9];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x27;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = password[0];
		cmd[6] = password[1];
		cmd[7] = password[2];
		cmd[8] = password[3];
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * Sends the enum's getValue truncated to one byte as the only argument.
	 */
	public void setChipPasswordProtectArea(BBChipPasswordProtectArea chipPasswordProtectArea)
	{
		byte cmd []= new byte[6];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x28;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) chipPasswordProtectArea.getValue();
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * value is cast to byte, so only its low eight bits reach the printer, for example 260 becomes
	 * 4.
	 */
	public void setChipPasswordProtectStartPage(int value)
	{
		byte cmd []= new byte[6];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x29;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) value;
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * Packs the two flags as 1 or 0 bytes, isLock first and then isRW.
	 */
	public void configAutoCounter(boolean isLock,boolean isRW) 
	{
		byte cmd []= new byte[7];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x2A;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) (isLock? 1 : 0);
		cmd[6] = (byte) (isRW? 1 : 0);
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}

	
	/**
	 * Like the start page, value is truncated to its low eight bits.
	 */
	public void setErrorTimes(int value)
	{
		byte cmd []= new byte[6];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x2B;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) value;
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * Three one-byte arguments in order: the use code, the page number truncated to a byte, and
	 * the block offset code.
	 */
	public void configChipImg(BBChipImgUseFor chipImgUseFor,int pageNum,BBChipImgBlockOffset chipImgBlockOffset)
	{
		byte cmd []= new byte[8];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x2C;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) chipImgUseFor.getValue();
		cmd[6] = (byte) pageNum;
		cmd[7] = (byte) chipImgBlockOffset.getValue();
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
	
	/**
	 * Queues a single 1 or 0 flag byte.
	 */
	public void fixAccessArea(boolean isLock)
	{
		byte cmd []= new byte[6];
		cmd[0] = 0x1D;
		cmd[1] = 0x79;
		cmd[2] = 0x2D;
		cmd[3] = 0x01;
		cmd[4] = 0x01;
		cmd[5] = (byte) (isLock ? 1 : 0);
		super.blockNum++;
		for(int i=0;i<cmd.length;i++)
		{
			super.rfidCommand.add(cmd[i]);
		}
	}
}
