/*
 * Configures the driver for a TM3/TM4 UPS and builds the tool set for it. setParams must run
 * first, since it stores the GPSER protocol that every other method uses; otherwise the null field
 * fails the call and is rethrown as a RuntimeException. init schedules a fixed list of memory
 * reads plus two status requests, starts communication, polls the protocol's init progress until
 * 45, then installs the tools and fills the view. refreshInit re-issues the nominal request and
 * the same memory reads asynchronously, then blocks until the async queue drains. Both waits drive
 * the application's progress bar against the shared total stdInterr.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

/**
 * Collection of funtions that configures the driver to download
 all the data from a TM3 UPS (TM3/TM4)
 */
public class ConfTM3 implements ConfUPS{
     /**
      * Shared application instance; only its task message and progress value are used here, to
      * report both waits.
      */
     DalmeRelApp app = DalmeRelApp.getApplication();
     /**
      * Assigned only by setParams. The cast there throws ClassCastException if the given Protocol
      * is not a GPSER.
      */
     private GPSER gpser;

     /**
      * Progress-bar total. refreshInit queues exactly this many requests: one nominal request plus
      * 45 memory reads. A read added to or removed from that list must change this value, or the
      * bar will not reach its end in step with the queue.
      */
     private static final int stdInterr = 46;

     @Override
     public void setParams(String port, Protocol gpser){
         // The port argument is not kept; only the protocol is stored.
         this.gpser = (GPSER)gpser;
     }
     
     //completes the refresh executing async calls
     @Override
    public void refreshInit() {
        try {
            // The nominal request goes first, followed by the memory reads. The reads use the same
            // addresses, lengths and order as the list in init, so both lists must be kept in step
            // when one is edited.
            gpser.asyncExecute(gpser.getNominal());
            gpser.asyncExecute(gpser.getMemory(0x27, 1));   //only lower byte
            gpser.asyncExecute(gpser.getMemory(0x1C, 2));
            gpser.asyncExecute(gpser.getMemory(0x1E, 1));
            gpser.asyncExecute(gpser.getMemory(0x29, 1));   
            gpser.asyncExecute(gpser.getMemory(0x2a, 1));   
            gpser.asyncExecute(gpser.getMemory(0x2b, 1));   
            gpser.asyncExecute(gpser.getMemory(0x2c, 1));
            gpser.asyncExecute(gpser.getMemory(0x50, 2));  
            gpser.asyncExecute(gpser.getMemory(0x52, 2));  
            gpser.asyncExecute(gpser.getMemory(0x54, 2));  
            gpser.asyncExecute(gpser.getMemory(0x56, 2));  
            gpser.asyncExecute(gpser.getMemory(0x58, 1));   
            gpser.asyncExecute(gpser.getMemory(0x59, 2));   
            gpser.asyncExecute(gpser.getMemory(0x5B, 2));
            gpser.asyncExecute(gpser.getMemory(0x5D, 2));
            gpser.asyncExecute(gpser.getMemory(0x5F, 2));
            gpser.asyncExecute(gpser.getMemory(0x61, 1));
            gpser.asyncExecute(gpser.getMemory(0x62, 2));
            gpser.asyncExecute(gpser.getMemory(0x64, 2));
            gpser.asyncExecute(gpser.getMemory(0x66, 2));
            gpser.asyncExecute(gpser.getMemory(0x68, 2));
            gpser.asyncExecute(gpser.getMemory(0x6A, 1));
            gpser.asyncExecute(gpser.getMemory(0x6B, 2));
            gpser.asyncExecute(gpser.getMemory(0x6D, 2));
            gpser.asyncExecute(gpser.getMemory(0x6F, 2));
            gpser.asyncExecute(gpser.getMemory(0x71, 1));
            gpser.asyncExecute(gpser.getMemory(0x72, 2));
            gpser.asyncExecute(gpser.getMemory(0x74, 1));
            gpser.asyncExecute(gpser.getMemory(0x75, 1));
            gpser.asyncExecute(gpser.getMemory(0x76, 2));
            gpser.asyncExecute(gpser.getMemory(0x78, 1));
            gpser.asyncExecute(gpser.getMemory(0x79, 1));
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
            gpser.asyncExecute(gpser.getMemory(0x32, 2));
            } catch (Exception e) {
            // A failure while queueing fails the refresh; requests queued before the failure still
            // run.
            throw new RuntimeException(e);
        }
        // Blocks the caller until every queued async request has completed, so the refresh counts
        // as finished only once all data is in; an interrupt ends the wait and fails the refresh.
        while(gpser.getAsyncProgress() > 0){
        try {
            app.setTaskMessage("Refreshing data...");
            // Progress counts up from the remaining queue size: with 10 requests still pending the
            // bar shows 36 of 46.
            app.setTaskValue(stdInterr - gpser.getAsyncProgress(), stdInterr);
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
        // Forces the bar to full (46 of 46) once the queue is empty, including when the loop never
        // ran because nothing was pending.
        app.setTaskValue(stdInterr, stdInterr);
     }

    /**
     * Order matters here: all reads are scheduled, communication is started, the method waits for
     * the data, and only then are tools built and shown. The tools therefore see a VirtualVUps
     * already filled by the download.
     */
    @Override
     public void init(VirtualVUps vu, DalmeRelInterface u, boolean admin, boolean isModem, boolean mini) {
        try {
            // The 45 memory reads are scheduled with second argument 0. The two status requests
            // after them use 1.
            gpser.scheduleCommand(gpser.getMemory(0x27, 1), 0);    //only lower byte
            gpser.scheduleCommand(gpser.getMemory(0x1C, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(0x1E, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x29, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x2a, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x2b, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x2c, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(0x50, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x52, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x54, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x56, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x58, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x59, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x5B, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x5D, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x5F, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x61, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x62, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x64, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x66, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x68, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x6A, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x6B, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x6D, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x6F, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x71, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x72, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x74, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x75, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x76, 2), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x78, 1), 0);    
            gpser.scheduleCommand(gpser.getMemory(0x79, 1), 0);    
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
            gpser.scheduleCommand(gpser.getMemory(0x32, 2), 0);

            // These two status requests are not part of refreshInit's list, so a refresh does not
            // re-issue them.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The message includes the firmware version already held in vu, so vu must carry it before
        // init is called.
        app.setTaskMessage("Downloading data from TM3/TM4/MM4 firmware version " + vu.UPSSWVERSION);
        // Communication starts only after every command above has been scheduled.
        DalmeRelApp.driver.startComm();
            //import all the data in the VUPS; an interrupt ends the wait and fails the connect
        while (gpser.getInitProgress() < 45) {
            try {
                // The shown value is init progress plus 2 out of 46. At progress 0 the bar shows 2
                // of 46; at 44 it shows 46 of 46. The loop exits once progress reaches 45, so the
                // bar never passes its total.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }

        // New tool objects replace any held by u from an earlier connection. They are created only
        // after the download, so their constructors run with the data in place.
        u.display = new ToolDisplay(mini);
        u.conf = new ToolConfMO4(isModem, mini, u);
        u.external = new ToolExternal();
        u.toolInput = new ToolInput(vu);
        // Hides the VBATMinus reading in the status tool for this UPS family.
        u.status.showVBATMinus = false;
        // Hands the filled VirtualVUps to the interface before the task pane is reset with it.
        u.setUPS(vu);
        u.setDriver(30);
        // The pane is cleared and rebuilt on each init. Tools are read from the application
        // instance and placed in groups 0, 1 and 2.
        u.getView().resetTaskPane(vu);
        u.getView().addTool(0, DalmeRelApp.getApplication().summary);
        u.getView().addTool(0, DalmeRelApp.getApplication().history);
        u.getView().addTool(0, DalmeRelApp.getApplication().status);
        u.getView().addTool(1, DalmeRelApp.getApplication().display);
        u.getView().addTool(1, DalmeRelApp.getApplication().outMode);
        u.getView().addTool(1, DalmeRelApp.getApplication().conf);
        u.getView().addTool(1, DalmeRelApp.getApplication().expansion);
        // Input, external, teleservice and admin tools are added only when admin is true. Without
        // it, group 2 stays empty.
        if (admin) {
            u.getView().addTool(1, DalmeRelApp.getApplication().toolInput);
            u.getView().addTool(1, DalmeRelApp.getApplication().external);
            u.getView().addTool(1, DalmeRelApp.getApplication().teleservice);
            u.getView().addTool(2, DalmeRelApp.getApplication().admin);
        }
     }
 }
