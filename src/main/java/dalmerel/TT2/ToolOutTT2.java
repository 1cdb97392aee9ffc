/*
 * Swing panel for the nominal output voltage and frequency alone, with its own Send button.
 * refresh fills the voltage field and picks 50 or 60 Hz from CONFIG1 bit 4, load and save move the
 * same two values to and from a Data record, and stampa prints them. Send clamps and writes the
 * voltage through send. It then rewrites CONFIG1 bits 4-5 with the returned frequency code and
 * updates the driver's cached CONFIG1.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.io.PrintWriter;

import dalmerel.ConfChooser;
import dalmerel.Data;
import dalmerel.ToolOut;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

public class ToolOutTT2 extends ToolOut {

    /**
     * Read only by adjustOutputVoltage for UPSSWVERSION. With the no-argument constructor it stays
     * null, and so do all the controls, because initComponents is not called.
     */
    VirtualVUps vu;

    /**
     * Creates new form ToolOutTT2
     */
    public ToolOutTT2() {
    }

    /**
     * Creates new form ToolOutTT2
     */
    public ToolOutTT2(VirtualVUps vu, boolean isModem, boolean mini) {
        this.vu = vu;
        initComponents();
        // All controls, Send included, are added directly to this panel, so in modem mode the loop
        // disables every one of them.
        if (isModem) {
            Component[] components = getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
            }
        }
    }

    /**
     * parseInt throws NumberFormatException on non-integer text, which leaves outfreq unchanged.
     */
    public void save(Data d) {
        d.outvolt = Integer.parseInt(textfieldVoltage.getText());
        d.outfreq = choiceFreq.getSelectedIndex();
    }

    public void load(Data d) {
        textfieldVoltage.setText(d.outvolt + "");
        choiceFreq.setSelectedIndex(d.outfreq);
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(label1.getText() + " : " + textfieldVoltage.getText());
        out.println(label2.getText() + " : " + choiceFreq.getSelectedItem());
    }

    /**
     * Uses the same clamping and encoding as ToolModeTT2.sendOutput: index 0 (50 Hz) returns 2 and
     * index 1 (60 Hz) returns 3.
     */
    public int send(GPSER gpser) throws Exception {
        adjustOutputVoltage();
        int voltage = Integer.parseInt(textfieldVoltage.getText());
        gpser.asyncExecute(gpser.writeNum(7, voltage));
        return (choiceFreq.getSelectedIndex() + 2) % 4;
    }

    public void refresh(VirtualVUps vu) {
        textfieldVoltage.setText(vu.NOMINALOUTVOLT + "");
        // CONFIG1 bit 4 clear selects 50 Hz and set selects 60 Hz, matching codes 2 and 3 from
        // send.
        if ((vu.CONFIG1 & 16) == 0) {
            choiceFreq.setSelectedIndex(0);
        } else {
            choiceFreq.setSelectedIndex(1);
        }
    }

    /**
     * Uses the same steps as ToolModeTT2. With hasOutputTT2 true, 180 becomes 200 and 230 stays;
     * otherwise values are clamped to 220-240, and non-numeric text becomes 230.
     */
    private void adjustOutputVoltage() throws NumberFormatException {
        try {
            if (ConfChooser.hasOutputTT2(vu.UPSSWVERSION)) {
                if (Integer.parseInt(textfieldVoltage.getText()) < 208) {
                    textfieldVoltage.setText("200");
                } else if (Integer.parseInt(textfieldVoltage.getText()) == 208) {
                    textfieldVoltage.setText("208");
                } else if (Integer.parseInt(textfieldVoltage.getText()) < 220) {
                    textfieldVoltage.setText("220");
                } else if (Integer.parseInt(textfieldVoltage.getText()) > 240) {
                    textfieldVoltage.setText("240");
                }
            } else {
                if (Integer.parseInt(textfieldVoltage.getText()) < 220) {
                    textfieldVoltage.setText("220");
                }
                if (Integer.parseInt(textfieldVoltage.getText()) > 240) {
                    textfieldVoltage.setText("240");
                }
            }
        } catch (Exception e) {
            textfieldVoltage.setText("230");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        label1 = new javax.swing.JLabel();
        label2 = new javax.swing.JLabel();
        textfieldVoltage = new javax.swing.JTextField();
        choiceFreq = new javax.swing.JComboBox();
        send = new javax.swing.JButton("Send");

        choiceFreq.addItem("50 Hz");
        choiceFreq.addItem("60 Hz");

        // With a null layout, every control is placed with setBounds in pixels.
        setLayout(null);

        textfieldVoltage.addFocusListener(new java.awt.event.FocusListener() {
            public void focusGained(java.awt.event.FocusEvent evt) {
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                try {
                    adjustOutputVoltage();
                } catch (Exception nse) {
                    textfieldVoltage.setText("230");
                }
            }
        });

        label1.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("Outvolt"));
        add(label1);
        label1.setBounds(10, 40, 130, 20);

        label2.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("outfreq"));
        add(label2);
        label2.setBounds(10, 80, 130, 21);

        add(textfieldVoltage);
        // The voltage field is 21 pixels tall on Windows and 30 elsewhere.
        if (OsType.isWindows()) {
            textfieldVoltage.setBounds(140, 40, 70, 21);
        } else {
            textfieldVoltage.setBounds(140, 40, 70, 30);
        }

        add(choiceFreq);
        choiceFreq.setBounds(140, 80, 70, 21);

        send.setBounds(85, 120, 70, 20);
        add(send);

        send.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    int freq = send(gpser);
                    byte CONFIG1 = DalmeRelInterface.driver.getGPSERVU().CONFIG1;

                    // Clears bits 4-5, then ORs in the code: 60 Hz gives 3 << 4 = 0x30 and 50 Hz
                    // gives 0x20.
                    CONFIG1 &= 0xCF;
                    CONFIG1 |= freq << 4;
                    gpser.asyncExecute(gpser.writeNum(0x1C, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG2, CONFIG1)));
                    // The cached CONFIG1 is updated only after the write is queued. CONFIG2 is
                    // sent with its cached value.
                    DalmeRelInterface.driver.getGPSERVU().CONFIG1 = CONFIG1;
                    // taskSize is set before the click on DalmeRelView.phantom.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception nse) {
                    // Errors are only printed; no dialog is shown here, unlike ToolModeTT2.
                    nse.printStackTrace();
                }
            }
        });
    }

    private javax.swing.JLabel label1;
    private javax.swing.JLabel label2;
    private javax.swing.JComboBox choiceFreq;
    private javax.swing.JTextField textfieldVoltage;
}
