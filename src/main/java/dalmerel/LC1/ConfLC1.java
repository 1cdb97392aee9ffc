package dalmerel.LC1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

import dalmerel.ConfUPS;
import dalmerel.ToolExpLite;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;

/**
 * Configuration loader for the LC1 model: queues the memory reads this tool needs, waits for them
 * to finish, then builds and registers the LC1 tool panels.
 */
public class ConfLC1 implements ConfUPS {
    // <editor-fold defaultstate="collapsed" desc=" Object ">

    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Scale for the progress bar in init. refreshInit's bar counts its own 28 async commands.
     */
    private final static int stdInterr = 39;
    /**
     * Set only by setParams, so setParams must run before refreshInit or init, or both will throw
     * a NullPointerException.
     */
    private GPSER gpser;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Overrides">
    /**
     * Sets parameters
     */
    public void setParams(String port,Protocol gpser) {
        // The cast throws ClassCastException for any Protocol that is not a GPSER. The port
        // argument is not used here.
        this.gpser = (GPSER) gpser;
    }

    /**
     * Re-reads the nominal data and the configuration and threshold words, then blocks the caller
     * until the async queue is empty.
     */
    public void refreshInit() {
        try {
            // An exception from any queued command skips every read after it and fails the
            // refresh.
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(6, 1));
            gpser.asyncExecute(gpser.getMemory(7, 1));
            gpser.asyncExecute(gpser.getMemory(8, 1));
            gpser.asyncExecute(gpser.getMemory(9, 1));
            gpser.asyncExecute(gpser.getMemory(10, 1));
            gpser.asyncExecute(gpser.getMemory(11, 1));
            gpser.asyncExecute(gpser.getMemory(13, 1));

            // Addresses 104 to 123 are a subset of the 64 to 123 range read in init. Only this
            // upper part is re-read on refresh.
            gpser.asyncExecute(gpser.getMemory(104, 1));
            gpser.asyncExecute(gpser.getMemory(105, 1));
            gpser.asyncExecute(gpser.getMemory(106, 1));
            gpser.asyncExecute(gpser.getMemory(107, 1));
            gpser.asyncExecute(gpser.getMemory(108, 1));
            gpser.asyncExecute(gpser.getMemory(109, 1));
            gpser.asyncExecute(gpser.getMemory(110, 1));


            gpser.asyncExecute(gpser.getMemory(111, 1));
            gpser.asyncExecute(gpser.getMemory(112, 1));
            gpser.asyncExecute(gpser.getMemory(113, 1));
            gpser.asyncExecute(gpser.getMemory(114, 1));
            gpser.asyncExecute(gpser.getMemory(115, 1));
            gpser.asyncExecute(gpser.getMemory(116, 1));
            gpser.asyncExecute(gpser.getMemory(117, 1));
            gpser.asyncExecute(gpser.getMemory(118, 1));



            gpser.asyncExecute(gpser.getMemory(119, 1));
            gpser.asyncExecute(gpser.getMemory(120, 1));
            gpser.asyncExecute(gpser.getMemory(121, 1));
            gpser.asyncExecute(gpser.getMemory(122, 1));
            gpser.asyncExecute(gpser.getMemory(123, 1));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Busy-waits in 20 ms steps and has no timeout, so this never returns if the async
        // progress never reaches zero. An interrupt ends the wait and fails the refresh.
        while (gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                // The bar shows how many of the 28 commands queued above are done: with 10 still
                // pending, it shows 18 of 28.
                app.setTaskValue(28 - gpser.getAsyncProgress(), 28);
                Thread.sleep(20);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ie);
            }
        }
        app.setTaskValue(28, 28);
    }

    /**
     * Schedules the startup reads, starts communication, waits for the init phase, then builds the
     * tool panels into ui and registers them in the view.
     */
    public void init(VirtualVUps vups, DalmeRelInterface ui, boolean admin, boolean isModem, boolean mini) {
        // Init data from the UPS
        try {
            // The second argument to scheduleCommand is 0 for every memory read and 1 for the
            // status request.
            gpser.scheduleCommand(gpser.getMemory(6, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(7, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(8, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(9, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(10, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(11, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(13, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(64, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(65, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(66, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(67, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(68, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(69, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(70, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(71, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(72, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(73, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(74, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(75, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(76, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(77, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(78, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(79, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(80, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(81, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(82, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(83, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(84, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(85, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(86, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(87, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(88, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(89, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(90, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(91, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(92, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(93, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(94, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(95, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(96, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(97, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(98, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(99, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(100, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(101, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(102, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(103, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(104, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(105, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(106, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(107, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(108, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(109, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(110, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(111, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(112, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(113, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(114, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(115, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(116, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(117, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(118, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(119, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(120, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(121, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(122, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(123, 1), 0);
            // The status request is queued last, after addresses 6 to 13 and 64 to 123.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
        } catch (Exception e) {
            // A command that cannot be scheduled fails the connect.
            throw new RuntimeException(e);
        }
        app.setTaskMessage("Downloading data from LC1 firmware version " + vups.UPSSWVERSION);
        // Communication starts only after every command is queued, so the whole list is in place
        // before the first exchange.
        DalmeRelApp.driver.startComm();

        // Blocks until the init progress reaches 27, with no timeout. The +2 below puts the bar
        // between 2 and 28 of 39 during this phase. An interrupt ends the wait and fails the
        // connect.
        while (gpser.getInitProgress() < 27) {
            try {
                app.setTaskValue(gpser.getInitProgress()+2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ie);
            }
        }

        // create interface
        ui.conf = new ToolConfLC1(isModem, admin, ui);
        // This panel is built for every user but only registered below when admin is true.
        ui.external = new ToolExternalLC1();
        ui.setUPS(vups);
        // Fixed driver code for this model.
        ui.setDriver(24);
        // history and teleservice are cleared so panels left over from a previously loaded model do
        // not stay in place.
        ui.history = null;

        ui.toolOut = new ToolOutLC1(isModem, mini);
        ui.expansion = new ToolExpLite(isModem, mini, ui);

        ui.teleservice = null;

        // The task pane is reset before any tool is added, so tools from an earlier model do not
        // stay in the view.
        ui.getView().resetTaskPane(vups);

        // register tools in the view
        ui.getView().addTool(0, DalmeRelApp.getApplication().summary);
        // The tools are read back through the application instance and not through ui. The first
        // argument groups them in the view; summary is the only tool placed in group 0.
        ui.getView().addTool(1, DalmeRelApp.getApplication().toolOut);
        ui.getView().addTool(1, DalmeRelApp.getApplication().conf);
        ui.getView().addTool(1, DalmeRelApp.getApplication().expansion);
        if(admin) ui.getView().addTool(1, DalmeRelApp.getApplication().external);
        // The external and admin tools are added only for admin users.
        if(admin) ui.getView().addTool(2, DalmeRelApp.getApplication().admin);
    }
    // </editor-fold>
}
