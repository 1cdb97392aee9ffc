/*
 * Swing panel that configures a UPS battery extension. It shows the nominal battery values read
 * from a VirtualVUps and lets the user pick an auto-on voltage threshold. If the typed battery
 * voltage matches the UPS one, it also accepts a new capacity, and it writes these settings
 * through a GPSER. refresh fills vbat, the actual capacity and the threshold selection from the
 * device; load and save map the six radio buttons to Data.vbatautoon codes; stampa prints the
 * choice; send writes the device parameters. Components are built only by initComponents, which
 * only the two-argument constructor calls, so the panel needs that constructor before any other
 * method runs.
 */
package dalmerel.OD1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swing.JLed;
import com.galberio.util.OsType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.Data;
import dalmerel.InterfaceExpandBattery;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

public class ToolExpOD1 extends JPanel implements InterfaceExpandBattery {

    /**
     * Nominal battery voltage last read by refresh; it stays 0 until refresh runs, and both send
     * and the voltage listener compare the typed voltage against it.
     */
    private int vbat;
    /**
     * Set from the constructor; the capacity warning appears only when this and notDerated are
     * both true.
     */
    boolean checkDerating = false;
    /**
     * Recomputed by each refresh from the UPS W/VA ratio and read by the capacity listener at edit
     * time.
     */
    boolean notDerated = false;
    private JLabel labelBatteryVoltage;
    private JLabel labelBatteryCapacity;
    private JLed ledOk;
    private JTextField fieldBatteryVoltage;
    private JTextField fieldBatteryCapacity;
    private JLabel labelThreshold;
    private JRadioButton radioAlways;
    private JRadioButton radio110;
    private JRadioButton radio113;
    private JRadioButton radio116;
    private JRadioButton radio118;
    private JRadioButton radio120;
    private JLabel labelActualCapacity;
    private JTextField fieldActualCapacity;
    /**
     * Public so that getButtons can hand it to the host; its listener sends the current settings.
     */
    public JButton send;

    /**
     * Builds no components, so every field stays null and the other methods, which dereference
     * them, need the two-argument constructor instead.
     */
    public ToolExpOD1() {
    }

    public ToolExpOD1(boolean isModem, boolean checkDerating) {
        initComponents();

        // In modem mode every component added by initComponents, including the Send button, is
        // disabled, which leaves the panel read-only.
        if (isModem) {
            Component c[] = getComponents();

            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
        // Assigning this after initComponents is enough because the capacity listener reads the
        // field only when an edit event fires.
        this.checkDerating = checkDerating;
    }

    @Override
    public void load(Data data) {

        // Maps the stored code to a button; the codes are not ordered by voltage, since 33 selects
        // 11.8 V and 4 selects 12.0 V. Any other code leaves the current selection unchanged.
        switch (data.vbatautoon) {
            case 0:
                radioAlways.setSelected(true);
                break;

            case 1:
                radio110.setSelected(true);
                break;

            case 2:
                radio113.setSelected(true);
                break;

            case 3:
                radio116.setSelected(true);
                break;

            case 4:
                radio120.setSelected(true);
                break;

            case 33:
                radio118.setSelected(true);
                break;

        }
    }

    @Override
    public void save(Data data) {

        // The ButtonGroup allows at most one selected button, so at most one branch writes; with
        // none selected, vbatautoon keeps its old value. The codes mirror those read by load.
        if (radioAlways.isSelected()) {
            data.vbatautoon = 0;
        }
        if (radio110.isSelected()) {
            data.vbatautoon = 1;
        }
        if (radio113.isSelected()) {
            data.vbatautoon = 2;
        }
        if (radio116.isSelected()) {
            data.vbatautoon = 3;
        }
        if (radio118.isSelected()) {
            data.vbatautoon = 33;
        }
        if (radio120.isSelected()) {
            data.vbatautoon = 4;
        }
    }

    @Override
    public void stampa(PrintWriter out) {

        // Prints the capacity field as typed, even when send would skip it, then the label of the
        // selected threshold button; with none selected, the threshold line is left without a line
        // break.
        out.println();
        out.println(labelBatteryCapacity.getText() + " : " + fieldBatteryCapacity.getText());
        out.print(labelThreshold.getText() + " : ");
        if (radioAlways.isSelected()) {
            out.println(radioAlways.getLabel());
        }
        if (radio110.isSelected()) {
            out.println(radio110.getLabel());
        }
        if (radio113.isSelected()) {
            out.println(radio113.getLabel());
        }
        if (radio116.isSelected()) {
            out.println(radio116.getLabel());
        }
        if (radio118.isSelected()) {
            out.println(radio118.getLabel());
        }
        if (radio120.isSelected()) {
            out.println(radio120.getLabel());
        }
    }

    @Override
    public void send(GPSER gpser) throws Exception {

        // The capacity is written only if the typed voltage equals vbat; non-numeric text throws
        // inside the try, is swallowed, and the method still goes on to write the threshold. On
        // success, the actual-capacity display is updated locally without re-reading the device.
        try {
            if (Integer.parseInt(fieldBatteryVoltage.getText()) == vbat) {
                gpser.asyncExecute(gpser.writeNum(4, Integer.parseInt(fieldBatteryCapacity.getText())));
                fieldActualCapacity.setText(fieldBatteryCapacity.getText());
            }
        } catch (Exception e) {
        }

        // Each written value is the threshold that refresh matches for the same button, times 100:
        // 11.3 V on radio113 becomes 1130, and Always becomes 1060 to match 10.6.
        if (radioAlways.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(39, 1060));
        }
        if (radio110.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(39, 1100));
        }
        if (radio113.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(39, 1130));
        }
        if (radio116.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(39, 1160));
        }
        if (radio118.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(39, 1180));
        }
        if (radio120.isSelected()) {
            gpser.asyncExecute(gpser.writeNum(39, 1200));
        }
    }

    @Override
    public void refresh(VirtualVUps vu) {
        // Not derated when W is at least 0.89 of VA (1000 VA, 900 W: 0.9).
        notDerated = ((float) vu.NOMINALPOWERW / vu.NOMINALPOWERVA) >= 0.89f;

        // String concatenation turns the int capacity into text; this field is display only and is
        // also set by send.
        fieldActualCapacity.setText(vu.NOMINALBATTCAP + "");
        vbat = vu.NOMINALBATTVOLT;

        // Exact float comparison: a reported threshold that equals none of the six constants
        // leaves the previous selection in place.
        if (vu.VBATAUTOON == 10.6f) {
            radioAlways.setSelected(true);
        }
        if (vu.VBATAUTOON == 11.0f) {
            radio110.setSelected(true);
        }
        if (vu.VBATAUTOON == 11.3f) {
            radio113.setSelected(true);
        }
        if (vu.VBATAUTOON == 11.6f) {
            radio116.setSelected(true);
        }
        if (vu.VBATAUTOON == 11.8f) {
            radio118.setSelected(true);
        }
        if (vu.VBATAUTOON == 12) {
            radio120.setSelected(true);
        }

        // The voltage, capacity and LED rows are hidden for the five listed VA ratings and shown
        // for every other one; for example, 1000 VA shows them and 1500 VA hides them.
        boolean showExpand = !(vu.NOMINALPOWERVA == 700 || vu.NOMINALPOWERVA == 800 || vu.NOMINALPOWERVA == 1100
                || vu.NOMINALPOWERVA == 1500 || vu.NOMINALPOWERVA == 2000);

        labelBatteryVoltage.setVisible(showExpand);
        labelBatteryCapacity.setVisible(showExpand);
        labelActualCapacity.setVisible(showExpand);
        fieldBatteryVoltage.setVisible(showExpand);
        fieldBatteryCapacity.setVisible(showExpand);
        fieldActualCapacity.setVisible(showExpand);
        ledOk.setVisible(showExpand);

    }

    /**
     * Creates all components and groups the six radio buttons so that only one can be selected. It
     * then places everything with absolute bounds, giving the three text fields a taller height
     * outside Windows.
     */
    private void initComponents() {

        labelBatteryVoltage = new JLabel();
        ledOk = new JLed();
        fieldBatteryVoltage = new JTextField();
        labelBatteryCapacity = new JLabel();
        fieldBatteryCapacity = new JTextField();
        labelThreshold = new JLabel();
        radioAlways = new JRadioButton("", false);
        radio110 = new JRadioButton("", false);
        radio113 = new JRadioButton("", false);
        radio116 = new JRadioButton("", false);
        radio118 = new JRadioButton("", false);
        radio120 = new JRadioButton("", false);
        ButtonGroup bg = new ButtonGroup();
        bg.add(radioAlways);
        bg.add(radio110);
        bg.add(radio113);
        bg.add(radio116);
        bg.add(radio118);
        bg.add(radio120);
        labelActualCapacity = new JLabel();
        fieldActualCapacity = new JTextField();
        send = new JButton("Send");

        // With a null layout nothing is sized automatically, so each component needs its own
        // setBounds to appear.
        setLayout(null);

        labelBatteryVoltage.setText("Battery voltage [Vdc]");
        add(labelBatteryVoltage);
        labelBatteryVoltage.setBounds(10, 10, 150, 20);

        labelBatteryCapacity.setText("Battery capacity [Ah]");
        add(labelBatteryCapacity);
        labelBatteryCapacity.setBounds(10, 40, 150, 20);

        add(ledOk);
        ledOk.setBounds(259, 9, 22, 22);
        ledOk.setDiameter(20);

        add(fieldBatteryVoltage);
        if (OsType.isWindows()) {
            fieldBatteryVoltage.setBounds(170, 10, 50, 21);
        } else {
            fieldBatteryVoltage.setBounds(170, 10, 50, 30);
        }
        // The capacity may only be edited once the entered voltage matches the UPS battery voltage
        fieldBatteryVoltage.getDocument().addDocumentListener(new DocumentListener() {

            // Until the first edit, the capacity field keeps the JTextField default of editable.
            // The check reruns only on edits here, so a later refresh that changes vbat does not
            // update the LED until the text changes.
            @Override
            public void insertUpdate(DocumentEvent e) {
                // A parse failure, including an empty field after the last digit is deleted,
                // counts as a mismatch; with vbat 24, typing 2 then 4 turns the LED red after 2
                // and green after 24, unlocking the capacity field.
                boolean match;
                try {
                    match = Integer.parseInt(fieldBatteryVoltage.getText()) == vbat;
                } catch (NumberFormatException ex) {
                    match = false;
                }
                if (match) {
                    fieldBatteryCapacity.setEditable(true);
                    ledOk.color(Color.green.darker());
                } else {
                    fieldBatteryCapacity.setEditable(false);
                    ledOk.color(Color.red);
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Same check as insertUpdate, so deleting a digit can lock the capacity field
                // again and turn the LED red.
                boolean match;
                try {
                    match = Integer.parseInt(fieldBatteryVoltage.getText()) == vbat;
                } catch (NumberFormatException ex) {
                    match = false;
                }
                if (match) {
                    fieldBatteryCapacity.setEditable(true);
                    ledOk.color(Color.green.darker());
                } else {
                    fieldBatteryCapacity.setEditable(false);
                    ledOk.color(Color.red);
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // The same check is repeated so that every kind of document event leaves the LED
                // and the editable state consistent.
                boolean match;
                try {
                    match = Integer.parseInt(fieldBatteryVoltage.getText()) == vbat;
                } catch (NumberFormatException ex) {
                    match = false;
                }
                if (match) {
                    fieldBatteryCapacity.setEditable(true);
                    ledOk.color(Color.green.darker());
                } else {
                    fieldBatteryCapacity.setEditable(false);
                    ledOk.color(Color.red);
                }
            }
        });

        add(fieldBatteryCapacity);
        fieldBatteryCapacity.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                try {
                    // The flags are tested first, so the text is parsed only when both hold. Each
                    // edit that leaves a value above 10 warns: typing 150 shows the dialog after
                    // 15 and again after 150, but not after 1. Non-numeric text is ignored.
                    if (checkDerating && notDerated && Integer.parseInt(fieldBatteryCapacity.getText()) > 10) {
                        JOptionPane.showMessageDialog(ToolExpOD1.this, "Warning! The UPS in this configuration will be downgraded.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (NumberFormatException ex) {
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                try {
                    if (checkDerating && notDerated && Integer.parseInt(fieldBatteryCapacity.getText()) > 10) {
                        JOptionPane.showMessageDialog(ToolExpOD1.this, "Warning! The UPS in this configuration will be downgraded.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (NumberFormatException ex) {
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                try {
                    if (checkDerating && notDerated && Integer.parseInt(fieldBatteryCapacity.getText()) > 10) {
                        JOptionPane.showMessageDialog(ToolExpOD1.this, "Warning! The UPS in this configuration will be downgraded.", "DalmeRel", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (NumberFormatException ex) {
                }
            }
        });

        if (OsType.isWindows()) {
            fieldBatteryCapacity.setBounds(170, 40, 50, 21);
        } else {
            fieldBatteryCapacity.setBounds(170, 40, 50, 30);
        }

        labelThreshold.setText("Threshold for auto-on");
        add(labelThreshold);
        labelThreshold.setBounds(10, 110, 150, 21);

        // setLabel and getLabel set and read the button text, which stampa prints.
        radioAlways.setLabel("Always");
        add(radioAlways);
        radioAlways.setBounds(170, 110, 100, 21);
        radio110.setLabel("11.0V");
        add(radio110);
        radio110.setBounds(170, 130, 100, 21);
        radio113.setLabel("11.3V");
        add(radio113);
        radio113.setBounds(170, 150, 100, 21);
        radio116.setLabel("11.6V");
        add(radio116);
        radio116.setBounds(170, 170, 100, 21);
        radio118.setLabel("11.8V");
        add(radio118);
        radio118.setBounds(170, 190, 100, 21);
        radio120.setLabel("12.0V");
        add(radio120);
        radio120.setBounds(170, 210, 100, 21);

        labelActualCapacity.setText("Actual battery capacity [Ah]");
        add(labelActualCapacity);
        labelActualCapacity.setBounds(10, 70, 160, 21);

        add(fieldActualCapacity);
        if (OsType.isWindows()) {
            fieldActualCapacity.setBounds(170, 70, 50, 21);
        } else {
            fieldActualCapacity.setBounds(170, 70, 50, 30);
        }

        // Disabled because it only displays the capacity, which refresh and send write.
        fieldActualCapacity.setEnabled(false);

        // The button is added to the panel here and is also returned by getButtons.
        send.setBounds(120, 210, 70, 20);
        add(send);

        send.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The driver's protocol is assumed to be a GPSER. Any other type throws
                    // ClassCastException, which is shown, and nothing is sent.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // After sending, the task size is set to 2 and the phantom button is clicked
                    // to start the follow-up application task. Exceptions from send() are shown
                    // below.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolExpOD1.this, ex.toString(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    @Override
    public String getToolName() {

        return "Battery";
    }

    @Override
    public String getToolDescription() {

        return "Configure the UPS after a Battery Box or a Battery Charger has been added";
    }

    @Override
    public ImageIcon getIconSmall() {

        // A new ImageIcon is built on every call, loading the resource relative to the package of
        // DalmeRelApp.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/battery.png"));
    }

    @Override
    public ImageIcon getIconBig() {

        return new ImageIcon(DalmeRelApp.class.getResource("resources/batteryx.png"));
    }

    public void defaultConfiguration() {

    }

    @Override
    public JButton[] getButtons() {

        // A single-element array holding the same Send button that initComponents adds to the
        // panel.
        return new JButton[]{send};
    }

    @Override
    public JXLayer getJXLayer() {

        // Supplies no layer for this panel.
        return null;
    }
}
