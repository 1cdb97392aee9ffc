package com.galberio.nsio;

import Serialio.SerialConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Command queue of a UPS protocol. Frames are run one at a time over the serial line; the
 * communication thread started by startComm runs the asynchronous queue first, then the
 * initialisation commands once, then the polling commands round-robin.
 */
public abstract class Protocol {

    /** Attempts for a command that gets no reply in time. */
    private static final int RETRIES = 3;

    /**
     * Stays null with the no-argument constructor until a subclass sets it.
     */
    protected Serial serial;
    /**
     * Serial.execute clears this before each request.
     */
    protected boolean marked;
    /**
     * No-op receivers let the protocol report before setCommStatus or setMessager is called.
     */
    protected CommStatus commStatus = new CommStatus() {
    };
    protected Messager messager = new Messager() {
        public void message(String text) {
        }
    };

    private final List<byte[]> initCommands = new ArrayList<>();
    private final List<byte[]> pollCommands = new ArrayList<>();
    /**
     * The running frame stays at the head until it is done, so getAsyncProgress still counts it.
     */
    private final LinkedList<byte[]> asyncQueue = new LinkedList<>();
    /**
     * Fair, so the communication thread and synchronous callers take the line in arrival order and
     * neither starves.
     */
    private final ReentrantLock line = new ReentrantLock(true);
    /**
     * Volatile because getInitProgress and isFinishedInit read these without the monitor.
     */
    private volatile int initProgress;
    private volatile boolean finishedInit;
    private volatile boolean running;
    private Thread commThread;
    private boolean modem;

    protected Protocol() {
    }

    /**
     * Connects through the modem described by md: opens its port with the settings of its type,
     * sends the init string and dials the number. Throws SerialException when it cannot connect.
     */
    protected Protocol(ModemData md, PrintStream log) {
        SerialConfig cfg = ModemData.configure(md.type, md.port);
        serial = new Serial(cfg.getPortName(), cfg.getBaudRate(), cfg.getDataBits(), cfg.getStopBits(),
                cfg.getParity(), true, this, log, 20, 50, true);
        modem = true;
        try {
            serial.dial(md.init, md.dial + md.tel);
        } catch (Exception e) {
            // The port is already open here; closing it keeps a failed dial from holding it.
            serial.close();
            throw e instanceof SerialException ? (SerialException) e : new SerialException(e.toString());
        }
    }

    /**
     * Decodes the reply to req from in: 0 decoded, 1 incomplete (call again), 2 error.
     */
    public abstract int accept(byte[] req, BufferedInputStream in);

    public void setCommStatus(CommStatus commStatus) {
        this.commStatus = commStatus;
    }

    public void setMessager(Messager messager) {
        this.messager = messager;
    }

    /** kind 0: read once after startComm, counted by getInitProgress; kind 1: polled repeatedly. */
    public synchronized void scheduleCommand(byte[] frame, int kind) throws Exception {
        (kind == 0 ? initCommands : pollCommands).add(frame);
    }

    public void asyncExecute(byte[] frame) throws Exception {
        // Before startComm no thread drains the queue, so the frame runs at once on the caller.
        if (!running) {
            transact(frame);
            return;
        }
        synchronized (this) {
            asyncQueue.add(frame);
        }
    }

    public void asyncExecute(byte[][] frames) throws Exception {
        for (byte[] frame : frames) {
            asyncExecute(frame);
        }
    }

    /** Runs frame as soon as the line is free and returns once its reply is decoded. */
    public int syncExecute(byte[] frame) throws Exception {
        int r = transact(frame);
        // transact has already retried RETRIES times and reported commLost.
        if (r == Serial.TIMEOUT) {
            throw new Exception("No reply from the UPS");
        }
        return r;
    }

    /** The synchronous exchange used before startComm, such as the identification. */
    public int preInitExecute(byte[] frame) throws Exception {
        return syncExecute(frame);
    }

    /** The number of asynchronous commands still queued or running. */
    public synchronized int getAsyncProgress() {
        return asyncQueue.size();
    }

    /** The number of initialisation commands done, failed ones included. */
    public int getInitProgress() {
        return initProgress;
    }

    public boolean isFinishedInit() {
        return finishedInit;
    }

    public synchronized void startComm() {
        if (running) {
            return;
        }
        running = true;
        commThread = new Thread(new Runnable() {
            public void run() {
                communicate();
            }
        }, "UPS communication");
        // A daemon thread does not keep the JVM alive at exit.
        commThread.setDaemon(true);
        commThread.start();
    }

    /**
     * Stops the communication thread and closes the line, hanging up a modem first; the reads still
     * queued or not yet made count as ended, so nothing waits for them.
     */
    public void endComm() {
        running = false;
        // Skipped when endComm runs on the communication thread itself, which cannot join itself.
        // Otherwise it waits at most 5 s.
        if (commThread != null && commThread != Thread.currentThread()) {
            try {
                commThread.join(5000);
            } catch (InterruptedException e) {
            }
        }
        // Taking the line waits for any exchange in progress, so the port is not closed mid-frame.
        line.lock();
        try {
            if (modem) {
                serial.hangUp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            serial.close();
            line.unlock();
        }
        synchronized (this) {
            asyncQueue.clear();
            // Marks initialisation complete, so anything waiting on the progress counters stops.
            initProgress = initCommands.size();
            finishedInit = true;
        }
    }

    private void communicate() {
        int poll = 0;
        while (running) {
            byte[] frame;
            int kind;
            synchronized (this) {
                // Priority: queued asynchronous commands, then the next initialisation command,
                // then one polling command.
                if (!asyncQueue.isEmpty()) {
                    // Peeked, not removed; the finally block removes it once the exchange ends.
                    frame = asyncQueue.peek();
                    kind = 2;
                } else if (initProgress < initCommands.size()) {
                    frame = initCommands.get(initProgress);
                    kind = 0;
                } else {
                    finishedInit = true;
                    frame = pollCommands.isEmpty() ? null : pollCommands.get(poll++ % pollCommands.size());
                    kind = 1;
                }
            }
            try {
                if (frame == null) {
                    // Nothing to poll: the sleep keeps the loop from spinning.
                    Thread.sleep(20);
                } else {
                    transact(frame);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Advances even when the exchange failed, so a failing command is not retried
                // forever.
                synchronized (this) {
                    if (kind == 2) {
                        asyncQueue.poll();
                    } else if (kind == 0) {
                        initProgress++;
                    }
                }
            }
        }
    }

    /**
     * One exchange, repeated while the reply times out or the line fails; a timeout is reported as
     * a lost link.
     */
    private int transact(byte[] frame) throws Exception {
        line.lock();
        try {
            int r = Serial.TIMEOUT;
            // Only a timeout or an IOException is retried; decoded and error results return at
            // once.
            for (int i = 0; i < RETRIES && r == Serial.TIMEOUT; i++) {
                try {
                    r = serial.execute(frame);
                } catch (IOException e) {
                    // r stays TIMEOUT, so the loop tries again after a 1 s pause.
                    Thread.sleep(1000);
                }
            }
            if (r == Serial.TIMEOUT) {
                commStatus.commLost();
            }
            return r;
        } finally {
            line.unlock();
        }
    }

    /** The value of len nibble characters ('0' + n) from off, most significant first. */
    protected int decodeBinary(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            // Only the low 4 bits of each character count. For example, ":5" gives 10 * 16 + 5 =
            // 165.
            v = v * 16 + ((b[off + i] - '0') & 15);
        }
        return v;
    }

    /** 2n characters from the n words at offset 7, each word giving two, high byte first. */
    protected String decodeASCII(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < 2 * n; k++) {
            // Each character takes two nibble characters, so n = 2 reads the 8 characters from
            // offset 7 and gives 4 characters.
            s.append((char) decodeBinary(b, 7 + 2 * k, 2));
        }
        return s.toString();
    }

    /** A 24-bit value: word 0 gives bits 0-15, the low byte of word 1 bits 16-23. */
    protected int decodeTripleBinary(byte[] b, int off) {
        // Word 1 starts 4 characters after word 0, and its low byte is the pair at off+6. For
        // example, "1234" followed by "0056" gives 0x561234.
        return decodeBinary(b, off, 4) | decodeBinary(b, off + 6, 2) << 16;
    }
}
