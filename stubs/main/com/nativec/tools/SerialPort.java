package com.nativec.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native serial-port library (no registry serves it): opens the device file it
 * is given for reading and writing at once, as a serial port is opened. Baud rate and flags are a tty setting that a plain file does
 * not have; they are accepted and not applied.
 */
public class SerialPort {

    private final RandomAccessFile file;
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) throw new SecurityException("No access to " + device);
        file = new RandomAccessFile(device, "rw");
        in = new FileInputStream(file.getFD());
        out = new FileOutputStream(file.getFD());
    }

    public InputStream getInputStream() { return in; }

    public OutputStream getOutputStream() { return out; }

    public void close() {
        try { in.close(); } catch (IOException ignored) { }
        try { out.close(); } catch (IOException ignored) { }
        try { file.close(); } catch (IOException ignored) { }
    }
}
