/*
 * Reads a block of device memory over a GPSER protocol and then sets up the tools shown for this
 * unit. setParams stores the protocol and must run first, because every other method uses it.
 * refreshInit queues 46 reads through asyncExecute and blocks, polling getAsyncProgress every 20
 * ms and driving the application's progress bar until none are pending. init schedules the same 45
 * memory reads plus two status commands, starts driver communication and waits on getInitProgress.
 * It then assigns new tool objects to the interface and adds tools to the view groups, with extra
 * tools for administrators.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

/**
 * This class configures the application for the M6K.
 */
public class ConfM6K implements ConfUPS {
    /**
     * Application singleton fetched when the object is built; here it only receives the task
     * message and progress values.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Matches the 46 commands refreshInit queues, one getNominal plus 45 getMemory reads. It is
     * the progress bar maximum in both methods, and init's wait stops at 45, which is the number
     * of priority-0 memory reads it schedules.
     */
    private static final int stdInterr = 46;
    /**
     * Null until setParams runs; refreshInit and init use it without a check, so calling either
     * one first throws NullPointerException.
     */
    private GPSER gpser;

    public ConfM6K() {
    }

    /**
     * The port argument is not used. If protocol is not a GPSER, the cast throws
     * ClassCastException and gpser keeps its previous value.
     */
    public void setParams(String port, Protocol protocol) {
        this.gpser = (GPSER) protocol;
    }

    /**
     * Blocks the calling thread until getAsyncProgress reports 0, or until the thread is
     * interrupted.
     */
    public void refreshInit() {

        // If any call throws, the reads after it in this block are not queued and the refresh
        // fails.
        try {
            // Only the refresh path asks for nominal values; init does not schedule this request.
            gpser.asyncExecute(gpser.getNominal());
            // Each getMemory pair is an address and a byte count of 1 or 2. The list and its order
            // are the same as init's priority-0 schedule, so both paths read the same set.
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
            // The method declares no checked exceptions, so any failure while queuing is rethrown
            // unchecked with the original as its cause.
            throw new RuntimeException(e);
        }

        // This loop polls every 20 ms until getAsyncProgress reaches 0. An interrupt ends the wait
        // and fails the refresh.
        while (gpser.getAsyncProgress() > 0) {
            try {
                // Report what progress has been made reading the eeprom.
                app.setTaskMessage("Refreshing data...");
                // The bar shows the reads done of the 46 queued above: with 5 commands still
                // pending, 41 of 46.
                app.setTaskValue(stdInterr-gpser.getAsyncProgress(), stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                // The catch clears the interrupt flag, so it is set again here for code higher up
                // the stack to see.
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }
        // The loop exits without drawing the final state and skips its body entirely if nothing
        // was pending, so the bar is set to 46 of 46 here.
        app.setTaskValue(stdInterr, stdInterr);

    }

    /**
     * vu supplies the firmware version for the message and is passed to setUPS and resetTaskPane.
     * isModem and mini go to the new tools, and isAdmin controls the extra tools at the end.
     */
    public void init(VirtualVUps vu,DalmeRelInterface u, boolean isAdmin, boolean isModem, boolean mini) {

        // A failure part-way through stops the remaining commands in this block from being
        // scheduled and fails the connect.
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
            // The status and debug status requests are scheduled with 1 as the second argument,
            // while every memory read uses 0.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Indicate that the data is being downloaded.
        app.setTaskMessage("Downloading data from M6K firmware version "+vu.UPSSWVERSION);

        // Runs only after the full command list is scheduled; the loop below then polls the init
        // counter.
        DalmeRelApp.driver.startComm();

        // The wait ends once getInitProgress reaches 45, which is stdInterr minus 1. An interrupt
        // ends the wait and fails the connect.
        while (gpser.getInitProgress() < (stdInterr-1)) {
            try {
                // Report what progress has been made reading the eeprom.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }

        // The tool objects are created only after the wait ends.
        u.display = new ToolDisplay(mini);
        u.conf = new ToolConfMO4(isModem, mini,u);
        u.external = new ToolExternal();
        // Clears a flag on the status tool already present instead of replacing that tool.
        u.status.showVBATMinus = false;
        u.setUPS(vu);
        u.setDriver(30);
        // The pane is reset before the addTool calls, whose first argument is the group. Group 0
        // gets summary, history and status, and group 1 gets display, outMode, conf and expansion.
        u.getView().resetTaskPane(vu);
        // These tools come from the application's fields, not from the fields just assigned on u.
        u.getView().addTool(0, DalmeRelApp.getApplication().summary);
        u.getView().addTool(0, DalmeRelApp.getApplication().history);
        u.getView().addTool(0, DalmeRelApp.getApplication().status);
        u.getView().addTool(1, DalmeRelApp.getApplication().display);
        u.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        u.getView().addTool(1, DalmeRelApp.getApplication().conf);
        u.getView().addTool(1, DalmeRelApp.getApplication().expansion);

        // Tools external, teleservice and group 2 are added only for administrators.
        if (isAdmin) {
            u.getView().addTool(1, DalmeRelApp.getApplication().external);
            u.getView().addTool(1, DalmeRelApp.getApplication().teleservice);
            u.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }

    }
}
