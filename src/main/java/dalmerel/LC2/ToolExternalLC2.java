/*
 * Extends the base external-contact tool, which handles register 0x0D, with five byte spinners for
 * the further contact bytes. send writes the base register first, then 0x0E with RINCONF3 alone
 * and 0x0F and 0x10 each with two bytes joined by DalmeRelApp.word. refresh fills all five from
 * the UPS values, while the settings file carries only ROUTCONF beyond what the base stores.
 */
package dalmerel.LC2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import dalmerel.DalmeRelApp;
import dalmerel.Data;
import dalmerel.ToolExternal;

/**
 * LC2 contacts: input bytes RINCONF, RINCONF2 (0x0D) and RINCONF3 (low byte of 0x0E, the only
 * one the UPS reports), output bytes ROUTCONF, ROUTCONF2 (0x0F) and ROUTCONF3, ROUTCONF4 (0x10).
 */
public class ToolExternalLC2 extends ToolExternal {

    private final JLabel[] labels = new JLabel[5];
    /** RINCONF3, ROUTCONF, ROUTCONF2, ROUTCONF3, ROUTCONF4. */
    private final JSpinner[] spinners = new JSpinner[5];

    public ToolExternalLC2() {
        // Sets the base class register so super.send writes the first two input bytes to 0x0D.
        register = 0x0D;
        label2.setText("Input contacts 2");
        for (int i = 0; i < 5; i++) {
            labels[i] = new JLabel(i == 0 ? "Input contacts 3" : "Output contacts " + i);
            // Each spinner holds one byte, 0 to 255.
            spinners[i] = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            add(labels[i]);
            // Rows start at y 80 and are 30 apart, so the fifth row sits at y 200 below the base
            // controls.
            labels[i].setBounds(10, 80 + 30 * i, 200, 22);
            add(spinners[i]);
            spinners[i].setBounds(220, 80 + 30 * i, 60, 22);
        }
    }

    private int value(int i) {
        return (Integer) spinners[i].getValue();
    }

    @Override
    public void send(GPSER gpser) throws Exception {
        super.send(gpser);
        gpser.asyncExecute(gpser.writeNum(0x0E, value(0)));
        gpser.asyncExecute(gpser.writeNum(0x0F, DalmeRelApp.word(value(1), value(2))));
        gpser.asyncExecute(gpser.writeNum(0x10, DalmeRelApp.word(value(3), value(4))));
    }

    @Override
    public void refresh(VirtualVUps vu) {
        super.refresh(vu);
        byte[] values = {vu.RINCONF3, vu.ROUTCONF, vu.ROUTCONF2, vu.ROUTCONF3, vu.ROUTCONF4};
        for (int i = 0; i < 5; i++) {
            // Masking turns the signed byte into 0 to 255, so a stored byte of -1 shows as 255.
            spinners[i].setValue(values[i] & 0xFF);
        }
    }

    @Override
    public void stampa(PrintWriter out) {
        super.stampa(out);
        for (int i = 0; i < 5; i++) {
            out.println(labels[i].getText() + " : " + value(i));
        }
    }

    @Override
    public void save(Data d) {
        super.save(d);
        // Only the first output byte goes to the settings file; the other four spinners are
        // neither saved nor loaded.
        d.ROUTCONF = (byte) value(1);
    }

    @Override
    public void load(Data d) {
        super.load(d);
        spinners[1].setValue(d.ROUTCONF & 0xFF);
    }
}
