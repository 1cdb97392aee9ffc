/*
 * A Swing panel that edits a UPS configuration. refresh copies a VirtualVUps snapshot into the
 * widgets. send packs the widgets into the CONFIG1–CONFIG4 bit fields and several numeric
 * registers and queues them as GPSER writes. load and save move the same settings to and from a
 * Data object. send keeps the bits it does not own by starting from the bytes held in the
 * application's vu, and writes its result back there; refresh also captures memdin, so it should
 * run before the first send.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ToolConf extends javax.swing.JPanel implements InterfaceConfiguration {

    /**
     * MEMDIN byte captured by refresh; send writes it back unchanged, paired with the back light
     * time, in register 30.
     */
    byte memdin;
    DalmeRelInterface u;
    /**
     * Wrapper built by the constructor around this panel; its UI paints the three titled group
     * borders, and getJXLayer hands it to the host.
     */
    org.jdesktop.jxlayer.JXLayer layer;
    JCheckBox checkboxAutoBattTest;
    public javax.swing.JLabel labelBuzzer;
    public javax.swing.JComboBox comboBuzzer;
    JLabel labelSensibility;
    JComboBox comboSens;
    JComboBox powerShare;
    JLabel labelPowerShare;
    JLabel labelRitPowerShares;
    JLabel labelRitPowerShare;
    JTextField ritPowerShare;
    public JCheckBox checkboxAutoRestart;
    JCheckBox checkboxAutopwroff;
    JLabel labelBypassMode;
    /**
     * Static, so there is one field for all instances, and each initComponents replaces it with a
     * new combo; every instance then reads and writes the most recently built combo.
     */
    static JComboBox comboBypassMode;
    JLabel labelTempoBL;
    JTextField textFieldTempoBL;
    JTextField textFieldTempoAut;
    JCheckBox checkboxAutLeft;
    JLabel labelMinBypThres;            // soglia somma minima tip 180 v
    JLabel labelMaxBypThres;            // soglia somma massima tip 264v
    JTextField textFieldMinByp;
    JTextField textFieldMaxByp;
    JScrollBar scrollbarMinByp;
    JScrollBar scrollbarMaxByp;
    /**
     * Both buttons are placed by initComponents and also returned from getButtons.
     */
    public JButton send, defaultButton;
    JCheckBox checkBoxTollAgg;
    JLabel labelTollAgg;

    @Override
    public org.jdesktop.jxlayer.JXLayer getJXLayer() {
        return layer;
    }


    /**
     * Builds no widgets: every component field stays null, so load, save, refresh, send and stampa
     * would throw NullPointerException on an instance made this way.
     */
    public ToolConf() {
    }

    /**
     * The mini flag is not read here; isModem only disables widgets after they are built.
     */
    public ToolConf(boolean isModem, boolean mini, DalmeRelInterface u) {
        this.u = u;
        initComponents();
        layer = new org.jdesktop.jxlayer.JXLayer(this);
        // The border rectangles are fixed pixel boxes that match the absolute bounds given in
        // initComponents, so moving widgets means moving these boxes too.
        layer.setUI(new com.galberio.swingx.XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 10, 10, 530, 118, "General");
                paintBorder(g2, 10, 135, 530, 100, "Bypass mode");
                paintBorder(g2, 10, 245, 530, 125, "Eco mode");
            }
        });
        // getComponents returns only the panel's direct children; with the null layout that is
        // every widget and both buttons, so a modem instance is read-only.
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    /**
     * Copies a Data object into the widgets without talking to the device; save is its inverse.
     */
    @Override
    public void load(final Data data) {
        checkboxAutoRestart.setSelected(data.autorestart);
        checkboxAutopwroff.setSelected(data.autopoweroff);
        checkboxAutoBattTest.setSelected(data.autobatterytest);
        comboBypassMode.setSelectedIndex(data.alicantro);
        // Index 0 is "normal" and index 1 is "quiet", in the order initComponents adds them.
        if (data.buzzernormal)
            comboBuzzer.setSelectedIndex(0);
        else
            comboBuzzer.setSelectedIndex(1);
        comboSens.setSelectedIndex(data.sensibility);
        powerShare.setSelectedIndex(data.powerShare);
        ritPowerShare.setText(data.ritPowerShare + "");
        textFieldTempoBL.setText(data.tempobl + "");
        textFieldTempoAut.setText(data.tempoaut + "");
        checkboxAutLeft.setSelected(data.enableautleft);
        // scrollbarMinByp is paired with data.maxbyp and scrollbarMaxByp with data.minbyp, and
        // save uses the same pairing, so saving and then loading restores each bar. The text field
        // is filled from getValue after the bar has clamped the value to its range.
        scrollbarMinByp.setValue(data.maxbyp);
        textFieldMinByp.setText(scrollbarMinByp.getValue() + "");
        scrollbarMaxByp.setValue(data.minbyp);
        textFieldMaxByp.setText(scrollbarMaxByp.getValue() + "");
        checkBoxTollAgg.setSelected(data.tollAgg == 1);
    }

    /**
     * Mirrors load field by field; the three numeric text fields fall back to 0 when their text
     * does not parse, for example when it is empty.
     */
    @Override
    public void save(final Data data) {
        data.autorestart = checkboxAutoRestart.isSelected();
        data.autopoweroff = checkboxAutopwroff.isSelected();
        data.autobatterytest = checkboxAutoBattTest.isSelected();
        data.alicantro = comboBypassMode.getSelectedIndex();
        data.buzzernormal = comboBuzzer.getSelectedIndex() == 0;
        data.sensibility = comboSens.getSelectedIndex();
        data.powerShare = powerShare.getSelectedIndex();
        try {
            data.ritPowerShare = Integer.parseInt(ritPowerShare.getText());
        } catch (Exception e) {
            data.ritPowerShare = 0;
        }
        try {
            data.tempobl = Integer.parseInt(textFieldTempoBL.getText());
        } catch (Exception e) {
            data.tempobl = 0;
        }
        try {
            data.tempoaut = Integer.parseInt(textFieldTempoAut.getText());
        } catch (Exception e) {
            data.tempoaut = 0;
        }
        data.enableautleft = checkboxAutLeft.isSelected();
        // Same cross pairing as in load.
        data.maxbyp = scrollbarMinByp.getValue();
        data.minbyp = scrollbarMaxByp.getValue();
        data.tollAgg = checkBoxTollAgg.isSelected() ? 1 : 0;
    }

    /**
     * Prints one "label : value" line per setting. Most lines sit in their own try block with an
     * empty catch, so one failing line does not stop the rest; the first four lines are not
     * guarded. The tolerance checkbox is not printed.
     */
    @Override
    public void stampa(java.io.PrintWriter out) {
        out.println();
        out.println(checkboxAutoRestart.getLabel() + " : " + checkboxAutoRestart.isSelected());
        out.println(checkboxAutopwroff.getLabel() + " : " + checkboxAutopwroff.isSelected());
        out.println(checkboxAutoBattTest.getLabel() + " : " + checkboxAutoBattTest.isSelected());
        // Prints the selected combo item (its display text), not the index that send encodes.
        try {
            out.println(labelBypassMode.getText() + " : " + comboBypassMode.getSelectedItem());
        } catch (Exception e) {
        }
        out.println(labelBuzzer.getText() + " " + comboBuzzer.getSelectedItem());
        try {
            out.println(labelSensibility.getText() + " " + comboSens.getSelectedItem());
        } catch (Exception e) {
        }
        try {
            out.println(labelPowerShare.getText() + " : " + powerShare.getSelectedItem());
        } catch (Exception e) {
        }
        try {
            out.println(labelRitPowerShare.getText() + " : " + ritPowerShare.getText());
        } catch (Exception e) {
        }
        try {
            out.println(labelTempoBL.getText() + " : " + textFieldTempoBL.getText());
        } catch (Exception e) {
        }
        try {
            out.println(checkboxAutLeft.getLabel() + " : " + checkboxAutLeft.isSelected() + ", " + textFieldTempoAut.getText());
        } catch (Exception e) {
        }
        try {
            out.println(labelMinBypThres.getText() + " : " + scrollbarMinByp.getValue());
        } catch (Exception e) {
        }
        try {
            out.println(labelMaxBypThres.getText() + " : " + scrollbarMaxByp.getValue());
        } catch (Exception e) {
        }
    }

    /** The back light time typed; empty or unreadable text counts as 0, as the field turns it into 0. */
    int tempoBL() {
        try {
            return Integer.parseInt(textFieldTempoBL.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * cf lands in CONFIG1 bits 4–5 and cm in CONFIG4 bits 0–1; the send button passes those same
     * bits read from the driver's current values, so they reach the device unchanged.
     */
    @Override
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        // CONFIG1 is rebuilt from zero: bits 4–5 come from cf, bits 0–3 from powerShare, bit 6
        // from auto restart and bit 7 from auto power off. For example, cf=2, power share index 3,
        // auto restart only: 0x20|0x03|0x40 = 0x63.
        byte config1 = 0;
        byte config2 = ((DalmeRelApp) u).vu.CONFIG2;
        byte config3 = ((DalmeRelApp) u).vu.CONFIG3;
        byte config4 = ((DalmeRelApp) u).vu.CONFIG4;
        // configurazione programmabile (CONFIG.4)
        config1 |= (cf << 4);
        // 0xC4 keeps bits 7, 6 and 2 of the stored CONFIG4 and clears bits 0, 1 and 3–5, which are
        // then set again from cm, the bypass combo and the tolerance box.
        config4 &= 0xC4;
        config4 |= cm;

        // Selezione buzzer (CONFIG2  Bit 1)
        config2 &= 56;
        // The mask 56 (0x38) keeps CONFIG2 bits 3–5. Bit 0 (auto battery test), bit 1 (quiet
        // buzzer) and bits 7/6 (High/Medium sensitivity) are set again here. Low sets neither
        // sensitivity bit, and refresh maps it back from CONFIGSENSINT 0.
        if (checkboxAutoBattTest.isSelected()) config2 |= 1;
        if (comboBuzzer.getSelectedIndex() == 1) config2 |= (1 << 1);
        if (comboSens.getSelectedIndex() == 0) config2 |= (1 << 7);
        if (comboSens.getSelectedIndex() == 1) config2 |= (1 << 6);

        // The power share combo has 16 items (powersl0..powersl15), so its index fits exactly in
        // bits 0–3.
        config1 |= powerShare.getSelectedIndex();
        // Enable/Disable autorestart (CONFIG1 Bit 6)
        // Enable/Disable autopwroff  (CONFIG1 Bit 7)
        if (checkboxAutoRestart.isSelected()) config1 |= (1 << 6);
        if (checkboxAutopwroff.isSelected()) config1 |= (1 << 7);
        // autobypass
        if (comboBypassMode.getSelectedIndex() == 1) config4 |= (1 << 5);        // 0x20
        // Index 0 ("Enabled") leaves bits 5 and 3 clear. Below, a five-item combo hands config4 to
        // ToolConfMO4.updateConf4. The three-item combo built by initComponents instead sets bit 4
        // when the tolerance box is unchecked, which is the inverse of what refresh reads back.
        if (comboBypassMode.getSelectedIndex() == 2) config4 |= (1 << 3);        // 0x08

        // freq agg
        if (comboBypassMode.getItemCount() == 5)
            config4 = ToolConfMO4.updateConf4(config4);
        else
            if (!checkBoxTollAgg.isSelected())
                config4 |= (1 << 4);

        // Each register word is built by DalmeRelApp.word from a pair of config bytes,
        // CONFIG1/CONFIG2 into 28 and CONFIG3/CONFIG4 into 29, so changing the pairing or order
        // changes what the device receives.
        gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, config1)));
        gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, config3)));
        // memdin is whatever refresh last read.
        gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(memdin, tempoBL())));
        // An unreadable auto-restart time becomes 300, the same value the checkbox listener fills
        // in when the box is ticked.
        int tempoautrid;
        try {
            tempoautrid = Integer.parseInt(textFieldTempoAut.getText());
        } catch (Exception e) {
            tempoautrid = 300;
        }
        // 65535 is written when the box is unchecked or the time is 65535 or more; refresh treats
        // 65535 in this register as "auto restart time off".
        if (checkboxAutLeft.isSelected() & tempoautrid < 65535)
            gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
        else
            gpser.asyncExecute(gpser.writeNum(41, 65535));
        // The bars can only hold 180–200 and 250–264 (see initComponents), so these register
        // values stay in those ranges.
        gpser.asyncExecute(gpser.writeNum(42, scrollbarMinByp.getValue()));
        gpser.asyncExecute(gpser.writeNum(43, scrollbarMaxByp.getValue()));
        // An empty or unreadable delay is sent as 0.
        int ritPowerShareDelay = 0;
        try {
            ritPowerShareDelay = Integer.parseInt(ritPowerShare.getText());
        } catch (Exception e) {
        }
        // After the writes are queued, but before they have necessarily completed, the four bytes
        // are stored back in the application's vu so the next send starts from them; CONFIG3
        // passes through unchanged.
        gpser.asyncExecute(gpser.writeNum(51, ritPowerShareDelay));
        ((DalmeRelApp) u).vu.CONFIG1 = config1;
        ((DalmeRelApp) u).vu.CONFIG2 = config2;
        ((DalmeRelApp) u).vu.CONFIG3 = config3;
        ((DalmeRelApp) u).vu.CONFIG4 = config4;
    }

    /**
     * Resets only the widgets of the upper "General" group. Unlike defaultConfiguration it selects
     * the normal buzzer (index 0) and leaves the power share delay alone.
     */
    void defaultConfiguration1() {
        checkboxAutoRestart.setSelected(true);
        checkboxAutopwroff.setSelected(false);
        powerShare.setSelectedIndex(0);
        comboBuzzer.setSelectedIndex(0);
        comboSens.setSelectedIndex(1);
    }

    /**
     * Resets the remaining widgets, including the bypass thresholds to the ends of their ranges.
     * Unticking the auto restart box also fires its listener, which hides and clears the time
     * field before the two lines below do the same.
     */
    void defaultConfiguration2() {
        checkboxAutoBattTest.setSelected(true);
        comboBypassMode.setSelectedIndex(0);
        textFieldTempoBL.setText("3");
        checkboxAutLeft.setSelected(false);
        textFieldTempoAut.setVisible(false);
        textFieldTempoAut.setText("");
        scrollbarMinByp.setValue(180);
        scrollbarMaxByp.setValue(264);
        textFieldMinByp.setText("180");
        textFieldMaxByp.setText("264");
    }

    /**
     * Runs from the default button and only changes widgets; nothing reaches the device until
     * send. The tolerance checkbox is not reset.
     */
    public void defaultConfiguration() {
        checkboxAutoRestart.setSelected(true);
        checkboxAutopwroff.setSelected(false);
        comboBypassMode.setSelectedIndex(0);
        powerShare.setSelectedIndex(0);
        ritPowerShare.setText("0");
        checkboxAutoBattTest.setSelected(true);
        comboBuzzer.setSelectedIndex(1);
        comboSens.setSelectedIndex(1);
        textFieldTempoBL.setText("3");
        checkboxAutLeft.setSelected(false);
        textFieldTempoAut.setVisible(false);
        textFieldTempoAut.setText("");
        scrollbarMinByp.setValue(180);
        scrollbarMaxByp.setValue(264);
        textFieldMinByp.setText("180");
        textFieldMaxByp.setText("264");
    }

    /**
     * Copies a device snapshot into the widgets; setting a widget may fire its listener, which is
     * why the order of some steps matters.
     */
    @Override
    public void refresh(VirtualVUps vu) {

        byte config4 = vu.CONFIG4;
        // Kept so that send can rewrite MEMDIN unchanged in register 30.
        memdin = vu.MEMDIN;
        checkboxAutoBattTest.setSelected(vu.CONFIGBATTESTAU);
        if (vu.CONFIGBUZZERRID)
            comboBuzzer.setSelectedIndex(1);
        else
            comboBuzzer.setSelectedIndex(0);

        // The sensitivity code is the reverse of the combo index: 2 gives High (0), 1 gives Medium
        // (1), 0 gives Low (2). Any other value leaves the current selection in place.
        if (vu.CONFIGSENSINT == 2)
            comboSens.setSelectedIndex(0);
        if (vu.CONFIGSENSINT == 1)
            comboSens.setSelectedIndex(1);
        if (vu.CONFIGSENSINT == 0)
            comboSens.setSelectedIndex(2);

        // An index outside 0–15 would make setSelectedIndex throw IllegalArgumentException, which
        // is not caught here.
        powerShare.setSelectedIndex(vu.CONFIGPWRSHR);
        // POWERSS is compared with the character '0'. When it matches, the power share controls
        // are hidden, and nothing in this class shows them again.
        if (vu.POWERSS == '0') {
            labelPowerShare.setVisible(false);
            powerShare.setVisible(false);
            labelRitPowerShare.setVisible(false);
            labelRitPowerShares.setVisible(false);
            ritPowerShare.setVisible(false);
        }
        checkboxAutoRestart.setSelected(vu.CONFIGAUTOREST);
        checkboxAutopwroff.setSelected(vu.CONFIGAUTOPWROF);
        // The three-mode combo is read back from the CONFIG4 bits send writes (0x20 "Active in
        // stand-by", 0x08 "Disabled"); a CONFIGBYPASS value a combo cannot hold falls back to
        // index 2.
        try {
            if (comboBypassMode.getItemCount() == 3) {
                comboBypassMode.setSelectedIndex((vu.CONFIG4 & 0x20) != 0 ? 1 : (vu.CONFIG4 & 0x08) != 0 ? 2 : 0);
            } else {
                comboBypassMode.setSelectedIndex(vu.CONFIGBYPASS);
            }
        } catch (Exception e) {
            comboBypassMode.setSelectedIndex(2);
        }
        textFieldTempoBL.setText(vu.TEMPOBL + "");
        // The checkbox is set before the text because its item listener fills "300" or "" on a
        // state change; setting the text afterwards puts the device's value on top of that.
        checkboxAutLeft.setSelected(vu.TEMPOAUTONRID != 65535);
        textFieldTempoAut.setVisible(vu.TEMPOAUTONRID != 65535);
        if (vu.TEMPOAUTONRID != 65535)
            textFieldTempoAut.setText(vu.TEMPOAUTONRID + "");
        // JScrollBar clamps setValue to its range, so an out-of-range threshold shows as the
        // nearest end, and the text fields below show that clamped value.
        scrollbarMinByp.setValue(vu.SOGLIAMINBYPASS);
        scrollbarMaxByp.setValue(vu.SOGLIAMAXBYPASS);
        textFieldMinByp.setText(scrollbarMinByp.getValue() + "");
        textFieldMaxByp.setText(scrollbarMaxByp.getValue() + "");
        // Bit 4 set means the tolerance box is unticked, matching send.
        checkBoxTollAgg.setSelected((config4 & (1 << 4)) != (1 << 4));
    }

    /**
     * Builds every widget with absolute bounds on a null layout; the order in which combo items
     * are added fixes the indices that send, load and refresh encode.
     */
    void initComponents() {
        checkBoxTollAgg = new JCheckBox("Enable link freq.");
        labelTollAgg = new JLabel("Freq. tolerance");

        checkboxAutoBattTest = new JCheckBox();
        labelBuzzer = new javax.swing.JLabel();
        comboBuzzer = new javax.swing.JComboBox();
        labelSensibility = new JLabel();
        comboSens = new JComboBox();
        powerShare = new javax.swing.JComboBox();
        labelPowerShare = new JLabel();
        ritPowerShare = new JTextField();
        labelRitPowerShare = new JLabel();
        labelRitPowerShares = new JLabel();
        checkboxAutoRestart = new javax.swing.JCheckBox();
        checkboxAutopwroff = new javax.swing.JCheckBox();
        labelBypassMode = new JLabel();
        comboBypassMode = new JComboBox();
        labelTempoBL = new JLabel();
        textFieldTempoBL = new JTextField();
        textFieldTempoAut = new JTextField();
        checkboxAutLeft = new javax.swing.JCheckBox();
        labelMinBypThres = new JLabel();
        labelMaxBypThres = new JLabel();
        textFieldMinByp = new JTextField();
        textFieldMaxByp = new JTextField();
        scrollbarMinByp = new JScrollBar();
        scrollbarMaxByp = new JScrollBar();

        setLayout(null);

        // Each label comes from the i18n/UPSMechanic bundle; a missing key makes getString throw
        // MissingResourceException during construction.
        defaultButton = new JButton(ResourceBundle.getBundle("i18n/UPSMechanic").getString("default"));
        defaultButton.setBounds(295, 310, 100, 20);
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                defaultConfiguration();
            }
        });
        add(defaultButton);

        send = new JButton("Send");
        send.setBounds(100, 310, 100, 20);
        // Sends through the driver's current protocol. Any exception, including a failed cast to
        // GPSER, is printed and shown in an error dialog.
        send.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    GPSER gpser = (GPSER)DalmeRelInterface.driver
                            .getProtocol();
                    // (CONFIG1 & 0x30) >> 4 gives 0–3 and CONFIG4 & 0x03 gives 0–3, for example
                    // CONFIG1 0x63 gives cf 2.
                    send(gpser, (DalmeRelInterface.driver.getGPSERVU().CONFIG1 & 0x30) >> 4, DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0x03);
                    DalmeRelApp.getApplication().taskSize = 7;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(ToolConf.this, "Send failed: " + ex.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(send);
        
        checkboxAutoBattTest.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autobattest"));
        add(checkboxAutoBattTest);
        checkboxAutoBattTest.setBounds(20, 80, 165, 20);
        labelBuzzer.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("buzzer"));
        add(labelBuzzer);
        labelBuzzer.setBounds(290, 40, 80, 21);

        // "normal" is added before "quiet", so quiet is index 1, the index that sets CONFIG2 bit 1
        // in send.
        comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("normal"));
        add(comboBuzzer);
        comboBuzzer.setBounds(410, 40, 105, 21);
        comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("quiet"));

        labelSensibility.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("sensibility"));
        add(labelSensibility);
        labelSensibility.setBounds(20, 253, 120, 21);

        comboSens.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("high"));
        add(comboSens);
        comboSens.setBounds(140, 253, 130, 21);
        comboSens.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Medium"));
        comboSens.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Low"));

        labelPowerShare.setText("Energyshare off");
        add(labelPowerShare);
        labelPowerShare.setBounds(290, 80, 80, 21);
        // Sixteen entries, matching the four CONFIG1 bits that send packs the index into.
        for (int i = 0; i < 16; i++)
            powerShare.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("powersl" + i));
        add(powerShare);
        powerShare.setBounds(410, 79, 105, 21);
        powerShare.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Index 11 switches the delay field to a percentage capped at 256; other indices
                // treat it as seconds. An empty or unreadable delay is left as it is.
                if (powerShare.getSelectedIndex() == 11) {
                    labelRitPowerShare.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl2"));
                    labelRitPowerShares.setText("[%]");
                    try {
                        if (Integer.parseInt(ritPowerShare.getText()) > 256)
                            ritPowerShare.setText("256");
                    } catch (NumberFormatException ex) {
                    }
                } else {
                    labelRitPowerShare.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl1"));
                    labelRitPowerShares.setText("[sec]");
                }
            }
        });

        labelRitPowerShare.setText("Delay energyshare");
        labelRitPowerShares.setText("[sec]");

        add(labelRitPowerShare);
        add(labelRitPowerShares);
        labelRitPowerShare.setBounds(290, 100, 80, 21);
        labelRitPowerShares.setBounds(375, 100, 35, 21);
        ritPowerShare.setBounds(410, 99, 105, 21);
        add(ritPowerShare);
        // Edits are checked after the notification, because a Swing document cannot be changed
        // from inside its own listener. Negative values become 0. At index 11, values over 256
        // become 256. Values over 65536 become 65536, and unreadable text, including an emptied
        // field, becomes "0".
        ritPowerShare.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            int i = Integer.parseInt(ritPowerShare.getText());
                            if (i < 0) ritPowerShare.setText("0");
                            if (powerShare.getSelectedIndex() == 11)
                                if (i > 256) ritPowerShare.setText("256");
                            if (i > 65536) ritPowerShare.setText("65536");
                        } catch (NumberFormatException ex) {
                            ritPowerShare.setText("0");
                        }
                    }
                });
            }
        });

        checkboxAutoRestart.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autorestart"));
        add(checkboxAutoRestart);
        checkboxAutoRestart.setBounds(20, 20, 165, 21);
        checkboxAutopwroff.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autopoweroff"));
        add(checkboxAutopwroff);
        checkboxAutopwroff.setBounds(20, 40, 160, 21);
        labelBypassMode.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("conf_bypstandby"));
        add(labelBypassMode);
        labelBypassMode.setBounds(20, 140, 80, 21);
        comboBypassMode.setBounds(140, 140, 130, 21);
        add(comboBypassMode);
        comboBypassMode.addItem("Enabled");
        comboBypassMode.addItem("Active in stand-by");
        comboBypassMode.addItem("Disabled");
        labelTempoBL.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tempobl"));
        add(labelTempoBL);
        labelTempoBL.setBounds(290, 20, 85, 21);
        JLabel l = new JLabel("[min]");
        l.setBounds(375, 20, 35, 21);
        add(l);
        add(textFieldTempoBL);
        // Text fields are 21 pixels high on Windows and 30 elsewhere; the same switch is repeated
        // for each field below.
        if (OsType.isWindows())
            textFieldTempoBL.setBounds(410, 20, 105, 21);
        else
            textFieldTempoBL.setBounds(410, 20, 105, 30);
        // Keeps the back light time in 0–99. Text that does not parse, such as a cleared field, is
        // replaced with "0" by a second deferred call.
        textFieldTempoBL.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            int i = Integer.parseInt(textFieldTempoBL.getText());
                            if (i > 99)
                                textFieldTempoBL.setText("99");
                            if (i < 0)
                                textFieldTempoBL.setText("0");
                        } catch (NumberFormatException ex) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    textFieldTempoBL.setText("0");
                                }
                            });
                        }
                    }
                });
            }
        });

        checkboxAutLeft.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("timeautleft"));
        add(checkboxAutLeft);
        checkboxAutLeft.setBounds(20, 60, 165, 21);
        // Ticking shows the time field with 300, and unticking hides and empties it; send and
        // refresh rely on the empty or hidden state meaning 65535.
        checkboxAutLeft.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                textFieldTempoAut.setVisible(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
                textFieldTempoAut.setText(e.getStateChange() == java.awt.event.ItemEvent.SELECTED ? "300" : "");

            }
        });
        l = new JLabel("[sec]");
        l.setBounds(185, 60, 35, 21);
        add(l);
        add(textFieldTempoAut);
        if (OsType.isWindows())
            textFieldTempoAut.setBounds(220, 60, 50, 21);
        else
            textFieldTempoAut.setBounds(220, 60, 50, 30);
        // Only caps the value at 65535; negative or unreadable text is left for send, which reads
        // unreadable text as 300.
        textFieldTempoAut.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            int i = Integer.parseInt(textFieldTempoAut.getText());
                            if (i > 65535)
                                textFieldTempoAut.setText("65535");
                        } catch (NumberFormatException ex) {
                            // empty while the field is hidden
                        }
                    }
                });
            }
        });

        labelMinBypThres.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Minimumbypassthreshold"));
        add(labelMinBypThres);
        labelMinBypThres.setBounds(20, 170, 170, 21);
        labelMaxBypThres.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("maxbypthres"));
        add(labelMaxBypThres);
        labelMaxBypThres.setBounds(20, 200, 170, 21);
        // A new JScrollBar has a visible amount of 10, and its value can go only from the minimum
        // to the maximum minus that amount. This bar therefore holds 180–200, and the one below
        // 250–264.
        scrollbarMinByp.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
        scrollbarMinByp.setMaximum(210);
        scrollbarMinByp.setMinimum(180);
        add(scrollbarMinByp);
        scrollbarMinByp.setBounds(290, 170, 175, 20);
        scrollbarMinByp.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
                textFieldMinByp.setText(e.getValue() + "");
            }
        });
        textFieldMinByp.setText(scrollbarMinByp.getValue() + "");
        textFieldMinByp.setEditable(false);
        add(textFieldMinByp);
        if (OsType.isWindows())
            textFieldMinByp.setBounds(220, 170, 50, 21);
        else
            textFieldMinByp.setBounds(220, 170, 50, 30);
        scrollbarMaxByp.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
        scrollbarMaxByp.setMaximum(274);
        scrollbarMaxByp.setMinimum(250);
        add(scrollbarMaxByp);
        scrollbarMaxByp.setBounds(290, 200, 175, 20);
        // The read-only text fields beside the bars are updated by these adjustment listeners,
        // including when setValue is called from code.
        scrollbarMaxByp.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
                textFieldMaxByp.setText(e.getValue() + "");
            }
        });
        textFieldMaxByp.setText(scrollbarMaxByp.getValue() + "");
        textFieldMaxByp.setEditable(false);
        add(textFieldMaxByp);
        if (OsType.isWindows())
            textFieldMaxByp.setBounds(220, 200, 50, 21);
        else
            textFieldMaxByp.setBounds(220, 200, 50, 30);
        JLabel volt = new JLabel("[V]");
        volt.setBounds(200, 170, 20, 20);
        add(volt);
        volt = new JLabel("[V]");
        volt.setBounds(200, 200, 20, 20);
        add(volt);
        // Fixes the panel at 530×380, 30 pixels below the top of its parent.
        setBounds(0, 30, 530, 380);
    }


    public String getToolName() {
        return "Configuration";
    }
    public String getToolDescription() {
        return "UPS function and bypass configuration";
    }
    /**
     * Both icons are loaded relative to the DalmeRelApp class's package.
     */
    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrench.png"));
    }
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrenchx.png"));
    }

    /**
     * A new array on each call, default button first.
     */
    @Override
    public JButton[] getButtons() {
        return new JButton[]{defaultButton, send};
    }
}
