/*
 * Connects the application to an LC5 unit through a GPSER protocol. setParams stores the protocol.
 * refreshInit re-reads a fixed list of device memory addresses, and init schedules those reads,
 * starts communication and then creates and shows the tools. Both reading methods hold the calling
 * thread, polling every 20 ms and reporting progress to the application's task bar until the
 * protocol says it is done. Calling setParams first is required, since the protocol field starts
 * null.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

import dalmerel.LC2.ToolOutModeLC2;
import dalmerel.LC3.ToolExternalLC3;
import dalmerel.OD1.ToolExpOD1;

public class ConfLC5 implements ConfUPS {
    /**
     * Application handle fetched once at construction and used for every task message and progress
     * update here.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Init progress bar maximum. refreshInit queues 26 async reads (the nominal query plus 25
     * memory reads), which is stdInterr + 1.
     */
    private static final int stdInterr = 25;    
    /**
     * Null until setParams runs, and both refreshInit and init use it without a check.
     */
    private GPSER gpser;

    @Override
    public void setParams(String port, Protocol gpser) {
        // The port string plays no part. A protocol of another type throws ClassCastException at
        // this cast, so the field is never set.
        this.gpser = (GPSER)gpser;
    }
    
    @Override
    public void refreshInit() {
        try {
            // Only the refresh path queues the nominal query, and init does not schedule it. Each
            // of the 25 memory reads gives an address and a length of 1 or 2.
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
            // Any exception while building or queuing requests is rethrown unchecked, and the
            // progress wait is then skipped.
            throw new RuntimeException(e);
        }
        
        // Waits with no timeout until all async reads are answered. An interrupt ends the wait and
        // fails the refresh.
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
            // Repeats the 25 reads of refreshInit, with the same addresses, lengths and order, so
            // both lists must change together.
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
            // Standard scheduling is registered after the model's reads and before startComm, so
            // communication starts with both in place.
            DalmeRelApp.driver.doStandardSchedule();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        app.setTaskMessage("Downloading data from LC5 firmware version " + virtualUps.UPSSWVERSION);
        DalmeRelApp.driver.startComm();
        
        try {
            // The displayed value is progress + 2 out of stdInterr (25), so 24 completed reads fill
            // the bar.
            while(gpser.getInitProgress() < stdInterr - 1) {
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            }
            
            // After the counted phase, this loop waits only for the finished flag, with no timeout
            // and no bar update, and tools are built only after it.
            while(!gpser.isFinishedInit()) {
                Thread.sleep(20);
            }
        } catch (InterruptedException ex) {
            // The interrupt is kept for the caller, the connect fails and no tools are built.
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
        
        // This model gets the LC2 history, output-mode and configuration tools with the LC3
        // external tool. Its expansion tool is built with true as the second argument.
        tools.history = new ToolHistLC2(isModem, admin);
        tools.display = new ToolDisplay(mini);
        tools.outMode = new ToolOutModeLC2(virtualUps, isModem, mini);
        tools.conf = new ToolConfLC2(isModem, mini, tools);
        tools.external = new ToolExternalLC3();
        tools.expansion = new ToolExpOD1(isModem, true);
        // No teleservice tool exists for this model, and none is shown.
        tools.teleservice = null;
        tools.status.showVBATMinus = false;
        
        // setUPS and setDriver follow the assignment of every tool field, teleservice included.
        tools.setUPS(virtualUps);
        tools.setDriver(30);
        tools.getView().resetTaskPane(virtualUps);
        // The view is reset for this UPS before tools are added. The added tools are taken from
        // the application object, not from the fields of tools set above.
        tools.getView().addTool(0, DalmeRelApp.getApplication().summary);
        tools.getView().addTool(0, DalmeRelApp.getApplication().history);
        tools.getView().addTool(0, DalmeRelApp.getApplication().status);
        tools.getView().addTool(1, DalmeRelApp.getApplication().display);
        tools.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        tools.getView().addTool(1, DalmeRelApp.getApplication().conf);
        tools.getView().addTool(1, DalmeRelApp.getApplication().expansion);
        // External is built in every case but shown only to admin sessions, and group 2 receives
        // nothing otherwise.
        if(admin) {
            tools.getView().addTool(1, DalmeRelApp.getApplication().external);
            tools.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }
    }
    
}
