/*
 * Builds a fixed-position panel of five command buttons and three delay spinners. Each button's
 * listener passes a titled job to the application's execute, and the job's run calls one driver
 * method. The two shutdown commands first read their spinners and ask for a yes/no confirmation.
 * The spinners are fields because the listeners read them at click time, not at construction. In
 * modem mode the constructor disables the components only after initComponents has added them.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Administration tool: the UPS general, panel and battery tests, a delayed shutdown and a delayed
 * shutdown with restart. Each command runs as a background task, since the driver waits for the
 * reply.
 */
public class ToolAdmin extends JPanel implements ToolInterface {

    /**
     * In modem mode every child component is disabled.
     */
    public ToolAdmin(boolean isModem) {
        initComponents();
        // getComponents returns only the direct children added so far, so this loop must run after
        // initComponents and reaches no nested component.
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    /** Nothing to show from the UPS values. */
    public void refresh(VirtualVUps vu) {
    }

    private void initComponents() {

        JButton testGeneral = new JButton("General test");
        JButton testPanel = new JButton("Panel test");
        JButton testBattery = new JButton("Battery test");
        JLabel label1 = new JLabel("Shutdown delay [sec]");
        // The model keeps the delay between 0 and 65535 in steps of 1, starting at 60, so a
        // negative delay never reaches the driver.
        spinnerShutdown = new JSpinner(new SpinnerNumberModel(60, 0, 65535, 1));
        JButton shutdown = new JButton("Shutdown");
        JLabel label2 = new JLabel("Shutdown delay [sec]");
        spinnerRebootSec = new JSpinner(new SpinnerNumberModel(60, 0, 65535, 1));
        JLabel label3 = new JLabel("Restart after [min]");
        spinnerRebootMin = new JSpinner(new SpinnerNumberModel(1, 0, 65535, 1));
        JButton reboot = new JButton("Shutdown and restart");

        testGeneral.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The string is the task's title. The job ignores its DalmeRelTask argument and
                // only calls the driver.
                DalmeRelApp.getApplication().execute("General test...", new DalmeRelTask.Job() {
                    public void run(DalmeRelTask t) throws Exception {
                        DalmeRelInterface.driver.doTestGeneral();
                    }
                });
            }
        });
        testPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DalmeRelApp.getApplication().execute("Panel test...", new DalmeRelTask.Job() {
                    public void run(DalmeRelTask t) throws Exception {
                        DalmeRelInterface.driver.doTestPanel();
                    }
                });
            }
        });
        testBattery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DalmeRelApp.getApplication().execute("Battery test...", new DalmeRelTask.Job() {
                    public void run(DalmeRelTask t) throws Exception {
                        DalmeRelInterface.driver.doTestBattery();
                    }
                });
            }
        });
        shutdown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast holds because the spinner model stores Integers. The job below captures
                // sec, so moving the spinner after confirming does not change the delay that is
                // sent.
                int sec = (Integer) spinnerShutdown.getValue();
                // If the user answers no, nothing is queued.
                if (confirm("Shut down the UPS in " + sec + " seconds?")) {
                    DalmeRelApp.getApplication().execute("Shutdown...", new DalmeRelTask.Job() {
                        public void run(DalmeRelTask t) throws Exception {
                            DalmeRelInterface.driver.doShutdown(sec);
                        }
                    });
                }
            }
        });
        reboot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With the defaults, sec = 60 and min = 1. The prompt asks to shut down in 60
                // seconds and restart after 1 minutes, and a yes calls doReboot(60, 1).
                int sec = (Integer) spinnerRebootSec.getValue();
                int min = (Integer) spinnerRebootMin.getValue();
                if (confirm("Shut down the UPS in " + sec + " seconds and restart it after " + min + " minutes?")) {
                    DalmeRelApp.getApplication().execute("Shutdown and restart...", new DalmeRelTask.Job() {
                        public void run(DalmeRelTask t) throws Exception {
                            DalmeRelInterface.driver.doReboot(sec, min);
                        }
                    });
                }
            }
        });

        // With a null layout every component needs explicit bounds. Rows in a group are 30 px
        // apart, and a 50 px gap separates the tests, the shutdown group and the restart group.
        setLayout(null);
        add(testGeneral);
        testGeneral.setBounds(10, 10, 180, 22);
        add(testPanel);
        testPanel.setBounds(10, 40, 180, 22);
        add(testBattery);
        testBattery.setBounds(10, 70, 180, 22);
        add(label1);
        label1.setBounds(10, 120, 150, 22);
        add(spinnerShutdown);
        spinnerShutdown.setBounds(170, 120, 80, 22);
        add(shutdown);
        shutdown.setBounds(10, 150, 180, 22);
        add(label2);
        label2.setBounds(10, 200, 150, 22);
        add(spinnerRebootSec);
        spinnerRebootSec.setBounds(170, 200, 80, 22);
        add(label3);
        label3.setBounds(10, 230, 150, 22);
        add(spinnerRebootMin);
        spinnerRebootMin.setBounds(170, 230, 80, 22);
        add(reboot);
        reboot.setBounds(10, 260, 180, 22);
    }

    private boolean confirm(String message) {
        // Only YES_OPTION counts as consent; closing the dialog returns CLOSED_OPTION, which
        // counts as no.
        return JOptionPane.showConfirmDialog(this, message, "DalmeRel", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public String getToolName() {
        return "Administration";
    }

    public String getToolDescription() {
        return "UPS tests, shutdown and restart";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/admin.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/adminx.png"));
    }

    /** The commands are buttons inside the panel, next to their delays. */
    public JButton[] getButtons() {
        return new JButton[0];
    }

    public JXLayer getJXLayer() {
        return null;
    }

    /**
     * These are fields because the listeners read them when clicked, not when they are built.
     */
    private JSpinner spinnerShutdown;
    private JSpinner spinnerRebootSec;
    private JSpinner spinnerRebootMin;
}
