/*
 * Builds a read-only grid of labelled text fields, one per entry of NAMES, and hands the panel and
 * the UPS values to the application's follow. refresh then copies 21 integer readings from
 * VirtualVUps into the fields by position. The order of NAMES and the order of the values in
 * refresh must stay in step.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.util.OsType;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.DalmeRelApp;
import dalmerel.ToolInterface;

/**
 * Read-only TT2 readings no other tool shows: output currents, powers and peak currents per
 * phase, temperatures and the battery charger's voltages and currents; updated once a second.
 */
public class ToolsStatusTT2 extends JPanel implements ToolInterface {

    /**
     * Position i here must name the reading at position i of the values array in refresh, which
     * fills fields[i] by index. If there are more values than names, refresh throws
     * ArrayIndexOutOfBoundsException; if there are more names than values, the extra fields stay
     * empty.
     */
    private static final String[] NAMES = {"Output current L1", "Output current L2", "Output current L3",
        "Output power L1 [W]", "Output power L2 [W]", "Output power L3 [W]", "Output power L1 [VA]",
        "Output power L2 [VA]", "Output power L3 [VA]", "Peak current L1", "Peak current L2", "Peak current L3",
        "Temperature 1", "Temperature 2", "Temperature 3", "Temperature 4", "Temperature 6",
        "Charger voltage +", "Charger voltage -", "Charger current +", "Charger current -"};
    private final JTextField[] fields = new JTextField[NAMES.length];

    public ToolsStatusTT2(final VirtualVUps vu) {
        setLayout(null);
        for (int i = 0; i < NAMES.length; i++) {
            JLabel label = new JLabel(NAMES[i]);
            fields[i] = new JTextField();
            fields[i].setEditable(false);
            add(label);
            add(fields[i]);
            // Entries fill one column of 12 rows and then start the next, 280 px to the right. For
            // example, i = 13 ("Temperature 2") gives column 1 and row 1, so the label sits at x =
            // 290, y = 42. Entries 0-11 fill the first column and entries 12-20 take 9 rows of the
            // second.
            label.setBounds(10 + 280 * (i / 12), 10 + 32 * (i % 12), 170, 21);
            // The field starts 170 px right of its label. Its height is 21 px on Windows and 30 px
            // elsewhere.
            fields[i].setBounds(180 + 280 * (i / 12), 10 + 32 * (i % 12), 70, OsType.isWindows() ? 21 : 30);
        }
        // The constructor does not call refresh, so the fields stay blank until refresh is first
        // called with data.
        DalmeRelApp.getApplication().follow(this, vu);
    }

    public void refresh(VirtualVUps vu) {
        int[] values = {vu.IOUT1, vu.IOUT2, vu.IOUT3, vu.OUTW1, vu.OUTW2, vu.OUTW3, vu.OUTVA1, vu.OUTVA2,
            vu.OUTVA3, vu.IOUTPK1, vu.IOUTPK2, vu.IOUTPK3, vu.TEMP1, vu.TEMP2, vu.TEMP3, vu.TEMP4, vu.TEMP6,
            vu.VCBPLUS, vu.VCBMINUS, vu.ICBPLUS, vu.ICBMINUS};
        for (int i = 0; i < values.length; i++) {
            // The raw integer is shown, with no scaling or unit conversion.
            fields[i].setText("" + values[i]);
        }
    }

    public String getToolName() {
        return "Measurements";
    }

    public String getToolDescription() {
        return "Output currents and powers, temperatures and battery charger readings";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/view.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/viewx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[0];
    }

    public JXLayer getJXLayer() {
        return null;
    }
}
