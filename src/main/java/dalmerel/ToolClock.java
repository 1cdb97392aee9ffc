package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.jxlayer.JXLayer;

/**
 * Tool to set up the time and date in the UPS
 */
public class ToolClock extends JPanel implements ToolInterface{

    /* Fields used to keep track of time */

    /**
     * Parent Interface
     */
    DalmeRelInterface u;
    /**
     * While true the PC-time spinner follows the system clock; a user edit clears it and send or
     * setTime sets it again.
     */
    boolean update = true;
    /**
     * Expected PC time for the next tick; used to detect when the user has changed the PC-time
     * spinner.
     */
    Calendar expectedPcTime;
    /* Components */

    /**
     * "send" button
     */
    private JButton jButton1;
    /**
     * Label "UPS time" that indicates the date in UPS
     */
    private JLabel jLabel1;
    /**
     * Label that indicates the date in PC
     */
    private JLabel jLabel2;
    /**
     * Panel containing the labels and the spinners
     */
    private JPanel jPanel1;
    /**
     * Date in UPS
     */
    private JSpinner jSpinner1;
    /**
     * Date in PC
     */
    private JSpinner jSpinner2;

    /**
     * Create the tool and start the update thread
     * @param u the parent interface to be mapped to u
     */
    public ToolClock(DalmeRelInterface u) {
        // Components must exist before the ticking thread starts, since it reads both spinners.
        this.u = u;
        initComponents();
        this.setBounds(0,50,270,120);
        // Advances both displayed clocks by one second each second. The thread never ends; it
        // changes the spinners on the event thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ToolClock.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // The tick runs on the event thread, as send and refresh do.
                    SwingUtilities.invokeLater(new Runnable() { public void run() {
                    // Both spinners are moved forward from their own values, so the UPS time keeps
                    // ticking from the last value read from the UPS.
                    Calendar d = new GregorianCalendar();
                    d.setTime((Date) jSpinner1.getValue());
                    d.add(Calendar.SECOND, 1);
                    jSpinner1.setValue(d.getTime());
                    d.setTime((Date) jSpinner2.getValue());
                    d.add(Calendar.SECOND, 1);
                    // On the first tick after a reset expectedPcTime takes the shown PC time; from
                    // then on it advances with d unless the user edits the spinner.
                    if(expectedPcTime==null){
                        expectedPcTime = d;
                    }else{
                        expectedPcTime.add(Calendar.SECOND, 1);
                        // Any gap between the expected and the shown PC time means the user edited
                        // the spinner, so automatic updating stops and the edited value is kept.
                        if(expectedPcTime.compareTo(d)!=0)
                            update = false;
                    }
                    if (update) {
                        jSpinner2.setValue(d.getTime());
                    }
                    }});
                }
            }
        });
        t.start();
    }

    /**
     * Init components
     */
    private void initComponents() {

        jButton1 = new JButton();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jSpinner1 = new JSpinner();
        jSpinner2 = new JSpinner();

        jButton1.setText("Send");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(""));

        jLabel1.setText("UPS time");

        ResourceMap resourceMap = Application.getInstance(DalmeRelApp.class).getContext().getResourceMap(ToolClock.class);
        jLabel2.setText(resourceMap.getString("clock.jLabel2.text")); // NOI18N

        // The UPS-time spinner is read-only and changes in one-second steps; its value comes from
        // refresh or send.
        jSpinner1.setModel(new SpinnerDateModel(new Date(), null, null, Calendar.SECOND));
        jSpinner1.setEditor(new JSpinner.DateEditor(jSpinner1, "EEE, d MMM yyyy HH:mm:ss"));
        jSpinner1.setEnabled(false);

        jSpinner2.setModel(new SpinnerDateModel());
        // The PC-time spinner stays editable so the user can choose the time to send.
        jSpinner2.setEditor(new JSpinner.DateEditor(jSpinner2, "d/MM/yy HH:mm:ss"));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel2)).addGap(53, 53, 53).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jSpinner2).addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jSpinner2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(187, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(68, 68, 68)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(200, Short.MAX_VALUE))
        );
    }

    public void refresh(VirtualVUps vu) {
        // Takes the UPS time from the downloaded data and resets the PC time to now.
        setTime(vu.clock);
    }

    /**
     * Set calendar c to the instance of the spinner
     * @param c the calendar
     */
    public void setTime(Calendar c) {
        // Sets the PC spinner to the current system time each time UPS data arrives, and it follows
        // the system clock again.
        jSpinner2.setValue(new Date());
        jSpinner1.setValue(c.getTime());
        update = true;
        expectedPcTime = null;
    }

    /**
     * Set UPS time and date
     * @param gpser the gpser driver
     */
    public void send(GPSER gpser) throws Exception {
        // UPS time format is two-digit day, month, year, hour, minute, second: 5 March 2024
        // 14:07:09 becomes 050324140709.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyHHmmss");
        try {
            gpser.asyncExecute(gpser.setTime(df.format((Date) jSpinner2.getValue())));
            ((DalmeRelApp) u).vu.clock.setTime((Date) jSpinner2.getValue());
            // Once the command is queued the UPS display takes the sent value and PC-time tracking
            // resumes from the shown PC time.
            jSpinner1.setValue(jSpinner2.getValue());
            update = true;
            expectedPcTime = null;
        } catch (Exception ex) {
            Logger.getLogger(ToolClock.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
            send(gpser);
            // Sets the task size to 2 before the hidden phantom button starts the follow-up task.
            DalmeRelApp.getApplication().taskSize = 2;
            DalmeRelView.phantom.doClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getToolName() {
        return "Clock";
    }

    public String getToolDescription() {
        return "Adjust the UPS date and time";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/clock.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/clockx.png"));
    }

    public void defaultConfiguration() {
    }

    public JButton[] getButtons() {
        return new JButton[]{jButton1};
    }

    public JXLayer getJXLayer() {
        return null;
    }
}
