/*
 * Swing panel that sets a UPS's battery capacity and the battery voltage at which it switches on
 * again, and moves these settings between the screen, a Data record, a printed report and the
 * device. refresh fills it from a VirtualVUps snapshot and stores the nominal battery voltage in
 * vbat. That value gates the capacity field: it becomes editable, and is sent, only when the typed
 * voltage equals it. load and save turn the selected threshold button into a numeric code in Data
 * and back. send writes the capacity to register 4 and the threshold, in hundredths of a volt, to
 * register 39 through GPSER, and the Send button gets that protocol from the active driver.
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

public class ToolExpSER extends JPanel implements InterfaceExpandBattery
{

	//Battery Box--------
	  private int vbat;
	  /**
	   * checkDerating comes from the constructor and notDerated from refresh; the capacity warning
	   * fires only when both are true.
	   */
	  boolean checkDerating = false;
	  boolean notDerated = false;
	//-------------------
	  
	  
	  @Override
	  public void load(Data data)
	  {
		    // Codes 0 to 4 cover Always through 11.6 V and 12.0 V, while 11.8 V uses code 33; any
		    // other value leaves the current selection unchanged.
		    switch(data.vbatautoon)
		    {
		      case 0:
		          thresholdAlways.setSelected(true);
		          break;

		      case 1:
		    	  threshold110.setSelected(true);
		          break;
		          
		      case 2:
		    	  threshold113.setSelected(true);
		          break;
		          
		      case 3:
		    	  threshold116.setSelected(true);
		          break;
		          
		      case 4:
		    	  threshold120.setSelected(true);
		          break;
		          
		      case 33:
		          threshold118.setSelected(true);
		          break;
		    }
		  
	  }
	   
  
  @Override
  public void save(Data data)
  {
	// The buttons share a ButtonGroup, so at most one of these assignments runs; if none is
	// selected, data.vbatautoon keeps its old value.
	if(thresholdAlways.isSelected())
		    	  data.vbatautoon = 0;
		      
		      if(threshold110.isSelected())
		    	  data.vbatautoon = 1;
		      
		      if(threshold113.isSelected())
		    	  data.vbatautoon = 2;
		      
		      if(threshold116.isSelected())
		    	  data.vbatautoon = 3;
		      
		      if(threshold118.isSelected())
		    	  data.vbatautoon = 33;
		      
		      if(threshold120.isSelected())
		    	  data.vbatautoon = 4;
		      
  }
  
  
  @Override
  public void stampa(PrintWriter out)
  {
        // The capacity line prints the capacityField text whether or not the field is editable. If
        // no threshold button is selected, nothing follows the colon and the line is not ended.
        out.println();
        out.println(capacityLabel.getText() + " : " + capacityField.getText());
        out.print(thresholdLabel.getText() + " : ");
        if(thresholdAlways.isSelected())
            out.println(thresholdAlways.getLabel());
         if(threshold110.isSelected())
            out.println(threshold110.getLabel());
         if(threshold113.isSelected())
            out.println(threshold113.getLabel());
         if(threshold116.isSelected())
            out.println(threshold116.getLabel());
         if(threshold118.isSelected())
            out.println(threshold118.getLabel());
         if(threshold120.isSelected())
            out.println(threshold120.getLabel());
  }
  
  public void send(GPSER gpser) throws Exception
  {
	    //Battery
	    try
	    {
	    	// This is the same voltage test the LED uses. A non-numeric voltage or capacity throws
	    	// NumberFormatException, which is caught here. The capacity is then skipped without
	    	// notice, but the threshold below is still sent.
	    	if(Integer.parseInt(voltageField.getText()) == vbat)
	    	{
	    		//Battery Capacity
	    		gpser.asyncExecute(gpser.writeNum(4,Integer.parseInt(capacityField.getText())));
	    		
	    		// The read-only display is updated only after the capacity write has been queued.
	    		actualCapacityField.setText(capacityField.getText());
	    	}
	    }
	    catch(Exception ex)
	    {}
	    
        // The value is the threshold times 100, so 11.3 V becomes 1130. Always sends 1060, which
        // refresh reads back as 10.6.
        if(thresholdAlways.isSelected())
        	//Threshold for auto-on
        	gpser.asyncExecute(gpser.writeNum(39,1060));

        if(threshold110.isSelected())
        	gpser.asyncExecute(gpser.writeNum(39,1100));

        if(threshold113.isSelected())
            gpser.asyncExecute(gpser.writeNum(39,1130));
        if(threshold116.isSelected())
            gpser.asyncExecute(gpser.writeNum(39,1160));
        if(threshold118.isSelected())
            gpser.asyncExecute(gpser.writeNum(39,1180));
        if(threshold120.isSelected())
            gpser.asyncExecute(gpser.writeNum(39,1200));

  }
  
  /**
   * The float cast on the numerator makes the division fractional. With 900 W and 1000 VA the
   * ratio is 0.9, which is at least 0.89, so notDerated becomes true.
   */
  public void refresh(VirtualVUps vu)
  {
	    //Battery
	    notDerated = (float) vu.NOMINALPOWERW / vu.NOMINALPOWERVA >= 0.89f;
		
	    //Battery Capacity
	    actualCapacityField.setText(vu.NOMINALBATTCAP + "");
	    
	    // vbat starts at 0 until refresh runs, so before that no typed voltage of at least one
	    // digit can match it except "0".
	    vbat = vu.NOMINALBATTVOLT;
	    
        // These are exact float comparisons against literals. A reading that matches none of them
        // leaves the previous selection in place.
        if(vu.VBATAUTOON == 10.6f)
    	{
        	thresholdAlways.setSelected(true);
    	}
        
        if(vu.VBATAUTOON == 11.0f)
    	{
        	threshold110.setSelected(true);
    	}
        
        if(vu.VBATAUTOON == 11.3f)
    	{
        	threshold113.setSelected(true);
    	}
        
        if(vu.VBATAUTOON == 11.6f)
    	{
        	threshold116.setSelected(true);
    	}
        
        if(vu.VBATAUTOON == 11.8f)
    	{
        	threshold118.setSelected(true);
    	}
        
        if(vu.VBATAUTOON == 12f)
    	{
        	threshold120.setSelected(true);
    	}
  }
  
  /**
   * This constructor builds no components, so every component field stays null.
   */
  public ToolExpSER()
  {}
  
  public ToolExpSER(boolean isModem, boolean checkDerating)
  {
	  
	  // Components must exist before the loop below can disable them.
	  initComponents();
	  
	  if(isModem)
	  {
		  // A modem setup disables every child added by initComponents, which makes the whole
		  // panel read-only.
		  Component c[] = this.getComponents();
		  
		  for(int i=0;i<c.length;i++)
		  {
			  c[i].setEnabled(false);
		  }  
	  }
	  
	  // The listeners read this field when an event fires, so setting it after the components are
	  // built still takes effect.
	  this.checkDerating = checkDerating;
	  
  }
  
  private void initComponents()
  {
      // Create fields
      voltageLabel = new JLabel();
      ledOk = new JLed();
      voltageField = new JTextField();

      capacityLabel = new JLabel();
      capacityField = new JTextField();

      thresholdLabel = new JLabel();

      thresholdAlways = new JRadioButton("",false);
      threshold110 = new JRadioButton("",false);
      threshold113 = new JRadioButton("",false);
      threshold116 = new JRadioButton("",false);
      threshold118 = new JRadioButton("",false);
      threshold120 = new JRadioButton("",false);
      // The group keeps the selection exclusive, and save, stampa and send rely on at most one
      // button being selected.
      ButtonGroup group = new ButtonGroup();
      group.add(thresholdAlways);
      group.add(threshold110);
      group.add(threshold113);
      group.add(threshold116);
      group.add(threshold118);
      group.add(threshold120);

      actualCapacityLabel = new JLabel();
      actualCapacityField = new JTextField();
      send = new JButton("Send");
      
      // With no layout manager, each component is placed by the setBounds coordinates that follow.
      this.setLayout(null);

      // Battery Voltage
      voltageLabel.setText("Battery voltage [Vdc]");
      this.add(voltageLabel);
      voltageLabel.setBounds(10, 10, 150, 20); // BOUNDS

      capacityLabel.setText("Battery capacity [Ah]");
      this.add(capacityLabel);
      capacityLabel.setBounds(10, 40, 150, 20); // BOUNDS
      
      this.add(ledOk);
      ledOk.setBounds(259, 9, 22, 22); // BOUNDS     
      ledOk.setDiameter(20);
      
      this.add(voltageField);
      // Text fields are 21 pixels tall on Windows and 30 elsewhere.
      if(OsType.isWindows())
    	    voltageField.setBounds(170, 10, 50, 21);
      else
    	  	voltageField.setBounds(170, 10, 50, 30); // BOUNDS
      
      // Each edit reparses the whole text. With vbat 48, typing "4" turns the LED red and locks
      // capacity, and typing "48" turns it green and unlocks it.
      voltageField.getDocument().addDocumentListener (new DocumentListener ()
      {
          // An empty or non-numeric text counts as a mismatch.
          @Override
    	  public void insertUpdate (DocumentEvent e)
          {
              boolean match;
              try { match = Integer.parseInt(voltageField.getText()) == vbat; }
              catch(NumberFormatException ex) { match = false; }
              if(match)
              {
            	  capacityField.setEditable(true);
            	  ledOk.color(Color.green.darker());
              }
              else
              {
            	  capacityField.setEditable(false);
            	  ledOk.color(Color.red);
              }
            }
          
          @Override
    	  public void removeUpdate(DocumentEvent e)
          {
              boolean match;
              try { match = Integer.parseInt(voltageField.getText()) == vbat; }
              catch(NumberFormatException ex) { match = false; }
              if(match)
              {
            	  capacityField.setEditable(true);
            	  ledOk.color(Color.green.darker());
              }
              else
              {
            	  capacityField.setEditable(false);
            	  ledOk.color(Color.red);
              }
            }
			@Override
			public void changedUpdate(DocumentEvent e) {
				boolean match;
				try { match = Integer.parseInt(voltageField.getText()) == vbat; }
				catch(NumberFormatException ex) { match = false; }
				if(match)
	              {
	            	  capacityField.setEditable(true);
	            	  ledOk.color(Color.green.darker());
	              }
	              else
	              {
	            	  capacityField.setEditable(false);
	            	  ledOk.color(Color.red);
	              }
				
			}
      });
      
      this.add(capacityField);
      // All three handlers run the same check on each edit, and text that does not parse is
      // ignored.
      capacityField.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void insertUpdate(DocumentEvent e) { 
				int capacity;
				try { capacity = Integer.parseInt(capacityField.getText()); }
				catch(NumberFormatException ex) { return; }
				// The check runs on every edit, so typing "12" gives no warning at "1" and a
				// warning at "12". Deleting from "120" down to "12" warns again.
				if(checkDerating && notDerated && capacity > 10)
									{
														  		
										JOptionPane.showMessageDialog(ToolExpSER.this, "Warning! The UPS in this configuration will be downgraded.","DalmeRel",JOptionPane.WARNING_MESSAGE);
									}
				
			}

			@Override
			public void removeUpdate(DocumentEvent e) { 
				int capacity;
				try { capacity = Integer.parseInt(capacityField.getText()); }
				catch(NumberFormatException ex) { return; }
				if(checkDerating && notDerated && capacity > 10)
				{
													  		
							JOptionPane.showMessageDialog(ToolExpSER.this, "Warning! The UPS in this configuration will be downgraded.","DalmeRel",JOptionPane.WARNING_MESSAGE);
				}
				
			}

			@Override
			public void changedUpdate(DocumentEvent e) { 
				int capacity;
				try { capacity = Integer.parseInt(capacityField.getText()); }
				catch(NumberFormatException ex) { return; }
				if(checkDerating && notDerated && capacity > 10)
				{
						  		
						JOptionPane.showMessageDialog(ToolExpSER.this, "Warning! The UPS in this configuration will be downgraded.","DalmeRel",JOptionPane.WARNING_MESSAGE);
				}
				
			}});
      if(OsType.isWindows())
  	    capacityField.setBounds(170, 40, 50, 21);
  	  else
  		capacityField.setBounds(170, 40, 50, 30); // BOUNDS

      thresholdLabel.setText("Threshold for auto-on");
      this.add(thresholdLabel);
      // The threshold label sits at y 110, below the actual capacity row at y 70.
      thresholdLabel.setBounds(10, 110, 150, 21); // BOUNDS
      
      // setLabel sets the button text, which stampa later reads back with getLabel.
      thresholdAlways.setLabel("Always");
      this.add(thresholdAlways);
      thresholdAlways.setBounds(170, 110, 100, 21); // BOUNDS
      
      threshold110.setLabel("11.0V");
      this.add(threshold110);
      threshold110.setBounds(170, 130, 100, 21); // BOUNDS
      
      threshold113.setLabel("11.3V");
      this.add(threshold113);
      threshold113.setBounds(170, 150, 100, 21); // BOUNDS
      
      threshold116.setLabel("11.6V");
      this.add(threshold116);
      threshold116.setBounds(170, 170, 100, 21); // BOUNDS
      
      threshold118.setLabel("11.8V");
      this.add(threshold118);
      threshold118.setBounds(170, 190, 100, 21); // BOUNDS
      
      threshold120.setLabel("12.0V");
      this.add(threshold120);
      threshold120.setBounds(170, 210, 100, 21); // BOUNDS

      actualCapacityLabel.setText("Actual battery capacity [Ah]");
      this.add(actualCapacityLabel);
      actualCapacityLabel.setBounds(10, 70, 160, 21); // BOUNDS

      this.add(actualCapacityField);
      if(OsType.isWindows())
    	    actualCapacityField.setBounds(170, 70, 50, 21);
      	else
    	  actualCapacityField.setBounds(170, 70, 50, 30); // BOUNDS
      // The field is display-only and is filled by refresh and by a successful capacity send.
      actualCapacityField.setEnabled(false);
      
      send.setBounds(120,210,70,20);
      this.add(send);
      // Any exception from the cast, from send or from the steps after it is printed and shown in
      // an error dialog.
      send.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
					GPSER gpser;
					try {
						// The cast assumes the active driver speaks GPSER. Any other protocol
						// throws ClassCastException, which is caught and shown below.
						gpser = (GPSER)DalmeRelInterface.driver.getProtocol();
						send(gpser);
						// taskSize is set before the phantom button is clicked.
						DalmeRelApp.getApplication().taskSize = 2;

						DalmeRelView.phantom.doClick();
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(ToolExpSER.this, e1.toString(),"DalmeRel",JOptionPane.ERROR_MESSAGE);
					}
					
			}});
  }
  // Variables declaration
  private JLabel voltageLabel;
  private JLabel capacityLabel;
  private JLed ledOk;
  private JTextField voltageField;
  private JTextField capacityField;
  private JLabel thresholdLabel;
  private JRadioButton thresholdAlways;
  private JRadioButton threshold110;
  private JRadioButton threshold113;
  private JRadioButton threshold116;
  private JRadioButton threshold118;
  private JRadioButton threshold120;
  private JLabel actualCapacityLabel;
  private JTextField actualCapacityField;
  public JButton send;
  
	@Override
	public String getToolName() {
		// This name and the description below identify the tool to the InterfaceExpandBattery
		// host.
		return "Battery";
	}

	@Override
	public String getToolDescription() {
		return "Configure the UPS after a Battery Box or a Battery Charger has been added";
	}

	@Override
	public ImageIcon getIconSmall() {
		// Both icons are looked up relative to the DalmeRelApp class.
		return  new ImageIcon(DalmeRelApp.class.getResource("resources/battery.png"));
	}

	@Override
	public ImageIcon getIconBig() {
		return new ImageIcon(DalmeRelApp.class.getResource("resources/batteryx.png"));
	}

	/**
	 * This method does nothing.
	 */
	public void defaultConfiguration() {}

	@Override
	public JButton[] getButtons() 
	{
		// Only the Send button is exposed.
		return new JButton[]{send};
	}

	@Override
	public JXLayer getJXLayer() {
		// No JXLayer is provided.
		return null;
	}
	

}
