/*
 * Sets the application up for an SPH unit over the GPSER protocol. setParams must run first and
 * stores the protocol that both other methods use. init schedules a fixed list of one-register
 * memory reads plus two status requests, then starts communication. It blocks while driving the
 * task progress bar until the reads are counted done, then builds the tool objects and panes.
 * refreshInit later re-queues the nominal data and the same reads as async requests and blocks
 * until none are pending; both blocking methods turn any failure or interrupt into a
 * RuntimeException.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

import dalmerel.OD1.ToolExpOD1;
import dalmerel.SPH.ToolExternalSPH;
import dalmerel.SPH.ToolOutModeSPH;

public class ConfSPH implements ConfUPS {

    /**
     * Application singleton, taken when this object is built and used for the progress message and
     * bar.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Progress total: refreshInit queues one nominal read plus 30 register reads, and init waits
     * for this value minus one init steps.
     */
    private static final int stdInterr = 31;
    /**
     * Null until setParams runs, so calling refreshInit or init first ends in a
     * NullPointerException.
     */
    private GPSER gpser;

    /**
     * Imposta il protocollo di comunicazione
     * @param gpser
     *   il protocollo GPSER usato per la comunicazione
     */
    public void setParams(String port, Protocol gpser) {
        // The port argument is ignored; the cast throws ClassCastException when the given protocol
        // is not a GPSER.
        this.gpser = (GPSER) gpser;
    }
    
    /**
     * Queues the same 30 register reads that init schedules, in the same order, after the nominal
     * read, then polls every 20 ms on the calling thread; it returns only once nothing is pending.
     */
    public void refreshInit() {
        try {
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(39, 1));
            gpser.asyncExecute(gpser.getMemory(28, 1));
            gpser.asyncExecute(gpser.getMemory(29, 1));
            gpser.asyncExecute(gpser.getMemory(30, 1));
            gpser.asyncExecute(gpser.getMemory(41, 1));
            gpser.asyncExecute(gpser.getMemory(42, 1));
            gpser.asyncExecute(gpser.getMemory(43, 1));
            gpser.asyncExecute(gpser.getMemory(44, 1));
            gpser.asyncExecute(gpser.getMemory(64, 1));
            gpser.asyncExecute(gpser.getMemory(65, 1));
            gpser.asyncExecute(gpser.getMemory(66, 1));
            gpser.asyncExecute(gpser.getMemory(67, 1));
            gpser.asyncExecute(gpser.getMemory(68, 1));
            gpser.asyncExecute(gpser.getMemory(69, 1));
            gpser.asyncExecute(gpser.getMemory(72, 1));
            gpser.asyncExecute(gpser.getMemory(73, 1));
            gpser.asyncExecute(gpser.getMemory(74, 1));
            gpser.asyncExecute(gpser.getMemory(75, 1));
            gpser.asyncExecute(gpser.getMemory(76, 1));
            gpser.asyncExecute(gpser.getMemory(77, 1));
            gpser.asyncExecute(gpser.getMemory(45, 1));
            gpser.asyncExecute(gpser.getMemory(46, 1));
            gpser.asyncExecute(gpser.getMemory(47, 1));
            gpser.asyncExecute(gpser.getMemory(48, 1));
            gpser.asyncExecute(gpser.getMemory(49, 1));
            gpser.asyncExecute(gpser.getMemory(51, 1));
            gpser.asyncExecute(gpser.getMemory(52, 1));
            gpser.asyncExecute(gpser.getMemory(53, 1));
            gpser.asyncExecute(gpser.getMemory(54, 1));
            gpser.asyncExecute(gpser.getMemory(55, 1));
        } catch (Exception e) {
            // A failure part way through leaves the earlier requests queued and fails the
            // refresh.
            throw new RuntimeException(e);
        }

        // Progress Bar
        while(gpser.getAsyncProgress() > 0)
        {
            try {
                app.setTaskMessage("Refreshing data...");
                // Progress shown as 31 - pending: 0 with all 31 pending, and 31 of 31 after the
                // loop, when the queue has emptied.
                app.setTaskValue(stdInterr - gpser.getAsyncProgress(), stdInterr);
                // This loop exits once getAsyncProgress() reaches 0; an interrupt ends it and
                // fails the refresh.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
        // Forces the bar to full, because the loop can exit between polls before the last value is
        // shown, or never run when the queue is already empty.
        app.setTaskValue(stdInterr, stdInterr);
    }

    /**
     * Marks the protocol as SPH before anything is scheduled; vu must already carry UPSSWVERSION,
     * which goes into the progress message.
     */
    public void init(VirtualVUps vu, DalmeRelInterface um, boolean admin, boolean isModem, boolean mini) {
        this.gpser.isSPH = true;

        // Aggiungo le richieste al comunicatore
        try {
            // The 30 reads equal stdInterr - 1, the count the wait loop below uses, so adding or
            // removing a read here means changing stdInterr to match.
            gpser.scheduleCommand(gpser.getMemory(39, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(28, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(29, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(30, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(41, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(42, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(43, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(44, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(64, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(65, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(66, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(67, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(68, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(69, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(72, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(73, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(74, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(75, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(76, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(77, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(45, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(46, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(47, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(48, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(49, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(51, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(52, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(53, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(54, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(55, 1), 0);

            // Richiedo Stato e Riposta estesa
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);

        } catch (Exception e) {
            // A command that cannot be scheduled fails the connect.
            throw new RuntimeException(e);
        }

        // Progress Bar
        app.setTaskMessage("Downloading data from SPH firmware version " + vu.UPSSWVERSION);
        // Started only after every command above has been scheduled.
        DalmeRelApp.driver.startComm();
        // Waits until 30 init steps, one per scheduled register read, have completed. If a read
        // never completes, this loop never ends; an interrupt ends it and fails the connect.
        while (gpser.getInitProgress() < stdInterr - 1)
        {
            try {
                // Shows init progress + 2, so the bar starts at 2 of 31 and reaches at most 31 of
                // 31 at progress 29, the last value before the loop exits at 30.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }

        // Setting the Tool selector
        um.conf = new ToolConfSPH(isModem, mini, um);
        // ToolExternalSPH and ToolOutModeSPH share the ToolConfSPH instance created just above, so
        // um.conf must be assigned first.
        um.external = new ToolExternalSPH((ToolConfSPH)um.conf);
        // Unlike the external and output-mode tools, this one gets no configuration instance, and
        // its second argument is fixed at false rather than taken from mini.
        um.expansion = new ToolExpOD1(isModem, false);
        um.outMode = new ToolOutModeSPH(vu, isModem, mini, (ToolConfSPH)um.conf);

        // Setting up the application
        um.setUPS(vu);
        um.setDriver(30);
        // resetTaskPane runs before any addTool call; summary and history are added with first
        // argument 0 and the configuration tools with 1.
        um.getView().resetTaskPane(vu);
        um.getView().addTool(0, DalmeRelApp.getApplication().summary);
        um.getView().addTool(0, DalmeRelApp.getApplication().history);

        um.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        um.getView().addTool(1, DalmeRelApp.getApplication().conf);
        um.getView().addTool(1, DalmeRelApp.getApplication().expansion);
        // Only admin sessions get the external tool under 1 and the admin tool under 2.
        if (admin) {
            um.getView().addTool(1, DalmeRelApp.getApplication().external);
            um.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }
    }
}
