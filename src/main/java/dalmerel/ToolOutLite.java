/*
 * Shows the output voltage in a text field and the output frequency in a 50/60 Hz combo. refresh
 * fills both from the UPS values, and load and save exchange them with Data as outvolt and a combo
 * index. send takes the cached CONFIG4 and MEMDIN so their high bytes go back unchanged, queues
 * two register writes and returns a frequency code. The Send button calls send and then sets
 * taskSize to 2, matching those two writes.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Output tool of OC1 (and LC1): the output voltage in the low byte of register 7 (CONFIG4 high)
 * and the output frequency in the low byte of register 9 (MEMDIN high); the high bytes go back
 * as read.
 */
public class ToolOutLite extends ToolOut {

    public ToolOutLite(boolean isModem, boolean mini) {
        initComponents();
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    public int send(GPSER gpser) throws Exception {
        VirtualVUps v = DalmeRelInterface.driver.getGPSERVU();
        // parseInt throws NumberFormatException on empty or non-numeric text before any write is
        // queued; the button's listener catches it and only prints it. The cached CONFIG4 is the
        // first argument of word and the voltage the second.
        gpser.asyncExecute(gpser.writeNum(7, DalmeRelApp.word(v.CONFIG4, Integer.parseInt(textFieldVoltage.getText()))));
        // Combo index 0 writes 50 and index 1 writes 60.
        gpser.asyncExecute(gpser.writeNum(9, DalmeRelApp.word(v.MEMDIN, 50 + 10 * comboFreq.getSelectedIndex())));
        // 50 Hz (index 0) gives (0 + 2) % 4 = 2, and 60 Hz (index 1) gives 3. The Send button's
        // listener discards this value.
        return (comboFreq.getSelectedIndex() + 2) % 4;
    }

    /**
     * OUTPUTFREQUENCY holds register 9 in Hz, or the measured output frequency in 0.1 Hz once a
     * status reply has come.
     */
    public void refresh(VirtualVUps vu) {
        textFieldVoltage.setText(vu.NOMINALOUTVOLT + "");
        // Values above 100 are taken as tenths. For example, 500 becomes 50 and selects 50 Hz, 600
        // becomes 60 and selects 60 Hz, and a raw 60 is kept and selects 60 Hz; the cut is at 55.
        float f = vu.OUTPUTFREQUENCY > 100 ? vu.OUTPUTFREQUENCY / 10 : vu.OUTPUTFREQUENCY;
        comboFreq.setSelectedIndex(f > 55 ? 1 : 0);
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(label1.getText() + " : " + textFieldVoltage.getText());
        out.println(label2.getText() + " : " + comboFreq.getSelectedItem());
    }

    public void save(Data d) {
        // Like send, this throws NumberFormatException if the voltage text is not an integer.
        d.outvolt = Integer.parseInt(textFieldVoltage.getText());
        d.outfreq = comboFreq.getSelectedIndex();
    }

    public void load(Data d) {
        textFieldVoltage.setText(d.outvolt + "");
        // d.outfreq must be 0 or 1; any other index makes JComboBox throw
        // IllegalArgumentException.
        comboFreq.setSelectedIndex(d.outfreq);
    }

    private void initComponents() {
        label1 = new JLabel("Output voltage [V]");
        label2 = new JLabel("Output frequency");
        textFieldVoltage = new JTextField();
        comboFreq = new JComboBox<>(new String[]{"50 Hz", "60 Hz"});
        send = new JButton("Send");

        setLayout(null);
        add(label1);
        label1.setBounds(10, 40, 130, 22);
        add(textFieldVoltage);
        textFieldVoltage.setBounds(140, 40, 70, 22);
        add(label2);
        label2.setBounds(10, 80, 130, 22);
        add(comboFreq);
        comboFreq.setBounds(140, 80, 70, 22);

        send.setBounds(85, 120, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // Two writes were queued by send, so taskSize is 2.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private JLabel label1;
    private JLabel label2;
    private JTextField textFieldVoltage;
    private JComboBox<String> comboFreq;
}
