/*
 * Queues reads of device memory through a GPSER protocol and, once they finish, sets up the tools
 * this unit shows. Its reads, waits and tool setup follow the same sequence as ConfM6K, and only
 * the download message names MO4. setParams has to store the protocol before refreshInit or init
 * runs. refreshInit queues reads asynchronously and spins until nothing is pending. init schedules
 * reads and status commands, starts communication, waits on the init counter and then fills in the
 * interface and view.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

/**
 * Holds no state besides the application reference and the protocol, so calling init a second time
 * schedules the whole command list again.
 */
public class ConfMO4 implements ConfUPS {
    /**
     * Fetched once per instance; the progress bar and the task message both go through it.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * 46 is the number of asyncExecute calls in refreshInit, getNominal and 45 memory reads. init
     * compares its counter against 46 minus 1.
     */
    private static final int stdInterr = 46;
    /**
     * Assigned only by setParams; refreshInit and init both use it without checking for null.
     */
    private GPSER gpser;

    public ConfMO4() {
    }

    /**
     * port is ignored and only the protocol is kept. The cast to GPSER throws if the argument is
     * some other Protocol type.
     */
    public void setParams(String port, Protocol protocol) {
        this.gpser = (GPSER) protocol;
    }

    /**
     * Returns once getAsyncProgress drops to 0 and leaves the bar full.
     */
    public void refreshInit() {

        // An exception stops queuing the remaining reads and fails the refresh.
        try {
            // Only refresh requests nominal values; init's schedule starts directly with the
            // memory reads.
            gpser.asyncExecute(gpser.getNominal());
            // These are the same 45 address and length pairs, in the same order, as the priority-0
            // reads in init.
            gpser.asyncExecute(gpser.getMemory(39,1));
            gpser.asyncExecute(gpser.getMemory(28,2));
            gpser.asyncExecute(gpser.getMemory(30,1));
            gpser.asyncExecute(gpser.getMemory(41,1));
            gpser.asyncExecute(gpser.getMemory(42,1));
            gpser.asyncExecute(gpser.getMemory(43,1));
            gpser.asyncExecute(gpser.getMemory(44,1));
            gpser.asyncExecute(gpser.getMemory(80,2));
            gpser.asyncExecute(gpser.getMemory(82,2));
            gpser.asyncExecute(gpser.getMemory(84,2));
            gpser.asyncExecute(gpser.getMemory(86,2));
            gpser.asyncExecute(gpser.getMemory(88,1));
            gpser.asyncExecute(gpser.getMemory(89,2));
            gpser.asyncExecute(gpser.getMemory(91,2));
            gpser.asyncExecute(gpser.getMemory(93,2));
            gpser.asyncExecute(gpser.getMemory(95,2));
            gpser.asyncExecute(gpser.getMemory(97,1));
            gpser.asyncExecute(gpser.getMemory(98,2));
            gpser.asyncExecute(gpser.getMemory(100,2));
            gpser.asyncExecute(gpser.getMemory(102,2));
            gpser.asyncExecute(gpser.getMemory(104,2));
            gpser.asyncExecute(gpser.getMemory(106,1));
            gpser.asyncExecute(gpser.getMemory(107,2));
            gpser.asyncExecute(gpser.getMemory(109,2));
            gpser.asyncExecute(gpser.getMemory(111,2));
            gpser.asyncExecute(gpser.getMemory(113,1));
            gpser.asyncExecute(gpser.getMemory(114,2));
            gpser.asyncExecute(gpser.getMemory(116,1));
            gpser.asyncExecute(gpser.getMemory(117,1));
            gpser.asyncExecute(gpser.getMemory(118,2));
            gpser.asyncExecute(gpser.getMemory(120,1));
            gpser.asyncExecute(gpser.getMemory(121,1));
            gpser.asyncExecute(gpser.getMemory(64,2));
            gpser.asyncExecute(gpser.getMemory(66,2));
            gpser.asyncExecute(gpser.getMemory(68,2));
            gpser.asyncExecute(gpser.getMemory(72,2));
            gpser.asyncExecute(gpser.getMemory(74,2));
            gpser.asyncExecute(gpser.getMemory(76,2));
            gpser.asyncExecute(gpser.getMemory(35,2));
            gpser.asyncExecute(gpser.getMemory(45,2));
            gpser.asyncExecute(gpser.getMemory(46,2));
            gpser.asyncExecute(gpser.getMemory(47,2));
            gpser.asyncExecute(gpser.getMemory(48,2));
            gpser.asyncExecute(gpser.getMemory(49,2));
            gpser.asyncExecute(gpser.getMemory(50,2));
        } catch (Exception e) {
            // The method declares no exceptions, so the failure is rethrown unchecked with the
            // original kept as its cause.
            throw new RuntimeException(e);
        }

        // This loop polls every 20 ms until getAsyncProgress is 0. An interrupt ends the wait and
        // fails the refresh.
        while (gpser.getAsyncProgress() > 0) {
            try {
                // Report what progress has been made reading the eeprom.
                app.setTaskMessage("Refreshing data...");
                // The bar shows the reads done of the 46 queued above: with 10 pending, 36 of 46.
                app.setTaskValue(stdInterr-gpser.getAsyncProgress(), stdInterr);
                // The 20 ms pause between polls keeps the loop from spinning while reads are
                // pending.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                // Sets the interrupt status again, since catching the exception cleared it.
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }
        // Needed because the loop exits before drawing 0 pending, and draws nothing at all when no
        // reads were pending.
        app.setTaskValue(stdInterr, stdInterr);

    }



    /**
     * Blocks until the download counter reaches 45 and then builds the tool set. isAdmin decides
     * whether the external, teleservice and admin tools appear.
     */
    public void init(VirtualVUps vu,DalmeRelInterface u, boolean isAdmin, boolean isModem, boolean mini) {

        // If scheduling throws, every command after the failing one is left unscheduled and the
        // connect fails.
        try {
            // Schedule the initialization commands.
            gpser.scheduleCommand(gpser.getMemory(39,1), 0);
            gpser.scheduleCommand(gpser.getMemory(28,2), 0);
            gpser.scheduleCommand(gpser.getMemory(30,1), 0);
            gpser.scheduleCommand(gpser.getMemory(41,1), 0);
            gpser.scheduleCommand(gpser.getMemory(42,1), 0);
            gpser.scheduleCommand(gpser.getMemory(43,1), 0);
            gpser.scheduleCommand(gpser.getMemory(44,1), 0);
            gpser.scheduleCommand(gpser.getMemory(80,2), 0);
            gpser.scheduleCommand(gpser.getMemory(82,2), 0);
            gpser.scheduleCommand(gpser.getMemory(84,2), 0);
            gpser.scheduleCommand(gpser.getMemory(86,2), 0);
            gpser.scheduleCommand(gpser.getMemory(88,1), 0);
            gpser.scheduleCommand(gpser.getMemory(89,2), 0);
            gpser.scheduleCommand(gpser.getMemory(91,2), 0);
            gpser.scheduleCommand(gpser.getMemory(93,2), 0);
            gpser.scheduleCommand(gpser.getMemory(95,2), 0);
            gpser.scheduleCommand(gpser.getMemory(97,1), 0);
            gpser.scheduleCommand(gpser.getMemory(98,2), 0);
            gpser.scheduleCommand(gpser.getMemory(100,2), 0);
            gpser.scheduleCommand(gpser.getMemory(102,2), 0);
            gpser.scheduleCommand(gpser.getMemory(104,2), 0);
            gpser.scheduleCommand(gpser.getMemory(106,1), 0);
            gpser.scheduleCommand(gpser.getMemory(107,2), 0);
            gpser.scheduleCommand(gpser.getMemory(109,2), 0);
            gpser.scheduleCommand(gpser.getMemory(111,2), 0);
            gpser.scheduleCommand(gpser.getMemory(113,1), 0);
            gpser.scheduleCommand(gpser.getMemory(114,2), 0);
            gpser.scheduleCommand(gpser.getMemory(116,1), 0);
            gpser.scheduleCommand(gpser.getMemory(117,1), 0);
            gpser.scheduleCommand(gpser.getMemory(118,2), 0);
            gpser.scheduleCommand(gpser.getMemory(120,1), 0);
            gpser.scheduleCommand(gpser.getMemory(121,1), 0);
            gpser.scheduleCommand(gpser.getMemory(64,2), 0);
            gpser.scheduleCommand(gpser.getMemory(66,2), 0);
            gpser.scheduleCommand(gpser.getMemory(68,2), 0);
            gpser.scheduleCommand(gpser.getMemory(72,2), 0);
            gpser.scheduleCommand(gpser.getMemory(74,2), 0);
            gpser.scheduleCommand(gpser.getMemory(76,2), 0);
            gpser.scheduleCommand(gpser.getMemory(35,2), 0);
            gpser.scheduleCommand(gpser.getMemory(45,2), 0);
            gpser.scheduleCommand(gpser.getMemory(46,2), 0);
            gpser.scheduleCommand(gpser.getMemory(47,2), 0);
            gpser.scheduleCommand(gpser.getMemory(48,2), 0);
            gpser.scheduleCommand(gpser.getMemory(49,2), 0);
            gpser.scheduleCommand(gpser.getMemory(50,2), 0);
            // These two status commands are the only ones given 1 as the second argument; every
            // memory read uses 0.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Indicate that the data is being downloaded.
        app.setTaskMessage("Downloading data from MO4 firmware version "+vu.UPSSWVERSION);

        // Called after scheduling is complete and before the wait, so the whole list is queued
        // when communication starts.
        DalmeRelApp.driver.startComm();

        // The loop exits when getInitProgress reaches 45, which is stdInterr minus 1, or the
        // connection ends. An interrupt ends the wait and fails the connect.
        while (gpser.getInitProgress() < (stdInterr-1)) {
            try {
                // Report what progress has been made reading the eeprom.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                // Keeps the interrupt visible to callers before the wrapping throw.
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }

        // Tools are constructed only after the wait ends, and isModem and mini are passed to them
        // unchanged.
        u.display = new ToolDisplay(mini);
        u.conf = new ToolConfMO4(isModem, mini,u);
        u.external = new ToolExternal();
        // Only a flag on the existing status tool changes here.
        u.status.showVBATMinus = false;
        u.setUPS(vu);
        u.setDriver(30);
        // Clears the pane so the addTool calls below rebuild it. Group 0 gets summary, history and
        // status, and group 1 gets display, outMode, conf and expansion.
        u.getView().resetTaskPane(vu);
        u.getView().addTool(0, DalmeRelApp.getApplication().summary);
        u.getView().addTool(0, DalmeRelApp.getApplication().history);
        u.getView().addTool(0, DalmeRelApp.getApplication().status);
        u.getView().addTool(1, DalmeRelApp.getApplication().display);
        u.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        u.getView().addTool(1, DalmeRelApp.getApplication().conf);
        u.getView().addTool(1, DalmeRelApp.getApplication().expansion);

        // Tools external, teleservice and group 2 are shown only to administrators.
        if (isAdmin) {
            u.getView().addTool(1, DalmeRelApp.getApplication().external);
            u.getView().addTool(1, DalmeRelApp.getApplication().teleservice);
            u.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }

    }
}
