/*
 * Owns one serial port: startService opens it at 115200 baud and starts a background thread that
 * reads one byte at a time into commandBuffer. After every byte the thread passes the whole buffer
 * to the subclass's onReceiveData. commandBuffer is shared between that thread and subclass
 * methods that clear it and take frames from it. stopService sets the volatile stop flag and
 * closes the streams and the port; the thread leaves its loop when it next checks the flag. Static
 * helpers convert between bytes and hex text and widen bytes to 0–255.
 */
package com.prilavik;

import com.nativec.tools.SerialPort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BBSerialPortControler {
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    /**
     * Milliseconds of silence after which the next received byte starts a fresh buffer; zero or
     * less turns the clearing off.
     */
    int discardTimeout=1000;
    public void setDiscardTimeout(int milSec){discardTimeout=milSec;}
    public int getDisCardTimeout(){return discardTimeout;}
    private int read() throws Exception{
        return mInputStream.read();
    }
    protected void sendCommand(byte[] data) throws Exception{
        mOutputStream.write(data);
        mOutputStream.flush();
    }
    public void discardInBuffer(){
        commandBuffer.clear();
    }
    private int read(byte[] b,int off,int len)throws Exception{
        return mInputStream.read(b,off,len);
    }

    /**
     * Each pair of characters becomes one byte, high digit first. A trailing odd character is
     * dropped, and only digits and uppercase A-F map to their values; "1F" gives 1*16+15=31.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            char high = hex.charAt(pos);
            char low = hex.charAt(pos + 1);
            byte highValue = (byte) ((high >= 'A' ? high - 55 : high - 48) * 16);
            result[i] = (byte) (highValue + (byte) (low >= 'A' ? low - 55 : low - 48));
        }
        return result;
    }

    public static String bytesToHexString(byte[] bytes) {
        int index = 0;
        char[] chars = new char[2];
        StringBuilder sb = new StringBuilder();

        if (bytes == null || bytes.length <= 0){
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            // The byte widens with sign extension, so the mask keeps just the high digit: 0xAB
            // gives 0xFFFFFFAB >>> 4 & 0x0F = 0xA.
            index = (bytes[i] >>> 4) & 0x0f;
            chars[0] = Character.forDigit(index, 16);
            index = bytes[i] & 0x0f;
            chars[1] = Character.forDigit(index, 16);
            chars[0] = Character.toUpperCase(chars[0]);
            chars[1] = Character.toUpperCase(chars[1]);
            // Each pair is also printed to standard output.
            System.out.println(chars);
            sb.append(chars);
        }
        return sb.toString();
    }

    private static String bytesToHexString(byte[] bytes, boolean bOutUpper) {
        int index = 0;
        char[] chars = new char[2];
        StringBuilder sb = new StringBuilder();

        if (bytes == null || bytes.length <= 0){
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            index = (bytes[i] >>> 4) & 0x0f;
            chars[0] = Character.forDigit(index, 16);
            index = bytes[i] & 0x0f;
            chars[1] = Character.forDigit(index, 16);
            chars[0] = Character.toUpperCase(chars[0]);
            chars[1] = Character.toUpperCase(chars[1]);
            System.out.println(chars);
            sb.append(chars);
        }
        return sb.toString();
    }

    private int read(byte[] b)throws Exception{
        return mInputStream.read(b);
    }



    public abstract void onReceiveData(List<Byte> arr);
    public void stopService(){
        waitForStopServices =true;
        try{mInputStream.close();}catch (Exception e){}
        try{mOutputStream.close();}catch (Exception e){}
        // Null when this port's start failed or never ran.
        if (mSerialPort!=null) mSerialPort.close();
        serviceStarted=false;
    }
    protected List<Byte> commandBuffer = new ArrayList<Byte>();
    String portName = "/dev/ttyMT1";
    public void setPortName(String portName){
        this.portName = portName;
    }
    public void startService() throws Exception{
        // A second call without stopService throws instead of opening the port again.
        if (serviceStarted) throw new Exception("已初始化串口");
        waitForStopServices=false;
        Exception exception = null;
        try {
            mSerialPort = new SerialPort(new File(portName), 115200, 0);
            mInputStream = mSerialPort.getInputStream();
            mOutputStream = mSerialPort.getOutputStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // readMostReach holds the time of the previous byte, or the thread's start
                    // time before the first byte.
                    Calendar readMostReach = Calendar.getInstance();
                    readMostReach.setTimeInMillis(System.currentTimeMillis());
                    Calendar currentTime = Calendar.getInstance();
                    while (!waitForStopServices) {
                        try {
                            int read = read();
                            // -1 is the end of the stream, not a data byte.
                            if (read<0) continue;
                            byte b = (byte) read;
                            if (discardTimeout>0){
                                currentTime.setTimeInMillis(System.currentTimeMillis());
                                // With a 1000 ms timeout, a byte arriving 1500 ms after the
                                // previous one clears the buffer before it is added, since
                                // previous+1000 is not after now.
                                readMostReach.add(Calendar.MILLISECOND,discardTimeout);
                                if (!readMostReach.after(currentTime)){
                                    discardInBuffer();
                                }
                                readMostReach.setTimeInMillis(System.currentTimeMillis());
                            }
                            // Caps the buffer at 2048 bytes plus the new one by dropping the
                            // oldest.
                            while(commandBuffer.size()>2048){
                                commandBuffer.remove(0);
                            }
                            commandBuffer.add(b);
                            // Subclasses get the live list rather than a copy, so they can remove
                            // the bytes they consume.
                            onReceiveData(commandBuffer);
                        }
                        catch (Exception e){

                        }
                    }
                }
            }).start();
            serviceStarted=true;
        } catch (Exception e) {
            exception = e;
            // Errors from closing are ignored; the original exception is rethrown below and
            // serviceStarted stays false.
            try{mSerialPort.close();}catch(Exception e1){}
        }
        if (exception != null) {
            throw exception;
        }
    }
    SerialPort mSerialPort = null;
    /**
     * Marked volatile so the reader thread sees the write made by stopService.
     */
    volatile boolean waitForStopServices = false;
    public boolean serviceStarted=false;
    /**
     * Widens a signed byte to 0–255; (byte)0xD0, which is -48, becomes 208.
     */
    public static int tranV(byte x){
        return 0x000000FF&x;
    }

}
