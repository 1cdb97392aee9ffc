/*
 * Swing configuration panel for an OC1 UPS model whose checkboxes, delay field and two threshold
 * scroll bars mirror settings held in a Data object, in the virtual UPS state and in UPS
 * registers. load and save copy between the widgets and Data, refresh pulls from a VirtualVUps,
 * and send packs the flags into configuration bytes and writes four numeric registers through a
 * GPSER protocol. The constructor builds every widget before anything else reads them, and in
 * modem mode it disables every control it added. Listeners keep each threshold's read-only text
 * field equal to its scroll bar and hold the delay field within bounds that depend on the battery
 * capacity.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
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

/*
 * Tool of configuration for OC1 models
 */
public class ToolConfOC1 extends ToolConf{
    
    public ToolConfOC1(boolean isModem, boolean mini, DalmeRelInterface u){
        this.u = u;
        initComponents();
        // Every direct child of the panel, which is every widget initComponents added including
        // both buttons, is disabled; this only greys out controls, so load, refresh and the
        // defaults can still change their values.
        if (isModem){
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++)
                components[i].setEnabled(false);
        }
    }
    
    /*
     * reads the configuration from the given data
     */
    @Override
    public void load(Data data){    
        // The bypass-mode combo is not touched here. scrollbarMinByp reads data.maxbyp and save
        // writes it back to that same field, so a load followed by a save keeps every Data field
        // it covers.
        checkboxAutoRestart.setSelected(data.autorestart);
        checkboxAutopwroff.setSelected(data.autopoweroff);
        checkboxAutoBattTest.setSelected(data.autobatterytest);
        textFieldTempoBL.setText(data.tempobl + "");
        textFieldTempoAut.setText(data.tempoaut + "");
        checkboxAutLeft.setSelected(data.enableautleft);
        scrollbarMinByp.setValue(data.maxbyp);
        // setValue clamps to the bar's range, so the text field is filled from getValue rather
        // than from data; for example, a stored 170 shows as 180 on the min bar.
        textFieldMinByp.setText(scrollbarMinByp.getValue()+"");
        scrollbarMaxByp.setValue(data.minbyp);
        textFieldMaxByp.setText(scrollbarMaxByp.getValue()+"");
    }
    
    /*
     * stores the configuration into the given data
     */
    @Override
    public void save(Data data) {
        data.autorestart = checkboxAutoRestart.isSelected();
        data.autopoweroff=checkboxAutopwroff.isSelected();
        data.autobatterytest=checkboxAutoBattTest.isSelected();
        // Save also stores the combo's index, which load does not restore.
        data.alicantro = comboBypassMode.getSelectedIndex();
         // An empty or non-numeric delay is stored as 0 instead of aborting the save, and the
         // auto-left delay below is handled the same way.
         try{
            data.tempobl = Integer.parseInt(textFieldTempoBL.getText());
        }
        catch(Exception ex){
            data.tempobl = 0;
        }
         try{
            data.tempoaut = Integer.parseInt(textFieldTempoAut.getText());
        }
        catch(Exception ex){
            data.tempoaut = 0;
        }
        data.enableautleft = checkboxAutLeft.isSelected();
        data.maxbyp = scrollbarMinByp.getValue();
        data.minbyp = scrollbarMaxByp.getValue();
    }
    
    /*
     * saves the configuration on printer stream
     */
    @Override
    public void stampa(PrintWriter out){
        out.println();
        // Each line is a widget's visible text, then " : ", then its current value.
        out.println(checkboxAutoRestart.getLabel()+" : "+ checkboxAutoRestart.isSelected());
        out.println(checkboxAutopwroff.getLabel()+" : "+ checkboxAutopwroff.isSelected());
        out.println(labelTempoBL.getText()+" : "+ textFieldTempoBL.getText());
        out.println(checkboxAutLeft.getLabel()+" : "+ textFieldTempoAut.getText());
        out.println(labelMinBypThres.getText()+" : "+ scrollbarMinByp.getValue());
        out.println(labelMaxBypThres.getText()+" : "+ scrollbarMaxByp.getValue());
    }
    
    /*
     * writes the configuration on UPS
     */
    @Override
    public void send(GPSER gpser,int cf,int cm) throws Exception{
      // Starting from the cached CONFIG bytes means bits this panel does not set are sent back
      // unchanged; u must be a DalmeRelApp or the cast throws ClassCastException.
      byte config1=((DalmeRelApp)u).vu.CONFIG1;
      byte config2=((DalmeRelApp)u).vu.CONFIG2;
      byte config3=((DalmeRelApp)u).vu.CONFIG3;
      // Bits 6 and 7 are cleared first so an unticked box turns its bit off. Example: a cached
      // 0xE5 becomes 37; with only auto restart ticked it becomes 101, and with both boxes ticked
      // 229, which the byte holds as -27.
      config1 &= 63;
      // auto restart and auto power off flags are the two high bits
      if (checkboxAutoRestart.isSelected())config1|=64;
        if (checkboxAutopwroff.isSelected())config1|=128;
      // Register 6 gets CONFIG3 with the delay, and register 8 gets CONFIG2 with the updated
      // CONFIG1, each pair combined by DalmeRelApp.word. parseInt throws NumberFormatException on
      // an empty or non-numeric delay before any write is issued.
      gpser.asyncExecute(gpser.writeNum(6,
            DalmeRelApp.word(config3, Integer.parseInt(this.textFieldTempoBL.getText()))));
      gpser.asyncExecute(gpser.writeNum(8,
            DalmeRelApp.word(config2, config1)));
      
      // bypass thresholds
      gpser.asyncExecute(gpser.writeNum(10,
              scrollbarMinByp.getValue()));
      // Registers 10 and 11 get the bars' current values, and the writes are issued in the order
      // 6, 8, 10, 11.
      gpser.asyncExecute(gpser.writeNum(11,
              scrollbarMaxByp.getValue()));
    }
    
    /*
     * sets the default configuration for the auto restart
     * and auto power off elements
     */
    @Override
    void defaultConfiguration1(){
      // Sets only the restart and power-off pair; together with defaultConfiguration2 it gives the
      // values of defaultConfiguration plus the combo index.
      checkboxAutoRestart.setSelected(true);
      checkboxAutopwroff.setSelected(false);
    }
    
    /*
     * sets the default configuration for the remaining elements
     */
    @Override
    void defaultConfiguration2(){
      checkboxAutoBattTest.setSelected(true);
      comboBypassMode.setSelectedIndex(0);
      textFieldTempoBL.setText("3");
      checkboxAutLeft.setSelected(false);
      // The auto-left delay field is disabled and blanked along with unticking its checkbox.
      textFieldTempoAut.setEnabled(false);
      textFieldTempoAut.setText("");
      // 180 is the min bar's lowest value, and 264 is the highest the max bar reaches, because the
      // default visible amount of 10 caps the value at 274 - 10. The text fields are set directly
      // because the adjustment listener fires only when a value changes.
      scrollbarMinByp.setValue(180);
      scrollbarMaxByp.setValue(264);
      textFieldMinByp.setText("180");
      textFieldMaxByp.setText("264");
      
    }
    
    /*
     * sets the default configuration for all elements
     */
    @Override
    public void defaultConfiguration(){
     // These are the values of defaultConfiguration1 followed by defaultConfiguration2, except
     // that the bypass-mode combo keeps its selection; the default button runs this.
     checkboxAutoRestart.setSelected(true);
      checkboxAutopwroff.setSelected(false);
      checkboxAutoBattTest.setSelected(true);
      textFieldTempoBL.setText("3");
      checkboxAutLeft.setSelected(false);
      textFieldTempoAut.setEnabled(false);
      textFieldTempoAut.setText("");
      scrollbarMinByp.setValue(180);
      scrollbarMaxByp.setValue(264);
      textFieldMinByp.setText("180");
      textFieldMaxByp.setText("264");
    }
    
    /*
     * Refreshes the configuration showed in the software to the one on UPS
     */
    @Override
    public void refresh(VirtualVUps vu){
         // Only the two flags, the delay and the thresholds come from the UPS, and other widgets
         // keep their values. For example, a SOGLIAMAXBYPASS of 280 is clamped to 264, and the
         // text field shows the clamped value.
         checkboxAutoRestart.setSelected((vu.CONFIGAUTOREST) );
         checkboxAutopwroff.setSelected((vu.CONFIGAUTOPWROF) );
          textFieldTempoBL.setText(vu.TEMPOBL+"");
         scrollbarMinByp.setValue(vu.SOGLIAMINBYPASS);
         scrollbarMaxByp.setValue(vu.SOGLIAMAXBYPASS);
         this.textFieldMinByp.setText(""+scrollbarMinByp.getValue());
         this.textFieldMaxByp.setText(""+scrollbarMaxByp.getValue());    
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    void initComponents() {
        
        checkBoxTollAgg = new JCheckBox("Enable link freq.");
        labelTollAgg = new JLabel("Freq. tolerance");
        checkboxAutoBattTest = new JCheckBox();
        checkboxAutoRestart = new JCheckBox();
        checkboxAutopwroff = new JCheckBox();
        comboBypassMode = new JComboBox<>();
        labelTempoBL = new JLabel();
        textFieldTempoBL = new JTextField();  
        textFieldTempoAut = new JTextField();
        checkboxAutLeft = new JCheckBox();
        labelMinBypThres = new JLabel();
        labelMaxBypThres = new JLabel();
        textFieldMinByp = new JTextField();
        textFieldMaxByp = new JTextField();
        scrollbarMinByp = new JScrollBar();
        scrollbarMaxByp = new JScrollBar();
        
        // With a null layout every widget is placed by setBounds in fixed pixels, and text fields
        // are 21 high on Windows and 30 elsewhere.
        setLayout(null);
        
        // A key missing from the i18n/UPSMechanic bundle throws MissingResourceException while the
        // panel is being built.
        defaultButton = new JButton(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("default"));
        defaultButton.setBounds(295, 310, 100, 20);
        defaultButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               // Only the widgets are reset; nothing reaches the UPS until Send is pressed.
               defaultConfiguration();
            }
        });
        add(defaultButton);
        
        send = new JButton("Send");
        send.setBounds(100, 310, 100, 20);
        send.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                try{
                    GPSER gpser = (GPSER)DalmeRelInterface.driver.getProtocol();
                    // cf gets bits 4 and 5 of CONFIG1 and cm the two low bits of CONFIG4, each in
                    // 0..3; for example, a CONFIG1 of 0x35 gives (53 & 48) >> 4 = 3.
                    send(gpser,(DalmeRelInterface.driver.getGPSERVU().CONFIG1&48)>>4 ,
                            DalmeRelInterface.driver.getGPSERVU().CONFIG4&0x03);
                    // These run only if send returns normally, and doClick fires the phantom
                    // button's action listeners on this thread.
                    DalmeRelApp.getApplication().taskSize = 7;
                    DalmeRelView.phantom.doClick();
                }catch(Exception ex){
                    // Any failure, including a bad delay value, is printed and shown. The default
                    // and send buttons stay usable.
                    ex.printStackTrace();  
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }          
            }
        });
        add(send);
        
        
        checkboxAutoRestart.setLabel(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").
               getString("autorestart"));
        add(checkboxAutoRestart);
        checkboxAutoRestart.setBounds(20,20,165,21);

        checkboxAutopwroff.setLabel(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").
                getString("autopoweroff"));
        add(checkboxAutopwroff);
        checkboxAutopwroff.setBounds(20, 40, 260, 21);
        
        labelTempoBL.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").
                getString("tempobl"));
        add(labelTempoBL);
        labelTempoBL.setBounds(290, 20, 85, 21);

        JLabel minLabel = new JLabel("[min]");
        minLabel.setBounds(375, 20, 35, 21);
        add(minLabel);
        
        add(textFieldTempoBL);
        if (OsType.isWindows())
           textFieldTempoBL.setBounds(410, 20, 65, 21);
        else
           textFieldTempoBL.setBounds(410, 20, 65, 30);

        // keeps the value in range 0..99, raised to a tenth of the capacity on large batteries
        textFieldTempoBL.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e) {
                // Inserts and removals are routed into changedUpdate, so each edit gets the same
                // check.
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e){
                // The correction is deferred because a Swing document may not be changed inside
                // its own listener notification. Running later also means getText sees the
                // finished text, so the empty moment inside a setText replace is never checked on
                // its own.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        try{
                            // Each setText below fires the listener again and schedules another
                            // check, which settles once the text is a number in range. Trace: a
                            // typed 150 becomes 99; a typed -5 becomes 0, and with a capacity of
                            // 200 then 20, because i is still -5.
                            int i = Integer.parseInt(textFieldTempoBL.getText());
                            if (i > 99)
                                textFieldTempoBL.setText("99");
                            if (i < 0)
                                textFieldTempoBL.setText("0");
                            int batteryCapacity = u.getVirtualUPS().NOMINALBATTCAP;
                            // With a nominal capacity above 120 the delay is raised to at least a
                            // tenth of it, at most 99. For example, a capacity of 200 turns a typed
                            // 5 into 20, and one of 1200 turns it into 99.
                            int least = Math.min(batteryCapacity/10, 99);
                            if (batteryCapacity > 120 && i < least)
                                textFieldTempoBL.setText("" + least);
                        }
                        catch(NumberFormatException ex){
                            // Clearing the field or typing text that is not a number gives 0, and
                            // with a capacity above 120 the next check raises that 0 to the
                            // minimum.
                            textFieldTempoBL.setText("0");
                        }
                    }
                });
            }
        });

        labelMinBypThres.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").
               getString("Minimumbypassthreshold"));
        add(labelMinBypThres);
        labelMinBypThres.setBounds(20, 170, 170, 21);

        labelMaxBypThres.setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").
                getString("maxbypthres"));
        add(labelMaxBypThres);
        labelMaxBypThres.setBounds(20, 200, 170, 21);

        // Because the maximum is raised before the minimum, the extent keeps its default 10,
        // setMinimum pulls the value up to 180, and the bar runs from 180 to 200.
        scrollbarMinByp.setOrientation(JScrollBar.HORIZONTAL);
        scrollbarMinByp.setMaximum(210);
        scrollbarMinByp.setMinimum(180);
        add(scrollbarMinByp);
        scrollbarMinByp.setBounds(290, 170, 175, 20);
       
        scrollbarMinByp.addAdjustmentListener(new AdjustmentListener(){
            public void adjustmentValueChanged(AdjustmentEvent e){
                // The read-only field follows every drag, and every setValue that changes the
                // value.
                textFieldMinByp.setText(e.getValue()+"");
            }
        });

        // This shows the starting value of 180, since no adjustment event has fired yet.
        textFieldMinByp.setText(scrollbarMinByp.getValue()+"");
        textFieldMinByp.setEditable(false);
        add(textFieldMinByp);
        if (OsType.isWindows())
           textFieldMinByp.setBounds(220, 170, 50, 21);
        else
           textFieldMinByp.setBounds(220, 170, 50, 30);

        // Built the same way, this bar starts at 250 and runs from 250 to 264.
        scrollbarMaxByp.setOrientation(JScrollBar.HORIZONTAL);
        scrollbarMaxByp.setMaximum(274);
        scrollbarMaxByp.setMinimum(250);
        add(scrollbarMaxByp);
        scrollbarMaxByp.setBounds(290, 200, 175, 20);

        scrollbarMaxByp.addAdjustmentListener(new AdjustmentListener(){
            public void adjustmentValueChanged(AdjustmentEvent e){
                textFieldMaxByp.setText(e.getValue()+"");
            }
        });

        textFieldMaxByp.setText(scrollbarMaxByp.getValue()+"");
        textFieldMaxByp.setEditable(false);
        add(textFieldMaxByp);
        if (OsType.isWindows())
           textFieldMaxByp.setBounds(220, 200, 50, 21);
        else
           textFieldMaxByp.setBounds(220, 200, 50, 30);
        
        JLabel voltLabel = new JLabel("[V]");
        voltLabel.setBounds(200, 170, 20, 20);
        add(voltLabel);
        // The variable is reused, but each add keeps its own label instance.
        voltLabel = new JLabel("[V]");
        voltLabel.setBounds(200, 200, 20, 20);
        add(voltLabel);
        
    // The panel sits 30 pixels down in its parent and is 495 by 380.
    setBounds(0, 30, 495 , 380);
    }
    
    public JTextField getBL(){
        // The live delay field itself is returned, so a caller's edits pass through the same range
        // listener.
        return textFieldTempoBL;
    }
    
}
