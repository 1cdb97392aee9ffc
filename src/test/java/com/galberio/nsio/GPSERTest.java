/*
 * Drives GPSER end to end against a StandIn UPS. connect starts the StandIn, opens GPSER on its
 * port at 2400 baud and wraps it in a Driver. It then runs the model check, and close ends the
 * driver's communication before closing the StandIn. Values read from the UPS land in the shared
 * vu fields, and the driver's reports collect in messages.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import upsstandin.StandIn;

/** The serial line and the frames of GPSER, against the UPS stand-in. */
public class GPSERTest {

    /**
     * A copy-on-write list, so reports the driver adds from another thread can be read by the test
     * thread without locking.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final VirtualVUps vu = new VirtualVUps();
    private StandIn ups;
    private Driver driver;

    private GPSER connect(String family, String mode) throws Exception {
        ups = new StandIn(family, mode);
        GPSER gpser = new GPSER(ups.port, 2400, System.out, vu, 0);
        driver = new Driver(gpser, new CommStatus() {
        }, messages::add);
        // The model check runs before a test sends anything and already fills vu; the ERRORCONTRL
        // assertion right after connect relies on it.
        driver.doCheckModel();
        return gpser;
    }

    @After
    public void close() throws Exception {
        if (driver != null) {
            driver.endComm();
        }
        ups.close();
    }

    @Test
    public void crcModeCarriesFramesBothWays() throws Exception {
        GPSER gpser = connect("TM2", "1");
        assertEquals('1', vu.ERRORCONTRL);
        // 0x1A3 is written at address 41 and then read back; it only reaches TEMPOAUTONRID if
        // frames pass in both directions in mode 1.
        gpser.syncExecute(gpser.writeNum(41, 0x1A3));
        gpser.syncExecute(gpser.getMemory(41, 1));
        assertEquals(0x1A3, vu.TEMPOAUTONRID);
    }

    @Test
    public void refusedCommandIsReported() throws Exception {
        GPSER gpser = connect("TM2", "0");
        // In mode 0 the extended request is refused; syncExecute returns 2 for it and the driver
        // reports a message naming the RE command.
        assertEquals(2, gpser.syncExecute(gpser.requestExtended()));
        assertTrue(messages.get(0).contains("not supported\" after RE command"));
    }

    @Test
    public void initCountsRefusedCommandsAndAsyncQueueDrains() throws Exception {
        GPSER gpser = connect("TM2", "0");
        gpser.scheduleCommand(gpser.requestExtended(), 0);
        gpser.scheduleCommand(gpser.getMemory(41, 1), 0);
        gpser.scheduleCommand(gpser.requestStatus(), 1);
        driver.startComm();
        gpser.asyncExecute(gpser.writeNum(42, 190));
        gpser.asyncExecute(gpser.getMemory(42, 1));
        // Polls every 50 ms for up to 5 s until init is finished and the async queue is empty.
        for (int i = 0; i < 100 && !(driver.isFinishedInit() && gpser.getAsyncProgress() == 0); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, gpser.getInitProgress());
        assertEquals(0, gpser.getAsyncProgress());
        assertEquals(190, vu.SOGLIAMINBYPASS);
    }

    @Test
    public void delaysAreSentAsNibbles() throws Exception {
        GPSER gpser = connect("TM2", "0");
        // 300 is 0x12C and 600 is 0x258; the expected text from byte 7 is each hex digit added to
        // '0', so 12 shows as '<'.
        assertEquals("012<", new String(gpser.commandShutdown(300), 7, 4));
        assertEquals("02580005", new String(gpser.commandRestore(600, 5), 7, 8));
        assertEquals("12<", new String(gpser.testBattery(300), 7, 3));
    }

    @Test
    public void stringsUpToTenCharactersGoInOneWrite() throws Exception {
        GPSER gpser = connect("TM2", "0");
        // Address 80 is 0x50, the form in which the StandIn logs the write below.
        byte[][] frames = gpser.writeString(80, "ABCDEFGH");
        assertEquals(1, frames.length);
        gpser.syncExecute(frames[0]);
        ups.waitFor("SM 0x50=\"ABCDEFGH\"");
    }
}
