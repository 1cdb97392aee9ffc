/*
 * A reduced battery panel, used by the application: it keeps the voltage gate on the capacity
 * field but drops the threshold buttons. Its labels come from a resource bundle. Besides the
 * capacity in register 4, send may write register 6 for large batteries. That value combines the
 * UPS's CONFIG3 with a battery time read from the active configuration tool. The panel reuses the
 * parent's static voltage check, its public Send button field and its tool metadata, and holds its
 * own copies of the other widgets and of vbat. A failed send is reported both in a dialog and on
 * the error stream.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swing.JLed;
import com.galberio.util.OsType;

import dalmerel.LC1.ToolConfLC1;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ToolExpLite extends ToolExp{


    /**
     * The application handle, which send uses for the UPS readings and the configuration tool.
     * send also casts it to DalmeRelApp, so it must be one.
     */
    private DalmeRelInterface u;

    /**
     * These fields hide the parent's fields of the same names. The parent's no-argument
     * constructor creates none of its widgets, and every parent method that reads them is
     * overridden here. send, the button, is the parent's public field and is assigned in this
     * class's initComponents.
     */
    private int vbat;

    private JLabel label0;
    private JLabel label1;
    private JLed ledOk;
    private JTextField textField0;
    private JTextField textField1;
    private JLabel label3;
    private JTextField textField2;

    public ToolExpLite(boolean isModem, boolean mini,DalmeRelInterface u){
        this.u=u;
        initComponents();
        if(isModem){
            Component[] c=getComponents();
            for(int i=0;i<c.length;i++){
                c[i].setEnabled(false);
            }
        }
        // The bounds are the same whether mini is true or false.
        setBounds(0,50,310,195);
    }

    public void load(Data data){

        // The stored vbatautoon number is shown in the capacity field, and save parses the field
        // back into it. If that text is not a number, save throws NumberFormatException.
        textField1.setText(data.vbatautoon+"");
    }
    public void save(Data data){
        data.vbatautoon=Integer.parseInt(textField1.getText());
    }
    public void stampa(PrintWriter out){
        out.println();
        // Only the capacity line is printed, since this panel has no threshold buttons.
        out.println(label1.getText()+" : "+textField1.getText());
    }

      /**
       * Register 6 is also written when the UPS nominal capacity exceeds 120 Ah. The BL time from
       * the OC1 or LC1 configuration tool is raised to at least capacity/10; for example 200 Ah
       * with BL 15 sends 20. It is combined with CONFIG3 through DalmeRelApp.word. A voltage or
       * capacity that is not a number skips only the capacity, as in the parent; a BL time that
       * is not a number throws out of send.
       */
      public void send(GPSER gpser) throws Exception{
         try{
             if(Integer.parseInt(textField0.getText())==vbat){
                gpser.asyncExecute(gpser.writeNum(4, Integer.parseInt(textField1.getText())));
                textField2.setText(textField1.getText());
             }
         }catch(Exception e){}
         // Uses the capacity the UPS last reported, not the value typed in this call. At exactly
         // 120 Ah register 6 is not written; 125 Ah with a BL of 10 gives 12 by integer division.
         int ah = u.getVirtualUPS().NOMINALBATTCAP;
         // Any conf that is not a ToolConfLC1 is cast to ToolConfOC1, whose BL is read as text
         // from a field.
         int tempoBL = u.conf instanceof ToolConfLC1 ? ((ToolConfLC1) u.conf).getBL()
                 : Integer.parseInt(((ToolConfOC1) u.conf).getBL().getText());
         if(ah>120){
            tempoBL=Math.max(ah/10, tempoBL);
            gpser.asyncExecute(gpser.writeNum(6, DalmeRelApp.word(((DalmeRelApp)u).vu.CONFIG3, tempoBL)));                  
         }

       
    }

    public void refresh(VirtualVUps vu){
        
        textField2.setText(vu.NOMINALBATTCAP+"");
        // The typed capacity and the LED are not touched here. The LED changes only when the
        // voltage field's text changes.
        vbat=vu.NOMINALBATTVOLT;

       
    }

    private void initComponents() {

        label0 = new JLabel();
        ledOk = new JLed();
        textField0 = new JTextField();
        label1 = new JLabel();
        textField1 = new JTextField();
      
        label3 = new JLabel();
        textField2 = new JTextField();

        send = new JButton("Send");

        //======== this ========
        setLayout(null);

        //---- label0 ----
       

        label0.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("vbat"));
        add(label0);
        label0.setBounds(10, 10, 150, 20);

        //---- label1 ----
    
        label1.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Battcap"));
        add(label1);
        label1.setBounds(10, 40, 150, 20);
        add(ledOk);
        ledOk.setBounds(259, 9, 22, 22);
        ledOk.setDiameter(20);

        //---- textField0 ----
        add(textField0);
        if(OsType.isWindows()){
        textField0.setBounds(170, 10, 50, 21);
        }else{ 
            textField0.setBounds(170, 10, 50, 30);
        }

        textField0.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                 if(voltageMatches(textField0, vbat)){
                    textField1.setEditable(true);
                    // Plain green here, where the parent uses a darker green.
                    ledOk.color(Color.green);
                }else{
                    textField1.setEditable(false);
                    ledOk.color(Color.red);
                }
            }

            public void removeUpdate(DocumentEvent e) {
                 // Delegates so that removal and attribute changes run the same voltage check.
                 changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                 if(voltageMatches(textField0, vbat)){
                    textField1.setEditable(true);
                    ledOk.color(Color.green);
                }else{
                    textField1.setEditable(false);
                    ledOk.color(Color.red);
                }
            }
            
        });

        //---- textField1 ----
        add(textField1);
        if(OsType.isWindows()){
        textField1.setBounds(170, 40, 50, 21);
        }else{ 
            textField1.setBounds(170, 40, 50, 30);
        }
        
        //---- label3 ----

        label3.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("actual"));
        add(label3);
        label3.setBounds(10, 70, 160, 21);

        //---- textField2 ----
        add(textField2);
        if(OsType.isWindows()){
        textField2.setBounds(170, 70, 50, 21);
        }else{ 
            textField2.setBounds(170, 70, 50, 30);
        }
        textField2.setEnabled(false);
     
        send.setBounds(120, 110, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Besides the stack trace, the exception message is shown in a dialog, for
                    // example the NumberFormatException from a BL time that is not a number.
                    JOptionPane.showMessageDialog(ToolExpLite.this, "Send failed: " + ex.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }

            }
        });
    }



}
