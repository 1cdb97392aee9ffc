/*
 * Builds the main window: a left column of three task panes holding one link per tool, a center
 * panel showing the chosen tool in a ToolContainer, a File menu for connecting and for settings
 * files, and a status bar fed by the application's TaskMonitor. For each connection the
 * application calls resetTaskPane and then addTool for each tool; both do their Swing work on the
 * event thread and wait for it when called from another thread. The static phantom buttons let
 * other code start a driver job by clicking them; each click runs the job as a background task and
 * then refreshes the tools.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.ModemConfigurator;
import com.galberio.nsio.ModemData;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * The main window: the tools in three groups (information, configuration, administration), the
 * chosen tool in a ToolContainer, and a status bar with the running task's message and progress.
 */
public class DalmeRelView extends FrameView {

    /** Hidden buttons that run a job of the driver in the background, then refresh the tools. */
    public static JButton phantom = phantom("Sending data...", new DalmeRelTask.Job() {
        public void run(DalmeRelTask t) throws Exception {
            // Unlike the other phantom jobs this one also calls refreshInit, so once the driver's
            // wait returns the application runs refreshInit and then, from the phantom wrapper,
            // refreshTools.
            DalmeRelInterface.driver.waitForExecution(t, DalmeRelApp.getApplication().taskSize);
            DalmeRelApp.getApplication().refreshInit();
        }
    });
    /**
     * Each of these buttons runs one driver operation with t for reporting; the refresh of the
     * tools afterwards comes from the phantom wrapper, not from the job itself.
     */
    public static JButton phantomDownloadHist = phantom("Downloading history...", new DalmeRelTask.Job() {
        public void run(DalmeRelTask t) throws Exception {
            DalmeRelInterface.driver.downloadHistory(t);
        }
    });
    public static JButton phantomResetHistory = phantom("Resetting history...", new DalmeRelTask.Job() {
        public void run(DalmeRelTask t) throws Exception {
            DalmeRelInterface.driver.resetHistory(t);
        }
    });
    public static JButton phantomResetClock = phantom("Resetting timers...", new DalmeRelTask.Job() {
        public void run(DalmeRelTask t) throws Exception {
            DalmeRelInterface.driver.resetClocks(t);
        }
    });
    public static JButton phantomResetCounters = phantom("Resetting counters...", new DalmeRelTask.Job() {
        public void run(DalmeRelTask t) throws Exception {
            DalmeRelInterface.driver.resetContatori(t);
        }
    });

    /**
     * Titles by group index; the same index is the group argument of addTool, so 0, 1 and 2 are
     * the only valid values.
     */
    private static final String[] GROUPS = {"Information", "Configuration", "Administration"};

    private final DalmeRelApp app;
    private final JXTaskPane[] groups = new JXTaskPane[3];
    private final List<ToolInterface> tools = new ArrayList<>();
    private final JPanel toolPanel = new JPanel(new BorderLayout());
    private final JLabel statusMessage = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();

    public DalmeRelView(DalmeRelApp app) {
        super(app);
        this.app = app;
        JXTaskPaneContainer container = new JXTaskPaneContainer();
        // Panes are added to the container in index order, so the information group is on top and
        // administration at the bottom.
        for (int g = 0; g < 3; g++) {
            groups[g] = new JXTaskPane();
            groups[g].setTitle(GROUPS[g]);
            container.add(groups[g]);
        }
        JScrollPane groupScroll = new JScrollPane(container);
        groupScroll.setPreferredSize(new Dimension(220, 600));
        JPanel main = new JPanel(new BorderLayout());
        main.add(groupScroll, BorderLayout.WEST);
        main.add(toolPanel, BorderLayout.CENTER);
        main.setPreferredSize(new Dimension(1000, 680));
        setComponent(main);

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(item("Connect...", new Runnable() {
            public void run() {
                connect();
            }
        }));
        file.add(item("Connect through modem...", new Runnable() {
            public void run() {
                connectModem();
            }
        }));
        file.add(item("Disconnect", new Runnable() {
            public void run() {
                app.disconnect();
            }
        }));
        file.addSeparator();
        // A false open flag gives a save dialog; a null extension sets no filter and keeps the
        // file name exactly as picked, while printing forces a .txt name.
        file.add(settingsItem("Save settings...", false, null, new FileJob() {
            public void run(File f) throws Exception {
                app.saveSettings(f);
            }
        }));
        file.add(settingsItem("Load settings...", true, null, new FileJob() {
            public void run(File f) throws Exception {
                app.loadSettings(f);
            }
        }));
        file.add(settingsItem("Print settings...", false, "txt", new FileJob() {
            public void run(File f) throws Exception {
                app.printSettings(f);
            }
        }));
        file.addSeparator();
        file.add(item("Exit", new Runnable() {
            public void run() {
                app.exit();
            }
        }));
        menuBar.add(file);
        setMenuBar(menuBar);

        JPanel statusBar = new JPanel(new BorderLayout(10, 0));
        statusBar.add(statusMessage, BorderLayout.CENTER);
        statusBar.add(progressBar, BorderLayout.EAST);
        setStatusBar(statusBar);
        TaskMonitor monitor = app.getContext().getTaskMonitor();
        // The listener reflects whichever task the monitor reports on, so any task started through
        // the application context drives this one label and bar.
        monitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // At start the label takes the foreground task's current message, which
                // DalmeRelTask sets in its constructor; later changes arrive as message events.
                if ("started".equals(e.getPropertyName()) && monitor.getForegroundTask() != null) {
                    statusMessage.setText(monitor.getForegroundTask().getMessage());
                } else if ("message".equals(e.getPropertyName())) {
                    statusMessage.setText((String) e.getNewValue());
                } else if ("progress".equals(e.getPropertyName())) {
                    // Task progress arrives as a percentage, which fits the bar's default range of
                    // 0 to 100; DalmeRelTask.setValue(5, 10) shows here as 50.
                    progressBar.setValue((Integer) e.getNewValue());
                } else if ("done".equals(e.getPropertyName())) {
                    // The label is set to a space rather than empty so it keeps its height in the
                    // status bar.
                    statusMessage.setText(" ");
                    progressBar.setValue(0);
                }
            }
        });
    }

    /**
     * Each click submits a new task, so clicks while one runs start further tasks. refreshTools
     * runs only if the job returns normally; an exception skips it.
     */
    private static JButton phantom(String message, DalmeRelTask.Job job) {
        JButton b = new JButton();
        b.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                DalmeRelApp.getApplication().execute(message, new DalmeRelTask.Job() {
                    public void run(DalmeRelTask t) throws Exception {
                        job.run(t);
                        DalmeRelApp.getApplication().refreshTools();
                    }
                });
            }
        });
        return b;
    }

    private static JMenuItem item(String name, Runnable action) {
        return new JMenuItem(new AbstractAction(name) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                action.run();
            }
        });
    }

    /** Asks for the serial port of the UPS (a listed one, or a typed path) and connects. */
    private void connect() {
        JComboBox<String> ports = new JComboBox<>(OsType.getComPortName());
        ports.setEditable(true);
        if (JOptionPane.showConfirmDialog(getFrame(), ports, "Serial port of the UPS",
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // The editor's text is read rather than the selected item, so a path typed but not
            // committed by Enter is still used; surrounding spaces are trimmed.
            app.connect(ports.getEditor().getItem().toString().trim());
        }
    }

    /** Opens the modem dialog and, once it is confirmed, dials the UPS. */
    private void connectModem() {
        ModemConfigurator dialog = new ModemConfigurator(getFrame(), true, app.mini);
        dialog.setVisible(true);
        // confirmed is read once setVisible returns; if it is false nothing is dialed.
        if (dialog.confirmed) {
            app.connectModem(new ModemData());
        }
    }

    /** A file picked by the user, with extension added when given; null when cancelled. */
    private File chooseFile(boolean open, String extension) {
        JFileChooser chooser = new JFileChooser();
        if (extension != null) {
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension(extension);
            filter.setDescription("Text files");
            chooser.setFileFilter(filter);
        }
        // Cancelling or closing the dialog returns null, which settingsItem treats as nothing to
        // do.
        if ((open ? chooser.showOpenDialog(getFrame()) : chooser.showSaveDialog(getFrame())) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File f = chooser.getSelectedFile();
        // With extension "txt", a picked name "report" becomes "report.txt" while "report.txt" is
        // kept; with no extension the file is returned as picked.
        return extension == null || f.getName().endsWith("." + extension) ? f : new File(f.getPath() + "." + extension);
    }

    private interface FileJob {
        void run(File file) throws Exception;
    }

    /** A menu item that runs job on a file the user picks, showing why it failed. */
    private JMenuItem settingsItem(String name, boolean open, String extension, FileJob job) {
        return item(name, new Runnable() {
            public void run() {
                // The job runs on the event thread inside the menu action, not as a background
                // task, and any exception becomes an error dialog with its message.
                File f = chooseFile(open, extension);
                try {
                    if (f != null) {
                        job.run(f);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(getFrame(), e.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    /** The tools shown for the connected UPS. */
    public List<ToolInterface> getTools() {
        // The live list is returned, not a copy; resetTaskPane and addTool change it on the event
        // thread.
        return tools;
    }

    /** Empties the tool groups; vu is the UPS whose tools follow, or null. */
    public void resetTaskPane(VirtualVUps vu) {
        onEdt(new Runnable() {
            public void run() {
                // Clearing the list, the group links and the shown tool together keeps no tool of
                // the previous UPS reachable after a reconnect.
                tools.clear();
                for (JXTaskPane group : groups) {
                    group.removeAll();
                }
                toolPanel.removeAll();
                toolPanel.revalidate();
                toolPanel.repaint();
                // The title takes the trimmed model and software version of vu; a null vu gives
                // the bare program name.
                getFrame().setTitle(vu == null ? "DalmeRel" : "DalmeRel - " + vu.UPSMODEL.trim() + " " + vu.UPSSWVERSION.trim());
            }
        });
    }

    /** Adds tool to group (0 information, 1 configuration, 2 administration); null is skipped. */
    public void addTool(int group, ToolInterface tool) {
        // A null tool returns before anything is queued, so model code can pass tools it does not
        // have.
        if (tool == null) {
            return;
        }
        onEdt(new Runnable() {
            public void run() {
                tools.add(tool);
                // A group outside 0 to 2 fails here; off the event thread that failure is caught
                // and printed by onEdt, on it the exception propagates to the caller.
                groups[group].add(new AbstractAction(tool.getToolName(), tool.getIconSmall()) {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        showTool(tool);
                    }
                });
            }
        });
    }

    /**
     * Each call builds a new ToolContainer for the tool and replaces whatever the center panel
     * held.
     */
    public void showTool(ToolInterface tool) {
        toolPanel.removeAll();
        toolPanel.add(new ToolContainer(tool), BorderLayout.CENTER);
        toolPanel.revalidate();
        toolPanel.repaint();
    }

    private static void onEdt(Runnable r) {
        // On the event thread the work runs directly, since invokeAndWait throws when called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                // Otherwise the caller blocks until the work is done; an interruption or an
                // exception inside the work is only printed.
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
