package dalmerel.OD1;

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

import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.DalmeRelView;
import dalmerel.ToolInterface;

/**
 * Advanced configuration (admins, later firmware): the two byte settings of one register, the
 * high byte in the first spinner. On OD1/SER register 122, the automatic power off load and delay
 * (APOTLOAD, APOTDELAY); a model variant sets its own register, labels and refresh.
 */
public class ToolAdvancedConfiguration extends JPanel implements ToolInterface {

    protected int register = 122;
    protected JLabel labelHigh = new JLabel("Power off below load [%]");
    protected JLabel labelLow = new JLabel("Power off delay");
    protected JSpinner spinnerHigh = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
    protected JSpinner spinnerLow = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
    public JButton send = new JButton("Send");

    public ToolAdvancedConfiguration(DalmeRelInterface u) {
        setLayout(null);
        add(labelHigh);
        labelHigh.setBounds(10, 10, 170, 22);
        add(spinnerHigh);
        spinnerHigh.setBounds(190, 10, 70, 22);
        add(labelLow);
        labelLow.setBounds(10, 40, 170, 22);
        add(spinnerLow);
        spinnerLow.setBounds(190, 40, 70, 22);
        send.setBounds(100, 80, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    DalmeRelApp.getApplication().taskSize = 1;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void send(GPSER gpser) throws Exception {
        gpser.asyncExecute(gpser.writeNum(register, DalmeRelApp.word((Integer) spinnerHigh.getValue(), (Integer) spinnerLow.getValue())));
    }

    public void refresh(VirtualVUps vu) {
        spinnerHigh.setValue(vu.APOTLOAD);
        spinnerLow.setValue(vu.APOTDELAY);
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(labelHigh.getText() + " : " + spinnerHigh.getValue());
        out.println(labelLow.getText() + " : " + spinnerLow.getValue());
    }

    public String getToolName() {
        return "Advanced configuration";
    }

    public String getToolDescription() {
        return "Automatic power off at low load";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrench.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrenchx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    public JXLayer getJXLayer() {
        return null;
    }
}
