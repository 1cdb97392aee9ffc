/*
 * Edits a set of device settings on a ToolConf panel: auto restart, auto power off, automatic
 * battery test, buzzer, energy share, back light time, autoleft time, link frequency tolerance and
 * maximum load. refresh fills the widgets from the shared VirtualVUps, and send turns them back
 * into register values, queues seven asynchronous GPSER writes and updates the VirtualVUps config
 * bytes. load and save exchange the same values with a Data object, and stampa prints them.
 * Document listeners clamp the numeric fields after each edit, and check boxes show or hide their
 * value fields. send still falls back to defaults when a field fails to parse.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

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

import org.jdesktop.jxlayer.JXLayer;

/**
 * Relies on panel fields inherited from ToolConf, such as the check boxes, combos, bypass scroll
 * bars, memdin and layer, and on u being a DalmeRelApp, since send and refresh-related code cast
 * it to one.
 */
public class ToolConfLC2 extends ToolConf {

    /**
     * Builds every widget first, then wraps the panel in a JXLayer whose customize hook draws
     * nothing extra.
     */
    public ToolConfLC2(boolean isModem, boolean mini, DalmeRelInterface u) {
        this.u = u;
        initComponents();

        layer = new JXLayer(this);
        layer.setUI(new XPLayerUI() {

            public void customize(Graphics2D g2) {
            }
        });
        // Every widget is added straight to this panel by initComponents, so disabling the direct
        // children leaves the whole form read-only when isModem is true.
        if (isModem) {
            Component c[] = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    public void load(Data data) {
        super.load(data);
        // tollAgg is used as a combo index, so it must lie in 0 to 7, matching the eight entries
        // from 3% to 10%.
        choiceTollAgg.setSelectedIndex(data.tollAgg);
        // A threshold of 255 marks the maximum load as disabled, so the check box is cleared and
        // the field hidden, but the text still holds 255 so save and send pass the marker on.
        checkboxSogliaCarico.setSelected(data.sogliaCarico != 255);
        textFieldSogliaCarico.setVisible(data.sogliaCarico != 255);
        textFieldSogliaCarico.setText(data.sogliaCarico + "");
        // Visibility follows the check box as it stands after super.load, not a Data value, so
        // that check box has to be set before this line.
        textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
        textFieldWaitAutorestart.setText(data.waitAutorestart + "");
        textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
        textFieldAutoBatTest.setText(data.autoBattest + "");
    }

    public void save(Data data) {
        // The bypass thresholds are the operating-mode tool's (ToolOutModeLC2), saved before this
        // one; the base class's bypass scroll bars, not shown here, must not overwrite them.
        int maxbyp = data.maxbyp, minbyp = data.minbyp;
        super.save(data);
        data.maxbyp = maxbyp;
        data.minbyp = minbyp;
        data.tollAgg = choiceTollAgg.getSelectedIndex();
        try {
            // Unparsable text is stored as 0 here, while send falls back to 103, 5 and 40 for the
            // same three fields.
            data.sogliaCarico = Integer.parseInt(textFieldSogliaCarico.getText());
        } catch (Exception e) {
            data.sogliaCarico = 0;
        }
        try {
            data.waitAutorestart = Integer.parseInt(textFieldWaitAutorestart.getText());
        } catch (Exception e) {
            data.waitAutorestart = 0;
        }
        try {
            data.autoBattest = Integer.parseInt(textFieldAutoBatTest.getText());
        } catch (Exception e) {
            data.autoBattest = 0;
        }
    }

    public void stampa(PrintWriter out) {
        super.stampa(out);
        // Prints each option's label with its field text whether or not the option is on, for
        // example "Maximum load : 255" when the limit is off.
        out.println(checkBoxTollAgg.getText() + " : " + choiceTollAgg.getSelectedItem());
        out.println(checkboxSogliaCarico.getText() + " : " + textFieldSogliaCarico.getText());
        out.println(checkboxAutoBattTest.getText() + " : " + textFieldAutoBatTest.getText());
        out.println(checkboxAutoRestart.getText() + " : " + textFieldWaitAutorestart.getText());
    }

    /**
     * Writes the panel to the device through a fixed sequence of asynchronous register writes (28,
     * 30, 41, 0x33, 47, 48, 49) and mirrors the config bytes into the shared VirtualVUps; cf goes
     * back into bits 4 and 5 of CONFIG1. An empty or non-numeric back light time is sent as 0.
     */
    public void send(GPSER gpser, int cf, int cm) throws Exception {
        byte config1 = 0;
        // cf is expected in 0 to 3 and lands in bits 4 and 5, so cf 2 gives 0x20; the compound
        // assignment narrows back to byte without a cast.
        config1 |= (cf << 4);
        byte config2 = ((DalmeRelApp) u).vu.CONFIG2;
        byte config3 = ((DalmeRelApp) u).vu.CONFIG3;
        byte config4 = ((DalmeRelApp) u).vu.CONFIG4;
        // 0xC4 keeps bits 7, 6 and 2 and clears the rest before cm, expected in 0 to 3, fills bits
        // 0 and 1; for example, 0xFF with cm 1 becomes 0xC5.
        config4 &= 0xC4; // 11000100
        config4 |= cm;


        // Keeps only bits 3 to 5 of the stored CONFIG2, so bits 0 and 1 are rebuilt from the check
        // box and buzzer combo just below.
        config2 &= 0x38;

        if (checkboxAutoBattTest.isSelected()) {
            config2 |= 0x01;
        } // 00000001
        if (comboBuzzer.getSelectedIndex() == 1) {
            config2 |= 0x02;
        }

        // The power share index is ORed in unmasked, so it occupies the low bits of config1; the
        // combo holds 16 entries, so indexes 0 to 15 fit in bits 0 to 3 without touching the cf
        // bits or the 0x40 and 0x80 flags set below.
        config1 |= powerShare.getSelectedIndex();
        // Bits 6 and 7 of config1 carry auto restart and auto power off; together with cf in bits
        // 4 and 5 and the power share in bits 0 to 3, the byte is fully rebuilt on every send.
        if (checkboxAutoRestart.isSelected()) {
            config1 |= 0x40;
        }
        if (checkboxAutopwroff.isSelected()) {
            config1 |= 0x80;
        }
// 1)  Config 2 e config 1
        gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, config1)));
// 2) Tempo BL
        gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(memdin, tempoBL())));
// 3) Autoleft/tempoautonrid
        int tempoautrid;
        // 300 seconds is the same value the autoleft check box writes into the field when it is
        // ticked.
        try {
            tempoautrid = Integer.parseInt(textFieldTempoAut.getText());
        } catch (Exception e) {
            tempoautrid = 300;
        }
        // The non-short-circuit & still evaluates both plain comparisons. Any value of 65535 or
        // more, or an unticked box, sends 0xFFFF, which refresh reads back as autoleft off.
        if (checkboxAutLeft.isSelected() & tempoautrid < 65535) {
            gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
        } else {
            // Disattiva autoleft
            gpser.asyncExecute(gpser.writeNum(41, 0xFFFF));
        }
        // An empty or non-numeric delay stays 0; the field's listener normally rewrites such text
        // to "0" anyway.
        int ritPowerShareDelay = 0;
        try {
            ritPowerShareDelay = Integer.parseInt(ritPowerShare.getText());
        } catch (Exception e) {
        }
        // Register 0x33 gets the delay, in seconds or percent depending on the energy share mode
        // chosen in the combo.
        gpser.asyncExecute(gpser.writeNum(0x33, ritPowerShareDelay));

// Aggiornamento  viariabili VU
        ((DalmeRelApp) u).vu.CONFIG1 = config1;
        ((DalmeRelApp) u).vu.CONFIG2 = config2;
        ((DalmeRelApp) u).vu.CONFIG3 = config3;
        ((DalmeRelApp) u).vu.CONFIG4 = config4;
// Tolleranza frequenza di aggancio
        gpser.asyncExecute(gpser.writeNum(47,
                DalmeRelApp.word(((DalmeRelApp) u).vu.PLLSPEED, choiceTollAgg.getSelectedIndex() + 8)));
        ((DalmeRelApp) u).vu.TOLLFREQAGGANCIO = choiceTollAgg.getSelectedIndex() + 8;
// Inviare assieme ATTRIACCRITORNORETE e SOGLIACARICO
        int high = 0, low = 0;
        // The fallbacks of 5 and 103 equal the values the panel itself writes for a fresh restart
        // wait and a newly enabled load limit.
        try {
            low = Integer.parseInt(textFieldWaitAutorestart.getText());
        } catch (Exception e) {
            low = 5;
        }
        try {
            high = Integer.parseInt(textFieldSogliaCarico.getText());
        } catch (Exception e) {
            high = 103;
        }
        // The load threshold goes in as the argument named high and the restart wait as low. An
        // unticked maximum load leaves "255" in its field, so 255 is what the device receives.
        gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(high, low)));
// Inviare autobattest
        try {
            // The field is in hours and the device counts minutes, so 40 h is sent as 2400;
            // refresh divides by 60. The fallback is 40 hours as well.
            low = (Integer.parseInt(textFieldAutoBatTest.getText())) * 60;
        } catch (Exception e) {
            low = 40 * 60;
        }
        // The largest field value the listener allows, 1000 hours, becomes 60000 minutes, which
        // stays below the 0xFFFF that a word register can hold.
        gpser.asyncExecute(gpser.writeNum(49,
                low));
    }

    /**
     * Restores factory values on screen only; nothing reaches the device until Send is pressed.
     * Setting the check boxes also fires their listeners, which toggle field visibility and, for
     * maximum load, write 255 before the explicit text below.
     */
    public void defaultConfiguration() {
        checkboxAutoRestart.setSelected(true);
        checkboxAutopwroff.setSelected(false);
        powerShare.setSelectedIndex(0);
        ritPowerShare.setText("0");
        checkboxAutoBattTest.setSelected(true);
        comboBuzzer.setSelectedIndex(0);
        textFieldTempoBL.setText("3");
        // Unticking autoleft makes its listener clear the text, and the next two lines repeat that
        // so the result holds even when the box was already off.
        checkboxAutLeft.setSelected(false);
        textFieldTempoAut.setVisible(false);
        textFieldTempoAut.setText("");
        // Both the scroll bars and their text fields are set, since the two are kept separately.
        scrollbarMinByp.setValue(180);
        scrollbarMaxByp.setValue(264);
        textFieldMinByp.setText("180");
        textFieldMaxByp.setText("264");
        // Index 2 is the 5% entry, which send transmits as 10.
        choiceTollAgg.setSelectedIndex(2);
        textFieldWaitAutorestart.setText("5");
        checkboxSogliaCarico.setSelected(false);
        textFieldSogliaCarico.setText("255");
        textFieldSogliaCarico.setVisible(false);
        textFieldAutoBatTest.setText("40");
    }

    /**
     * Adds the restart wait reset to the base class's first default group.
     */
    public void defaultConfiguration1() {
        super.defaultConfiguration1();
        textFieldWaitAutorestart.setText("5");
    }

    /**
     * Adds the 40-hour battery test interval to the base class's second default group.
     */
    public void defaultConfiguration2() {
        super.defaultConfiguration2();
        textFieldAutoBatTest.setText("40");
    }

    private void defaultConfiguration3() {
        choiceTollAgg.setSelectedIndex(2);
        textFieldSogliaCarico.setText("255");
    }

    /**
     * Copies the device snapshot into the widgets. It does not touch the device, and it does not
     * fire send.
     */
    public void refresh(VirtualVUps vu) {

        byte config4 = vu.CONFIG4;
        // memdin is kept for send, which packs it with the back light time into register 30, so
        // refresh must have run before a send for that byte to be current.
        memdin = vu.MEMDIN;


// 5) Auto battery Test
        checkboxAutoBattTest.setSelected(vu.CONFIGBATTESTAU);
        if (vu.CONFIGBUZZERRID) {
            comboBuzzer.setSelectedIndex(1);
        } else {
            comboBuzzer.setSelectedIndex(0);
        }
        powerShare.setSelectedIndex(vu.CONFIGPWRSHR);
        // A POWERSS of the character '0' hides every energy share control. Nothing in refresh
        // shows them again.
        if (vu.POWERSS == '0') {
            labelPowerShare.setVisible(false);
            powerShare.setVisible(false);
            labelRitPowerShare.setVisible(false);
            labelRitPowerShares.setVisible(false);
            ritPowerShare.setVisible(false);
        }
        checkboxAutoRestart.setSelected(vu.CONFIGAUTOREST);
        checkboxAutopwroff.setSelected(vu.CONFIGAUTOPWROF);
        ritPowerShare.setText(vu.POWERSHAREDELAY + "");
        textFieldTempoBL.setText(vu.TEMPOBL + "");
        // The check box is ticked before the text is set, because its listener writes "300" on
        // selection and would otherwise replace the device value.
        checkboxAutLeft.setSelected(vu.TEMPOAUTONRID != 65535);
        textFieldTempoAut.setVisible(vu.TEMPOAUTONRID != 65535);
        if (vu.TEMPOAUTONRID != 65535) {
            textFieldTempoAut.setText(vu.TEMPOAUTONRID + "");
        }
        // The box is ticked when bit 4 of CONFIG4 is clear; a CONFIG4 of 0x14 leaves it unticked.
        checkBoxTollAgg.setSelected((config4 & 0x10) != 16);
        try {
            // Reverses send's plus 8, so a stored 10 selects index 2 (5%). An index the combo
            // rejects falls back to that same entry.
            choiceTollAgg.setSelectedIndex(vu.TOLLFREQAGGANCIO - 8);
        } catch (Exception e) {
            choiceTollAgg.setSelectedIndex(2);
        }
        // Masking keeps the low eight bits, so a signed byte of -1 reads as 255, the disabled
        // marker.
        int soglia = (vu.SOGLIACARICO) & 0xFF;
        checkboxSogliaCarico.setSelected(soglia != 255);
        textFieldSogliaCarico.setVisible(soglia != 255);
        textFieldSogliaCarico.setText(soglia + "");
        // Visibility is set explicitly because the check box listeners react only to a change of
        // state, and a box that was already ticked fires nothing.
        textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
        textFieldWaitAutorestart.setText(vu.ATTRIACCRITORNORETE + "");
        textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
        // The device counts minutes and the field shows hours, so integer division truncates; 2400
        // shows 40, and 150 shows 2.
        textFieldAutoBatTest.setText((vu.INTERVTESTBATTERIA / 60) + "");
    }

    @Override
    public String getToolDescription() {
        return "UPS function configuration";
    }

    /**
     * Builds the form with absolute positions. defaultButton and send must be the first two
     * children added, because the last two lines move them by index.
     */
    void initComponents() {
        checkBoxTollAgg = new JCheckBox("Enable link freq.");
        labelTollAgg = new JLabel("Freq. tolerance");
// 5) Auto battery Test
        checkboxAutoBattTest = new JCheckBox();
        labelBuzzer = new JLabel();
        comboBuzzer = new JComboBox();
        comboSens = new JComboBox();
        powerShare = new JComboBox();
        labelPowerShare = new JLabel();
        ritPowerShare = new JTextField();
        labelRitPowerShare = new JLabel();
        labelRitPowerShares = new JLabel();
        checkboxAutoRestart = new JCheckBox();
        checkboxAutopwroff = new JCheckBox();
        comboBypassMode = new JComboBox();
        labelTempoBL = new JLabel();
        textFieldTempoBL = new JTextField();
        textFieldTempoAut = new JTextField();
        checkboxAutLeft = new JCheckBox();

        textFieldMinByp = new JTextField();
        textFieldMaxByp = new JTextField();
        scrollbarMinByp = new JScrollBar();
        scrollbarMaxByp = new JScrollBar();
        // With no layout manager, every widget needs explicit bounds, or it stays zero-sized and
        // invisible.
        setLayout(null);

        defaultButton = new JButton(ResourceBundle.getBundle("i18n/UPSMechanic").getString("default"));
        defaultButton.setBounds(295, 310, 100, 20);
        defaultButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                defaultConfiguration();
            }
        });
        add(defaultButton);

        send = new JButton("Send");
        send.setBounds(100, 310, 100, 20);
        send.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    // Send writes through the driver's current protocol object, which must be a
                    // GPSER or the cast throws into the catch below.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    // cf and cm come from the driver's live VirtualVUps rather than the panel; a
                    // CONFIG1 of 0x25 gives cf 2.
                    send(gpser,
                            (DalmeRelInterface.driver.getGPSERVU().CONFIG1 & 0x30) >> 4,
                            DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0x3);
                    // taskSize matches the seven asyncExecute calls that send queues on every
                    // path.
                    DalmeRelApp.getApplication().taskSize = 7;
                    DalmeRelView.phantom.doClick();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure, including a cast or write error, is shown with its message
                    // instead of being thrown to the event thread.
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(send);



// 5) Auto battery Test
        checkboxAutoBattTest.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("autobattest"));
        add(checkboxAutoBattTest);
        checkboxAutoBattTest.setBounds(20, 80, 165, 20);

        labelBuzzer.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("buzzer"));
        add(labelBuzzer);
        labelBuzzer.setBounds(290, 40, 80, 21);

        // Item order matters: index 0 is normal and index 1 is quiet, which send maps to bit 1 of
        // config2 and refresh restores from CONFIG BUZZERRID.
        comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("normal"));
        add(comboBuzzer);
        comboBuzzer.setBounds(410, 40, 105, 21);
        comboBuzzer.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("quiet"));

        labelPowerShare.setText("Energyshare");
        add(labelPowerShare);
        labelPowerShare.setBounds(290, 80, 80, 21);

        // Exactly 16 entries, keys powersl0 to powersl15, so the selected index fits the four low
        // bits of config1.
        for (int i = 0; i < 16; i++) {
            powerShare.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("powersl" + i));
        }
        add(powerShare);
        powerShare.setBounds(410, 79, 105, 21);
        // Entry 11 switches the delay field to percent and caps it at 256. Every other entry shows
        // seconds, capped only at 65535 by the document listener.
        powerShare.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (powerShare.getSelectedIndex() == 11) {
                    labelRitPowerShare.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl2"));
                    labelRitPowerShares.setText("[%]");

                    try {
                        if (Integer.parseInt(ritPowerShare.getText()) > 256) {
                            ritPowerShare.setText("256");
                        }
                    } catch (Exception ex) {
                        ritPowerShare.setText("256");
                    }
                } else {
                    labelRitPowerShare.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("ritpowersl1"));
                    labelRitPowerShares.setText("[sec]");
                }
            }
        });

        labelRitPowerShare.setText("Dly energyshare");
        labelRitPowerShares.setText("[sec]");
        add(labelRitPowerShare);
        add(labelRitPowerShares);
        labelRitPowerShare.setBounds(290, 100, 80, 21);
        labelRitPowerShares.setBounds(375, 100, 35, 21);
        ritPowerShare.setBounds(410, 99, 105, 21);
        add(ritPowerShare);
        ritPowerShare.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                // The text is fixed later on the event queue, because Swing forbids changing a
                // document from inside its own listener. Each setText fires the listener again,
                // and the already clamped value then passes unchanged.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            int i = Integer.parseInt(ritPowerShare.getText());
                            // Clamps to 0, then to 256 in percent mode, then to 65535; any
                            // unparsable text, including an empty field, becomes "0" at once.
                            if (i < 0) {
                                ritPowerShare.setText("0");
                            }
                            if (powerShare.getSelectedIndex() == 11 && i > 256) {
                                ritPowerShare.setText("256");
                            }
                            if (i > 65535) {
                                ritPowerShare.setText("65535");
                            }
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

        labelTempoBL.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tempobl"));
        add(labelTempoBL);
        labelTempoBL.setBounds(290, 20, 85, 21);

        JLabel l = new JLabel("[min]");
        l.setBounds(375, 20, 35, 21);
        add(l);
        add(textFieldTempoBL);
        // Off Windows the text fields are given a height of 30 instead of 21; the same split
        // repeats for each value field below.
        if (OsType.isWindows()) {
            textFieldTempoBL.setBounds(410, 20, 105, 21);
        } else {
            textFieldTempoBL.setBounds(410, 20, 105, 30);
        }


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
                            // Back light time is kept within 0 to 99 minutes, and unparsable text
                            // is reset to "0" one queue turn later.
                            if (i > 99) {
                                textFieldTempoBL.setText("99");
                            }
                            if (i < 0) {
                                textFieldTempoBL.setText("0");
                            }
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
        checkboxAutLeft.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Ticking shows the field with a starting value of 300 seconds. Unticking hides it
                // and empties it, and send then sends 0xFFFF.
                textFieldTempoAut.setVisible(e.getStateChange() == ItemEvent.SELECTED);
                textFieldTempoAut.setText(e.getStateChange() == ItemEvent.SELECTED ? "300" : "");
            }
        });

        l = new JLabel("[sec]");
        l.setBounds(185, 60, 35, 21);
        add(l);
        add(textFieldTempoAut);
        if (OsType.isWindows()) {
            textFieldTempoAut.setBounds(220, 60, 50, 21);
        } else {
            textFieldTempoAut.setBounds(220, 60, 50, 30);
        }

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
                            // Only the upper bound is enforced. Empty or other unparsable text is
                            // left alone, and send then falls back to 300.
                            int i = Integer.parseInt(textFieldTempoAut.getText());
                            if (i > 65535) {
                                textFieldTempoAut.setText("65535");
                            }
                        } catch (NumberFormatException ex) {
                            // campo vuoto quando autoleft è disattivato
                        }
                    }
                });
            }
        });

        labelTollByp = new JLabel("Bypass freq. tol.");
        labelTollByp.setBounds(290, 180, 100, 20);
        labelTollAgg.setBounds(290, 60, 85, 20);
        add(labelTollAgg);
        // Eight entries from 3% to 10%; send transmits index plus 8, so 3% goes out as 8 and 10%
        // as 15.
        choiceTollAgg = new JComboBox();
        choiceTollAgg.addItem("3%");
        choiceTollAgg.addItem("4%");
        choiceTollAgg.addItem("5%");
        choiceTollAgg.addItem("6%");
        choiceTollAgg.addItem("7%");
        choiceTollAgg.addItem("8%");
        choiceTollAgg.addItem("9%");
        choiceTollAgg.addItem("10%");
        choiceTollAgg.setBounds(410, 60, 105, 20);
        add(choiceTollAgg);

        l = new JLabel("[±%]");
        l.setBounds(375, 60, 35, 21);
        add(l);

        l = new JLabel("[sec]");
        l.setBounds(185, 20, 35, 21);
        add(l);

        checkboxSogliaCarico = new JCheckBox("Maximum load");
        checkboxSogliaCarico.setBounds(20, 100, 120, 21);
        add(checkboxSogliaCarico);
        l = new JLabel("[%]");
        l.setBounds(185, 100, 35, 21);
        add(l);
        // Ticking writes 103, the highest accepted threshold, and unticking writes 255, the
        // disabled marker that the field listener lets through.
        checkboxSogliaCarico.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                textFieldSogliaCarico.setVisible(checkboxSogliaCarico.isSelected());
                if (checkboxSogliaCarico.isSelected()) {
                    textFieldSogliaCarico.setText("103");
                } else {
                    textFieldSogliaCarico.setText("255");
                }
            }
        });
        textFieldSogliaCarico = new JTextField();

        if (OsType.isWindows()) {
            textFieldSogliaCarico.setBounds(220, 100, 50, 21);
        } else {
            textFieldSogliaCarico.setBounds(220, 100, 50, 30);
        }
        add(textFieldSogliaCarico);
        textFieldSogliaCarico.getDocument().addDocumentListener(new DocumentListener() {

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
                            int i = Integer.parseInt(textFieldSogliaCarico.getText());
                            // 255 is returned early so the disabled marker survives the 0 to 103
                            // clamp; 150 becomes 103 and unparsable text becomes 0.
                            if (i == 255) {
                                return;
                            }
                            if (i < 0) {
                                textFieldSogliaCarico.setText("0");
                            }
                            if (i > 103) {
                                textFieldSogliaCarico.setText("103");
                            }
                        } catch (NumberFormatException ex) {
                            textFieldSogliaCarico.setText("0");
                        }
                    }
                });
            }
        });


        textFieldWaitAutorestart = new JTextField();

        if (OsType.isWindows()) {
            textFieldWaitAutorestart.setBounds(220, 19, 50, 21);
        } else {
            textFieldWaitAutorestart.setBounds(220, 19, 50, 30);
        }
        add(textFieldWaitAutorestart);
        textFieldWaitAutorestart.getDocument().addDocumentListener(new DocumentListener() {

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
                            // The restart wait is kept within 0 to 255, the range the second byte
                            // of register 48 can carry.
                            int i = Integer.parseInt(textFieldWaitAutorestart.getText());
                            if (i < 0) {
                                textFieldWaitAutorestart.setText("0");
                            }
                            if (i > 255) {
                                textFieldWaitAutorestart.setText("255");
                            }
                        } catch (NumberFormatException ex) {
                            textFieldWaitAutorestart.setText("0");
                        }
                    }
                });
            }
        });
        // Only visibility follows the box; the wait text is kept, so re-ticking shows the previous
        // value.
        checkboxAutoRestart.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                textFieldWaitAutorestart.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        l = new JLabel("[h]");
        l.setBounds(185, 80, 35, 21);
        add(l);
        textFieldAutoBatTest = new JTextField();
        if (OsType.isWindows()) {
            textFieldAutoBatTest.setBounds(220, 80, 50, 21);
        } else {
            textFieldAutoBatTest.setBounds(220, 80, 50, 30);
        }
        add(textFieldAutoBatTest);
        textFieldAutoBatTest.getDocument().addDocumentListener(new DocumentListener() {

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
                            // The battery test interval is kept within 1 to 1000 hours, and
                            // unparsable text, including an empty field, becomes "1".
                            int i = Integer.parseInt(textFieldAutoBatTest.getText());
                            if (i < 1) {
                                textFieldAutoBatTest.setText("1");
                            }
                            if (i > 1000) {
                                textFieldAutoBatTest.setText("1000");
                            }
                        } catch (NumberFormatException ex) {
                            textFieldAutoBatTest.setText("1");
                        }
                    }
                });
            }
        });

        checkboxAutoBattTest.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                textFieldAutoBatTest.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });


         // Relies on "defaultButton" and "send" being the first two children added, moving both
         // buttons down below the taller layout.
         getComponent(0).setBounds(295, 360, 100, 20);
         // Index 1 is the send button, added second, and it moves with defaultButton to y 360.
         getComponent(1).setBounds(100, 360, 100, 20);
    }

    private JLabel labelTollByp;
    /**
     * Holds the link frequency tolerance as an index from 0 (3%) to 7 (10%).
     */
    private JComboBox choiceTollAgg;
    private JCheckBox checkboxSogliaCarico;
    /**
     * Holds the maximum load in percent, 0 to 103, or 255 when the limit is off.
     */
    private JTextField textFieldSogliaCarico;
    /**
     * Holds the wait before auto restart, 0 to 255; it is visible only while auto restart is
     * ticked.
     */
    private JTextField textFieldWaitAutorestart;
    /**
     * Holds the battery test interval in hours, 1 to 1000; send multiplies it by 60.
     */
    private JTextField textFieldAutoBatTest;
}
