/*
 * Configures the UPS battery settings, in a null-layout panel: the battery capacity and the
 * voltage threshold at which the UPS switches on automatically. The typed capacity is accepted
 * only while the voltage typed beside it equals the nominal voltage cached by refresh. A document
 * listener keeps the capacity field's editability and a status LED in step with that check, and
 * send applies the same check before writing the capacity to register 4. The threshold is one of
 * five exclusive radio buttons. It is stored in Data as a small code through load and save, and
 * written to register 39 in hundredths of a volt. Pressing Send writes through the driver's GPSER
 * protocol, then sets the task size to 2 and clicks the phantom button.
 */
package dalmerel;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

public class ToolExp extends JPanel implements InterfaceExpandBattery{

    /**
     * The nominal battery voltage from the last refresh. It is 0 before any refresh, so until then
     * only a typed 0 counts as a match.
     */
    private int vbat;

    public ToolExp(){

    }

    public ToolExp(boolean isModem, boolean mini){
        initComponents();
        // Every widget is added directly to this panel, so this loop disables all of them, the
        // Send button included.
        if(isModem){
            Component[] c=getComponents();
            for(int i=0;i<c.length;i++){
                c[i].setEnabled(false);
            }
        }
    }

    public void load(Data data){
        // Codes 1, 2, 3 and 4 select 11.0, 11.3, 11.6 and 12.0 V, and code 33 selects 11.8 V. Any
        // other code selects nothing and leaves the previous selection in place.
        switch(data.vbatautoon){

            case 1:
                checkbox1.setSelected(true);
                break;
            case 2:
                checkbox2.setSelected(true);
                break;
            case 3:
                checkbox3.setSelected(true);
                break;
            case 4:
                checkbox4.setSelected(true);
                break;
            case 33:
                checkbox3d.setSelected(true);
                break;

        }
    }

    public void save(Data data){
        // The buttons share a ButtonGroup, so at most one condition holds and the order of the
        // checks does not matter. With none selected, vbatautoon keeps its previous value.
        if(checkbox1.isSelected())data.vbatautoon=1;
        if(checkbox2.isSelected())data.vbatautoon=2;
        if(checkbox3.isSelected())data.vbatautoon=3;
        if(checkbox3d.isSelected())data.vbatautoon=33;
        if(checkbox4.isSelected())data.vbatautoon=4;
    }

    public void stampa(PrintWriter out){

        out.println();
        out.println(label1.getText()+" : "+textField1.getText());
        // The threshold label is printed without a line end, so the selected voltage lands on the
        // same line. With no button selected, nothing ends that line and the next output continues
        // it.
        out.print(label2.getText()+" : ");
        if(checkbox1.isSelected())out.println(checkbox1.getLabel());
        if(checkbox2.isSelected())out.println(checkbox2.getLabel());
        if(checkbox3.isSelected())out.println(checkbox3.getLabel());
        if(checkbox3d.isSelected())out.println(checkbox3d.getLabel());
        if(checkbox4.isSelected())out.println(checkbox4.getLabel());
    }

    /** Whether field holds the voltage vbat; empty or non-numeric text is no match. */
    static boolean voltageMatches(JTextField field, int vbat){
        try{
            return Integer.parseInt(field.getText())==vbat;
        }catch(NumberFormatException e){
            return false;
        }
    }

    public void send(GPSER gpser) throws Exception{
         try{
             // The capacity goes to register 4 only when the typed voltage equals vbat. It is then
             // copied into the read-only actual-capacity field. A voltage or capacity that is not
             // a number lands in the empty catch and skips only this step; the threshold is still
             // written.
             if(Integer.parseInt(textField0.getText())==vbat){
                gpser.asyncExecute(gpser.writeNum(4, Integer.parseInt(textField1.getText())));
                textField2.setText(textField1.getText());
             }
         }catch(Exception e){}

         // Each value is the button's label in hundredths of a volt, so 11.3V writes 1130. With no
         // button selected, register 39 is not written at all.
         if(checkbox1.isSelected())gpser.asyncExecute(gpser.writeNum(39,1100));
         if(checkbox2.isSelected())gpser.asyncExecute(gpser.writeNum(39,1130));
         if(checkbox3.isSelected())gpser.asyncExecute(gpser.writeNum(39,1160));
         if(checkbox3d.isSelected())gpser.asyncExecute(gpser.writeNum(39,1180));
         if(checkbox4.isSelected())gpser.asyncExecute(gpser.writeNum(39,1200));

    }

    public void refresh(VirtualVUps vu){
        
        // Only the read-only actual-capacity field is updated; text the user typed in the capacity
        // field is left as is.
        textField2.setText(vu.NOMINALBATTCAP+"");
        
        vbat=vu.NOMINALBATTVOLT;

        // Each reading is compared for equality with a float literal. A reading that equals none
        // of them selects nothing and keeps the current selection.
        if(vu.VBATAUTOON==11f)checkbox1.setSelected(true);
        if(vu.VBATAUTOON==11.3f)checkbox2.setSelected(true);
        if(vu.VBATAUTOON==11.6f)checkbox3.setSelected(true);
        if(vu.VBATAUTOON==11.8f)checkbox3d.setSelected(true);
        if(vu.VBATAUTOON==12f)checkbox4.setSelected(true);

    }

    private void initComponents() {

        label0 = new JLabel();
        ledOk = new JLed();
        textField0 = new JTextField();
        label1 = new JLabel();
        textField1 = new JTextField();
        label2 = new JLabel();
        checkbox1 = new JRadioButton("",false);
        checkbox2 = new JRadioButton("",false);
        checkbox3 = new JRadioButton("",false);
        checkbox3d = new JRadioButton("",false);
        checkbox4 = new JRadioButton("",false);

        // The group makes the five buttons exclusive, which load and refresh rely on when they
        // select one button without clearing the others.
        ButtonGroup bg=new ButtonGroup();
        bg.add(checkbox1);
        bg.add(checkbox2);
        bg.add(checkbox3);
        bg.add(checkbox3d);
        bg.add(checkbox4);

        label3 = new JLabel();
        textField2 = new JTextField();

        send = new JButton("Send");

        //======== this ========
        setLayout(null);

        //---- label0 ----
        label0.setText("Battery voltage [Vdc]");
        add(label0);
        label0.setBounds(10, 10, 150, 20);

        //---- label1 ----
        label1.setText("Battery capacity [Ah]");
        add(label1);
        label1.setBounds(10, 40, 150, 20);
        add(ledOk);
        ledOk.setBounds(259, 9, 22, 22);
        ledOk.setDiameter(20);

        //---- textField0 ----
        add(textField0);
        // On Windows the three text fields are 21 pixels high; on other systems they are 30.
        if(OsType.isWindows()){
        textField0.setBounds(170, 10, 50, 21);
        }else{ 
            textField0.setBounds(170, 10, 50, 30);
        }

        // The capacity field is editable, and the LED green, only while the typed voltage matches
        // vbat. Text that does not parse as an integer, including an empty field after deleting
        // everything, counts as a mismatch.
        textField0.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {

                if(voltageMatches(textField0, vbat)){
                    textField1.setEditable(true);
                    ledOk.color(Color.green.darker());
                }else{
                    textField1.setEditable(false);
                    ledOk.color(Color.red);
                }
            }

            public void removeUpdate(DocumentEvent e) {
                if(voltageMatches(textField0, vbat)){
                    textField1.setEditable(true);
                    ledOk.color(Color.green.darker());
                }else{
                    textField1.setEditable(false);
                    ledOk.color(Color.red);
                }
            }

            public void changedUpdate(DocumentEvent e) {
                if(voltageMatches(textField0, vbat)){
                    textField1.setEditable(true);
                    ledOk.color(Color.green.darker());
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
        //---- label2 ----
        label2.setText("Threshold for auto-on");
        add(label2);
        label2.setBounds(10, 110, 150, 21);

        
        checkbox1.setLabel("11.0V");
        add(checkbox1);
        checkbox1.setBounds(170, 110, 100, 21);
        
        checkbox2.setLabel("11.3V");
        add(checkbox2);
        checkbox2.setBounds(170, 130, 100, 21);
        
        checkbox3.setLabel("11.6V");
        add(checkbox3);
        checkbox3.setBounds(170, 150, 100, 21);
        
        checkbox3d.setLabel("11.8V");
        add(checkbox3d);
        checkbox3d.setBounds(170,170,100,21);
       
        
        checkbox4.setLabel("12.0V");
        add(checkbox4);
        checkbox4.setBounds(170, 190, 100, 21);
        
        
        //---- label3 ----
        label3.setText("Actual battery capacity [Ah]");
        add(label3);
        label3.setBounds(10, 70, 160, 21);

        //---- textField2 ----
        add(textField2);
        if(OsType.isWindows()){
        textField2.setBounds(170, 70, 50, 21);
        }else{ 
            textField2.setBounds(170, 70, 50, 30);
        }
        // The user cannot edit this field. It changes only through refresh and through a send
        // whose voltage matched.
        textField2.setEnabled(false);
     
        send.setBounds(120, 210, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // Set only after send returns. The catch below skips both this line and the
                    // phantom click.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public String getToolName() {
        return "Battery";
    }

    public String getToolDescription() {
        return "Configure the UPS after a Battery Box or a Battery Charger has been added";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/battery.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/batteryx.png"));
    }

    public void defaultConfiguration() {
    }

    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    public JXLayer getJXLayer() {
        return null;
    }

    // <editor-fold defaultstate="collapsed" desc="Variables">
    private JLabel label0;
    private JLabel label1;
    private JLed ledOk;
    private JTextField textField0;
    private JTextField textField1;
    private JLabel label2;
    private JRadioButton checkbox1;
    private JRadioButton checkbox2;
    private JRadioButton checkbox3;
    private JRadioButton checkbox3d;
    private JRadioButton checkbox4;
    private JLabel label3;
    private JTextField textField2;
    public JButton send;
// </editor-fold>

}
