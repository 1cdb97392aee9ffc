/*
 * Shows a live status panel for one UPS, read from a VirtualVUps object: measurement fields, two
 * columns of status texts taken from the i18n/UPSMechanic bundle, an alarm list and a link-state
 * image. The constructor builds the widgets and starts two threads: an alarm beeper, and a poller
 * that calls refresh on the Swing event thread on each tick. refresh shares the beep flag with the
 * beeper. commLost and stopComm share commOKLostStop with paintComponent, which uses it to choose
 * the image. stopComm is final: it ends both threads, and commLost can no longer change the image
 * afterwards. stampa writes the values currently on screen to a PrintWriter.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.util.OsType;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Laid out with absolute positions only: the second status column reaches x=670 and the alarm list
 * reaches y=410, so the panel must be given at least that much room.
 */
public class ToolStatus extends JPanel implements ToolInterface
{
 private boolean mini;
 private volatile boolean beep;
 /**
  * Polling interval in milliseconds; a mini panel sets its own to 1000.
  */
 private int threadSleep=50;  
 private Thread poller=null;
 /**
  * Runs until stopComm. It beeps only while refresh has set beep to true, which happens
  * whenever FAULTLOCK has any element.
  */
 private AlarmBeeper beeper=new AlarmBeeper();
   
  /**
   * initComponents must run before either thread starts, because refresh and paintComponent use
   * the widgets and images it creates.
   */
  public ToolStatus(boolean isModem,boolean mini,VirtualVUps vu) 
   {
    this.mini=mini;
    initComponents();    
    beeper.start();
    // Held in a final local so the anonymous Runnable below can read the same unit object on every
    // tick.
    final VirtualVUps sonoStufo=vu;
    // Set before poller.start, so even the first sleep of a mini panel already uses the longer
    // interval.
    if (mini)
     { threadSleep=1000;}    
    // Poll loop: each tick refreshes the panel on the event thread. It stops when stopComm
    // interrupts it; any other failure is printed and the loop goes on.
    poller=new Thread(new Runnable() {
                                  public void run()
                                   { for(;;)
                                     { try{SwingUtilities.invokeAndWait(new Runnable() {
                                                                 public void run() { refresh(sonoStufo); }
                                                               });
                                           Thread.sleep(threadSleep);}
                                       catch(InterruptedException e) {return;}
                                       catch(Exception e) {e.printStackTrace();}
                                     }
                                   }
                                });      
    commOKLostStop=0;                            
    poller.start();    
   }
  
  /**
   * true selects image 1 and false selects image 0. Once stopComm has set 2, the call returns at
   * once, so a late report from the link cannot replace the stopped image. repaint only schedules
   * paintComponent.
   */
  public void commLost(boolean cl) 
  { if (commOKLostStop==2) return;
    commOKLostStop=cl?1:0;
    repaint();
  }

  /**
   * Draws the link state image below the measurement labels.
   */
  @Override
  protected void paintComponent(Graphics g)
  { super.paintComponent(g);
    // commOKLostStop is always 0, 1 or 2, matching the three slots filled in initComponents.
    // Passing this panel as the image observer makes it repaint again once a lazily loaded image
    // has arrived.
    g.drawImage(img[commOKLostStop], 10, 345, this);
  }
  
  
  
  
      /**
       * Writes one "name : value" line per measurement, with the unit label appended on some
       * lines, then the text of every visible status label in both columns, then each alarm list
       * entry. It reads the widgets directly, so the output is whatever the last refresh left on
       * screen.
       */
      public void stampa(PrintWriter out)
 { out.println();
  out.println(label1.getText()+" : "+textField1.getText());
  out.println(label2.getText()+" : "+textField2.getText());
  out.println(label3.getText()+" : "+textField3.getText()+labelm3.getText());
  out.println(label4.getText()+" : "+textField4.getText()+labelm4.getText());
  out.println(label5.getText()+" : "+textField5.getText()+labelm5.getText());
  out.println(label5.getText()+" : "+textFieldA.getText()+la.getText());
  out.println(label5.getText()+" : "+textFieldVA.getText()+lva.getText());
  out.println(label5.getText()+" : "+textFieldW.getText()+lw.getText());
  out.println(label6.getText()+" : "+textField6.getText());
  out.println(label7.getText()+" : "+textFieldVBATMinus.getText());
  out.println(label8.getText()+" : "+textField8.getText());
  out.println(label9.getText()+" : "+textField9.getText());
  out.println(label10.getText()+" : "+textField10.getText());
  out.println(label11.getText()+" : "+textField11.getText());
  out.println(label12.getText()+" : "+textField12.getText());
  out.println(label13.getText()+" : "+textField13.getText());
  // Hidden labels are skipped, so status rows hidden by a version check in refresh do not appear
  // in the report.
  for(int i=0;i<labelstatus.length;i++)
  if (labelstatus[i].isVisible()) out.println(labelstatus[i].getText());
  for(int i=0;i<labelstatus2.length;i++)
  if (labelstatus2[i].isVisible()) out.println(labelstatus2[i].getText());
  // When there are no alarms this prints the four NO ALARMS banner lines, including the empty
  // first one.
  String s[]=list.getItems();
  for(int i=0;i<s.length;i++)
  out.println(s[i]);
 }
  
  
  
      
    /**
     * Called on the event thread on every tick of the polling thread. It rebuilds every field, the
     * alarm list and all status texts from the current unit values.
     */
    public void refresh(VirtualVUps rvu)
     { textField1.setText(""+rvu.BYPASSVOLTAGE);
       textField2.setText(""+rvu.OUTPUTVOLTAGE);
       textField3.setText(""+rvu.OUTPUTLOADA);
       textField4.setText(""+rvu.OUTPUTLOADVAPERC);
       textField5.setText(""+rvu.OUTPUTLOADWPERC);
       // Dividing by the float 100 keeps the decimals: a raw 1365 is shown as +13.65 rather than
       // being truncated.
       textField6.setText("+"+rvu.VBATPLUS/100f);
       // When showVBATMinus is false the field shows 0, whatever value the unit reports.
       if (showVBATMinus)
       textFieldVBATMinus.setText("-"+rvu.VBATMINUS/100f);
       else
       textFieldVBATMinus.setText("0");    
       textField8.setText("+"+rvu.VBUSPLUS);
       textField9.setText("-"+rvu.VBUSMINUS);      
       // Derived values: with NOMINALPOWERVA 10000 and OUTPUTLOADVAPERC 40, the VA field shows
       // 10000*40/100 = 4000. The A field divides by 23000 instead. If both operands are integers,
       // each division truncates.
       textFieldA.setText(""+(rvu.NOMINALPOWERVA*rvu.OUTPUTLOADA)/23000);
       textFieldVA.setText(""+(rvu.NOMINALPOWERVA*rvu.OUTPUTLOADVAPERC)/100);
       textFieldW.setText(""+(rvu.NOMINALPOWERW*rvu.OUTPUTLOADWPERC)/100);
       textField10.setText(""+rvu.INPUTVOLTAGE);
       // Above 0x32 (50) the second and third input voltages are shown as plain numbers; at or
       // below it they are put in parentheses, so 230 becomes (230).
       if (rvu.IOCONFIGURATION>0x32)
       {
         textField11.setText(""+rvu.INPUTVOLTAGE2);
         textField12.setText(""+rvu.INPUTVOLTAGE3);
       }
       else
       {  
         textField11.setText("("+rvu.INPUTVOLTAGE2+")");
         textField12.setText("("+rvu.INPUTVOLTAGE3+")");
       }  
         
       textField13.setText(""+rvu.SYSTEMTEMP); 
       // The list is cleared and rebuilt on every tick, so any selection or scroll position is
       // lost between ticks.
       list.removeAll();      
       Enumeration<String> e=rvu.FAULTLOCK.elements();      
       // With no entries, the list shows a four-line NO ALARMS banner instead of alarms. beep is
       // volatile so the beeper thread sees each change.
       if (!e.hasMoreElements())
       { beep=false;
         list.add(""); list.add("                   *****************"); list.add("                   * NO ALARMS *"); list.add("                   *****************");
       }
       else beep=true; 
       while(e.hasMoreElements())
       {
        list.add(e.nextElement());
       }  
          
       // Each key is a prefix plus the suffix from internazionalize: a DSTATUS1 with bit 1 set
       // gives "2"+"0", so rig20, and otherwise rig21. Bit 64 of DSTATUS1 is checked first and,
       // when set, selects rig22 instead.
       if ((rvu.DSTATUS1&64)==0) labelstatus[0].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS1,1,"2"))); else labelstatus[0].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+"22"));
       labelstatus[1].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS3,2,"3")));
       labelstatus[2].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS2,32,"4")));
       // The array slot and the key prefix are chosen separately: this second-column slot gets an
       // rig key, while labelstatus[3] is filled below with an rig_2 key.
       labelstatus2[7].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS5,16,"5")));
       labelstatus[4].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS4,1,"6")));
       labelstatus[5].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS4,2,"7")));
       labelstatus[6].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS4,4,"8")));
       labelstatus[7].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS2,4,"9")));
       labelstatus[8].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS1,32,"10")));
       labelstatus[9].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS2,64,"11")));
       labelstatus[10].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS2,8,"12")));
       labelstatus[11].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS4,32,"13")));
       labelstatus[12].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig"+internazionalize(rvu.DSTATUS4,8,"14")));
       labelstatus2[0].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS3,1,"2")));
       labelstatus2[1].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS3,4,"3")));
       
       // The low two bits of DSTATUS5 pick one of three texts: 2 gives rig_240, 1 gives rig_241,
       // and 0 or 3 give rig_2400.
       if ((rvu.DSTATUS5&3)==2) labelstatus2[8].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_240")); else
       if ((rvu.DSTATUS5&3)==1) labelstatus2[8].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_241")); else
                                labelstatus2[8].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2400"));

      labelstatus2[3].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS5,4,"5")));      
      labelstatus2[4].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS5,8,"6")));      
      labelstatus2[5].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS5,32,"7")));               
      labelstatus2[6].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS2,1,"8")));      
      labelstatus[3].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS2,2,"9")));      
      labelstatus2[2].setText(java.util.ResourceBundle.getBundle("i18n/UPSMechanic").getString("rig_2"+internazionalize(rvu.DSTATUS2,16,"10")));    
      // For software versions starting with SWM011 or SWM035, labelstatus[4] is greyed out,
      // second-column rows 2 to 8 are hidden, and the Vbat-, Vin2 and Vin3 rows are disabled.
      // Nothing in this class enables or shows them again, so the change lasts for the life of the
      // panel.
      if (rvu.UPSSWVERSION.startsWith("SWM011") || rvu.UPSSWVERSION.startsWith("SWM035") )
      {
       labelstatus[4].setEnabled(false);
       for(int i=2;i<9;i++)
       labelstatus2[i].setVisible(false);
       label7.setEnabled(false);
       labelm7.setEnabled(false);
       textFieldVBATMinus.setEnabled(false);
       label11.setEnabled(false);
       labelm11.setEnabled(false);
       textField11.setEnabled(false);
       label12.setEnabled(false);
       labelm12.setEnabled(false);
       textField12.setEnabled(false); 
      }
      // SWM021 gets the same treatment, except that labelstatus[4] stays enabled.
      if (rvu.UPSSWVERSION.startsWith("SWM021"))
      {  for(int i=2;i<9;i++)
       labelstatus2[i].setVisible(false);
       
       label7.setEnabled(false);
       labelm7.setEnabled(false);
       textFieldVBATMinus.setEnabled(false);
       label11.setEnabled(false);
       labelm11.setEnabled(false);
       textField11.setEnabled(false);
       label12.setEnabled(false);
       labelm12.setEnabled(false);
       textField12.setEnabled(false); 
      }
    }
    
    // Builds a resource key suffix: "0" if all bits of val are set in status, "1" otherwise
    private String internazionalize(byte status,int val,String inter)
    { if ((status&(val))==val) inter+="0"; else inter+="1";
      return inter;
     }  
     
    /**
     * Builds every widget with absolute bounds in three columns: names at x=10, values at x=50 and
     * units at x=95. There is one row every 20 pixels, from y=10 down to Temp at y=310. Must run
     * before any refresh or paint, since both use the fields it assigns.
     */
    private void initComponents() 
     {
      label1 = new JLabel();
      label2 = new JLabel();
      label3 = new JLabel();
      label4 = new JLabel();
      label5 = new JLabel();
      label6 = new JLabel();
      label7 = new JLabel();
      label8 = new JLabel();
      label9 = new JLabel();
      label10 = new JLabel();
      label11 = new JLabel(); 
      label12 = new JLabel();   
      label13 = new JLabel();      
      labelm1 =new JLabel("V");
      labelm2 =new JLabel("V");
      labelm3 =new JLabel("A%");
      labelm4 =new JLabel("VA%");
      labelm5 =new JLabel("W%");
      labelm6 =new JLabel("Vdc");
      labelm7 =new JLabel("Vdc");
      labelm8 =new JLabel("Vdc");
      labelm9 =new JLabel("Vdc");
      labelm10 =new JLabel("V");
      labelm11 =new JLabel("V");
      labelm12 =new JLabel("V");      
      labelm13 =new JLabel("°C");      
      
      textField1 = new JTextField();
      textField2 = new JTextField();
      textField3 = new JTextField();
      textField4 = new JTextField();
      textField5 = new JTextField();
      textField6 = new JTextField();
      textFieldVBATMinus = new JTextField();
      textField8 = new JTextField();
      textField9 = new JTextField(); 
      textField10 = new JTextField();
      textField11 = new JTextField();
      textField12 = new JTextField();     
      textField13 = new JTextField(); 

      textFieldA = new JTextField();
      textFieldVA = new JTextField();
      textFieldW = new JTextField();
      panel1=new JPanel();
      labelstatus=new JLabel[13];
      panel2=new JPanel();      
      labelstatus2=new JLabel[13];
      list=new List(4);

      // With a null layout every child needs setBounds; without it a child keeps a zero size and
      // is never seen.
      setLayout(null);
      add(list);
      list.setBounds(150,320,260,90);
      label1.setText("Vbyp");
      add(label1);
      label1.setBounds(10, 10, 30, 20);
      label2.setText("Vout");
      add(label2);
      label2.setBounds(10, 30, 28, 20);
      label3.setText("Load");
      add(label3);
      label3.setBounds(10, 50, 39, 20);
      label4.setText("Load");
      add(label4);
      label4.setBounds(10, 70, 39, 20);
      label5.setText("Load");
      add(label5);
      label5.setBounds(10, 90, 39, 20);
      // Three Load labels with no field of their own sit beside the A, VA and W fields at y=110,
      // 130 and 150.
      JLabel l=new JLabel("Load"); add(l); l.setBounds(10, 110, 39, 20);
      l=new JLabel("Load"); add(l); l.setBounds(10, 130, 39, 20);
      l=new JLabel("Load"); add(l); l.setBounds(10, 150, 39, 20);
      label6.setText("Vbat+");
      add(label6);
      label6.setBounds(10, 170, 35, 20);
      label7.setText("Vbat-");
      add(label7);
      label7.setBounds(10, 190, 32, 20);
      label8.setText("Vbus+");
      add(label8);
      label8.setBounds(10, 210, 39, 20);
      label9.setText("Vbus-");
      add(label9);
      label9.setBounds(10, 230, 36, 20);
      label10.setText("Vin1");
      add(label10);
      label10.setBounds(10, 250, 28, 20);
      label11.setText("Vin2");
      add(label11);
      label11.setBounds(10, 270, 28, 20);
      label12.setText("Vin3");
      add(label12);
      label12.setBounds(10, 290, 28, 20);      
      label13.setText("Temp");
      add(label13);
      label13.setBounds(10, 310, 36, 20);     

      add(labelm1);
      labelm1.setBounds(95, 10, 30, 20);
      add(labelm2);
      labelm2.setBounds(95, 30, 28, 20);
      add(labelm3);
      labelm3.setBounds(95, 50, 39, 20);
      add(labelm4);
      labelm4.setBounds(95, 70, 39, 20);
      add(labelm5);
      labelm5.setBounds(95, 90, 39, 20);
      // la, lva and lw are created by field initializers, which run before the constructor body,
      // so they already exist here.
      add(la);
      la.setBounds(95, 110, 36, 20);
      add(lva);
      lva.setBounds(95, 130, 36, 20);
      add(lw);
      lw.setBounds(95, 150, 36, 20);      
      add(labelm6);
      labelm6.setBounds(95, 170, 35, 20);
      add(labelm7);
      labelm7.setBounds(95, 190, 32, 20);
      add(labelm8);
      labelm8.setBounds(95, 210, 39, 20);
      add(labelm9);
      labelm9.setBounds(95, 230, 36, 20);
      add(labelm10);
      labelm10.setBounds(95, 250, 28, 20);
      add(labelm11);
      labelm11.setBounds(95, 270, 28, 20);
      add(labelm12);
      labelm12.setBounds(95, 290, 28, 20);          
     add(labelm13);
      labelm13.setBounds(95, 310, 36, 20);     


      add(textField1);
      // Outside Windows each value field is 30 pixels tall instead of 20, while the rows stay 20
      // pixels apart.
      if (OsType.isWindows()) textField1.setBounds(50, 10, 45, 20); 
      else textField1.setBounds(50, 10, 45, 30);
      add(textField2);
      if (OsType.isWindows()) textField2.setBounds(50, 30, 45, 20); 
      else textField2.setBounds(50, 30, 45, 30);      
      add(textField3);
      if (OsType.isWindows()) textField3.setBounds(50, 50, 45, 20); 
      else textField3.setBounds(50, 50, 45, 30);      
      add(textField4);
      if (OsType.isWindows())textField4.setBounds(50, 70, 45, 20); 
      else textField4.setBounds(50, 70, 45, 30);
      add(textField5);
      if (OsType.isWindows()) textField5.setBounds(50, 90, 45, 20); 
      else textField5.setBounds(50, 90, 45, 30);
      add(textFieldA);
      if (OsType.isWindows()) textFieldA.setBounds(50, 110, 45, 20); 
      else textFieldA.setBounds(50, 110, 45, 30);
      add(textFieldVA);
      if (OsType.isWindows()) textFieldVA.setBounds(50, 130, 45, 20); 
      else textFieldVA.setBounds(50, 130, 45, 30);
      add(textFieldW);
      if (OsType.isWindows()) textFieldW.setBounds(50, 150, 45, 20); 
      else textFieldW.setBounds(50, 150, 45, 30);

      add(textField6);
      if (OsType.isWindows()) textField6.setBounds(50, 170, 45, 20); 
      else textField6.setBounds(50, 170, 45, 30);
      add(textFieldVBATMinus);
      if (OsType.isWindows()) textFieldVBATMinus.setBounds(50, 190, 45, 20); 
      else textFieldVBATMinus.setBounds(50, 190, 45, 30);      
      add(textField8);
     if (OsType.isWindows()) textField8.setBounds(50, 210, 45, 20); 
     else textField8.setBounds(50, 210, 45, 30);     
      add(textField9);  
     if (OsType.isWindows()) textField9.setBounds(50, 230, 45, 20); 
     else textField9.setBounds(50, 230, 45, 30);
      add(textField10);
      if (OsType.isWindows()) textField10.setBounds(50, 250, 45, 20); 
      else textField10.setBounds(50, 250, 45, 30);
      add(textField11);
      if (OsType.isWindows()) textField11.setBounds(50, 270, 45, 20); 
      else textField11.setBounds(50, 270, 45, 30);
      add(textField12);
      if (OsType.isWindows()) textField12.setBounds(50, 290, 45, 20);
      else textField12.setBounds(50, 290, 45, 30);
      add(textField13);
      if (OsType.isWindows()) textField13.setBounds(50, 310, 45, 20);
      else textField13.setBounds(50, 310, 45, 30);
      
      panel1.setLayout(null);
      // Thirteen labels in 20-pixel steps put the last one at y=250, ending at 270, inside the
      // 290-pixel panel.
      for(int i=0;i<labelstatus.length;i++) 
      { labelstatus[i]=new JLabel();
        panel1.add(labelstatus[i]);
        labelstatus[i].setBounds(10,10+i*20,250, 20);
      }
      add(panel1);
      panel1.setBounds(150,10,259,290);
     
      panel2.setLayout(null);
      for(int i=0;i<labelstatus.length;i++) 
      { labelstatus2[i]=new JLabel();
        panel2.add(labelstatus2[i]);
        labelstatus2[i].setBounds(10,10+i*20,250, 20);
      }      
      add(panel2);
      panel2.setBounds(410,10,260,290);      
      
      // The slots are indexed by commOKLostStop: 0 communication, 1 communication lost, 2 stopped
      // communication. Toolkit.getImage loads lazily, which is why paintComponent passes an
      // observer.
      Toolkit t=Toolkit.getDefaultToolkit();
      img[0]=t.getImage(getClass().getResource("/img/communication.jpg"));
      img[1]=t.getImage(getClass().getResource("/img/communicationlost.jpg"));
      img[2]=t.getImage(getClass().getResource("/img/stopcommunication.jpg"));
 
    }
    
    /**
     * Marks communication as stopped, which commLost cannot reverse, and ends the polling and the
     * beeper threads.
     */
    public void stopComm()
    { commOKLostStop=2;     
      repaint();
      // The poller ends through the InterruptedException thrown by sleep or invokeAndWait. An
      // interrupt that lands while refresh is running is seen at the next sleep, which then throws
      // at once.
      if (poller!=null) poller.interrupt();
      beeper.interrupt();
    }
    
    /**
     * Filled once in initComponents and read only by paintComponent.
     */
    private Image img[]=new Image[3];
    /**
     * Link state: 0 or 1 is set by commLost, and 2 is set by stopComm. paintComponent reads it on
     * the event thread.
     */
    private int commOKLostStop=0;
    private JLabel label1;
    private JLabel label2;
    private JLabel label3;
    private JLabel label4;
    private JLabel label5;
    private JLabel label6;
    private JLabel label7;
    private JLabel label8;
    private JLabel label9;
    private JLabel label10;
    private JLabel label11;
    private JLabel label12;    
    private JLabel label13;    
    private JLabel labelm1;
    private JLabel labelm2;
    private JLabel labelm3;
    private JLabel labelm4;
    private JLabel labelm5;
    private JLabel labelm6;
    private JLabel labelm7;
    private JLabel labelm8;
    private JLabel labelm9;
    private JLabel labelm10;
    private JLabel labelm11;    
    private JLabel labelm12;        
    private JLabel labelm13;        
    JLabel la=new JLabel("A");
    JLabel lva=new JLabel("VA");
    JLabel lw=new JLabel("W");
    private JTextField textField1;
    private JTextField textField2;
    private JTextField textField3;
    private JTextField textField4;
    private JTextField textField5;
    private JTextField textField6;
    private JTextField textFieldVBATMinus;
    private JTextField textField8;
    private JTextField textField9;
    private JTextField textField10;
    private JTextField textField11;
    private JTextField textField12;    
    private JTextField textField13;    
    private JTextField textFieldA;
    private JTextField textFieldVA;
    private JTextField textFieldW;

    /**
     * Public switch read on every refresh; while it is false the Vbat- field shows 0.
     */
    public boolean showVBATMinus=true;


   
    public javax.swing.JPanel panel1;
    /**
     * First status column: thirteen labels in panel1, which refresh fills by fixed index.
     */
    private javax.swing.JLabel[] labelstatus;
    public javax.swing.JPanel panel2;
    /**
     * Second status column in panel2. Some slots are hidden for certain software versions, and
     * stampa skips hidden ones.
     */
    private javax.swing.JLabel[] labelstatus2;
    /**
     * AWT list that holds either the current alarm entries or the NO ALARMS banner, rebuilt on
     * each refresh.
     */
    public java.awt.List list;


    /**
     * Beeps at most once a second while beep is true, until interrupted; other exceptions are
     * printed and the loop continues.
     */
    private class AlarmBeeper extends Thread 
      { public void run()
      { Toolkit t;
        // Sleeping first means no beep sounds sooner than one second after start. A beep flag that
        // is set and cleared within one second is never heard.
        for(;;)
          try {
           sleep(1000);   
           t=Toolkit.getDefaultToolkit();
           if (beep) t.beep();           
          }catch(InterruptedException e) { return;}
           catch(Exception e) { e.printStackTrace();} 
     }   
   }
    
  /**
   * Both icons are looked up relative to the package of DalmeRelApp, not of this class.
   */
  public ImageIcon getIconSmall()
   { return new ImageIcon(DalmeRelApp.class.getResource("resources/view.png"));
   }
   public ImageIcon getIconBig()
   { return new ImageIcon(DalmeRelApp.class.getResource("resources/viewx.png"));
   }
  public String getToolName()
   { return "Status";
   }
  public String getToolDescription()
   { return "Current UPS status updated in real time";
   }
  /**
   * This tool adds no layer decoration and no toolbar buttons, and defaultConfiguration has
   * nothing to reset.
   */
  public JXLayer getJXLayer()
  { return null;
  } 
   
   public void defaultConfiguration(){};
   public JButton[] getButtons()
   { return new JButton[] {};
   } 
 
  
}
