/*
 * Configuration panel for an LC1 UPS that shows the CONFIG1 and CONFIG2 settings and the
 * battery-low time as three checkboxes, two combo boxes and a spinner. refresh fills the controls
 * from a VirtualVUps and rebuilds the threshold tool; save and load copy the same controls to and
 * from a Data object; defaultConfiguration resets them. The Send button packs the controls back
 * into configuration bytes in send and queues two writes on the GPSER protocol. The constructor
 * calls initComponents before filling the combo boxes, and refresh, load and send all depend on
 * the order of those list items.
 */
package dalmerel.LC1;

import com.galberio.awt.Framer;
import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swing.PasswordDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import dalmerel.Data;
import dalmerel.InterfaceConfiguration;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;

/**
 * Implements InterfaceConfiguration; ConfLC1.init creates it with the modem and admin flags and
 * stores it as ui.conf.
 */
public class ToolConfLC1 extends JPanel implements InterfaceConfiguration {

    // <editor-fold defaultstate="collapsed" desc=" Objects ">
    DalmeRelInterface upsInterface;
    /**
     * Protocol taken from the driver when the panel is built and handed to every ToolSoglie; the
     * Send button fetches the protocol from the driver again.
     */
    GPSER gpser;
    /**
     * Threshold dialog opened by the Modify custom or View button; refresh replaces it so it
     * carries the latest readings.
     */
    ToolSoglie toolSoglie;

    /**
     * Resets only the controls: autorestart on, auto power off and negative logic off, a
     * battery-low time of 3 and the first entry of both lists. Nothing reaches the UPS until send
     * runs.
     */
    public void defaultConfiguration() {
        checkboxAutoRestart.setSelected(true);
        checkboxAutopwroff.setSelected(false);
        checkboxLogic.setSelected(false);
        textFieldTempoBL.setValue(3);
        choicePowerShare.setSelectedIndex(0);
        choiceFunctionMode.setSelectedIndex(0);
    }

    // <editor-fold defaultstate="collapsed" desc=" Overrides ">
    public void send(GPSER gpser,int cf, int cm)throws Exception {
        // Starts from the stored bytes so that bits the panel does not edit are carried over: all
        // of CONFIG3, bit 0x20 of CONFIG1 and the low six bits of CONFIG2. The cast requires
        // upsInterface to be the DalmeRelApp.
        byte config1 = ((DalmeRelApp) upsInterface).vu.CONFIG1;
        byte config2 = ((DalmeRelApp) upsInterface).vu.CONFIG2;
        byte config3 = ((DalmeRelApp) upsInterface).vu.CONFIG3;
        // power share
        config1 &= 0x20;
        // The mask above keeps only bit 0x20 of CONFIG1, then the power share index (0 to 4) fills
        // the low bits. Example: stored 0x35 with index 3 and only Autorestart ticked gives 0x35 &
        // 0x20 = 0x20, then 0x23, then 0x63 once the autorestart bit is added.
        config1 |= choicePowerShare.getSelectedIndex();

        // Each checkbox owns one bit: autorestart 0x40, auto power off 0x80, negative contact
        // logic 0x10. An unticked box leaves its bit at zero because the mask has already cleared
        // it.
        if(checkboxAutoRestart.isSelected()) config1 |= 0x40;

        if (checkboxAutopwroff.isSelected()) {
            config1 |= 0x80;

        }

        if(checkboxLogic.isSelected()) config1 |= 0x10;


        // function mode
        config2 &= 0x3F;
        // The function mode index (0 to 3) fills the top two bits over the low six kept from
        // CONFIG2. Example: stored 0x85 is masked to 0x05, index 2 shifts to 0x80, giving 0x85;
        // index 3 would give 0xC5.
        config2 |= choiceFunctionMode.getSelectedIndex() << 6;
        // send configuration
        gpser.asyncExecute(gpser.writeNum(6, DalmeRelApp.word(config3, (Integer) textFieldTempoBL.getValue())));
        // Both writes are queued and not awaited. writeNum 6 gets CONFIG3 with the battery-low
        // time, and writeNum 8 gets CONFIG2 with the rebuilt CONFIG1. A queueing exception
        // propagates to the caller.
        gpser.asyncExecute(gpser.writeNum(8, DalmeRelApp.word(config2, config1)));
    }

    /**
     * Refresh configuration info on tool
     */
    public void refresh(VirtualVUps vups) {
        // The checkboxes and spinner come from fields of vups that are already decoded, while the
        // two lists are decoded here from the raw CONFIG bytes.
        checkboxAutoRestart.setSelected(vups.CONFIGAUTOREST);
        checkboxAutopwroff.setSelected(vups.CONFIGAUTOPWROF);
        checkboxLogic.setSelected(vups.CONFIGLOGIC);
        textFieldTempoBL.setValue(vups.TEMPOBL);
        try {
            // The low four bits of CONFIG1 pick the power share entry. A value above 4 has no
            // entry, so JComboBox throws, and the catch puts both lists back on their first entry.
            choicePowerShare.setSelectedIndex((vups.CONFIG1 & 0x0F));
            // Masking with 0xFF before the unsigned shift stops sign extension of the byte.
            // Example: CONFIG2 = (byte)0xC5 is -59; -59 & 0xFF = 197, and 197 >>> 6 = 3, the
            // Generator entry. Without the mask the shift would give an index far beyond the list.
            choiceFunctionMode.setSelectedIndex((vups.CONFIG2 & 0xFF) >>> 6);
        } catch (Exception e) {
            choicePowerShare.setSelectedIndex(0);
            choiceFunctionMode.setSelectedIndex(0);
        }
        // Created anew on each refresh; the constructor builds the first one, so the Modify custom
        // or View button has a tool to show before the first refresh.
        toolSoglie = new ToolSoglie(upsInterface.getMainFrame(),gpser,true);
        toolSoglie.refresh(vups);

        // Repeats the listener's label rule, because setSelectedIndex fires no item event when the
        // selection is unchanged.
        modifyCustomButton.setLabel((choiceFunctionMode.getSelectedIndex() == 2)?"Modify custom":"View");
    }

    /**
     * Display configuration params on string.
     * @param p PrintWriter to write to.
     */
    public void stampa(PrintWriter p) {
        // Prints a blank line, then label : value for autorestart, auto power off and the
        // battery-low time. Logic, power share and function mode are not printed.
        p.println();
        p.println(checkboxAutoRestart.getLabel() + " : " + checkboxAutoRestart.isSelected());
        p.println(checkboxAutopwroff.getLabel() + " : " + checkboxAutopwroff.isSelected());
        p.println(label1.getText() + " : " + textFieldTempoBL.getValue());
    }

    /**
     * Save actual configuration on a Data object.
     * @param data Data object to fill.
     */
    public void save(Data data)
    {
        data.autorestart = checkboxAutoRestart.isSelected();
        data.autopoweroff = checkboxAutopwroff.isSelected();
        data.logic = checkboxLogic.isSelected();
        // If the spinner value cannot be cast and unboxed as an Integer, 0 is stored instead.
        try{data.tempobl = (Integer)textFieldTempoBL.getValue();}catch(Exception e){data.tempobl = 0;}
        data.powerShare = choicePowerShare.getSelectedIndex();
        // The function mode index is kept in the alicantro field, which load reads back.
        data.alicantro = choiceFunctionMode.getSelectedIndex();
    }

    /**
     * Load settings from data object and update tool.
     * @param data Data object to restore.
     */
    public void load(Data data)
    {
        checkboxAutoRestart.setSelected(data.autorestart);
        checkboxAutopwroff.setSelected(data.autopoweroff);
        checkboxLogic.setSelected(data.logic);
        textFieldTempoBL.setValue(data.tempobl);
        // Unlike refresh, there is no fallback here: a stored index outside a list makes JComboBox
        // throw IllegalArgumentException out of load.
        choicePowerShare.setSelectedIndex(data.powerShare);
        choiceFunctionMode.setSelectedIndex(data.alicantro);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Initialization ">
    public ToolConfLC1(boolean isModem, boolean admin,DalmeRelInterface upsInterface) {
        this.upsInterface = upsInterface;
        // ConfLC1.init builds this panel only after its init wait loop ends, so the driver's
        // protocol is already in use.
        gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
        toolSoglie = new ToolSoglie(upsInterface.getMainFrame(),gpser,true);
        // Reads the current readings through the cast to DalmeRelApp, which the constructor
        // requires of upsInterface.
        toolSoglie.refresh(((DalmeRelApp) upsInterface).vu);

        initComponents();
        // In modem mode every direct child of the panel is disabled. GroupLayout has already added
        // the controls to the panel in initComponents, so the loop reaches all of them.
        if (isModem) {
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setEnabled(false);
            }
        }

        // Populate power share
        choicePowerShare.addItem("Never");
        // Entry positions, from Never at 0 to Buzzer at 4, are the values send writes into CONFIG1
        // and refresh reads from its low four bits, so reordering changes what is sent.
        choicePowerShare.addItem("Battery low");
        choicePowerShare.addItem("Battery working");
        choicePowerShare.addItem("Battery working delayed");
        choicePowerShare.addItem("Buzzer");

        // Populate function mode
        choiceFunctionMode.addItem("Normal mode");
        choiceFunctionMode.addItem("Wide range");
        choiceFunctionMode.addItem("Customer range");
        choiceFunctionMode.addItem("Generator");
        // Positions matter here too: send shifts the index into the top two bits of CONFIG2, and
        // the button handler tests indexes 1 and 2. Only index 2 labels the button Modify custom.
        choiceFunctionMode.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                modifyCustomButton.setLabel((choiceFunctionMode.getSelectedIndex() == 2)?"Modify custom":"View");
            }
        });

        // Inizializza SpinnerNumberModel
        textFieldTempoBL.setModel(new SpinnerNumberModel(0,0,99,1));

        // Bounds
        this.setBounds(0,60,500,350);
        // Button visible only for admin
        this.modifyCustomButton.setVisible(admin);



    }

    /**
     * Unlike save, nothing catches a failed cast here.
     */
    public int getBL() {
        return (Integer)textFieldTempoBL.getValue();
    }
    // </editor-fold>

 // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private JButton modifyCustomButton;
    private JButton sendButton;
    private JButton defaultButton;
    private JCheckBox checkboxAutoRestart;
    private JCheckBox checkboxAutopwroff;
    private JCheckBox checkboxLogic;
    private JComboBox choicePowerShare;
    private JComboBox choiceFunctionMode;
    /**
     * Battery-low time, limited to 0 to 99 in steps of 1 by the model set in the constructor; send
     * writes it together with CONFIG3.
     */
    private JSpinner textFieldTempoBL;
    private JLabel label1;

    private JLabel label2;
    private JLabel label3;
    // Initialize the tool. This method contains automatically generated code
    private void initComponents() {
        checkboxAutoRestart = new JCheckBox();
        checkboxAutopwroff = new JCheckBox();
        checkboxLogic = new JCheckBox();
        label1 = new JLabel();
        textFieldTempoBL = new JSpinner();
        label2 = new JLabel();
        label3 = new JLabel();
        choicePowerShare = new JComboBox();
        choiceFunctionMode = new JComboBox();
        modifyCustomButton = new JButton();
        defaultButton = new JButton();
        sendButton = new JButton();
        // The checkbox labels are also the text stampa prints.
        checkboxAutoRestart.setLabel("Autorestart");
        checkboxAutoRestart.setName("checkboxAutoRestart");
        checkboxAutopwroff.setLabel("Auto power off");
        checkboxLogic.setLabel("Negative output contact logic");
        label1.setText("Batt. low time");
        label2.setText("Power share off");
        label3.setText("Function mode");
        modifyCustomButton.setLabel("View");
        modifyCustomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modifyCustomButtonActionPerformed(evt);
            }
        });
        defaultButton.setLabel("Default");
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultButtonActionPerformed(evt);
            }
        });
        sendButton.setLabel("Send");
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(checkboxAutoRestart, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(checkboxAutopwroff, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(checkboxLogic, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING, false))).add(layout.createSequentialGroup().add(100, 100, 100).add(sendButton, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE))).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(10, 10, 10).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, label3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, label2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, label1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, modifyCustomButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, choiceFunctionMode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, choicePowerShare, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, textFieldTempoBL, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE))))).add(layout.createSequentialGroup().add(65, 65, 65).add(defaultButton, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))).addContainerGap(182, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED)).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(label1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(checkboxAutoRestart, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(textFieldTempoBL, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(label2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(checkboxAutopwroff, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(choicePowerShare, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.TRAILING).add(checkboxLogic, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING).add(choiceFunctionMode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(label3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(modifyCustomButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(45, 45, 45))).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED)).add(layout.createSequentialGroup().add(14, 14, 14))))).add(46, 46, 46).add(layout.createParallelGroup(GroupLayout.TRAILING).add(sendButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(defaultButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addContainerGap(96, Short.MAX_VALUE)));
    }

    private void defaultButtonActionPerformed(ActionEvent e) {
        defaultConfiguration();
    }

private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sendButtonActionPerformed
    try{
        // Uses the driver's current protocol rather than the field captured at construction.
        GPSER gpser = (GPSER)DalmeRelInterface.driver.getProtocol();
        send(gpser,(DalmeRelInterface.driver.getGPSERVU().CONFIG1 & 0x30) >> 4 ,DalmeRelInterface.driver.getGPSERVU().CONFIG4 & 0x03);
        // Sets the application's taskSize to 7 and then clicks the view's phantom button. Both
        // happen only if send queued both writes without throwing.
        DalmeRelApp.getApplication().taskSize = 7;DalmeRelView.phantom.doClick();

    }catch(Exception e){e.printStackTrace();
        // Any exception, from a cast or from queueing, is printed and shown in an error dialog
        // with its message, and is not rethrown.
        JOptionPane.showMessageDialog(null,e.getMessage(),"DalmeRel",JOptionPane.ERROR_MESSAGE);}
}//GEN-LAST:event_sendButtonActionPerformed

private void modifyCustomButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modifyCustomButtonActionPerformed
    // Opens the threshold tool in the view matching the selected function mode, on the event
    // thread, where refresh replaces the tool
    SwingUtilities.invokeLater(
        new Runnable(){
            public void run(){
                // Uses whichever toolSoglie exists when the runnable runs, which can be a newer
                // one than at click time if a refresh came in between.
                Framer.center(toolSoglie, 411,287);
                // Index 1 opens view 4, and every index other than 1 and 2 opens view 0 directly;
                // only index 2 first asks for a password.
                if(choiceFunctionMode.getSelectedIndex() == 1){
                    toolSoglie.setView(4);
                    toolSoglie.show();
                }else if(choiceFunctionMode.getSelectedIndex() == 2){
                    String s = PasswordDialog.inputPassword(null, "Please insert password level 2");
                    // The input is compared with a fixed string, ignoring case. Because the method
                    // is called on the literal, a null input just fails the check instead of
                    // throwing.
                    if("LEVEL2_PASSWORD".equalsIgnoreCase(s)){
                        toolSoglie.setView(8);
                        toolSoglie.show();
                    }else
                        JOptionPane.showMessageDialog(null,"Invalid password level 2","DalmeRel",JOptionPane.ERROR_MESSAGE);
                }else{
                    toolSoglie.setView(0);
                    toolSoglie.show();
                }
            }
        }
    );
}//GEN-LAST:event_modifyCustomButtonActionPerformed
    // </editor-fold>

    public String getToolName() {
        return "Configuration";
    }

    public String getToolDescription()
    {
        return "UPS function configuration";
    }

    public ImageIcon getIconSmall() {
        // getResource resolves the path relative to the package of DalmeRelApp.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrench.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrenchx.png"));
    }

    public JButton[] getButtons() {
        // Returns a new array on each call, with Send first and Default second.
        return new JButton[]{sendButton,defaultButton};
    }

    public JXLayer getJXLayer() {
        // This panel supplies no layer, so callers get null.
        return null;
    }
}
