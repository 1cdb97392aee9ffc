/*
 * Extends the base configuration panel with eco-mode voltage thresholds, a ± frequency tolerance
 * choice, a maximum-load limit, an autorestart delay and an automatic battery-test interval, all
 * laid out at fixed pixel positions. Values move in three ways: load and save copy them to and
 * from a Data object, refresh pulls them from the VirtualVUps snapshot, and send writes them to
 * the device as numbered parameters through GPSER. Each override calls its superclass counterpart
 * before handling the fields added here. Document listeners keep the free-text fields clamped to
 * their ranges while the user types.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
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

public class ToolConfMO4 extends ToolConf
{
	private JLabel labelMinEco, labelMaxEco;
	private JTextField textFieldMaxEco, textFieldMinEco;
	private JScrollBar scrollbarMaxEco, scrollbarMinEco;
	private JLabel labelTollByp;
   	private JComboBox choiceTollAgg;
	private JCheckBox checkboxSogliaCarico;
	/**
	 * Holds the load limit in percent, 0 to 103, or 255 when the limit is switched off; the
	 * checkbox above shows or hides it.
	 */
	private JTextField textFieldSogliaCarico;
	private JTextField textFieldWaitAutorestart;
	private JTextField textFieldAutoBatTest;

	public ToolConfMO4(boolean isModem, boolean mini, DalmeRelInterface u)
	{
		this.u=u;
		initComponents();
		layer=new JXLayer(this);
		layer.setUI(new XPLayerUI() 
		{
			public void customize(Graphics2D g2)
			{
				// Frame coordinates match the component bounds set in initComponents, e.g. the eco
				// frame spans y 245 to 370 around the rows at 283 and 313, so moving controls
				// means moving these frames too.
				paintBorder(g2, 10,  10, 530, 118, "General");
				paintBorder(g2, 10, 135, 530, 100, "Bypass mode");
				paintBorder(g2, 10, 245, 530, 125, "Eco mode");
			}
		});
		// In modem mode only the panel's direct children are disabled, one by one.
		if (isModem)
		{
			Component[] c=getComponents();
			for (int i=0; i<c.length; i++)
				c[i].setEnabled(false);
		}
	}
   public void load(Data data)
	{
		super.load(data);
		scrollbarMinEco.setValue(data.mineco);
		textFieldMinEco.setText(data.mineco+"");
		scrollbarMaxEco.setValue(data.maxeco);
		textFieldMaxEco.setText(data.maxeco+"");
		choiceTollAgg.setSelectedIndex(data.tollAgg);
		textFieldSogliaCarico.setText(data.sogliaCarico+"");
		// Field visibility follows the checkbox state as it stands after super.load has run.
		textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
		textFieldWaitAutorestart.setText(data.waitAutorestart+"");
		textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
		textFieldAutoBatTest.setText(data.autoBattest+"");
	}      
	public void save(Data data)
	{
		super.save(data);
		// Eco thresholds are taken from the scrollbars, not from their read-only text fields.
		data.mineco=scrollbarMinEco.getValue();
		data.maxeco=scrollbarMaxEco.getValue();
		data.tollAgg=choiceTollAgg.getSelectedIndex();
		// Text that does not parse, including an empty field, is stored as 0; send uses different
		// fallbacks for the same fields.
		try{data.sogliaCarico=Integer.parseInt(textFieldSogliaCarico.getText());}
		catch(Exception e){data.sogliaCarico=0;}
		try{data.waitAutorestart=Integer.parseInt(textFieldWaitAutorestart.getText());}
		catch(Exception e){data.waitAutorestart=0;}
		try{data.autoBattest=Integer.parseInt(textFieldAutoBatTest.getText());}
		catch(Exception e){data.autoBattest=0;}
	}
	public void stampa(PrintWriter out)
	{
		super.stampa(out);
		// Prints each setting as label and current value after the superclass lines; eco values
		// come from the bars, the rest as shown in their fields.
		out.println(labelMinEco.getText()+" : "+scrollbarMinEco.getValue());
		out.println(labelMaxEco.getText()+" : "+scrollbarMaxEco.getValue());
		out.println(checkBoxTollAgg.getLabel()+" : "+choiceTollAgg.getSelectedItem());
		out.println(checkboxSogliaCarico.getText()+" : "+textFieldSogliaCarico.getText());
		out.println(checkboxAutoBattTest.getLabel()+" : "+textFieldAutoBatTest.getText());
		out.println(checkboxAutoRestart.getLabel()+" : "+textFieldWaitAutorestart.getText());
	}
	public void send(GPSER gpser, int cf, int cm) throws Exception
	{
		super.send(gpser, cf, cm);
		// Parameters 45 to 49 are written in this order after the superclass writes; 47 combines
		// the cached PLLSPEED with the tolerance index through DalmeRelApp.word.
		gpser.asyncExecute(gpser.writeNum(45, scrollbarMinEco.getValue()));
		gpser.asyncExecute(gpser.writeNum(46, scrollbarMaxEco.getValue()));
		gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(((DalmeRelApp)u).vu.PLLSPEED, choiceTollAgg.getSelectedIndex())));
		((DalmeRelApp)u).vu.TOLLFREQAGGANCIO=choiceTollAgg.getSelectedIndex();
		// The cached TOLLFREQAGGANCIO is updated just above so a later refresh reselects the sent
		// tolerance. Parameter 48 passes the load limit as high and the autorestart delay as low
		// to word; unparsable text falls back to 103 and 5.
		int high=0, low=0;
		try{low=Integer.parseInt(textFieldWaitAutorestart.getText());}catch(Exception e){low=5;}
		try{high=Integer.parseInt(textFieldSogliaCarico.getText());}catch(Exception e){high=103;}
		gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(high, low)));
		// battery test interval is entered in hours and sent in minutes
		try{low=Integer.parseInt(textFieldAutoBatTest.getText())*60;}catch(Exception e){low=40;}
		// For example 12 hours is sent as 720; unparsable text sends 40.
		gpser.asyncExecute(gpser.writeNum(49, low));
	}
	public void defaultConfiguration()
	{
		super.defaultConfiguration();
		// Defaults 200 and 253 lie inside the reachable scrollbar ranges of 180–220 and 240–264;
		// index 10 selects 5%.
		scrollbarMinEco.setValue(200);
		textFieldMinEco.setText("200");
		scrollbarMaxEco.setValue(253);
		textFieldMaxEco.setText("253");
		choiceTollAgg.setSelectedIndex(10);
		textFieldWaitAutorestart.setText("5");
		// setSelected(false) fires an item event only if the box was checked, so the text 255 and
		// the hidden state are also set explicitly to get the same result either way.
		checkboxSogliaCarico.setSelected(false);
		textFieldSogliaCarico.setText("255");
		textFieldSogliaCarico.setVisible(false);
		textFieldAutoBatTest.setText("40");
	}
	public void defaultConfiguration1()
	{
		super.defaultConfiguration1();
		textFieldWaitAutorestart.setText("5");
	}
	public void defaultConfiguration2()
	{
		super.defaultConfiguration2();
		textFieldAutoBatTest.setText("40");
	}
	private void defaultConfiguration3()
	{
		// Resets only the eco and tolerance defaults and writes 255 into the load field without
		// changing its checkbox or visibility.
		scrollbarMinEco.setValue(200);
		textFieldMinEco.setText("200");
		scrollbarMaxEco.setValue(253);
		textFieldMaxEco.setText("253");
		choiceTollAgg.setSelectedIndex(10);
		textFieldSogliaCarico.setText("255");
	}
	public void refresh(VirtualVUps vu)
	{
		super.refresh(vu);
		// Values outside a bar's range are clamped by the scrollbar model, and the text is read
		// back from the bar so it shows the clamped value.
		scrollbarMinEco.setValue(vu.SOGLIAMINECO);
		textFieldMinEco.setText(scrollbarMinEco.getValue()+"");
		scrollbarMaxEco.setValue(vu.SOGLIAMAXECO);
		textFieldMaxEco.setText(scrollbarMaxEco.getValue()+"");
		// JComboBox throws IllegalArgumentException for an index outside 0 to 15, so an unknown
		// device value falls back to the first entry, 0.1%.
		try
		{choiceTollAgg.setSelectedIndex(vu.TOLLFREQAGGANCIO);}
		catch(Exception e)
		{choiceTollAgg.setSelectedIndex(0);}
		// Masking keeps the low eight bits, so the result is 0 to 255 whatever the sign of the
		// stored value.
		int soglia=vu.SOGLIACARICO&0xff;
		checkboxSogliaCarico.setSelected(soglia!=255); //255 = load threshold disabled
		textFieldSogliaCarico.setVisible(soglia!=255);
		textFieldSogliaCarico.setText(soglia+"");
		textFieldWaitAutorestart.setVisible(checkboxAutoRestart.isSelected());
		textFieldWaitAutorestart.setText(vu.ATTRIACCRITORNORETE+"");
		textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
		// Minutes from the device become whole hours by integer division, e.g. 90 shows as 1; send
		// multiplies by 60 again.
		textFieldAutoBatTest.setText(vu.INTERVTESTBATTERIA/60+"");
		// With the tolerance checkbox cleared, the bypass combo is forced to index 3, Disabled w/o
		// link.
		if (!checkBoxTollAgg.isSelected()) 
			comboBypassMode.setSelectedIndex(3);
	}
	void initComponents()
	{
		super.initComponents();
		labelMinEco=new JLabel("Minimum eco mode threshold");
		labelMaxEco=new JLabel("Maximum eco mode threshold");
		labelMinEco.setBounds(20, 283, 170, 21);
		labelMaxEco.setBounds(20, 313, 170, 21);
		add(labelMinEco);
	   add(labelMaxEco);
	   textFieldMinEco=new JTextField();
	   textFieldMaxEco=new JTextField();
	   scrollbarMinEco=new JScrollBar();
	   scrollbarMinEco.setOrientation(JScrollBar.HORIZONTAL);
	   // A default JScrollBar has a visible extent of 10, so the highest value the user can reach
	   // is maximum minus 10: 220 here, 264 for the maximum bar. Setting the minimum after the
	   // maximum also lifts the initial value from 0 to 180.
	   scrollbarMinEco.setMaximum(230);
	   scrollbarMinEco.setMinimum(180);
	   add(scrollbarMinEco);
	   scrollbarMinEco.setBounds(290, 283, 175, 20);
	   scrollbarMinEco.addAdjustmentListener(new AdjustmentListener()
	   	{
	   		// Keeps the read-only field in step with the bar on every value change, including
	   		// setValue calls from load, refresh and the defaults.
	   		public void adjustmentValueChanged(AdjustmentEvent e)
	   		{textFieldMinEco.setText(e.getValue()+"");}
	   	});
	   textFieldMinEco.setText(scrollbarMinEco.getValue()+"");
	   textFieldMinEco.setEditable(false);
	   add(textFieldMinEco);
	   if (OsType.isWindows())	textFieldMinEco.setBounds(220, 283, 50, 21);
	   else							textFieldMinEco.setBounds(220, 283, 50, 30);
	   scrollbarMaxEco=new JScrollBar();
	   scrollbarMaxEco.setOrientation(JScrollBar.HORIZONTAL);
	   scrollbarMaxEco.setMaximum(274);
	   scrollbarMaxEco.setMinimum(240);
	   add(scrollbarMaxEco);
	   scrollbarMaxEco.setBounds(290, 313, 175, 20);
	   scrollbarMaxEco.addAdjustmentListener(new AdjustmentListener()
	   	{
	   		public void adjustmentValueChanged(AdjustmentEvent e)
	   		{textFieldMaxEco.setText(e.getValue()+"");}
	   	});
	   textFieldMaxEco.setText(scrollbarMaxEco.getValue()+"");
	   textFieldMaxEco.setEditable(false);
	   add(textFieldMaxEco);
	   if (OsType.isWindows())	textFieldMaxEco.setBounds(220, 313, 50, 21);
	   else							textFieldMaxEco.setBounds(220, 313, 50, 30);
	   labelTollByp=new JLabel("Bypass freq. tol.");
	   labelTollByp.setBounds(290, 180, 100, 20);
	   labelTollAgg.setBounds(290, 60, 85, 20);	     
		add(labelTollAgg);  	
   	// Entry order matters: the selected index, 0 to 15, is what is saved, sent and compared with
   	// the device value, so inserting an entry shifts every stored setting.
   	choiceTollAgg=new JComboBox();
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
		choiceTollAgg.setBounds(410, 60,105, 20);
      add(choiceTollAgg);
      JLabel l=new JLabel("[\u00b1%]");
   	   l.setBounds(375, 60, 35, 21);
   	   add(l);
   	l=new JLabel("[sec]");
   	   l.setBounds(185, 20, 35, 21);
   	   add(l);
   	checkboxSogliaCarico=new JCheckBox("Maximum load");
   	   checkboxSogliaCarico.setBounds(20, 100, 120, 21);
   	   add(checkboxSogliaCarico);
   	l=new JLabel("[%]");
   	   l.setBounds(185, 100, 35, 21);
   	   add(l);
   	checkboxSogliaCarico.addItemListener(new ItemListener()
   		{
   			public void itemStateChanged(ItemEvent e)
   			{
   				textFieldSogliaCarico.setVisible(checkboxSogliaCarico.isSelected());
   				// Checking proposes 103, the top of the allowed range; unchecking writes 255, the
   				// value refresh treats as disabled.
   				if (checkboxSogliaCarico.isSelected()) textFieldSogliaCarico.setText("103");
   				else textFieldSogliaCarico.setText("255");
   			}
   		});
   	textFieldSogliaCarico=new JTextField();
		if (OsType.isWindows())	textFieldSogliaCarico.setBounds(220, 100, 50, 21);
		else							textFieldSogliaCarico.setBounds(220, 100, 50, 30);
		add(textFieldSogliaCarico);
		textFieldSogliaCarico.getDocument().addDocumentListener(new DocumentListener()
      	{
      		public void insertUpdate(DocumentEvent e)
      		{changedUpdate(e);}
				public void removeUpdate(DocumentEvent e)
				{changedUpdate(e);}
				public void changedUpdate(DocumentEvent e)
				{
					// The correction is deferred because a Swing document may not be modified from
					// inside its own listener; each setText then triggers this listener again,
					// which finds the value in range and stops.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								int i=Integer.parseInt(textFieldSogliaCarico.getText());
								// 255 passes unchanged because it marks the limit as off;
								// otherwise typing 150 becomes 103, -4 becomes 0, and empty or
								// non-numeric text becomes 0.
								if (i==255) return;
								if (i<0) textFieldSogliaCarico.setText("0");
								if (i>103) textFieldSogliaCarico.setText("103");
							}
							catch (NumberFormatException ex) {textFieldSogliaCarico.setText("0");}
						}
					});
				}
      	});
      textFieldWaitAutorestart=new JTextField();
		if (OsType.isWindows())	textFieldWaitAutorestart.setBounds(220, 19, 50, 21);
		else							textFieldWaitAutorestart.setBounds(220, 19, 50, 30);
		add(textFieldWaitAutorestart);
      textFieldWaitAutorestart.getDocument().addDocumentListener(new DocumentListener()
      	{
      		public void insertUpdate(DocumentEvent e)
      		{changedUpdate(e);}
				public void removeUpdate(DocumentEvent e)
				{changedUpdate(e);}
				public void changedUpdate(DocumentEvent e)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								// Same deferred clamp with range 0 to 255 and no off value.
								int i=Integer.parseInt(textFieldWaitAutorestart.getText());
								if (i<0) textFieldWaitAutorestart.setText("0");
								if (i>255) textFieldWaitAutorestart.setText("255");
							}
							catch (NumberFormatException ex) {textFieldWaitAutorestart.setText("0");}
						}
					});
				}
      	});
      checkboxAutoRestart.addItemListener(new ItemListener()
   		{
   			public void itemStateChanged(ItemEvent e)
   			{textFieldWaitAutorestart.setVisible(e.getStateChange()==ItemEvent.SELECTED);}
   		});
      l=new JLabel("[h]");
   	   l.setBounds(185, 80, 35, 21);
   	   add(l);
   	textFieldAutoBatTest=new JTextField();
		if (OsType.isWindows())	textFieldAutoBatTest.setBounds(220, 80, 50, 21);
		else							textFieldAutoBatTest.setBounds(220, 80, 50, 30);
		add(textFieldAutoBatTest);
      textFieldAutoBatTest.getDocument().addDocumentListener(new DocumentListener()
      	{
      		public void insertUpdate(DocumentEvent e)
      		{changedUpdate(e);}
				public void removeUpdate(DocumentEvent e)
				{changedUpdate(e);}
				public void changedUpdate(DocumentEvent e)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								// The battery-test interval in hours is held to 0 to 1000, at most
								// 60000 minutes once send converts it.
								int i=Integer.parseInt(textFieldAutoBatTest.getText());
								if (i<0) textFieldAutoBatTest.setText("0");
								if (i>1000) textFieldAutoBatTest.setText("1000");
							}
							catch (NumberFormatException ex) {textFieldAutoBatTest.setText("0");}
						}
					});
				}
      	});
      checkboxAutoBattTest.addItemListener(new ItemListener()
   		{
   			public void itemStateChanged(ItemEvent e)
   			{textFieldAutoBatTest.setVisible(e.getStateChange()==ItemEvent.SELECTED);}
   		});
   	// Replaces the superclass entries; the five indices 0 to 4 are the ones updateConf4 turns into
   	// bits.
   	comboBypassMode.removeAllItems();
   	comboBypassMode.addItem("Enabled high sens.");
   	comboBypassMode.addItem("Enabled low sens.");
   	comboBypassMode.addItem("Disabled w/ link");
   	comboBypassMode.addItem("Disabled w/o link");
   	comboBypassMode.addItem("Active in stand-by");
   	// Repositions the children at positions 0 and 1 in the panel's order, so adding components
   	// before super.initComponents would move different ones.
   	getComponent(0).setBounds(295, 360, 100, 20);
      getComponent(1).setBounds(100, 360, 100, 20);
		JLabel volt=new JLabel("[V]");
		volt.setBounds(200, 283, 20, 20);
		add(volt);
		volt=new JLabel("[V]");
		volt.setBounds(200, 313, 20, 20);
		add(volt);
		setBounds(0, 30, 530, 430);
	}
	// encodes the selected bypass mode into bits 2-5 of configuration byte 4
	static byte updateConf4(byte config4)
	{
   	// Mask 0xc3 clears bits 2 to 5 first, so the previous mode never leaks through; index 0 leaves
   	// them clear, 1 sets 4, 2 sets 8, 3 sets 24 and 4 sets 32. For example 0xFF with index 3
   	// becomes 0xC3 | 0x18 = 0xDB.
   	config4=(byte)(config4 & 0xc3);
   	if (comboBypassMode.getSelectedIndex()==1) config4=(byte)(config4 | 4);
   	if (comboBypassMode.getSelectedIndex()==2) config4=(byte)(config4 | 8);
   	if (comboBypassMode.getSelectedIndex()==3) config4=(byte)(config4 | 24);
   	if (comboBypassMode.getSelectedIndex()==4) config4=(byte)(config4 | 32);
   	return config4;
	}
}
