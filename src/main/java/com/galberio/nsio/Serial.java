package com.galberio.nsio;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The serial line to the UPS: runs one request/response exchange at a time and hands the
 * received bytes to the acceptor until it reports a whole frame.
 */
public class Serial {

    /** Result of an exchange that got no complete frame in time. */
    public static final int TIMEOUT = -1;

    private final SerialPort port;
    private final BufferedInputStream in;
    private final OutputStream out;
    private final Protocol acceptor;
    private PrintStream log;
    private int tick;
    private int tries;
    private boolean trace;

    /**
     * Opens the port (a device name, or any path such as a pseudo-terminal) with the given line
     * settings; raise powers the interface through DTR and RTS. The acceptor is polled every tick
     * ms, at most tries times, for the reply to each request.
     */
    public Serial(String name, int baud, int dataBits, int stopBits, int parity, boolean raise,
            Protocol acceptor, PrintStream log, int tick, int tries, boolean trace) {
        port = SerialPort.getCommPort(devicePath(name));
        port.setComPortParameters(baud, dataBits, stopBits, parity);
        port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        // Semi-blocking reads return whatever has arrived within 100 ms instead of waiting for a
        // full buffer.
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!port.openPort()) {
            throw new SerialException("Cannot open serial port " + name);
        }
        if (raise) {
            port.setDTR();
            port.setRTS();
        }
        // The port reports a negative count once the device is gone: that ends the exchange.
        in = new BufferedInputStream(new FilterInputStream(port.getInputStream()) {
            @Override
            public int available() throws IOException {
                int n = super.available();
                if (n < 0) {
                    throw new IOException("Serial port " + name + " lost");
                }
                return n;
            }
        }, 1024);
        out = port.getOutputStream();
        this.acceptor = acceptor;
        setParams(tick, tries, log, trace);
    }

    public void setParams(int tick, int tries, PrintStream log, boolean trace) {
        this.tick = tick;
        this.tries = tries;
        this.log = log;
        this.trace = trace;
    }

    /** Sends req and returns the acceptor's result (0 decoded, 2 error) or TIMEOUT. */
    public int execute(byte[] req) throws IOException, InterruptedException {
        // Stale bytes are dropped so a late reply to an earlier request is not decoded as this
        // one.
        in.skip(in.available());
        acceptor.marked = false;
        if (trace && log != null) {
            // ISO-8859-1 maps each byte to one character, so the trace shows the frame bytes
            // unchanged.
            log.println("SEND: " + new String(req, "ISO-8859-1"));
        }
        out.write(req);
        out.flush();
        // The wait is bounded by tick * tries ms. For example, the modem settings 20 * 50 give 1
        // s.
        for (int i = 0; i < tries; i++) {
            Thread.sleep(tick);
            int r = acceptor.accept(req, in);
            // 1 means incomplete, so polling continues.
            if (r != 1) {
                return r;
            }
        }
        return TIMEOUT;
    }

    /**
     * Modem set-up: sends the init string and waits for OK, then dials and waits for CONNECT.
     */
    public void dial(String init, String dial) throws IOException, InterruptedException {
        command(init, "OK", 5000);
        command(dial, "CONNECT", 60000);
    }

    /** Breaks the modem connection: escape to command mode, then ATH. */
    public void hangUp() throws IOException, InterruptedException {
        // The modem recognises the +++ escape only with a pause of silence before and after it.
        Thread.sleep(1000);
        out.write("+++".getBytes());
        out.flush();
        Thread.sleep(1000);
        command("ATH", "OK", 3000);
    }

    private void command(String cmd, String expect, long wait) throws IOException, InterruptedException {
        // Pending input is cleared so an earlier answer cannot satisfy this command.
        in.skip(in.available());
        out.write((cmd + "\r").getBytes());
        out.flush();
        StringBuilder answer = new StringBuilder();
        long end = System.currentTimeMillis() + wait;
        while (System.currentTimeMillis() < end) {
            while (in.available() > 0) {
                answer.append((char) in.read());
            }
            String a = answer.toString();
            if (a.contains(expect)) {
                return;
            }
            // Checked after the expected word, so an answer that holds both counts as success.
            for (String fail : new String[]{"ERROR", "NO CARRIER", "BUSY", "NO DIALTONE", "NO ANSWER"}) {
                if (a.contains(fail)) {
                    throw new SerialException("Modem: " + fail + " after " + cmd);
                }
            }
            Thread.sleep(tick);
        }
        throw new SerialException("Modem: no " + expect + " after " + cmd);
    }

    public void close() {
        port.closePort();
    }

    /** A link (as socat makes for pseudo-terminals) is opened through the device it points to. */
    static String devicePath(String name) {
        try {
            File f = new File(name);
            // A link resolves to its target; a name that is not a file, such as a plain port name,
            // passes through unchanged.
            return f.exists() ? f.getCanonicalPath() : name;
        } catch (IOException e) {
            return name;
        }
    }
}
