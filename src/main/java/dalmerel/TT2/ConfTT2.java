/*
 * Connects the application to a TT2 unit over a GPSER protocol: it reads a fixed set of device
 * memory cells and the time, waits for the answers while driving the task progress bar, and then
 * builds and registers the TT2 tool panels. setParams must run first, because both other methods
 * use the protocol it stores. refreshInit queues its reads with asyncExecute and polls the async
 * counter down to zero. init schedules the same reads with scheduleCommand, adds four status
 * requests, starts communication and polls the init counter up to 58 before it creates tools. Both
 * methods turn any failure or interrupt into a RuntimeException.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

import dalmerel.ConfUPS;
import dalmerel.ToolClock;
import dalmerel.ToolConfTT2;
import dalmerel.ToolDisplay;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;

/**
 * TT2 implementation of ConfUPS; holds no device data itself, only the protocol handle and the
 * application reference used for progress reporting.
 */
public class ConfTT2 implements ConfUPS {

    /**
     * Taken once at construction from the static accessor; every progress message and bar value in
     * both methods goes through it.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Expected number of one-shot init commands, used as the init progress bar total. init()
     * schedules 57 memory reads plus one time read, which is exactly stdInterr + 1. Adding or
     * removing a read means updating this value.
     */
    private static final int stdInterr = 57;
    /**
     * Null until setParams runs, so calling refreshInit or init first fails with a
     * NullPointerException on the first gpser call.
     */
    private GPSER gpser;

    /**
     * Stores the protocol for later calls; the port argument is not used here.
     */
    @Override
    public void setParams(String port, Protocol protocol) {
        // The cast requires a GPSER instance; any other Protocol throws ClassCastException here,
        // before the flag below is set.
        this.gpser = (GPSER) protocol;
        this.gpser.isTT2 = true;
    }

    /**
     * Re-reads the same memory cells as init, plus the nominal values, without rebuilding any
     * tools, and blocks the calling thread until every queued answer has arrived.
     */
    @Override
    public void refreshInit() {
        // One try covers every enqueue, so an exception stops the rest of the batch from being
        // queued and fails the refresh.
        try {
            // The nominal request is sent only on refresh; init does not schedule it, which is why
            // the refresh total is one higher than the init target.
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(39, 1));
            gpser.asyncExecute(gpser.getMemory(28, 2)); // motherboard
            gpser.asyncExecute(gpser.getMemory(30, 1));

            //clock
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

            gpser.asyncExecute(gpser.getMemory(35, 2));

            gpser.asyncExecute(gpser.getMemory(45, 2));
            gpser.asyncExecute(gpser.getMemory(46, 2));
            gpser.asyncExecute(gpser.getMemory(47, 2));
            gpser.asyncExecute(gpser.getMemory(48, 2));
            gpser.asyncExecute(gpser.getMemory(49, 2));
            gpser.asyncExecute(gpser.getMemory(50, 2));
            gpser.asyncExecute(gpser.getMemory(52, 1));
            gpser.asyncExecute(gpser.getMemory(53, 1));
            gpser.asyncExecute(gpser.getMemory(54, 2));
            gpser.asyncExecute(gpser.getMemory(55, 2));
            gpser.asyncExecute(gpser.getMemory(56, 2));

            gpser.asyncExecute(gpser.getMemory(160, 2));
            gpser.asyncExecute(gpser.getMemory(161, 2));
            gpser.asyncExecute(gpser.getMemory(162, 2));
            gpser.asyncExecute(gpser.getMemory(163, 2));
            gpser.asyncExecute(gpser.getMemory(164, 2));
            gpser.asyncExecute(gpser.getMemory(165, 2));

            gpser.asyncExecute(gpser.getMemory(167, 2));

            gpser.asyncExecute(gpser.getTime());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // wait until all queued requests are answered, updating progress
        while (gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                // The 59 requests queued above (nominal, 57 memory reads, time) are stdInterr + 2:
                // the bar counts up from 0 with all 59 pending, and the loop exits at 0 pending.
                // An interrupt ends the wait and fails the refresh.
                app.setTaskValue(stdInterr + 2 - gpser.getAsyncProgress(), stdInterr + 2);
                // Polls every 20 ms. The loop returns only when the pending count reaches zero or
                // the thread is interrupted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the exception, so code further up the call
                // chain can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
        // Forces the bar to full after the loop, because the last value shown inside the loop can
        // be one poll behind the true count.
        app.setTaskValue(stdInterr + 2, stdInterr + 2);

    }

    /**
     * Schedules the first download, waits for it to finish, then creates the TT2 tool objects and
     * places them in the view. The admin flag adds four admin-only tools, and vu.clock decides
     * whether a clock tool exists.
     */
    @Override
    public void init(VirtualVUps vu, DalmeRelInterface ui, boolean admin, boolean isModem, boolean mini) {
        try {
            // Every read in this block is scheduled with 0 as the second argument: 57 memory reads
            // plus the time read, 58 commands in all, which matches the loop target stdInterr + 1
            // below.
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
            gpser.scheduleCommand(gpser.getMemory(64, 2), 0); // min value
            gpser.scheduleCommand(gpser.getMemory(66, 2), 0); // max value
            gpser.scheduleCommand(gpser.getMemory(68, 2), 0); // batt value
            gpser.scheduleCommand(gpser.getMemory(72, 2), 0); // shunt usr temp offset
            gpser.scheduleCommand(gpser.getMemory(74, 2), 0); // pcb temp offset
            gpser.scheduleCommand(gpser.getMemory(76, 2), 0); // batt temp offset

            gpser.scheduleCommand(gpser.getMemory(35, 2), 0);

            gpser.scheduleCommand(gpser.getMemory(45, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(46, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(47, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(48, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(49, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(50, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(52, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(53, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(54, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(55, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(56, 2), 0);

            gpser.scheduleCommand(gpser.getMemory(160, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(161, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(162, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(163, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(164, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(165, 2), 0);

            gpser.scheduleCommand(gpser.getMemory(167, 2), 0);

            gpser.scheduleCommand(gpser.getTime(), 0);

            // These four requests use 1 as the second argument instead of 0, and they fall outside
            // the 58 commands the wait loop counts.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.requestExtended(), 1);
            gpser.scheduleCommand(gpser.requestKode(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);


        } catch (Exception e) {
            // A command that cannot be scheduled fails the connect.
            throw new RuntimeException(e);
        }
        // The firmware version is read from vu as it stands when init is called, before any of the
        // scheduled reads have been answered.
        app.setTaskMessage("Downloading data from TT2 firmware version " + vu.UPSSWVERSION);
        // Communication starts only after every command above has been scheduled, so the whole
        // batch is already waiting when the driver begins to send.
        DalmeRelApp.driver.startComm();
        // wait until the one-shot commands have been processed
        while (gpser.getInitProgress() < stdInterr + 1) {
            try {
                app.setTaskValue(gpser.getInitProgress(), stdInterr);
                Thread.sleep(20);

            } catch (InterruptedException e) {
                // The interrupt is kept for the caller, the connect fails and no tools are built.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }


        // Tools are built only after the download loop ends, so they are constructed once the
        // initial memory and time reads have been answered. The advanced panel gets a fixed
        // position and size.
        ui.ac = new ToolAdvancedConfiguration(ui);
        ui.ac.setBounds(0, 50, 300, 310);
        ui.history = new ToolHistTT2(isModem, admin);
        ui.display = new ToolDisplay(mini);
        ui.conf = new ToolConfTT2(isModem, mini, ui);
        ui.external = new ToolExternalTT2();
        ui.expansion = new ToolExpandTT2(ui, isModem, mini);
        ui.outMode = new ToolModeTT2(vu, isModem, mini);
        // The teleservice tool is configured for every session but is added to the view further
        // down only when admin is true.
        ui.teleservice.set2Slot();
        ui.status.showVBATMinus = false;
        ui.setUPS(vu);
        ui.setDriver(30);
        ui.tt2 = new ToolsStatusTT2(vu);

        // The clock tool is created only when the UPS reports a clock; the same null check guards
        // adding it to the view further down.
        if (vu.clock != null) {
            ui.clock = new ToolClock(ui);
        }
        // The task pane is reset before any tool is added, so tools from an earlier connection are
        // cleared first.
        ui.getView().resetTaskPane(vu);
        // Tools are added by the pane index passed first: summary, history and tt2 at index 0, and
        // then clock, display, output mode, configuration and expansion at index 1.
        ui.getView().addTool(0, DalmeRelApp.getApplication().summary);
        ui.getView().addTool(0, DalmeRelApp.getApplication().history);
        ui.getView().addTool(0, DalmeRelApp.getApplication().tt2);
        if (vu.clock != null) {
            ui.getView().addTool(1, DalmeRelApp.getApplication().clock);
        }

        ui.getView().addTool(1, DalmeRelApp.getApplication().display);
        ui.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        ui.getView().addTool(1, DalmeRelApp.getApplication().conf);
        ui.getView().addTool(1, DalmeRelApp.getApplication().expansion);
        // Admin sessions add the advanced, external and teleservice tools at index 1 and the admin
        // tool at index 2; non-admin sessions still construct ac and external above but never show
        // them.
        if (admin) {
            ui.getView().addTool(1, DalmeRelApp.getApplication().ac);
            ui.getView().addTool(1, DalmeRelApp.getApplication().external);
            ui.getView().addTool(1, DalmeRelApp.getApplication().teleservice);
            ui.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }
    }
}
