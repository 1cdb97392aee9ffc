/*
 * Builds a Swing configuration panel that adds eco-mode voltage thresholds, a frequency tolerance,
 * a load threshold, an auto-restart wait and a battery-test interval to the ToolConf settings.
 * refresh copies a VirtualVUps snapshot into the widgets, while load and save move the same
 * settings to and from a Data object, each calling its ToolConf counterpart first. send packs the
 * widgets into four config bytes and numbered register writes through GPSER, then stores the bytes
 * in the app's shared vu. Checkbox listeners show or hide the field each checkbox governs, and
 * deferred document listeners clamp typed numbers into range.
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
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.SPH.ToolExternalSPH;

public class ToolConfSPH extends ToolConf{
	private JLabel labelMinEco,labelMaxEco;
	private JTextField textFieldMaxEco, textFieldMinEco;
	private JScrollBar scrollbarMaxEco, scrollbarMinEco;
	private JLabel labelTollByp;
	private JComboBox choiceTollAgg;
	private JCheckBox checkboxSogliaCarico;
	private JTextField textFieldSogliaCarico;
	private JTextField textFieldWaitAutorestart;
	private JTextField textFieldAutoBatTest;
	static boolean adjustOD1 = false;

	/**
	 * initComponents must run before the tweaks below, which adjust widgets it and ToolConf
	 * create; comboBuzzer index 1 ("Disabled") becomes config2 bit 0x04 in send and is chosen in
	 * refresh when vu.CONFIGBUZZERRID is set.
	 */
	public ToolConfSPH(boolean isModem,boolean mini,DalmeRelInterface u) {
    	this.u = u;
    	initComponents();
    	labelRitPowerShare.setText("Dly energyshare");
    	
		// Raising the minimum also pulls a lower current value up to 174, because the scrollbar
		// model keeps its value within its range.
		scrollbarMinByp.setMinimum(174);
		comboBuzzer.removeAllItems();
		comboBuzzer.addItem("Normal");
		comboBuzzer.addItem("Disabled");
		comboBuzzer.setBounds(410, 20, 105, 21);
		JLabel jl = new JLabel("Buzzer");
		jl.setBounds(290, 20, 80, 21);
		add(jl);
		labelSensibility.setVisible(false);
		comboSens.setVisible(false);
		// The layer paints the three titled group frames around the absolute-positioned widgets.
		layer = new JXLayer(this);
        layer.setUI(new XPLayerUI(){
			@Override
			public void customize(Graphics2D g2) {
                paintBorder(g2, 10, 10, 530, 118, "General");
                paintBorder(g2, 10, 135, 530, 100, "Bypass mode");
                paintBorder(g2, 10, 245, 530, 125, "Eco mode");
			}        	
        });
    	// In modem mode each direct child component is disabled, so the panel only displays
    	// values.
    	if(isModem){
    		Component []c=getComponents();
    		for(int i=0;i<c.length;i++)
    			c[i].setEnabled(false);
    	}
    }
	
	/**
	 * Only enables or disables the bypass controls; freqConvEnable takes the opposite value and
	 * becomes config4 bit 4 in updateConf4. For example, passing false disables the controls and
	 * sets bit 4 on the next send.
	 */
	public void setVisibleBypassMode(boolean visible) {
		labelBypassMode.setEnabled(visible);
		comboBypassMode.setEnabled(visible);
		freqConvEnable = !visible; 
	}
	
	boolean freqConvEnable = false;
	
    /**
     * Widgets added by ToolConf are later repositioned by child index, so this relies on the order
     * in which super.initComponents adds them.
     */
    void initComponents() {
    	super.initComponents();
    	labelBuzzer.setVisible(false);
		labelMinEco = new JLabel("Minimum eco mode threshold");
		labelMaxEco = new JLabel("Maximum eco mode threshold");
		labelMinEco.setBounds(20, 283, 170, 21);
		labelMaxEco.setBounds(20, 313, 170, 21);
	   	add(labelMinEco);
	   	add(labelMaxEco);
	   	textFieldMinEco = new JTextField();
	   	textFieldMaxEco = new JTextField();
	   	scrollbarMinEco = new JScrollBar();
	   	scrollbarMinEco.setOrientation(JScrollBar.HORIZONTAL);
		scrollbarMinEco.setMaximum(230);
		scrollbarMinEco.setMinimum(180);
	   	add(scrollbarMinEco);
	   	scrollbarMinEco.setBounds(290, 283, 175, 20);
	   	scrollbarMinEco.addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent e) {
				textFieldMinEco.setText(e.getValue()+"");
			}
	   	});
	   	textFieldMinEco.setText(scrollbarMinEco.getValue()+"");
	   	textFieldMinEco.setEditable(false);
	   	add(textFieldMinEco);
	   	if (OsType.isWindows())
	   		textFieldMinEco.setBounds(220, 283, 50, 21);
	   	else
	   		textFieldMinEco.setBounds(220, 283, 50, 30);
	   	scrollbarMaxEco = new JScrollBar();
	   	scrollbarMaxEco.setOrientation(JScrollBar.HORIZONTAL);
	   	// Range 240 to 274 for the upper eco threshold, set in the same order as the lower one.
	   	scrollbarMaxEco.setMaximum(274);
	   	scrollbarMaxEco.setMinimum(240);
	   	add(scrollbarMaxEco);
	   	scrollbarMaxEco.setBounds(290, 313, 175, 20);
	   	scrollbarMaxEco.addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent e) {
				textFieldMaxEco.setText(e.getValue()+"");
			}
	   	});
	   	textFieldMaxEco.setText(scrollbarMaxEco.getValue()+"");
	   	textFieldMaxEco.setEditable(false);
	   	add(textFieldMaxEco);
	   	if (OsType.isWindows())
	   		textFieldMaxEco.setBounds(220, 313, 50, 21);
	   	else
	   		textFieldMaxEco.setBounds(220, 313, 50, 30);
		labelTollByp = new JLabel("Bypass freq. tol.");
		labelTollByp.setBounds(290,180,100,20);
		labelTollAgg.setBounds(290,60,85,20);
	   	add(labelTollAgg);
		// Index 0 ("3%") to 7 ("10%"); send writes index + 8, so 8 to 15, and refresh subtracts 8
		// again.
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
		JLabel l;
		l = new JLabel("[\u00B1%]");
		l.setBounds(375, 60, 35, 21);
		add(l);
		l = new JLabel("[sec]");
		l.setBounds(185, 20, 35, 21);
		add(l);
		checkboxSogliaCarico = new JCheckBox("Maximum load");
		checkboxSogliaCarico.setBounds(20,100,120,21);
		add(checkboxSogliaCarico);
		l = new JLabel("[%]");
		l.setBounds(185, 100, 35, 21);
		add(l);
		// Checking shows the field with 103; unchecking hides it and writes 255, the disabled
		// marker that the clamp listener skips.
		checkboxSogliaCarico.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				textFieldSogliaCarico.setVisible(checkboxSogliaCarico.isSelected());
				if (checkboxSogliaCarico.isSelected())
					textFieldSogliaCarico.setText("103");
				else
					textFieldSogliaCarico.setText("255");
			}
		});
		textFieldSogliaCarico = new JTextField();
		if (OsType.isWindows())
			textFieldSogliaCarico.setBounds(220, 100, 50, 21);
		else
			textFieldSogliaCarico.setBounds(220, 100, 50, 30);	
		add(textFieldSogliaCarico);
		textFieldSogliaCarico.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
		    public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
		    // The text is corrected later on the event queue because a document cannot be changed
		    // from inside its own change notification; the corrected setText fires this listener
		    // again, but the new value is then in range, so it stops.
		    public void changedUpdate(DocumentEvent e) { SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						try {
							// The text is read when the task runs, not when the event fired, so
							// the transient empty document left by setText's remove step is not
							// what gets parsed. Typing 150 gives 103, and clearing the field gives
							// 0.
							int i = Integer.parseInt(textFieldSogliaCarico.getText());
							// 255 means the load threshold is disabled
							if (i == 255) return;
							if (i < 0) textFieldSogliaCarico.setText("0");
							if (i > 103) textFieldSogliaCarico.setText("103");
						}
						catch (NumberFormatException ex) {
							textFieldSogliaCarico.setText("0");
						}
					}
		    }); }
		});
		textFieldWaitAutorestart = new JTextField();
		if (OsType.isWindows())
			textFieldWaitAutorestart.setBounds(220, 19, 50, 21);
		else
			textFieldWaitAutorestart.setBounds(220, 19, 50, 30);
		add(textFieldWaitAutorestart);
		textFieldWaitAutorestart.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
			public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
		    public void changedUpdate(DocumentEvent e) { SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						try {
							int i = Integer.parseInt(textFieldWaitAutorestart.getText());
							// The wait is kept within 0 to 255; send places it in the low half of
							// register 48.
							if (i < 0) textFieldWaitAutorestart.setText("0");
							if (i > 255) textFieldWaitAutorestart.setText("255");
						}
						catch (NumberFormatException ex) {
							textFieldWaitAutorestart.setText("0");
						}
					}
		    }); }
		});
		// ItemListener also fires on programmatic setSelected changes, so refresh and load show or
		// hide this field without a user click.
		checkboxAutoRestart.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				textFieldWaitAutorestart.setVisible(e.getStateChange()==ItemEvent.SELECTED);
			}
		});
		l = new JLabel("[h]");
		l.setBounds(185, 80, 35, 21);
		add(l);
		textFieldAutoBatTest = new JTextField();
		if (OsType.isWindows())
			textFieldAutoBatTest.setBounds(220, 80, 50, 21);
		else
			textFieldAutoBatTest.setBounds(220, 80, 50, 30);
		add(textFieldAutoBatTest);
		textFieldAutoBatTest.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
		    public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
		    public void changedUpdate(DocumentEvent e) { SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						try {
							// Hours, kept within 0 to 1000; send multiplies by 60 before writing
							// register 49.
							int i = Integer.parseInt(textFieldAutoBatTest.getText());
							if (i < 0) textFieldAutoBatTest.setText("0");
							if (i > 1000) textFieldAutoBatTest.setText("1000");
						}
						catch (NumberFormatException ex) {
							textFieldAutoBatTest.setText("0");
						}
					}
		    }); }
		});
		checkboxAutoBattTest.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				textFieldAutoBatTest.setVisible(e.getStateChange()==ItemEvent.SELECTED);
			}
		});
		// Index 1 ("Disabled") sets config4 bit 3 in updateConf4; refresh selects it when bit 2 or
		// 3 is set.
		comboBypassMode.removeAllItems();
		comboBypassMode.addItem("Enabled");
		comboBypassMode.addItem("Disabled");
		// These child indices refer to components added by ToolConf, in the order it added them.
		getComponent(0).setBounds(295,360,100,20);
		getComponent(1).setBounds(100,360,100,20);
		JLabel volt = new JLabel("[V]");
		volt.setBounds(200, 283, 20, 20);
		add(volt);
		volt = new JLabel("[V]");
		volt.setBounds(200, 313, 20, 20);
		add(volt);
        setBounds(0, 30, 530, 430);
		labelTempoBL.setBounds(290, 40, 85, 21);
		textFieldTempoBL.setBounds(410, 40, 105, 21);
		getComponent(17).setVisible(false);
		l = new JLabel("[min]");
		l.setBounds(375, 40, 35, 21);
		add(l);
		// ActionListener fires only on user action, not on setSelected, so refresh does not
		// trigger this call.
		checkboxAutoRestart.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ToolExternalSPH.maybeShowAutorestart();
			}
		});
    }
    /**
     * Visibility of the wait and battery-test fields follows the checkbox states as they stand
     * after super.load.
     */
    public void load(Data data) {
		super.load(data);
		scrollbarMinEco.setValue(data.mineco);
		textFieldMinEco.setText(scrollbarMinEco.getValue() + "");
		scrollbarMaxEco.setValue(data.maxeco);
		textFieldMaxEco.setText(scrollbarMaxEco.getValue() + "");
		choiceTollAgg.setSelectedIndex(data.tollAgg);
		// As in refresh, 255 marks the load threshold as disabled; the checkbox is set before the
		// text, since its listener overwrites the text.
		checkboxSogliaCarico.setSelected(data.sogliaCarico != 255);
		textFieldSogliaCarico.setVisible(data.sogliaCarico != 255);
		textFieldSogliaCarico.setText(data.sogliaCarico + "");
		textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
		textFieldWaitAutorestart.setText(data.waitAutorestart + "");		
		textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
		textFieldAutoBatTest.setText(data.autoBattest + "");
    }
	
	/**
	 * Unparseable text is stored as 0; a disabled load threshold is stored as its text "255".
	 */
	public void save(Data data) {
		super.save(data);
		data.mineco = scrollbarMinEco.getValue();
		data.maxeco = scrollbarMaxEco.getValue();
		data.tollAgg = choiceTollAgg.getSelectedIndex();
		try { data.sogliaCarico = Integer.parseInt(textFieldSogliaCarico.getText()); } catch (Exception e) { data.sogliaCarico = 0; }
		try { data.waitAutorestart = Integer.parseInt(textFieldWaitAutorestart.getText()); } catch (Exception e) { data.waitAutorestart = 0; }
		try { data.autoBattest = Integer.parseInt(textFieldAutoBatTest.getText()); } catch (Exception e) { data.autoBattest = 0; }
	}
    /**
     * Writes one "label : value" line per setting after ToolConf's lines; the tolerance line takes
     * its label from checkBoxTollAgg but its value from choiceTollAgg.
     */
    public void stampa(PrintWriter out) {
		super.stampa(out);
		out.println(labelMinEco.getText() + " : " + scrollbarMinEco.getValue());
		out.println(labelMaxEco.getText() + " : " + scrollbarMaxEco.getValue());
		out.println(checkBoxTollAgg.getLabel() + " : " + choiceTollAgg.getSelectedItem());
		out.println(checkboxSogliaCarico.getLabel() + " : " + textFieldSogliaCarico.getText());
		out.println(checkboxAutoBattTest.getLabel() + " : " + textFieldAutoBatTest.getText());
		out.println(checkboxAutoRestart.getLabel() + " : " + textFieldWaitAutorestart.getText());
	}
    /**
     * config2 to config4 start from the cached vu bytes and keep only masked bits, so bits this
     * panel does not own survive; the updated bytes are written back to vu, so the next send
     * starts from them.
     */
    public void send(GPSER gpser, int cf, int cm) throws Exception {	
		byte config1 = 0x00;
		byte config2 = ((DalmeRelApp)u).vu.CONFIG2;
		byte config3 = ((DalmeRelApp)u).vu.CONFIG3;
		byte config4 = ((DalmeRelApp)u).vu.CONFIG4;
		// config1 is rebuilt from zero, with cf shifted into bit 4 and above, the power-share
		// index in the low bits, auto-restart at 0x40 and auto power-off at 0x80.
		config1 = (byte)(config1 | (cf << 4));
		// Only bits 0x04, 0x40 and 0x80 survive before cm is ORed in. Stored 0xFF with cm 0 gives
		// 0xC4, which updateConf4 turns into 0xC0 plus its own flags.
		config4 = (byte)(config4 & 0xc4);
		config4 = (byte)(config4 | cm);
		// Bits 3 to 5 are kept; bits 0, 2, 6 and 7 are then set from the battery-test checkbox,
		// buzzer and sensitivity combos.
		config2 = (byte)(config2 & 0x38);
		config3 = (byte)(config3 & 0xfe);
		if (checkboxAutoBattTest.isSelected()) config2 = (byte)(config2 | 0x01);
		if (comboBuzzer.getSelectedIndex() == 1) config2 = (byte)(config2 | 0x04);
		if (comboSens.getSelectedIndex() == 1) config2 = (byte)(config2 | 0x40);
		if (comboSens.getSelectedIndex() == 2) config2 = (byte)(config2 | 0x80);
		config1 = (byte)(config1 | powerShare.getSelectedIndex());
		if (checkboxAutoRestart.isSelected()) config1 = (byte)(config1 | 0x40);
		if (checkboxAutopwroff.isSelected()) config1 = (byte)(config1 | 0x80);
		config4 = updateConf4(config4); 
		gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, config1)));
		// This is the only write in this method made with syncExecute rather than asyncExecute.
		gpser.syncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, config3)));

		gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(memdin, tempoBL())));

		int tempoautrid;
		try { tempoautrid = Integer.parseInt(textFieldTempoAut.getText()); }
		catch (Exception e) { tempoautrid = 300; }
		// 0xffff disables the automatic power-on delay
		if (checkboxAutLeft.isSelected() & tempoautrid < 0xffff)
			gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
		else 
			gpser.asyncExecute(gpser.writeNum(41, 0xffff));
		// Bypass thresholds are written as raw scrollbar values.
		gpser.asyncExecute(gpser.writeNum(42, scrollbarMinByp.getValue()));
		gpser.asyncExecute(gpser.writeNum(43, scrollbarMaxByp.getValue()));
		
		int ritPowerShareDelay=0;
		try {ritPowerShareDelay = Integer.parseInt(ritPowerShare.getText());}
		catch (Exception e) {ritPowerShareDelay=0;}
		gpser.asyncExecute(gpser.writeNum(51, ritPowerShareDelay));
		
		((DalmeRelApp)u).vu.CONFIG1 = config1;
		((DalmeRelApp)u).vu.CONFIG2 = config2;
		((DalmeRelApp)u).vu.CONFIG3 = config3;
		((DalmeRelApp)u).vu.CONFIG4 = config4;
		gpser.asyncExecute(gpser.writeNum(45, scrollbarMinEco.getValue()));
		gpser.asyncExecute(gpser.writeNum(46, scrollbarMaxEco.getValue()));
		// The high part carries vu.PLLSPEED unchanged; the tolerance index 7 ("10%") is sent as
		// 15, and the same value is cached in vu.
		gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(((DalmeRelApp)u).vu.PLLSPEED, choiceTollAgg.getSelectedIndex() + 8)));
		((DalmeRelApp)u).vu.TOLLFREQAGGANCIO = choiceTollAgg.getSelectedIndex() + 8;
		// Register 48 pairs the load threshold (high) with the auto-restart wait (low); the parse
		// fallbacks are 103 and 5.
		int high=0, low=0;
		try {low = Integer.parseInt(textFieldWaitAutorestart.getText()); }
		catch (Exception e) { low = 5; }
		try {high = Integer.parseInt(textFieldSogliaCarico.getText()); }
		catch (Exception e) { high = 103; }
		gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(high, low)));
		// The field holds hours and the register minutes, so the default "40" is sent as 2400,
		// as is the parse-failure fallback of 40 hours.
		try { low = Integer.parseInt(textFieldAutoBatTest.getText()) * 60; }
		catch (Exception e) { low = 40 * 60; }
		gpser.asyncExecute(gpser.writeNum(49, low));
		// Blocks the calling thread for 500 ms before returning.
		Thread.sleep(500);
	}
	
	/**
	 * Unchecking fires the item listener only if the box was checked, so the explicit 255 text and
	 * hiding cover the already-unchecked case as well.
	 */
	public void defaultConfiguration() {
		super.defaultConfiguration();
		scrollbarMinEco.setValue(200);
		textFieldMinEco.setText("200");
		scrollbarMaxEco.setValue(253);
		textFieldMaxEco.setText("253");
		// Index 7 is "10%", sent as 15.
		choiceTollAgg.setSelectedIndex(7);
		textFieldWaitAutorestart.setText("5");
		checkboxSogliaCarico.setSelected(false);
		textFieldSogliaCarico.setText("255");
		textFieldSogliaCarico.setVisible(false);
		// 40 hours, which send writes as 2400 minutes.
		textFieldAutoBatTest.setText("40");
		comboBuzzer.setSelectedIndex(0);
	}
	

  /**
   * Resets only the auto-restart wait beyond what ToolConf resets.
   */
  public void defaultConfiguration1() {
  	super.defaultConfiguration1();
  	textFieldWaitAutorestart.setText("5");
  }

  /**
   * Resets only the battery-test interval beyond what ToolConf resets.
   */
  public void defaultConfiguration2() {
  	super.defaultConfiguration2();
  	textFieldAutoBatTest.setText("40");
  }

	/**
	 * Unlike defaultConfiguration, picks index 2 ("5%") and leaves the load-threshold checkbox and
	 * visibility as they are.
	 */
	private void defaultConfiguration3() {
		scrollbarMinEco.setValue(200);
		textFieldMinEco.setText("200");
		scrollbarMaxEco.setValue(253);
		textFieldMaxEco.setText("253");
		choiceTollAgg.setSelectedIndex(2);
		textFieldSogliaCarico.setText("255");
	}

	/**
	 * Does not call a ToolConf refresh; every widget it sets is filled directly from vu.
	 */
	public void refresh(VirtualVUps vu) {
		byte config4 = vu.CONFIG4;
  	 	memdin = vu.MEMDIN;
  		checkboxAutoBattTest.setSelected(vu.CONFIGBATTESTAU);
  		if (vu.CONFIGBUZZERRID) comboBuzzer.setSelectedIndex(1);
  		else comboBuzzer.setSelectedIndex(0);
		comboSens.setSelectedIndex(vu.CONFIGSENSINT);
  	 	powerShare.setSelectedIndex(vu.CONFIGPWRSHR);
  	 	// This method only hides the power-share controls; nothing here shows them again.
  	 	if(vu.POWERSS=='0'){
  	 		labelPowerShare.setVisible(false);
  	 		powerShare.setVisible(false);
  	 		labelRitPowerShare.setVisible(false);
  	 		labelRitPowerShares.setVisible(false);
  	 		ritPowerShare.setVisible(false);  	 		
  	 	}
	  	checkboxAutoRestart.setSelected(vu.CONFIGAUTOREST);
	  	checkboxAutopwroff.setSelected(vu.CONFIGAUTOPWROF);
	  	textFieldTempoBL.setText(vu.TEMPOBL + "");
	  	// 65535 marks the automatic power-on delay as off, matching the 0xffff that send writes
	  	// when the box is unchecked.
	  	checkboxAutLeft.setSelected(vu.TEMPOAUTONRID != 65535);
  		textFieldTempoAut.setVisible(vu.TEMPOAUTONRID != 65535);
  		if (vu.TEMPOAUTONRID != 65535)
  			textFieldTempoAut.setText(vu.TEMPOAUTONRID + "");
		scrollbarMinByp.setValue(vu.SOGLIAMINBYPASS);
		scrollbarMaxByp.setValue(vu.SOGLIAMAXBYPASS);
  		textFieldMinByp.setText(""+scrollbarMinByp.getValue());
  		textFieldMaxByp.setText(""+scrollbarMaxByp.getValue());
  		// Checked when config4 bit 4, the bit updateConf4 fills from freqConvEnable, is clear.
  		checkBoxTollAgg.setSelected((config4 & 0x10) != 0x10);
		scrollbarMinEco.setValue(vu.SOGLIAMINECO);
		textFieldMinEco.setText(scrollbarMinEco.getValue() + "");
		scrollbarMaxEco.setValue(vu.SOGLIAMAXECO);
		textFieldMaxEco.setText(scrollbarMaxEco.getValue() + "");
		// An index past the list, such as a stored 20 giving 12, makes setSelectedIndex throw, and
		// the first entry is chosen instead.
		try { choiceTollAgg.setSelectedIndex(vu.TOLLFREQAGGANCIO - 8); } 
		catch (Exception e){ choiceTollAgg.setSelectedIndex(0); }
  		// Masking keeps only the low 8 bits, so a sign-extended -1 reads as 255, the disabled
  		// marker. The checkbox is set first because its listener overwrites the text.
  		int soglia = vu.SOGLIACARICO & 0xff;
  		checkboxSogliaCarico.setSelected(soglia != 255);
  		textFieldSogliaCarico.setVisible(soglia != 255);
  		textFieldSogliaCarico.setText(soglia + "");
		textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
		textFieldWaitAutorestart.setText(vu.ATTRIACCRITORNORETE + "");
		textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
		// Minutes from the device become whole hours by integer division, so 2450 shows as 40.
		textFieldAutoBatTest.setText(vu.INTERVTESTBATTERIA / 60 + "");
		// Either bit 2 or bit 3 counts as bypass disabled, although updateConf4 sets only bit 3.
		if ((config4 & 0x0c) != 0) comboBypassMode.setSelectedIndex(1);
		else comboBypassMode.setSelectedIndex(0);
	}
	// Clears bits 2-4 of config4, then sets the bypass-disabled and frequency converter flags
	byte updateConf4(byte config4) {
		// Stored 0xC4 with bypass disabled and freqConvEnable false gives 0xC0, then 0xC8.
		config4 = (byte) (config4 & 0xe3);
		if (comboBypassMode.getSelectedIndex() == 1)
			config4 = (byte) (config4 | (1 << 3));
		if (freqConvEnable)
			config4 = (byte) (config4 | (1 << 4));
		return config4;
	}
}
