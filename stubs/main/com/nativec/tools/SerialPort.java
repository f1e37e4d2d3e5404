package com.nativec.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native serial-port library (no registry serves it): opens the device file it
 * is given for reading and writing. Baud rate and flags are a tty setting that a plain file does
 * not have; they are accepted and not applied.
 */
public class SerialPort {

    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) throw new SecurityException("No access to " + device);
        in = new FileInputStream(device);
        out = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() { return in; }

    public OutputStream getOutputStream() { return out; }

    public void close() {
        try { in.close(); } catch (IOException ignored) { }
        try { out.close(); } catch (IOException ignored) { }
    }
}
