/*
 * Brings an OD1/MO3 unit on line over a GPSER protocol and builds its tool set. setParams must run
 * first, because it stores the protocol that both other methods use. init schedules 46 memory
 * reads and two status commands, starts the driver's communication, and blocks while it reports
 * init progress to the application's task bar. It then creates the tools, some of them only for
 * certain firmware versions, and adds them to the view, with the advanced and admin tools reserved
 * for admin users. refreshInit queues the nominal data and the same 46 reads for asynchronous
 * execution and blocks until the asynchronous queue is empty.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Protocol;

import dalmerel.OD1.ToolAdvancedConfiguration;
import dalmerel.OD1.ToolExpOD1;

/**
 * Initialization of the communication and the tool set for OD1/MO3 units.
 */
public class ConfOD1 implements ConfUPS
{
    /**
     * Fetched once, when the object is built, and used by both progress loops. The tool code in
     * init fetches the application again on every call instead.
     */
    DalmeRelApp app = DalmeRelApp.getApplication();
    /**
     * Assigned only in setParams. init and refreshInit both dereference it, so calling either
     * before setParams throws a NullPointerException.
     */
    private GPSER gpser;
    
    /** Install any external information here. */
    public void setParams(String port, Protocol gpser)
    {
        // The cast throws a ClassCastException when the given protocol is not a GPSER.
        this.gpser = (GPSER) gpser;
    }

    /** Reads the nominal data and the memory blocks again. */
    public void refreshInit()
    {
        // we start using commands here...
        try { 
            // A failure while any command is built or queued is rethrown as an unchecked
            // exception, which ends the refresh before the wait loop starts.
            gpser.asyncExecute(gpser.getNominal());
            // The same 46 getMemory argument pairs follow, in the same order that init schedules
            // them, so a refresh reads back what init loaded plus the nominal data.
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
            gpser.asyncExecute(gpser.getMemory(122, 1));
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
            
        } catch (Exception ex) { throw new RuntimeException(ex); }
        
        // wait until done
        while(gpser.getAsyncProgress() > 0) {
            try {
                app.setTaskMessage("Refreshing data...");
                // stdInterr matches the 47 commands queued above (one nominal request plus 46
                // reads). With 12 commands still pending, the bar shows 35 of 47.
                app.setTaskValue(stdInterr - gpser.getAsyncProgress(), stdInterr);
                // The loop polls every 20 ms and has no timeout. It ends only when the async
                // progress reaches 0 or the thread is interrupted.
                Thread.sleep(20);
            } catch(InterruptedException ex) {
                // Restores the interrupt flag before wrapping the exception, so callers further up
                // can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }       
        // Sets the bar to full after the queue empties, because the last poll may have shown a
        // lower value.
        app.setTaskValue(stdInterr, stdInterr);
       
    }
    
    /** Schedules the memory reads, starts the communication and installs the tools. */
    private final static int stdInterr = 47;
    /**
     * Blocks the calling thread until the GPSER reports init progress of at least stdInterr-1
     * (46). The tools and the view are only set up after that wait.
     */
    public void init(VirtualVUps vu, DalmeRelInterface u, boolean admin, boolean isModem, boolean mini)  
    {
        try {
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
            gpser.scheduleCommand(gpser.getMemory(122, 1), 0);
            gpser.scheduleCommand(gpser.getMemory(64, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(66, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(68, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(72, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(74, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(76, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(35, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(45, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(46, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(47, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(48, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(49, 2), 0);
            gpser.scheduleCommand(gpser.getMemory(50, 2), 0);
            // Unlike every memory read above, which passes 0 as the second argument, these two
            // status commands are scheduled with 1.
            gpser.scheduleCommand(gpser.requestStatus(), 1);
            gpser.scheduleCommand(gpser.debugStatus(), 1);
        } catch(Exception ex) { throw new RuntimeException(ex); }
        
        // vu.UPSSWVERSION is concatenated directly, so a null version shows as "null" in this
        // message.
        app.setTaskMessage("Downloading data from OD1/MO3 firmware version " + vu.UPSSWVERSION);

        // start comm
        DalmeRelApp.driver.startComm();
        
        // wait while updating...
        while(gpser.getInitProgress() < stdInterr-1) {
            try {
                // Shows progress plus 2 out of 47. The bar reaches 47 at progress 45, one poll
                // before the loop exits at 46.
                app.setTaskValue(gpser.getInitProgress() + 2, stdInterr);
                // time for the app thread to get a break
                Thread.sleep(20); 
            } catch(InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        } 
         
       u.display = new ToolDisplay(mini);
       u.conf = new ToolConfOD1(isModem, mini, u);
       // The flag is true for any vu.PARALLEL character except '0'. The expansion tool below
       // receives the same test.
       u.external = new ToolExternalOD1(vu.PARALLEL != '0');
       u.expansion = new ToolExpOD1(isModem, vu.PARALLEL != '0');
       // Advanced Configuration Tool starting at this software version (accessible for admins only)
       String advancedConfStartVersion="01-08";
       String shorty;
       try {
           // Takes characters 7 to 11 of the version string. A null version, or one shorter than
           // 12 characters, throws and falls to the catch, which uses the threshold itself. For
           // example, a 12-character version ending in "01-07" yields "01-07", which sorts below
           // "01-08", so no advanced tool is built.
           shorty=vu.UPSSWVERSION.substring(7,12);
       }
       catch(Exception ex) { shorty="01-08"; }   // if short version is not available then assume this software version  
       // This is a plain string comparison, so "01-08" itself, the fallback included, "01-09" and
       // "01-10" create the advanced tool.
       if (shorty.compareTo(advancedConfStartVersion) >= 0) {
           // Assigned only in this branch. For a lower version, u.ac2 keeps whatever value it
           // already held.
           u.ac2 = new ToolAdvancedConfiguration(u);
           u.ac2.setBounds(0, 50, 300, 310);
       }
       u.status.showVBATMinus = false;

       // adjust the tool for OD1 types
       DalmeRelApp.getApplication().outMode.adjustForOD1();
       
       // The tools are created before the UPS data is handed over and the task pane is reset. They
       // are added to the view only after that reset.
       u.setUPS(vu);
       u.setDriver(30);
       u.getView().resetTaskPane(vu);
 
       // add tools
       u.getView().addTool(0, DalmeRelApp.getApplication().summary);
       u.getView().addTool(0, DalmeRelApp.getApplication().history);
       u.getView().addTool(1, DalmeRelApp.getApplication().display);
       u.getView().addTool(1, DalmeRelApp.getApplication().outMode);
       u.getView().addTool(1, DalmeRelApp.getApplication().conf);
       u.getView().addTool(1, DalmeRelApp.getApplication().expansion);
       
       if (admin) {
         // Repeats the version test, so ac2 is added only when it was created earlier in this same
         // call.
         if (shorty.compareTo(advancedConfStartVersion) >= 0)
             u.getView().addTool(1, DalmeRelApp.getApplication().ac2);
         u.getView().addTool(1, DalmeRelApp.getApplication().external);
         u.getView().addTool(1, DalmeRelApp.getApplication().teleservice);
         u.getView().addTool(2, DalmeRelApp.getApplication().admin);
       }        
    }  
}
