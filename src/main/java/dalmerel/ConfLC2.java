/*
 * Connects the application to an LC2 unit through a GPSER protocol. setParams stores the protocol.
 * refreshInit re-reads a fixed set of device memory values. init schedules the same reads, starts
 * communication and then builds and shows the tool set. Both reading methods block the calling
 * thread, polling the protocol every 20 ms and pushing progress to the application's task bar
 * until the protocol reports completion, and both need setParams to have run first.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

import dalmerel.LC2.ToolExternalLC2;
import dalmerel.LC2.ToolOutModeLC2;
import dalmerel.OD1.ToolExpOD1;

public class ConfLC2 implements ConfUPS {
    /**
     * Application handle, taken when this object is built, that receives the task message and
     * progress bar values in refreshInit and init.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Used as the init progress bar maximum. refreshInit queues 26 async reads (the nominal query
     * plus 25 memory reads), stdInterr + 1, so both must follow the lists when reads are added or
     * removed.
     */
    private static final int stdInterr = 25;
    /**
     * Null until setParams runs, so calling refreshInit or init before it fails on the first
     * protocol call.
     */
    private GPSER gpser;

    @Override
    public void setParams(String port, Protocol gpser) {
        // The port string is not used here. A protocol that is not a GPSER makes the cast throw
        // ClassCastException before the field is assigned.
        this.gpser = (GPSER)gpser;
    }
    
    @Override
    public void refreshInit() {
        try {
            // Only this refresh path asks for the nominal data, and init schedules no nominal
            // query. Each memory read names an address and a length of 1 or 2.
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(0x9, 1));
            gpser.asyncExecute(gpser.getMemory(0x27, 1));
            gpser.asyncExecute(gpser.getMemory(0x1C, 2));
            gpser.asyncExecute(gpser.getMemory(0x1E, 2));
            gpser.asyncExecute(gpser.getMemory(0x29, 1));
            gpser.asyncExecute(gpser.getMemory(0x2A, 1));
            gpser.asyncExecute(gpser.getMemory(0x2B, 1));
            gpser.asyncExecute(gpser.getMemory(0x2C, 1));
            gpser.asyncExecute(gpser.getMemory(0x40, 2));
            gpser.asyncExecute(gpser.getMemory(0x42, 2));
            gpser.asyncExecute(gpser.getMemory(0x44, 2));
            gpser.asyncExecute(gpser.getMemory(0x48, 2));
            gpser.asyncExecute(gpser.getMemory(0x4A, 2));
            gpser.asyncExecute(gpser.getMemory(0x4C, 2));
            gpser.asyncExecute(gpser.getMemory(0x23, 2));
            gpser.asyncExecute(gpser.getMemory(0x2D, 2));
            gpser.asyncExecute(gpser.getMemory(0x2E, 2));
            gpser.asyncExecute(gpser.getMemory(0x2F, 2));
            gpser.asyncExecute(gpser.getMemory(0x30, 2));
            gpser.asyncExecute(gpser.getMemory(0x31, 2));
            gpser.asyncExecute(gpser.getMemory(0x33, 2));
            gpser.asyncExecute(gpser.getMemory(0x0D, 2));
            gpser.asyncExecute(gpser.getMemory(0x0E, 2));
            gpser.asyncExecute(gpser.getMemory(0x0F, 2));
            gpser.asyncExecute(gpser.getMemory(0x10, 2));
        } catch (Exception e) {
            // A failure while building or queuing any request surfaces as an unchecked exception,
            // and the progress wait below is skipped.
            throw new RuntimeException(e);
        }
        
        // Blocks the calling thread until every queued async read has been answered. If a reply
        // never arrives this loop never exits; an interrupt ends it and fails the refresh.
        while(gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                // Shows progress as completed reads of the 26 queued above: 0 with all 26
                // pending, and the line after the loop fills the bar.
                app.setTaskValue(stdInterr + 1 - gpser.getAsyncProgress(), stdInterr + 1);
                Thread.sleep(20);
            }
            catch(InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }
        app.setTaskValue(stdInterr + 1, stdInterr + 1);
    }
    
    @Override
    public void init(VirtualVUps virtualUps, DalmeRelInterface tools, boolean admin, boolean isModem, boolean mini) {
        try {
            // Schedules the same 25 address and length pairs that refreshInit queues, in the same
            // order, so the two lists must be changed together.
            gpser.scheduleCommand(gpser.getMemory(0x9, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x27, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x1C, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x1E, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x29, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x2A, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x2B, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x2C, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x40, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x42, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x44, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x48, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x4A, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x4C, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x23, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x2D, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x2E, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x2F, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x30, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x31, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x33, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x0D, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x0E, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x0F, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x10, 2), 0);
            // The model's reads and the standard schedule are both registered before startComm
            // below, so they are in place when communication begins.
            DalmeRelApp.driver.doStandardSchedule();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        app.setTaskMessage("Downloading data from LC2 firmware version " + virtualUps.UPSSWVERSION);
        DalmeRelApp.driver.startComm();

        try {
            // The bar shows init progress plus 2 out of 25: progress 0 shows 2 of 25, progress 23
            // fills the bar, and progress 24 ends this loop with no further update.
            while(gpser.getInitProgress() < stdInterr - 1) {
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            }
            
            // Waits for the protocol's finished flag with no timeout and no bar updates, and tools
            // are built only once the flag is set.
            while(!gpser.isFinishedInit()) {
                Thread.sleep(20);
            }
        } catch (InterruptedException ex) {
            // The interrupt is kept for the caller, the connect fails and no tools are built.
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
        
        // This model gets the LC2 history, output-mode, configuration and external tools, plus an
        // OD1 expansion tool built with false as its second argument.
        tools.history = new ToolHistLC2(isModem, admin);
        tools.display = new ToolDisplay(mini);
        tools.outMode = new ToolOutModeLC2(virtualUps, isModem, mini);
        tools.conf = new ToolConfLC2(isModem, mini, tools);
        tools.external = new ToolExternalLC2();         
        tools.expansion = new ToolExpOD1(isModem, false);       
        // No teleservice tool exists for this model, and none is added to the view below.
        tools.teleservice = null;
        tools.status.showVBATMinus = false;
        
        // setUPS and setDriver run only after every tool field above is assigned, including
        // teleservice set to null.
        tools.setUPS(virtualUps);
        tools.setDriver(30);
        tools.getView().resetTaskPane(virtualUps);
        // The view is reset for this UPS before any tool is added. The tools added are read from
        // the application object, not from the fields of tools set above.
        tools.getView().addTool(0, DalmeRelApp.getApplication().summary);
        tools.getView().addTool(0, DalmeRelApp.getApplication().history);
        tools.getView().addTool(0, DalmeRelApp.getApplication().status);
        tools.getView().addTool(1, DalmeRelApp.getApplication().display);
        tools.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        tools.getView().addTool(1, DalmeRelApp.getApplication().conf);
        tools.getView().addTool(1, DalmeRelApp.getApplication().expansion);
        // Without admin, external is still built but never shown, and nothing goes into group 2.
        if(admin) {
            tools.getView().addTool(1, DalmeRelApp.getApplication().external);
            tools.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }
    }
    
}
