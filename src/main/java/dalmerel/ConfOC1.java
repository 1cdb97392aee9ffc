package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

public class ConfOC1 implements ConfUPS {
    /**
     * Application instance used for task messages and the progress bar.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Progress total for this model. refreshInit queues getNominal plus 7 reads, which is 8, and
     * init schedules 7 reads plus requestStatus, also 8.
     */
    private static final int stdInterr = 8;
    private GPSER gpser;

    public ConfOC1() {
    }

    /**
     * The port is ignored. protocol must be a GPSER instance, and this must run before refreshInit
     * or init.
     */
    public void setParams(String port, Protocol protocol) {
        this.gpser = (GPSER) protocol;
    }

    public void refreshInit() {

        // A throw stops queuing the rest of the block and fails the refresh.
        try {
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(6, 1));
            gpser.asyncExecute(gpser.getMemory(7, 1));
            gpser.asyncExecute(gpser.getMemory(8, 1));
            gpser.asyncExecute(gpser.getMemory(9, 1));
            gpser.asyncExecute(gpser.getMemory(10, 1));
            gpser.asyncExecute(gpser.getMemory(11, 1));
            gpser.asyncExecute(gpser.getMemory(13, 1));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        while (gpser.getAsyncProgress() > 0) {
            try {
                // Report what progress has been made reading the eeprom.
                app.setTaskMessage("Refreshing data...");
                // Counts up from 0 of 8 with all 8 pending, and the loop exits at 0 pending. An
                // interrupt ends the wait and fails the refresh.
                app.setTaskValue(stdInterr - gpser.getAsyncProgress(), stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }
        app.setTaskValue(stdInterr, stdInterr);

    }

    public void init(VirtualVUps vu, DalmeRelInterface u, boolean isAdmin, boolean isModem, boolean mini) {

        // These reads are all one byte long. Address 12 is not read. A throw stops scheduling the
        // rest and fails the connect.
        try {
            // Schedule the initialization commands.
            gpser.scheduleCommand(gpser.getMemory(6, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(7, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(8, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(9, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(10, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(11, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(13, 1), 0);
            // Only requestStatus is scheduled with 1. This model has no debugStatus.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Indicate that the data is being downloaded.
        app.setTaskMessage("Downloading data from OC1 firmware version " + vu.UPSSWVERSION);

        DalmeRelApp.driver.startComm();

        // The wait ends when getInitProgress reaches 7. An interrupt ends the wait and fails the
        // connect.
        while (gpser.getInitProgress() < (stdInterr - 1)) {
            try {
                // Report what progress has been made reading the eeprom.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }

        u.conf = new ToolConfOC1(isModem, mini, u);
        u.external = new ToolExternal();

        u.setUPS(vu);
        // This model uses driver 24.
        u.setDriver(24);

        // Clearing history keeps the history tool out of this model's view.
        u.history = null;

        u.toolOut = new ToolOutLite(isModem, mini);
        u.expansion = new ToolExpLite(isModem, mini , u);
        String version;

        try {
            // Characters 7 to 11 of the firmware string, five characters in all. A null string or
            // one shorter than 12 characters throws, and the fallback value is used instead.
            version = vu.UPSSWVERSION.substring(7, 12);
        } catch (Exception e) {
            version = "01-00";
        }

        // Group 0 holds only summary for this model. The toolOut, conf and expansion tools set above
        // go into group 1.
        u.getView().resetTaskPane(vu);
        u.getView().addTool(0, DalmeRelApp.getApplication().summary);
        u.getView().addTool(1, DalmeRelApp.getApplication().toolOut);
        u.getView().addTool(1, DalmeRelApp.getApplication().conf);
        u.getView().addTool(1, DalmeRelApp.getApplication().expansion);

        // Tool external and group 2 are added only for administrators.
        if (isAdmin) {
            u.getView().addTool(1, DalmeRelApp.getApplication().external);
            u.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }

    }
}
