/*
 * Sets the application up for a TM2/MO6 unit over the GPSER protocol, in the same steps as the SPH
 * setup but with a different register list. setParams stores the protocol. init schedules 38
 * register reads of one or two registers each, plus two status requests, and starts communication.
 * It waits on init progress, then builds the configuration tool and picks the tool panes from the
 * firmware version and the admin flag. refreshInit re-queues the nominal data and the same reads
 * as async requests and blocks until none are pending.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

public class ConfTM2 implements ConfUPS {

    /**
     * Application singleton, used for the progress message and bar.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * One nominal read plus 38 register reads queued by refreshInit; init waits for 38 init steps,
     * this value minus one.
     */
    private static final int stdInterr = 39;
    /**
     * Null until setParams runs, so setParams must be called before refreshInit or init.
     */
    private GPSER gpser;

    /**
     * Imposta il protocollo di comunicazione
     * @param gpser
     *   il protocollo GPSER usato per la comunicazione
     */
    public void setParams(String port, Protocol gpser) {
        // Ignores port; throws ClassCastException when the protocol is not a GPSER.
        this.gpser = (GPSER) gpser;
    }
    
    /**
     * Runs on the caller's thread and returns only after the async queue has drained, polling
     * every 20 ms.
     */
    public void refreshInit() {

        // Aggiungo le richieste al comunicatore
        try {
            gpser.asyncExecute(gpser.getNominal());
            // Each read gives a start register and a count of one or two, and no two ranges
            // overlap: 28 with count 2 covers 28 and 29, so the next read starts at 30. This list
            // must match the one in init.
            gpser.asyncExecute(gpser.getMemory(39, 1));
            gpser.asyncExecute(gpser.getMemory(28, 2));
            gpser.asyncExecute(gpser.getMemory(30, 1));
            gpser.asyncExecute(gpser.getMemory(41, 1));
            gpser.asyncExecute(gpser.getMemory(42, 1));
            gpser.asyncExecute(gpser.getMemory(43, 1));
            gpser.asyncExecute(gpser.getMemory(44, 1));
            gpser.asyncExecute(gpser.getMemory(80, 2));
            gpser.asyncExecute(gpser.getMemory(82, 2));
            gpser.asyncExecute(gpser.getMemory(84, 2));
            gpser.asyncExecute(gpser.getMemory(86, 2));
            gpser.asyncExecute(gpser.getMemory(88, 1));
            gpser.asyncExecute(gpser.getMemory(89, 2));
            gpser.asyncExecute(gpser.getMemory(91, 2));
            gpser.asyncExecute(gpser.getMemory(93, 2));
            gpser.asyncExecute(gpser.getMemory(95, 2));
            gpser.asyncExecute(gpser.getMemory(97, 1));
            gpser.asyncExecute(gpser.getMemory(98, 2));
            gpser.asyncExecute(gpser.getMemory(100, 2));
            gpser.asyncExecute(gpser.getMemory(102, 2));
            gpser.asyncExecute(gpser.getMemory(104, 2));
            gpser.asyncExecute(gpser.getMemory(106, 1));
            gpser.asyncExecute(gpser.getMemory(107, 2));
            gpser.asyncExecute(gpser.getMemory(109, 2));
            gpser.asyncExecute(gpser.getMemory(111, 2));
            gpser.asyncExecute(gpser.getMemory(113, 1));
            gpser.asyncExecute(gpser.getMemory(114, 2));
            gpser.asyncExecute(gpser.getMemory(116, 1));
            gpser.asyncExecute(gpser.getMemory(117, 1));
            gpser.asyncExecute(gpser.getMemory(118, 2));
            gpser.asyncExecute(gpser.getMemory(120, 1));
            gpser.asyncExecute(gpser.getMemory(121, 1));
            gpser.asyncExecute(gpser.getMemory(64, 2));
            gpser.asyncExecute(gpser.getMemory(66, 2));
            gpser.asyncExecute(gpser.getMemory(68, 2));
            gpser.asyncExecute(gpser.getMemory(72, 2));
            gpser.asyncExecute(gpser.getMemory(74, 2));
            gpser.asyncExecute(gpser.getMemory(76, 2));
        } catch (Exception e) {
            // A request that cannot be queued fails the refresh.
            throw new RuntimeException(e);
        }

        // Progress Bar
        while(gpser.getAsyncProgress() > 0)
        {
            try {
                app.setTaskMessage("Refreshing data...");
                // This starts at 0 with 39 pending and reaches 39 of 39 when the queue is empty.
                app.setTaskValue(stdInterr - gpser.getAsyncProgress(), stdInterr);
                // The loop exits when no async request is pending; an interrupt ends it and fails
                // the refresh.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
        // Sets the bar to full after the loop, which also covers the case where nothing was
        // pending and the loop never ran.
        app.setTaskValue(stdInterr, stdInterr);
    }

    /**
     * Unlike the SPH setup, this leaves the protocol's isSPH flag untouched and creates only the
     * configuration tool on um.
     */
    public void init(VirtualVUps vu, DalmeRelInterface um, boolean admin, boolean isModem, boolean mini) {

        // Aggiungo le richieste al comunicatore
        try {
            // The 38 reads here equal stdInterr - 1, the count the wait loop below waits for;
            // adding or removing a read means changing stdInterr to match.
            gpser.scheduleCommand(gpser.getMemory(39, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(28, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(30, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(41, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(42, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(43, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(44, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(80, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(82, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(84, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(86, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(88, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(89, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(91, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(93, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(95, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(97, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(98, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(100, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(102, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(104, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(106, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(107, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(109, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(111, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(113, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(114, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(116, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(117, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(118, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(120, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(121, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(64, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(66, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(68, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(72, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(74, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(76, 2), 0);

            // Richiedo Stato e Riposta estesa
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);

        } catch (Exception e) {
            // A command that cannot be scheduled fails the connect.
            throw new RuntimeException(e);
        }

        // Progress Bar
        app.setTaskMessage("Downloading data from TM2/MO6 firmware version " + vu.UPSSWVERSION);
        // Started only after every command above has been scheduled.
        DalmeRelApp.driver.startComm();
        // Blocks until 38 init steps have completed; a read that never completes keeps it waiting.
        // An interrupt ends the wait and fails the connect.
        while (gpser.getInitProgress() < stdInterr - 1)
        {
            try {
                // Shows progress + 2 of 39, from 2 at the start to at most 39 at progress 37.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }

        // Setting the Tool selector
        um.conf = new ToolConf(isModem, mini, um);
        um.setUPS(vu);
        um.setDriver(24);
        um.getView().resetTaskPane(vu);
        // Five-character firmware tag that picks one of the four tool sets below.
        String vers;
        try {
            // Takes characters 7 through 11 of the version string; a string shorter than 12
            // characters, or a null one, throws and falls back to "01-06", which picks the newer
            // tool sets below.
            vers = vu.UPSSWVERSION.substring(7,12);
        } catch (Exception e) {
            vers = "01-06";
        }

        // Plain string comparison: "01-05" sorts before "01-06" and takes this branch, while
        // "01-10" sorts after it because '1' > '0' at index 3. Older firmware without admin gets
        // no history or status tool.
        if (vers.compareTo("01-06") < 0 && !admin) {
            um.getView().addTool(0, DalmeRelApp.getApplication().summary);
            um.getView().addTool(1, DalmeRelApp.getApplication().expansion);
            um.getView().addTool(1, DalmeRelApp.getApplication().outMode);
            um.getView().addTool(1, DalmeRelApp.getApplication().conf);
        } else if (vers.compareTo("01-06") < 0) {
            um.getView().addTool(0, DalmeRelApp.getApplication().summary);
            um.getView().addTool(0, DalmeRelApp.getApplication().status);
            um.getView().addTool(1, DalmeRelApp.getApplication().expansion);
            um.getView().addTool(1, DalmeRelApp.getApplication().outMode);
            um.getView().addTool(1, DalmeRelApp.getApplication().conf);
            um.getView().addTool(2, DalmeRelApp.getApplication().admin);
        } else if (!admin) {
            um.getView().addTool(0, DalmeRelApp.getApplication().summary);
            um.getView().addTool(0, DalmeRelApp.getApplication().history);
            um.getView().addTool(1, DalmeRelApp.getApplication().expansion);
            um.getView().addTool(1, DalmeRelApp.getApplication().outMode);
            um.getView().addTool(1, DalmeRelApp.getApplication().conf);
        } else {
            um.getView().addTool(0, DalmeRelApp.getApplication().summary);
            um.getView().addTool(0, DalmeRelApp.getApplication().history);
            um.getView().addTool(0, DalmeRelApp.getApplication().status);
            um.getView().addTool(1, DalmeRelApp.getApplication().expansion);
            um.getView().addTool(1, DalmeRelApp.getApplication().outMode);
            um.getView().addTool(1, DalmeRelApp.getApplication().conf);
            um.getView().addTool(1, DalmeRelApp.getApplication().teleservice);
            um.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }
    }
}
