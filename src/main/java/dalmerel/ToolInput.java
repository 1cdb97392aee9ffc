/*
 * Builds four read-only labelled fields for the three input voltages and the input frequency. It
 * fills them once through refresh and then hands the panel to the application's follow. refresh
 * writes the voltages as they are and divides the frequency by 10.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Input readings the UPS reports (TM3): the three input voltages and the input frequency, updated
 * once a second. It writes nothing.
 */
public class ToolInput extends JPanel implements ToolInterface {

    private final String[] names = {"Input voltage 1 [V]", "Input voltage 2 [V]", "Input voltage 3 [V]", "Input frequency [Hz]"};
    private final JTextField[] fields = new JTextField[names.length];

    public ToolInput(VirtualVUps vu) {
        setLayout(null);
        for (int i = 0; i < names.length; i++) {
            JLabel label = new JLabel(names[i]);
            add(label);
            // Rows are 30 px apart; the fields start 160 px right of their labels.
            label.setBounds(10, 20 + 30 * i, 150, 22);
            fields[i] = new JTextField();
            fields[i].setEditable(false);
            add(fields[i]);
            fields[i].setBounds(170, 20 + 30 * i, 70, 22);
        }
        // refresh runs before follow so the fields hold values as soon as the panel is built, not
        // only after the first update.
        refresh(vu);
        DalmeRelApp.getApplication().follow(this, vu);
    }

    /** The frequency comes in 0.1 Hz. */
    public void refresh(VirtualVUps vu) {
        fields[0].setText("" + vu.INPUTVOLTAGE);
        fields[1].setText("" + vu.INPUTVOLTAGE2);
        fields[2].setText("" + vu.INPUTVOLTAGE3);
        // Dividing by 10 turns tenths of a hertz into hertz, so 500 is shown as 50.
        fields[3].setText("" + vu.INPUTFREQUENCY / 10);
    }

    public String getToolName() {
        return "Input";
    }

    public String getToolDescription() {
        return "Input readings of the UPS";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/input.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/inputx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[0];
    }

    public JXLayer getJXLayer() {
        return null;
    }
}
