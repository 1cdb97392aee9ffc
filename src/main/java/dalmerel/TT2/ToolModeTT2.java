/*
 * Swing panel that shows and edits a UPS's operating mode, power-off delay and nominal output
 * voltage, and writes them to the device. refresh fills the controls from VirtualVUps registers,
 * load and save move the same values to and from a Data record, and stampa prints them. The Send
 * button first runs send, which writes the delay and turns the combo index into a two-bit mode
 * code. It then writes CONFIG4 and CONFIG5, then runs sendOutput, which clamps and writes the
 * voltage and returns a frequency code for CONFIG1 bits 4-5. The driver's cached register bytes
 * are updated as each write is queued, so the next send starts from them.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dalmerel.ConfChooser;
import dalmerel.Data;
import dalmerel.InterfaceMode;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

public class ToolModeTT2 extends javax.swing.JPanel implements InterfaceMode {

    /**
     * Register snapshot from construction. adjustOutputVoltage reads its UPSSWVERSION to pick the
     * voltage steps, while refresh works on the snapshot passed to it.
     */
    VirtualVUps vu;

    /**
     * Creates new form ToolModeTT2
     */
    public ToolModeTT2(VirtualVUps vu, boolean isModem, boolean mini) {
        this.vu = vu;
        initComponents();

        // In modem mode the two bordered panels, the controls inside them and the Send button are
        // disabled. The delay spinner follows the disabled mode combo.
        if (isModem) {
            Component[] components = getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
            }
            jComboBox1.setEnabled(false);
            textfieldVoltage.setEnabled(false);
            jButton1.setEnabled(false);
        }
    }

    /**
     * Prints each label with its current value after a blank line, one line per control. The delay
     * line is printed only while jLabel2 is visible.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(jLabel1.getText() + " : " + jComboBox1.getSelectedItem());
        if (jLabel2.isVisible()) {
            out.println(jLabel2.getText() + " : " + jSpinner1.getValue());
        }
        out.println(label1.getText() + " : " + textfieldVoltage.getText());
        out.println(label2.getText() + " : " + choiceFreq.getSelectedItem());
    }

    /**
     * Stores the combo index rather than the device mode code, so load can restore it directly.
     * Integer.parseInt throws NumberFormatException if the voltage field is not a plain integer,
     * and then outfreq is never written.
     */
    public void save(Data d) {
        d.modenum = jComboBox1.getSelectedIndex();
        d.ritstdbyoff = (Integer) jSpinner1.getValue();
        d.outvolt = Integer.parseInt(textfieldVoltage.getText());
        d.outfreq = choiceFreq.getSelectedIndex();
    }

    public void load(Data d) {
        jComboBox1.setSelectedIndex(d.modenum);
        // The delay spinner is editable only for index 3 ("Stand-by off") while the combo is,
        // matching the combo listener.
        jSpinner1.setEnabled(jComboBox1.isEnabled() && jComboBox1.getSelectedIndex() == 3);
        // A stored 65535 is shown as 0, the spinner model's minimum.
        jSpinner1.setValue((d.ritstdbyoff == 65535 ? 0 : d.ritstdbyoff));
        textfieldVoltage.setText(d.outvolt + "");
        choiceFreq.setSelectedIndex(d.outfreq);
    }

    /**
     * Queues the spinner value to register 44, then maps the combo index to the device mode code:
     * 0 gives 1, 1 gives 2, 2 gives 0, and 3 and 4 pass through unchanged. This is the inverse of
     * refresh, so Smart active (index 2) round-trips through code 0. With the two-entry parallel
     * list, index 1 returns 2, but the button handler picks the Freq. converter branch by text and
     * does not use that value.
     */
    public int send(GPSER gpser) throws Exception {
        gpser.asyncExecute(gpser.writeNum(44, (Integer) jSpinner1.getValue()));
        int num = jComboBox1.getSelectedIndex();
        switch (num) {
            case 0:
                num = 1;
                break;
            case 1:
                num = 2;
                break;
            case 2:
                num = 0;
                break;
        }
        return num;
    }

    /**
     * Clamping first means the text always parses, because any bad input has already become 230.
     */
    public int sendOutput(GPSER gpser) throws Exception {
        adjustOutputVoltage();
        int voltage = Integer.parseInt(textfieldVoltage.getText());
        gpser.asyncExecute(gpser.writeNum(7, voltage));
        // (index + 2) % 4 turns index 0 (50) into 2 and index 1 (60) into 3, which are ready to
        // shift into CONFIG1 bits 4-5.
        return (choiceFreq.getSelectedIndex() + 2) % 4;
    }

    public void refresh(VirtualVUps vu) {
        // num starts as CONFIG4 bits 0-1 and becomes a combo index below. CONFIG5 bit 0 can
        // override it.
        int num = vu.CONFIG4 & 3;
        // Any PARALLEL value other than the character '0' gives the two-entry list. Only CONFIG5
        // bit 0 then chooses the index, and CONFIG4 is ignored.
        if (vu.PARALLEL != '0') {
            jComboBox1.removeAllItems();
            jComboBox1.addItem("On line");
            jComboBox1.addItem("Freq. converter");
            if ((vu.CONFIG5 & 1) != 0) {
                num = 1;
            } else {
                num = 0;
            }
        } else {
            // The full list comes back when an earlier refresh cut it to the two parallel entries.
            if (jComboBox1.getItemCount() != 5) {
                jComboBox1.setModel(new DefaultComboBoxModel(new String[]{"On line", "Eco mode", "Smart active", "Stand-by off", "Freq. converter"}));
            }
            // With CONFIG5 bit 0 set, num becomes 4. No case of the switch below changes 4, so
            // Freq. converter is selected.
            if ((vu.CONFIG5 & 1) != 0) {
                num = 4;
            }
            // Code 0 shows Smart active (index 2), 1 shows On line (0), 2 shows Eco mode (1), and
            // 3 falls through unchanged as Stand-by off.
            switch (num) {
                case 0:
                    num = 2;
                    break;
                case 1:
                    num = 0;
                    break;
                case 2:
                    num = 1;
                    break;
            }
        }
        jComboBox1.setSelectedIndex(num);
        jSpinner1.setEnabled(jComboBox1.isEnabled() && jComboBox1.getSelectedIndex() == 3);
        // The same 65535-to-0 rule as in load.
        jSpinner1.setValue((vu.RITSTDBYOFF == 65535 ? 0 : vu.RITSTDBYOFF));
        textfieldVoltage.setText(vu.NOMINALOUTVOLT + "");
        // CONFIG1 bit 4 (0x10) selects the frequency. Clear means 50, set means 60. sendOutput's
        // codes 2 (0x20) and 3 (0x30) write bit 4 clear and set to match.
        if ((vu.CONFIG1 & 16) == 0) {
            choiceFreq.setSelectedIndex(0);
        } else {
            choiceFreq.setSelectedIndex(1);
        }

    }

    /**
     * Snaps the typed voltage to allowed values. When ConfChooser.hasOutputTT2 accepts
     * vu.UPSSWVERSION, values below 208 become 200, 208 stays, 209-219 becomes 220, 220-240 stays
     * and values above 240 become 240, so 150 gives 200 and 215 gives 220. Otherwise the value is
     * clamped to 220-240. Text that is not an integer, including an empty field, is caught and
     * replaced by 230.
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

        jButton1 = new JButton();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jComboBox1 = new JComboBox();
        jSpinner1 = new JSpinner();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jPanel2 = new JPanel();
        label1 = new JLabel();
        label2 = new JLabel();
        choiceFreq = new JComboBox();
        textfieldVoltage = new JTextField();
        jLabel5 = new JLabel();

        // jButton1 is never added to this panel. getButtons is how it leaves the class.
        jButton1.setText("Send");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        setLayout(new AbsoluteLayout());

        jPanel1.setBorder(BorderFactory.createTitledBorder("Operating mode"));

        jLabel2.setText("Delay power off");

        jComboBox1.setModel(new DefaultComboBoxModel(new String[]{"On line", "Eco mode", "Smart active", "Stand-by off", "Freq. converter"}));
        jComboBox1.setToolTipText("");
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox1ActionPerformed(evt);
            }
        });

        // Accepts integers from 0 upward with no upper bound, in steps of 1. The spinner starts
        // disabled because the initial selection, On line, is not Stand-by off.
        jSpinner1.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        jSpinner1.setToolTipText("");
        jSpinner1.setEnabled(false);

        jLabel1.setText("Mode");

        // jLabel3's text comes from the application resource map under the key jLabel3TT2.text.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(ToolModeTT2.class);
        jLabel3.setText(resourceMap.getString("jLabel3TT2.text"));

        jLabel4.setText("[sec]");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel1, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel2))
                        .addPreferredGap(LayoutStyle.RELATED, 38, Short.MAX_VALUE)
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jSpinner1)
                            .add(jComboBox1, 0, 110, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel3.getAccessibleContext().setAccessibleName("The Operating mode is used to set how the UPS provides energy. For \"Stand-by off\" mode, Delay power off is the delay time for output off after mains power is restored.");

        // Both bordered panels sit at fixed AbsoluteLayout positions, 320 pixels wide. The -1
        // leaves the height at its preferred size, and the Output panel starts at y=180.
        add(jPanel1, new AbsoluteConstraints(10, 10, 320, -1));

        jPanel2.setBorder(BorderFactory.createTitledBorder("Output"));

        label1.setText("Nominal voltage");

        label2.setText("Nominal frequency");
        label2.setEnabled(false);

        choiceFreq.setModel(new DefaultComboBoxModel(new String[]{"50", "60"}));
        // The frequency combo, its label and its unit are disabled, so the frequency is only
        // shown. Whatever refresh or load selected is what sendOutput encodes.
        choiceFreq.setEnabled(false);

        textfieldVoltage.setText("0");
        // Leaving the field snaps its value at once, so save and stampa see the adjusted number.
        textfieldVoltage.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                textfieldVoltageFocusLost(evt);
            }
        });

        jLabel5.setText("[Hz]");
        jLabel5.setEnabled(false);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(label1)
                    .add(label2))
                .addPreferredGap(LayoutStyle.RELATED, 61, Short.MAX_VALUE)
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(choiceFreq, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(textfieldVoltage, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE))
                .add(78, 78, 78))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(label1)
                    .add(textfieldVoltage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(label2)
                    .add(choiceFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel2, new AbsoluteConstraints(10, 180, 320, -1));
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {

        try {

            // The driver's protocol object is cast to GPSER. Any other type throws
            // ClassCastException, which is reported by the catch below.
            GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();

            // The delay write to register 44 is queued before any config register is touched.
            int mode = send(gpser);

            // Clears CONFIG4 bits 0-1 in the local copy. The driver's cached value takes the copy
            // only once the writes below are queued.
            byte CONFIG4 = (byte) (DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0xFC);

            // The text comparison works for both the five-entry list and the two-entry parallel
            // list. Freq. converter sets CONFIG5 bit 0 and CONFIG4 bit 0. Any other mode clears
            // CONFIG5 bit 0 and puts send's code in bits 0-1; for example, Stand-by off gives 3.
            // CONFIG5 is changed in the driver's cache right away, unlike CONFIG4.
            if (jComboBox1.getSelectedItem().equals("Freq. converter")) {
                DalmeRelInterface.driver.getGPSERVU().CONFIG5 |= 1;
                CONFIG4 |= 1;
            } else {
                DalmeRelInterface.driver.getGPSERVU().CONFIG5 &= 0xFE;
                CONFIG4 |= mode;
            }

            // CONFIG4 is packed with the cached CONFIG3 into one word for register 0x1D, so
            // CONFIG3 is rewritten with its cached value.
            gpser.asyncExecute(gpser.writeNum(0x1D, DalmeRelApp.word(CONFIG4, DalmeRelInterface.driver.getGPSERVU().CONFIG3)));

            // Register 0x34 takes the updated CONFIG5 together with the cached WALKIN.
            gpser.asyncExecute(gpser.writeNum(0x34, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG5, DalmeRelInterface.driver.getGPSERVU().WALKIN)));

            DalmeRelInterface.driver.getGPSERVU().CONFIG4 = CONFIG4;

            // The voltage write to register 7 is queued after the mode registers.
            int freq = sendOutput(gpser);

            byte CONFIG1 = DalmeRelInterface.driver.getGPSERVU().CONFIG1;

            // 0xCF clears bits 4-5 before the frequency code is shifted into them. For example,
            // freq=3 sets 0x30.
            CONFIG1 &= 0xCF;
            CONFIG1 |= freq << 4;
            gpser.asyncExecute(gpser.writeNum(0x1C, DalmeRelApp.word(DalmeRelInterface.driver.getGPSERVU().CONFIG2, CONFIG1)));
            DalmeRelInterface.driver.getGPSERVU().CONFIG1 = CONFIG1;

            // taskSize is set before the click on DalmeRelView.phantom.
            DalmeRelApp.getApplication().taskSize = 4;
            DalmeRelView.phantom.doClick();

        } catch (Exception nse) {
            // The failure is shown. Registers written before the exception stay written.
            nse.printStackTrace();
            JOptionPane.showMessageDialog(this, nse.getMessage() != null ? nse.getMessage() : nse.toString(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Keeps the delay spinner enabled only for "Stand-by off", and only while the combo is enabled,
     * whenever the selection changes.
     */
    private void jComboBox1ActionPerformed(java.awt.event.ActionEvent evt) {

        jSpinner1.setEnabled(jComboBox1.isEnabled() && jComboBox1.getSelectedIndex() == 3);
    }

    private void textfieldVoltageFocusLost(java.awt.event.FocusEvent evt) {
        try {
            // Snaps the voltage as soon as the field loses focus.
            adjustOutputVoltage();
        } catch (Exception nse) {
            textfieldVoltage.setText("230");
        }
    }

    public String getToolName() {
        return "Operating mode";
    }

    public String getToolDescription() {
        return "UPS basic configuration";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/gear.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/gearx.png"));
    }

    /**
     * Send is handed out here instead of being placed in this panel's layout.
     */
    public JButton[] getButtons() {
        return new JButton[]{jButton1};
    }

    public JXLayer getJXLayer() {
        return null;
    }

    public void adjustForOD1() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private JButton jButton1;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSpinner jSpinner1;
    private JLabel label1;
    private JLabel label2;
    private JComboBox choiceFreq;
    private JTextField textfieldVoltage;
}
