/*
 * Configuration panel that adds eco-mode voltage thresholds, a frequency lock tolerance, a
 * maximum-load limit, an auto-restart wait and a battery-test interval to the settings inherited
 * from ToolConf. initComponents builds the extra controls, and the constructor then hides or
 * disables parts of the inherited panel and wraps it in a layer that paints a "General" border.
 * load and save copy values between the controls and a Data object, refresh fills them from a
 * VirtualVUps snapshot, and stampa prints them after the inherited lines. send packs checkbox and
 * combo choices into four configuration bytes, writes them and the numeric settings to numbered
 * registers through GPSER, and stores the bytes back into the application's vu so the next send
 * starts from them.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Graphics2D;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ToolConfTT2 extends ToolConf {

    /**
     * The scroll bars hold the eco threshold values that are saved and sent; the two text fields
     * are read-only mirrors kept in step by adjustment listeners.
     */
    private JLabel labelMinEco, labelMaxEco;
    private JTextField textFieldMaxEco, textFieldMinEco;
    private JScrollBar scrollbarMaxEco, scrollbarMinEco;
    private JLabel labelTollByp;
    /**
     * Its selected index (0 to 15), not the label text, is what save stores and send writes, so
     * item order must not change.
     */
    private JComboBox choiceTollAgg;
    private JCheckBox checkboxSogliaCarico;
    /**
     * Holds 0 to 103 as a load percentage, or 255 when the limit is off; refresh and the checkbox
     * listener both rely on 255 as that marker.
     */
    private JTextField textFieldSogliaCarico;
    /**
     * Auto-restart wait, kept between 0 and 255 by its document listener and shown only while
     * checkboxAutoRestart is selected.
     */
    private JTextField textFieldWaitAutorestart;
    /**
     * Battery-test interval in hours, kept between 0 and 1000; send multiplies it by 60 before
     * writing it.
     */
    private JTextField textFieldAutoBatTest;

    public ToolConfTT2(boolean isModem, boolean mini, DalmeRelInterface u) {
        super();
        this.u = u;
        // Must run before the calls below, which dereference the controls it creates or
        // repositions.
        initComponents();

        // The eco and bypass threshold controls are only hidden, not removed, so save and send
        // still read them and their values from load, refresh or the defaults still reach the
        // device.
        textFieldMaxByp.setVisible(false);
        textFieldMaxEco.setVisible(false);
        textFieldMinByp.setVisible(false);
        textFieldMinEco.setVisible(false);
        scrollbarMaxByp.setVisible(false);
        scrollbarMaxEco.setVisible(false);
        scrollbarMinByp.setVisible(false);
        scrollbarMinEco.setVisible(false);
        labelMinEco.setVisible(false);
        labelMaxEco.setVisible(false);
        comboBypassMode.setVisible(false);
        comboSens.setVisible(false);
        labelSensibility.setVisible(false);
        labelMaxBypThres.setVisible(false);
        labelMinBypThres.setVisible(false);
        labelBypassMode.setVisible(false);
        labelTollAgg.setEnabled(false);
        checkboxSogliaCarico.setEnabled(false);
        textFieldSogliaCarico.setEnabled(false);
        checkboxAutLeft.setEnabled(false);
        textFieldTempoAut.setEnabled(false);
        // inherited components addressed by their position in the panel
        getComponent(20).setEnabled(false);
        getComponent(28).setVisible(false);
        getComponent(29).setVisible(false);
        getComponent(46).setVisible(false);
        getComponent(47).setVisible(false);

        // The layer wraps this panel and paints a titled border over the area from (10, 10), 530
        // by 118 pixels.
        layer = new org.jdesktop.jxlayer.JXLayer<ToolConfTT2>(this);

        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g2) {
                paintBorder(g2, 10, 10, 530, 118, "General");
            }
        });

        // This runs after every control has been added, so each direct child, including the ones
        // built in initComponents, ends up disabled.
        if (isModem) {
            java.awt.Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }

    }

    public void load(Data data) {
        super.load(data);
        // A scroll bar clamps the value to its range, while the text field shows the Data value as
        // given.
        scrollbarMinEco.setValue(data.mineco);
        textFieldMinEco.setText(data.mineco + "");

        scrollbarMaxEco.setValue(data.maxeco);
        textFieldMaxEco.setText(data.maxeco + "");

        choiceTollAgg.setSelectedIndex(data.tollAgg);

        textFieldSogliaCarico.setText(data.sogliaCarico + "");
        // Visibility follows the checkbox state left by super.load, so the super call must come
        // first.
        textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
        textFieldWaitAutorestart.setText(data.waitAutorestart + "");
        textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
        textFieldAutoBatTest.setText(data.autoBattest + "");
    }

    public void save(Data data) {
        super.save(data);
        data.mineco = scrollbarMinEco.getValue();
        data.maxeco = scrollbarMaxEco.getValue();
        data.tollAgg = choiceTollAgg.getSelectedIndex();
        // An empty or non-numeric field is stored as 0 here, whereas send falls back to 103 for
        // the same field.
        try {
            data.sogliaCarico = Integer.parseInt(textFieldSogliaCarico.getText());
        } catch (Exception ex) {

            data.sogliaCarico = 0;
        }
        try {
            data.waitAutorestart = Integer.parseInt(textFieldWaitAutorestart.getText());
        } catch (Exception ex) {

            data.waitAutorestart = 0;
        }

        try {
            data.autoBattest = Integer.parseInt(textFieldAutoBatTest.getText());
        } catch (Exception ex) {

            data.autoBattest = 0;
        }

    }

    /**
     * Each line is "label : value"; the tolerance prints as its label text, for example "5%", not
     * as its index.
     */
    public void stampa(java.io.PrintWriter out) {
        super.stampa(out);
        out.println(labelMinEco.getText()
                + " : " + scrollbarMinEco.getValue());
        out.println(labelMaxEco.getText()
                + " : " + scrollbarMaxEco.getValue());

        out.println(checkBoxTollAgg.getLabel()
                + " : " + choiceTollAgg.getSelectedItem());

        out.println(checkboxSogliaCarico.getLabel()
                + " : " + textFieldSogliaCarico.getText());
        out.println(checkboxAutoBattTest.getLabel()
                + " : " + textFieldAutoBatTest.getText());
        out.println(checkboxAutoRestart.getLabel()
                + " : " + textFieldWaitAutorestart.getText());
    }

    /**
     * CONFIG1 is rebuilt from zero, CONFIG2 and CONFIG4 keep only the bits masked below from the
     * last stored bytes, and CONFIG3 is passed through unchanged. Registers are written in order
     * 28, 29, 30, 41, 42, 43, 51, 45, 46, 47, 48, 49.
     */
    public void send(final GPSER gpser, int cf, int cm)
            throws Exception {

        byte CONFIG1 = 0;
        byte CONFIG2 = ((DalmeRelApp) u).vu.CONFIG2;
        byte CONFIG3 = ((DalmeRelApp) u).vu.CONFIG3;
        byte CONFIG4 = ((DalmeRelApp) u).vu.CONFIG4;

        // cf fills the upper nibble; the compound assignment narrows the result back to a byte,
        // for example cf 3 gives 0x30.
        CONFIG1 |= cf << 4;

        // Only the top two bits survive; cm is then ORed into the low bits and the bypass mode
        // bits are added further down.
        CONFIG4 &= 0xC0;
        CONFIG4 |= cm;

        // Bits 0x08, 0x10 and 0x20 are kept from the stored byte; the others are cleared and
        // re-set below from the controls.
        CONFIG2 &= 0x38;

        if (checkboxAutoBattTest.isSelected()) {
            CONFIG2 |= 0x01;
        }

        if (comboBuzzer.getSelectedIndex() == 1) {
            CONFIG2 |= 0x02;
        }

        // Sensitivity index 0 sets 0x80, index 1 sets 0x40, and any other index sets neither.
        if (comboSens.getSelectedIndex() == 0) {
            CONFIG2 |= 0x80;
        }

        if (comboSens.getSelectedIndex() == 1) {
            CONFIG2 |= 0x40;
        }

        // The power share index goes into the low nibble below cf, for example index 13 gives
        // 0x0D.
        CONFIG1 |= powerShare.getSelectedIndex();
        if (checkboxAutoRestart.isSelected()) {
            CONFIG1 |= 0x40;
        }

        if (checkboxAutopwroff.isSelected()) {
            CONFIG1 |= 0x80;
        }

        // Bypass mode index 0 adds no bits, 1 adds 0x04, 2 adds 0x08, 3 adds 0x18 and 4 adds 0x20.
        if (comboBypassMode.getSelectedIndex() == 1) {
            CONFIG4 |= 0x04;
        }
        if (comboBypassMode.getSelectedIndex() == 2) {
            CONFIG4 |= 0x08;
        }
        if (comboBypassMode.getSelectedIndex() == 3) {
            CONFIG4 |= (0x08 | 0x10);
        }
        if (comboBypassMode.getSelectedIndex() == 4) {
            CONFIG4 |= 0x20;
        }

        // Each register value here pairs two configuration bytes through DalmeRelApp.word.
        gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(CONFIG2, CONFIG1)));
        gpser.asyncExecute(gpser.writeNum(29, DalmeRelApp.word(CONFIG4, CONFIG3)));
        // Unlike the fields below, this parse has no fallback, so a non-number ends send with
        // NumberFormatException after registers 28 and 29 have been submitted.
        gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(memdin, Integer.parseInt(textFieldTempoBL.getText()))));
        int tempoautrid;
        try {
            tempoautrid = Integer.parseInt(textFieldTempoAut.getText());
        } catch (Exception ex) {
            tempoautrid = 300;
        }

        // Register 41 gets 65535 when the box is unchecked or the time is 65535 or more; a checked
        // box with "300", or with an unparsable field, gives 300.
        if (checkboxAutLeft.isSelected() & tempoautrid < 65535) {
            gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
        } else {
            gpser.asyncExecute(gpser.writeNum(41, 65535));
        }
        // These come from the hidden bypass scroll bars, so they carry whatever load, refresh or
        // the defaults set there.
        gpser.asyncExecute(gpser.writeNum(42, (scrollbarMinByp.getValue())));
        gpser.asyncExecute(gpser.writeNum(43, (scrollbarMaxByp.getValue())));
        // An unparsable delay keeps its initial 0 because the catch block leaves it untouched.
        int ritPowerShareDelay = 0;
        try {
            ritPowerShareDelay = Integer.parseInt(ritPowerShare.getText());
        } catch (Exception ex) {
        }
        gpser.asyncExecute(gpser.writeNum(51, ritPowerShareDelay));
        ((DalmeRelApp) u).vu.CONFIG1 = CONFIG1;
        ((DalmeRelApp) u).vu.CONFIG2 = CONFIG2;
        ((DalmeRelApp) u).vu.CONFIG3 = CONFIG3;
        ((DalmeRelApp) u).vu.CONFIG4 = CONFIG4;
        // Eco thresholds are written as raw scroll bar values, for example the default 200 and
        // 253.
        gpser.asyncExecute(gpser.writeNum(45, scrollbarMinEco.getValue()));
        gpser.asyncExecute(gpser.writeNum(46, scrollbarMaxEco.getValue()));
        // Register 47 pairs the stored PLL speed with the tolerance index, which is then stored
        // into vu as well.
        gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(((DalmeRelApp) u).vu.PLLSPEED, choiceTollAgg.getSelectedIndex())));
        ((DalmeRelApp) u).vu.TOLLFREQAGGANCIO = choiceTollAgg.getSelectedIndex();
        // The fallbacks 103 and 5 match the checkbox value and the default wait used elsewhere in
        // the panel.
        int CARICOMAX = 0;
        int ATTEMPTREPOWERON = 0;
        try {
            ATTEMPTREPOWERON = Integer.parseInt(textFieldWaitAutorestart.getText());
        } catch (Exception ex) {

            ATTEMPTREPOWERON = 5;
        }
        try {
            CARICOMAX = Integer.parseInt(textFieldSogliaCarico.getText());
        } catch (Exception ex) {
            CARICOMAX = 103;
        }
        gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(CARICOMAX, ATTEMPTREPOWERON)));
        // The field is in hours and the register in minutes, so 2 becomes 120. refresh() divides
        // by 60 to reverse this. The fallback is 40 hours as well.
        try {
            ATTEMPTREPOWERON = Integer.parseInt(textFieldAutoBatTest.getText()) * 60;
        } catch (Exception ex) {

            ATTEMPTREPOWERON = 40 * 60;
        }
        // With the default of 40 hours the register receives 2400.
        gpser.asyncExecute(gpser.writeNum(49, ATTEMPTREPOWERON));

    }

    /**
     * Index 10 is "5%"; the load limit becomes 255 with its checkbox cleared and field hidden,
     * meaning no limit.
     */
    @Override
    public void defaultConfiguration() {
        super.defaultConfiguration();
        scrollbarMinEco.setValue(200);
        textFieldMinEco.setText("200");

        scrollbarMaxEco.setValue(253);
        textFieldMaxEco.setText("253");

        choiceTollAgg.setSelectedIndex(10);
        textFieldWaitAutorestart.setText("5");
        checkboxSogliaCarico.setSelected(false);
        textFieldSogliaCarico.setText("255");
        textFieldSogliaCarico.setVisible(false);
        textFieldAutoBatTest.setText("40");

    }

    /**
     * Resets only the auto-restart wait on top of the inherited reset.
     */
    public void defaultConfiguration1() {

        super.defaultConfiguration1();
        textFieldWaitAutorestart.setText("5");

    }

    /**
     * Resets only the battery-test interval, to 40 hours, on top of the inherited reset.
     */
    public void defaultConfiguration2() {

        super.defaultConfiguration2();
        textFieldAutoBatTest.setText("40");
    }

    /**
     * Sets the same eco, tolerance and load values as defaultConfiguration, but leaves the
     * inherited settings, the load checkbox and field visibility untouched.
     */
    private void defaultConfiguration3() {
        scrollbarMinEco.setValue(200);
        textFieldMinEco.setText("200");

        scrollbarMaxEco.setValue(253);
        textFieldMaxEco.setText("253");

        choiceTollAgg.setSelectedIndex(10);
        textFieldSogliaCarico.setText("255");
    }

    public void refresh(VirtualVUps vu) {
        // The fifth bypass mode comes back, before super.refresh selects the UPS's mode, when an
        // earlier parallel refresh removed it.
        if (vu.PARALLEL == '0' && comboBypassMode.getItemCount() == 4) {
            comboBypassMode.addItem("Active in stand-by");
        }
        super.refresh(vu);
        if (vu.PARALLEL != '0' && comboBypassMode.getItemCount() == 5 ){
               comboBypassMode.removeItemAt(4);
        }
        // The text field is filled from the clamped bar value, so both stay in agreement; for
        // example a SOGLIAMINECO of 225 shows as 220.
        scrollbarMinEco.setValue(vu.SOGLIAMINECO);
        textFieldMinEco.setText(scrollbarMinEco.getValue() + "");

        scrollbarMaxEco.setValue(vu.SOGLIAMAXECO);
        textFieldMaxEco.setText(scrollbarMaxEco.getValue() + "");

        // JComboBox rejects an index outside 0 to 15 with an IllegalArgumentException, so a bad
        // stored value falls back to "0.1%".
        try {
            choiceTollAgg.setSelectedIndex(vu.TOLLFREQAGGANCIO);
        } catch (Exception ex) {
            choiceTollAgg.setSelectedIndex(0);
        }

        // Keeping the low eight bits makes a byte of -1 read as 255, the value meaning the limit
        // is off.
        int soglia = vu.SOGLIACARICO & 0xFF;
        checkboxSogliaCarico.setSelected(!(soglia == 255));
        textFieldSogliaCarico.setVisible(!(soglia == 255));
        // setText must follow setSelected, because the checkbox listener overwrites the field with
        // 103 or 255 when the state changes.
        textFieldSogliaCarico.setText(soglia + "");
        textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
        textFieldWaitAutorestart.setText(vu.ATTRIACCRITORNORETE + "");
        textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
        // Minutes are turned back into hours by integer division, so 2430 shows as 40 and the
        // remainder is dropped.
        textFieldAutoBatTest.setText(vu.INTERVTESTBATTERIA / 60 + "");

        // With the tolerance box cleared the bypass mode is forced to "Disabled w/o link", which
        // send encodes as 0x18.
        if (!checkBoxTollAgg.isSelected()) {
            comboBypassMode.setSelectedIndex(3);
        }

    }

    void initComponents() {
        super.initComponents();
        // Each removal shifts later items down, so three removals at 13 drop the items then at 13,
        // 14 and 15; the three new labels are appended at the end.
        powerShare.removeItemAt(13);
        powerShare.removeItemAt(13);
        powerShare.removeItemAt(13);
        powerShare.addItem("Relè backfeed");
        powerShare.addItem("---");
        powerShare.addItem("Always");
        labelMinEco = new JLabel("Minimum threshold");
        labelMaxEco = new JLabel("Maximum threshold");
        labelMinEco.setBounds(20, 283, 170, 21);
        labelMaxEco.setBounds(20, 313, 170, 21);
        add(labelMinEco);
        add(labelMaxEco);

        textFieldMinEco = new JTextField();
        textFieldMaxEco = new JTextField();
        scrollbarMinEco = new JScrollBar();

        // A JScrollBar built with no arguments keeps a visible amount of 10, so the reachable
        // values are 180 to 220, not 230.
        scrollbarMinEco.setOrientation(JScrollBar.HORIZONTAL);
        scrollbarMinEco.setMaximum(230);
        scrollbarMinEco.setMinimum(180);

        add(scrollbarMinEco);
        scrollbarMinEco.setBounds(290, 283, 175, 20);
        scrollbarMinEco.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                textFieldMinEco.setText(e.getValue() + "");
            }
        });

        textFieldMinEco.setText(scrollbarMinEco.getValue() + "");
        textFieldMinEco.setEditable(false);
        add(textFieldMinEco);
        // Text fields are 21 pixels tall on Windows and 30 elsewhere; the same rule is used for
        // each field below.
        if (OsType.isWindows()) {
            textFieldMinEco.setBounds(220, 283, 50, 21);
        } else {
            textFieldMinEco.setBounds(220, 283, 50, 30);
        }

        scrollbarMaxEco = new JScrollBar();

        scrollbarMaxEco.setOrientation(JScrollBar.HORIZONTAL);
        // With the same visible amount of 10, this bar reaches 240 to 264.
        scrollbarMaxEco.setMaximum(274);
        scrollbarMaxEco.setMinimum(240);

        add(scrollbarMaxEco);
        scrollbarMaxEco.setBounds(290, 313, 175, 20);
        scrollbarMaxEco.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                textFieldMaxEco.setText(e.getValue() + "");
            }
        });

        textFieldMaxEco.setText(scrollbarMaxEco.getValue() + "");
        textFieldMaxEco.setEditable(false);
        add(textFieldMaxEco);
        if (OsType.isWindows()) {
            textFieldMaxEco.setBounds(220, 313, 50, 21);
        } else {
            textFieldMaxEco.setBounds(220, 313, 50, 30);
        }

        labelTollByp = new JLabel("Bypass freq. tol.");
        labelTollByp.setBounds(290, 180, 100, 20);
        // labelTollAgg is inherited; it is moved next to the tolerance combo and added again to
        // this panel.
        labelTollAgg.setBounds(290, 60, 85, 20);

        add(labelTollAgg);
        choiceTollAgg = new JComboBox();


        choiceTollAgg.addItem("0.1%");
        choiceTollAgg.addItem("0.25%");
        choiceTollAgg.addItem("0.5%");
        choiceTollAgg.addItem("0.75%");
        choiceTollAgg.addItem("1%");
        choiceTollAgg.addItem("1.5%");
        choiceTollAgg.addItem("2%");
        choiceTollAgg.addItem("2.5%");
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
        // The tolerance combo is disabled, but its index is still saved, printed and sent.
        choiceTollAgg.setEnabled(false);
        JLabel l = new JLabel("[±%]");
        l.setBounds(375, 60, 35, 21);
        add(l);
        l.setEnabled(false);
        l = new JLabel("[sec]");
        l.setBounds(185, 20, 35, 21);
        add(l);
        checkboxSogliaCarico = new JCheckBox("Maximum load");
        checkboxSogliaCarico.setBounds(20, 100, 120, 21);

        add(checkboxSogliaCarico);

        l = new JLabel("[%]");
        l.setBounds(185, 100, 35, 21);
        add(l);
        l.setEnabled(false);
       // Checking the box offers 103, the largest allowed load, and unchecking writes 255, the off
       // marker. The field this listener touches is created just below, before any state change
       // can fire.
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

               // Created after its checkbox listener is registered but before anything can trigger
               // that listener.
               textFieldSogliaCarico = new JTextField();
        if (OsType.isWindows()) {
            textFieldSogliaCarico.setBounds(220, 100, 50, 21);
        } else {
            textFieldSogliaCarico.setBounds(220, 100, 50, 30);
        }
        add(textFieldSogliaCarico);
        textFieldSogliaCarico.getDocument().addDocumentListener(new DocumentListener() {

            public void textValueChanged(java.awt.event.TextEvent e) {
            }

            public void insertUpdate(DocumentEvent e) {

                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);

            }

            // Insert and remove events are routed here. The check is deferred with invokeLater
            // because a Swing document may not be changed during its own notification; each
            // corrective setText fires another event, which then finds a valid value and stops.
            public void changedUpdate(DocumentEvent e) {

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            // 255 passes untouched, below 0 becomes "0", above 103 becomes "103",
                            // and a non-number, including an empty field, becomes "0"; for example
                            // "150" turns into "103".
                            int i = Integer.parseInt(textFieldSogliaCarico.getText());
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

            public void textValueChanged(java.awt.event.TextEvent e) {
            }

            public void insertUpdate(DocumentEvent e) {

                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);

            }

            // Same deferred check as the load field, with the range 0 to 255 and no special value,
            // so "300" becomes "255".
            public void changedUpdate(DocumentEvent e) {

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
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
       // The wait field is shown only while auto-restart is selected.
       checkboxAutoRestart.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                textFieldWaitAutorestart.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
         // Hour unit label beside the battery-test field.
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

            public void textValueChanged(java.awt.event.TextEvent e) {
            }

            public void insertUpdate(DocumentEvent e) {

                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);

            }

            // Same deferred check with the range 0 to 1000 hours, so "1500" becomes "1000".
            public void changedUpdate(DocumentEvent e) {

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            int i = Integer.parseInt(textFieldAutoBatTest.getText());

                            if (i < 0) {
                               textFieldAutoBatTest.setText("0");
                            }
                            if (i > 1000) {
                                textFieldAutoBatTest.setText("1000");
                            }
                        } catch (NumberFormatException ex) {
                            textFieldAutoBatTest.setText("0");
                        }
                    }
                });

            }
        });
       // The battery-test field is shown only while the automatic battery test is selected.
       checkboxAutoBattTest.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                textFieldAutoBatTest.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

       // The five items replace the inherited list, and their order is the index mapping send and
       // updateConf4 turn into CONFIG4 bits.
       comboBypassMode.removeAllItems();
        comboBypassMode.addItem("Enabled high sens.");
        comboBypassMode.addItem("Enabled low sens.");
        comboBypassMode.addItem("Disabled w/ link");
        comboBypassMode.addItem("Disabled w/o link");
        comboBypassMode.addItem("Active in stand-by");

        // The first two children of the panel are moved by position, so adding components before
        // them would move different controls.
        getComponent(0).setBounds(295, 360, 100, 20);
        getComponent(1).setBounds(100, 360, 100, 20);
        JLabel volt = new JLabel("[V]");
        volt.setBounds(200, 283, 20, 20);
        add(volt);
        volt = new JLabel("[V]");
        volt.setBounds(200, 313, 20, 20);
        add(volt);
        setBounds(0, 30, 530, 430);
    }
    /**
     * Clears bits 0x04 through 0x20, keeps the rest and re-applies the bypass mode bits. For
     * example 0xFF with index 3 becomes 0xC3 | 0x18 = 0xDB.
     */
    static byte updateConf4(byte CONFIG4) {
            CONFIG4 &= 0xC3;
         if (comboBypassMode.getSelectedIndex()== 1) {
            CONFIG4 |= 0x04;
        }
        if (comboBypassMode.getSelectedIndex() == 2) {
            CONFIG4 |= 0x08;
        }
        if (comboBypassMode.getSelectedIndex() == 3) {
            CONFIG4 |= (0x08 | 0x10);
        }
        if (comboBypassMode.getSelectedIndex() == 4) {
            CONFIG4 |= 0x20;
        }
        return CONFIG4;
    }


}
