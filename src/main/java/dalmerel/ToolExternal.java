/*
 * Holds the raw input and output contact bytes in two 0-255 spinners. refresh loads them from the
 * UPS values and, by family, chooses the target register and the second label. send packs both
 * bytes into one word for that register. save and load move them to and from the Data fields that
 * the same register choice selects, and stampa prints them. refresh must therefore run before
 * send, save or load on OC1 and LC1.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.jxlayer.JXLayer;

/**
 * External-contact tool: the input and output contact configuration bytes, kept raw. Register
 * 0x32 holds RINCONF (high byte) and ROUTCONF (low byte); on OC1 and LC1 register 0x0D holds
 * RINCONF and RINCONF2.
 */
public class ToolExternal extends JPanel implements InterfaceExternal {

    /** The register the family reads, set by refresh. */
    protected int register = 0x32;

    public ToolExternal() {
        initComponents();
    }

    private void initComponents() {
        label1 = new JLabel("Input contacts");
        label2 = new JLabel("Output contacts");
        spinnerIn = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        spinnerOut = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        send = new JButton("Send");

        setLayout(null);
        add(label1);
        label1.setBounds(10, 20, 200, 22);
        add(spinnerIn);
        spinnerIn.setBounds(220, 20, 60, 22);
        add(label2);
        label2.setBounds(10, 50, 200, 22);
        add(spinnerOut);
        spinnerOut.setBounds(220, 50, 60, 22);

        send.setBounds(110, 90, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // taskSize is set to 1, matching the one write that send queues, before the
                    // phantom button is clicked.
                    DalmeRelApp.getApplication().taskSize = 1;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void send(GPSER gpser) throws Exception {
        // The input spinner goes as the first argument of word and the output spinner as the
        // second, which is the high-then-low order the class comment gives.
        gpser.asyncExecute(gpser.writeNum(register, DalmeRelApp.word((Integer) spinnerIn.getValue(), (Integer) spinnerOut.getValue())));
    }

    public void refresh(VirtualVUps vu) {
        String family = ConfChooser.family(vu);
        // This method only ever switches to 0x0D and "Input contacts 2"; nothing here switches
        // back.
        if (family.equals("OC1") || family.equals("LC1")) {
            register = 0x0D;
            label2.setText("Input contacts 2");
        }
        // Masking keeps the low 8 bits so the value fits the 0-255 model; a byte of -1 shows as
        // 255.
        spinnerIn.setValue(vu.RINCONF & 0xFF);
        spinnerOut.setValue((register == 0x0D ? vu.RINCONF2 : vu.ROUTCONF) & 0xFF);
    }

    public void stampa(PrintWriter out) {
        out.println();
        // The current label text is printed, so OC1 and LC1 print "Input contacts 2" for the
        // second value.
        out.println(label1.getText() + " : " + spinnerIn.getValue());
        out.println(label2.getText() + " : " + spinnerOut.getValue());
    }

    public void save(Data d) {
        // byteValue keeps the low 8 bits, so 200 is stored as -56; load's & 0xFF turns it back
        // into 200.
        d.RINCONF = ((Integer) spinnerIn.getValue()).byteValue();
        if (register == 0x0D) {
            d.RINCONF2 = ((Integer) spinnerOut.getValue()).byteValue();
        } else {
            d.ROUTCONF = ((Integer) spinnerOut.getValue()).byteValue();
        }
    }

    public void load(Data d) {
        spinnerIn.setValue(d.RINCONF & 0xFF);
        spinnerOut.setValue((register == 0x0D ? d.RINCONF2 : d.ROUTCONF) & 0xFF);
    }

    public String getToolName() {
        return "External contacts";
    }

    public String getToolDescription() {
        return "Configure the input and output contacts";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/contacts.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/contactsx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    public JXLayer getJXLayer() {
        return null;
    }

    protected JLabel label1;
    protected JLabel label2;
    protected JSpinner spinnerIn;
    protected JSpinner spinnerOut;
    public JButton send;
}
