/*
 * Adds three text fields under the capacity and threshold controls of ToolExp. send lets the base
 * write its registers first, then writes the fields to registers 54, 55 and 56 in order; refresh
 * fills them from the charger values and the second battery capacity in the same order.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.util.OsType;

import javax.swing.JLabel;
import javax.swing.JTextField;

import dalmerel.DalmeRelInterface;
import dalmerel.ToolExp;

/**
 * TT2 battery tool: the capacity and auto-on threshold of ToolExp, plus the battery charger
 * registers 54 and 55 and the capacity of the second battery, register 56.
 */
public class ToolExpandTT2 extends ToolExp {

    private final JTextField[] fields = new JTextField[3];

    public ToolExpandTT2(DalmeRelInterface u, boolean isModem, boolean mini) {
        super(isModem, mini);
        String[] names = {"Battery charger 1", "Battery charger 2", "Battery 2 capacity [Ah]"};
        for (int i = 0; i < fields.length; i++) {
            JLabel label = new JLabel(names[i]);
            fields[i] = new JTextField();
            add(label);
            add(fields[i]);
            label.setBounds(10, 240 + 32 * i, 150, 21);
            // Fields are 21 pixels high on Windows and 30 elsewhere, in rows 32 pixels apart
            // starting at y 240.
            fields[i].setBounds(170, 240 + 32 * i, 50, OsType.isWindows() ? 21 : 30);
            // Over a modem connection the labels and fields are disabled, so the values are shown
            // but cannot be edited.
            label.setEnabled(!isModem);
            fields[i].setEnabled(!isModem);
        }
    }

    @Override
    public void send(GPSER gpser) throws Exception {
        super.send(gpser);
        for (int i = 0; i < fields.length; i++) {
            // Field i goes to register 54 + i; text that is empty or not an integer throws
            // NumberFormatException out of send, after the base registers and any earlier fields
            // were already written.
            gpser.asyncExecute(gpser.writeNum(54 + i, Integer.parseInt(fields[i].getText())));
        }
    }

    @Override
    public void refresh(VirtualVUps vu) {
        super.refresh(vu);
        // The order of these values matches the fields and their registers 54 to 56.
        int[] values = {vu.BATCHARGER, vu.BATCHARGER2, vu.NOMINALBATTCAP2};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText("" + values[i]);
        }
    }
}
