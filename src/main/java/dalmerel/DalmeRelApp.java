package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.CommStatus;
import com.galberio.nsio.Driver;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.Messager;
import com.galberio.nsio.ModemData;
import com.galberio.nsio.Protocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Application;

/**
 * The program: connects to a UPS, lets ConfChooser pick its model configuration and shows the
 * tools. Started with "admin" it offers the administration tools; "mini" polls the status once a
 * second and gives the modem dialog a single-column layout.
 */
public class DalmeRelApp extends DalmeRelInterface implements CommStatus, Messager {

    /** Line speed of the UPS serial interface. */
    public static final int BAUD = 2400;

    public VirtualVUps vu;
    /** The number of queued writes the next phantom task waits for. */
    public int taskSize;
    boolean isAdmin;
    boolean mini;
    private DalmeRelView view;
    private DalmeRelTask currentTask;
    private ConfUPS confUPS;
    /** The timers of follow, stopped when the connection ends. */
    private final Vector<Timer> follows = new Vector<Timer>();

    public static void main(String[] args) {
        launch(DalmeRelApp.class, args);
    }

    public static DalmeRelApp getApplication() {
        return Application.getInstance(DalmeRelApp.class);
    }

    /** A 16-bit register value from its high and low byte. */
    public static int word(int hi, int lo) {
        // The masks let signed bytes through unchanged. For example, word(-1, 2) = 0xFF02 = 65282.
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    @Override
    protected void initialize(String[] args) {
        for (String arg : args) {
            // Either flag may come in any position; other arguments are ignored.
            isAdmin |= arg.equals("admin");
            mini |= arg.equals("mini");
        }
    }

    @Override
    protected void startup() {
        view = new DalmeRelView(this);
        show(view);
    }

    @Override
    protected void shutdown() {
        // Disconnecting first ends communication and hangs up a modem before the application
        // exits.
        disconnect();
        super.shutdown();
    }

    @Override
    public DalmeRelView getView() {
        return view;
    }

    @Override
    public void setUPS(VirtualVUps vu) {
        this.vu = vu;
    }

    @Override
    public void setDriver(int code) {
    }

    @Override
    public VirtualVUps getVirtualUPS() {
        return vu;
    }

    /** Runs job in the background, with its message and progress in the status bar. */
    public DalmeRelTask execute(String message, DalmeRelTask.Job job) {
        DalmeRelTask t = new DalmeRelTask(this, message, new DalmeRelTask.Job() {
            public void run(DalmeRelTask tk) throws Exception {
                // Set when the job starts, so the status-bar setters address the task started most
                // recently.
                currentTask = tk;
                job.run(tk);
            }
        });
        getContext().getTaskService().execute(t);
        return t;
    }

    public void setTaskMessage(String message) {
        if (currentTask != null) {
            currentTask.setText(message);
        }
    }

    public void setTaskValue(int value, int max) {
        if (currentTask != null) {
            currentTask.setValue(value, max);
        }
    }

    /** Connects to the UPS on a serial port. */
    public DalmeRelTask connect(String port) {
        return execute("Connecting to " + port + "...", new DalmeRelTask.Job() {
            public void run(DalmeRelTask t) throws Exception {
                // Any earlier connection is ended and its port closed before the new one opens.
                disconnect();
                VirtualVUps v = new VirtualVUps();
                start(port, new GPSER(port, BAUD, System.out, v, 0), v, false);
            }
        });
    }

    /** Connects to the UPS through the modem saved by the modem dialog; the tools are read-only. */
    public DalmeRelTask connectModem(ModemData md) {
        return execute("Dialing " + md.tel + "...", new DalmeRelTask.Job() {
            public void run(DalmeRelTask t) throws Exception {
                disconnect();
                VirtualVUps v = new VirtualVUps();
                // true marks every tool as reached by modem.
                start(md.port, new GPSER(md, System.out, v), v, true);
            }
        });
    }

    /**
     * Identifies the UPS on protocol, builds the default tools and lets the model's configuration
     * download its data and show its tools. One connection starts at a time; one that is ended while
     * it starts fails.
     */
    synchronized void start(String port, Protocol protocol, VirtualVUps v, boolean isModem) throws Exception {
        // Remembers the driver this call made. disconnect clears the field, and the check after
        // init uses that to detect a connection ended meanwhile.
        Driver d = driver = new Driver(protocol, this, this);
        try {
            driver.doCheckModel();
            ConfUPS c;
            try {
                c = ConfChooser.choose(v);
            } catch (ClassNotFoundException e) {
                throw new Exception("UPS model not supported: " + v.UPSMODEL.trim());
            }
            c.setParams(port, protocol);
            vu = v;
            summary = new ToolInfo(isModem);
            history = new ToolHist(isModem, isAdmin);
            status = new ToolStatus(isModem, mini, v);
            outMode = new ToolOutMode(v, isModem, mini);
            expansion = new ToolExp(isModem, mini);
            teleservice = new ToolTele(isModem, isAdmin, mini);
            admin = new ToolAdmin(isModem);
            // Optional tools are cleared; the configuration's init may create them.
            display = null;
            conf = null;
            external = null;
            clock = null;
            c.init(v, this, isAdmin, isModem, mini);
            // disconnect is not synchronized, so it can run during init; a changed driver means
            // this connection was ended.
            if (driver != d) {
                throw new Exception("The connection to " + port + " ended before its data was read");
            }
            confUPS = c;
            refreshTools();
        } catch (Exception e) {
            // Any failure tears down the partly built connection before rethrowing.
            disconnect();
            throw e;
        }
    }

    /** Reads the model's data again. */
    void refreshInit() {
        if (confUPS != null) {
            confUPS.refreshInit();
        }
    }

    void refreshTools() throws Exception {
        // Tools are refreshed on the event thread while the caller waits. invokeAndWait throws an
        // Error when called from the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (ToolInterface tool : view.getTools()) {
                    tool.refresh(vu);
                }
            }
        });
    }

    /** Refreshes tool from vu, which the connection's polls keep up to date, once a second until it ends. */
    public void follow(final ToolInterface tool, final VirtualVUps vu) {
        // A Swing Timer fires on the event thread, so refresh may touch components.
        Timer timer = new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                tool.refresh(vu);
            }
        });
        // Kept so disconnect can stop it; otherwise it would keep refreshing after the connection
        // ends.
        follows.add(timer);
        timer.start();
    }

    /** Writes the settings of the shown tools to file. */
    public void saveSettings(File file) throws Exception {
        Data d = new Data();
        // Tools without a public save(Data) are skipped.
        forTools("save", Data.class, d);
        try (FileOutputStream f = new FileOutputStream(file);
                ObjectOutputStream out = new ObjectOutputStream(f)) {
            out.writeObject(d);
        }
    }

    /** Shows the settings saved in file in the tools; each tool's Send writes them to the UPS. */
    public void loadSettings(File file) throws Exception {
        Object d;
        try (FileInputStream f = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(f)) {
            d = in.readObject();
        } catch (Exception e) {
            // Any read failure leads to the same message below.
            d = null;
        }
        // Anything but a Data object is rejected before any tool sees it.
        if (!(d instanceof Data)) {
            throw new Exception(file.getName() + " is not a settings file");
        }
        forTools("load", Data.class, d);
    }

    /** Writes the settings of the shown tools as text to file. */
    public void printSettings(File file) throws Exception {
        try (PrintWriter out = new PrintWriter(file)) {
            out.println("DalmeRel print file");
            out.println("*******************");
            out.println();
            out.println();
            out.println("Summary of UPS " + vu.TESTNUMBER + " in date " + DateFormat.getDateTimeInstance().format(new Date()));
            out.println();
            forTools("stampa", PrintWriter.class, out);
        }
    }

    /** Calls method(arg) on every shown tool that has it; a tool that fails is skipped. */
    private void forTools(String method, Class<?> type, Object arg) {
        for (ToolInterface tool : view.getTools()) {
            try {
                // getMethod finds only public methods whose parameter is exactly that type.
                tool.getClass().getMethod(method, type).invoke(tool, arg);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Ends the communication with the connected UPS, if any, and removes its tools. */
    public void disconnect() {
        if (driver != null) {
            Driver d = driver;
            // Cleared before endComm so a start still running sees that its connection ended.
            driver = null;
            confUPS = null;
            // May block up to 5 s while the communication thread stops.
            d.endComm();
            if (status != null) {
                status.stopComm();
            }
            for (Timer timer : follows) {
                timer.stop();
            }
            follows.clear();
        }
        // The task pane is reset even when no connection was open.
        view.resetTaskPane(null);
    }

    @Override
    public void commResumed() {
        if (status != null) {
            // A resumed link clears the lost state in the status tool.
            status.commLost(false);
        }
    }

    @Override
    public void commLost() {
        if (status != null) {
            status.commLost(true);
        }
    }

    @Override
    public void message(String text) {
        // Called on the communication thread; invokeLater shows the dialog on the event thread
        // without blocking communication.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(getMainFrame(), text);
            }
        });
    }
}
