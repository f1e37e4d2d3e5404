/*
 * Builds checksummed command frames for a serial barcode scanner, sends them, reads back replies,
 * and turns CR LF terminated text from the port into barcode callbacks. getCommand frames each
 * command. sendWithReply writes it, and readCommand waits for a complete, checksum-valid frame in
 * commandBuffer, which the inherited reader thread fills. scan and stopScan start and stop a scan.
 * onReceiveData runs for each received byte and reports a barcode only after startScanService has
 * set scanServiceStarted.
 */
package com.prilavik;

import java.util.Calendar;
import java.util.List;

public abstract class BBSerialBarCodeControler extends BBSerialPortControler {
    static byte MessageSourceMark=(byte)0x04;

    public byte[] getCommand(byte command,byte subCommand,byte[] data) {
        // The frame is a length byte, command, source mark, sub-command, the data, then two
        // checksum bytes; the length byte counts everything except the checksum.
        byte[] result=new byte[data.length+6];
        result[0]=(byte)(data.length+4);
        result[1]=command;
        result[2]=MessageSourceMark;
        result[3]=subCommand;
        int checkSum=tranV(result[0])+tranV(result[1])+tranV(result[2])+tranV(result[3]);
        for(int index=0;index<data.length;index++){
            result[4+index]=data[index];
            checkSum+=tranV(data[index]);
        }
        // the last two bytes hold 0x10000 minus the sum of all preceding bytes
        checkSum=0x10000-checkSum;
        // High byte first. With no data, command 0xE4 and sub-command 0, the sum is 4+228+4+0=236
        // and 65536-236=65300, giving the frame 04 E4 04 00 FF 14.
        result[result.length-2]=(byte)(checkSum/256);
        result[result.length-1]=(byte)(checkSum-tranV(result[result.length-2])*256);
        return result;
    }

    private void setMode(BBBarCodeMachineMode mode,byte barcodeMark) throws Exception{
        discardInBuffer();
        byte[] com=getCommand((byte)0xC6,barcodeMark,new byte[]{0,(byte)0x8A,mode.getValue()});
        // Sends the frame five times, 100 ms apart, then waits up to 3 s for the acknowledgement
        // frame.
        byte[] retBB=sendWithReply(com,5,100,3000);
        if (retBB!=null&&retBB.length==6&&retBB[1]==(byte)0xd0&&retBB[2]==0&&retBB[3]==0&&retBB[4]==(byte)0xFF&&retBB[5]==(byte)0x2C){

        }else {
            throw new Exception("数据错误");
        }
        discardInBuffer();
        readDataStarted=false;
    }
    boolean readDataStarted=false;
    public boolean receivedBarCode=false;
    long lastScanTime =System.currentTimeMillis();
    public void stopScanService(){
        scanServiceStarted=false;
    }
    public boolean scanServiceStarted=false;
    public void startScanService() throws Exception{
        discardInBuffer();
        scanServiceStarted=true;
    }

    public abstract void OnReceiveBarCode(String barcode);

    /**
     * Each send, including the last, is followed by the sleep before the reply is awaited for up
     * to readMilSec.
     */
    public byte[] sendWithReply(byte[] data,int countForSend,int sleepMilSec,int readMilSec) throws Exception{
        for(int index=0;index<countForSend;index++) {
            sendCommand(data);
            Thread.sleep(sleepMilSec);
        }
        return readCommand(readMilSec);
    }
    public byte[] sendWithReply(byte[] data,int readMilSec) throws Exception{
        sendCommand(data);
        return readCommand(readMilSec);
    }

    /**
     * Polls commandBuffer every 100 ms until maxMilSec passes. Once the first byte's length plus
     * two bytes are buffered, the frame is removed and returned, or null is returned if its
     * checksum fails, without waiting for another frame.
     */
    private byte[] readCommand(int maxMilSec) throws Exception{
        Calendar readMostReach=Calendar.getInstance();
        readMostReach.setTimeInMillis(System.currentTimeMillis());
        readMostReach.add(Calendar.MILLISECOND,maxMilSec);
        Calendar currentTime=Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        while(readMostReach.after(currentTime)){
            do {
                if (commandBuffer.size()<=0)break;
                if (tranV(commandBuffer.get(0))+2>commandBuffer.size())break ;
                int commandLength = tranV(commandBuffer.get(0));
                byte[] ret=new byte[commandLength+2];
                int checkSumInt=0;
                // The frame, length byte first, leaves the buffer; the checksum covers all but its
                // last two bytes.
                for(int index=commandLength+1;index>=0;index--) {
                    // Removing from the highest index down keeps the lower indices still to be
                    // read in place.
                    ret[index]=commandBuffer.get(index);
                    commandBuffer.remove(index);
                    if (index<commandLength){
                        checkSumInt+=tranV(ret[index]);
                    }
                }
                if ((65536-checkSumInt==((tranV(ret[ret.length-2])*256+tranV(ret[ret.length-1]))))){
                    return ret;
                }else {
                    return null;
                }
            }while(false);
            Thread.sleep(100);
            currentTime.setTimeInMillis(System.currentTimeMillis());
        }
        return null;
    }


    public void scan() throws Exception{
        lastScanTime=System.currentTimeMillis();
        // Clearing first makes the acknowledgement the frame at the front of the buffer.
        discardInBuffer();
        byte[] com=getCommand((byte)0xE4,(byte)0,new byte[]{});
        byte[] retBB=sendWithReply(com,300);
        // Only this exact six-byte acknowledgement counts; anything else, or no reply within 300
        // ms, throws.
        if (retBB!=null&&retBB.length==6&&retBB[1]==(byte)0xd0&&retBB[2]==0&&retBB[3]==0&&retBB[4]==(byte)0xFF&&retBB[5]==(byte)0x2C){

        }else {
            throw new Exception("数据错误");
        }
        readDataStarted=true;
    }
    public void stopScan() throws Exception{
        discardInBuffer();
        readDataStarted=false;
        byte[] com=getCommand((byte)0xE5,(byte)0,new byte[]{});
        sendWithReply(com,300);
    }

    @Override
    public void onReceiveData(List<Byte> arr) {
        if (!scanServiceStarted)return;
        // The whole buffer before the CR LF is taken as the barcode, so at least one byte must
        // precede it; 31 32 0D 0A gives "12". Exceptions from the callback are dropped.
        if (arr.size()>2) {
            if ((arr.get(arr.size() - 2) == (byte) 0x0d) && (arr.get(arr.size() - 1) == (byte) 0x0a)) {
                byte[] ret=new byte[arr.size()-2];
                for(int index=ret.length;index>0;index--)ret[index-1]= arr.get(index-1);
                receivedBarCode=true;
                try {
                    OnReceiveBarCode(new String(ret, "US-ASCII"));
                }
                catch (Exception e){}
            }
        }
    }
}
