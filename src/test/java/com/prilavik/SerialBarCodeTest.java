/*
 * Runs the barcode reader against a named pipe made by mkfifo in a temporary folder, so that
 * writing to the pipe plays the scanner. Each test gets a new pipe and a started reader, which is
 * stopped afterwards. Codes the reader reports go from its callback into a queue that the tests
 * poll with a timeout.
 */
package com.prilavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The serial barcode reader over the SerialPort stand-in, on a named pipe as its device. */
public class SerialBarCodeTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Holds four codes; add throws IllegalStateException rather than waiting if more arrive
     * unpolled.
     */
    private final BlockingQueue<String> codes = new ArrayBlockingQueue<>(4);
    private File device;
    private BBSerialBarCodeControler reader;

    @Before
    public void start() throws Exception {
        device = new File(dir.getRoot(), "ttyMT1");
        // Needs the mkfifo command on the host; a non-zero exit fails setup before the reader
        // opens the path.
        assertEquals(0, new ProcessBuilder("mkfifo", device.getPath()).start().waitFor());
        reader = new BBSerialBarCodeControler() {
            @Override
            public void OnReceiveBarCode(String barcode) {
                codes.add(barcode);
            }
        };
        reader.setPortName(device.getPath());
        reader.startService();
    }

    @After
    public void stop() {
        reader.stopService();
    }

    @Test
    public void scannedCodeEndingInCrLfIsReported() throws Exception {
        reader.startScanService();
        try (FileOutputStream scanner = new FileOutputStream(device)) {
            scanner.write("PASS-1234\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        // The trailing CR LF is not part of the reported code; poll gives null after 5 s, so a
        // missing code fails here rather than hanging.
        assertEquals("PASS-1234", codes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void replyFrameWithGoodChecksumIsRead() throws Exception {
        // The pipe echoes what is sent, so the acknowledgement frame comes back as the reply.
        byte[] ack = {0x04, (byte) 0xD0, 0x00, 0x00, (byte) 0xFF, 0x2C};
        assertArrayEquals(ack, reader.sendWithReply(ack, 2000));
        // Differs from ack only in its last byte, so the reply fails its check and sendWithReply
        // returns null.
        byte[] bad = {0x04, (byte) 0xD0, 0x00, 0x00, (byte) 0xFF, 0x2D};
        assertEquals(null, reader.sendWithReply(bad, 2000));
    }

    @Test
    public void gateWithoutItsPortsIsNotStartedAndStillStops() {
        BBSerialBarCodeReceiver gate = new BBSerialBarCodeReceiver(true, true) {
            @Override
            public void OnReceiveBarCode(String barcode, int index) {
                codes.add(barcode);
            }
        };
        // This machine has no /dev/ttyMT1, so the first port cannot open.
        gate.startService();
        // The failed open leaves serviceStarted false, and stopService must still return without
        // error.
        assertFalse(gate.serviceStarted);
        gate.stopService();
    }
}
