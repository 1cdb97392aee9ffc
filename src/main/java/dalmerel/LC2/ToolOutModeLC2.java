package dalmerel.LC2;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import dalmerel.Data;
import dalmerel.ToolOutMode;

/**
 * LC2, LC3 and LC5 operating mode: the mode and stand-by-off delay of ToolOutMode, plus the bypass
 * (0x2A, 0x2B) and eco mode (0x2D, 0x2E) thresholds, which no other LC2 tool writes.
 */
public class ToolOutModeLC2 extends ToolOutMode {

    /**
     * Index order matches names and ranges: min bypass, max bypass, min eco, max eco.
     */
    private static final int[] REGISTERS = {0x2A, 0x2B, 0x2D, 0x2E};
    private final JLabel[] labels = new JLabel[4];
    private final JSpinner[] thresholds = new JSpinner[4];

    public ToolOutModeLC2(VirtualVUps vu, boolean isModem, boolean mini) {
        super(vu, isModem, mini);
        String[] names = {"Min. bypass threshold", "Max. bypass threshold", "Min. eco mode threshold", "Max. eco mode threshold"};
        // Each spinner starts at the lower end of its range in volts, for example 180 for the
        // minimum bypass threshold.
        int[][] ranges = {{180, 210}, {250, 274}, {180, 230}, {240, 274}};
        for (int i = 0; i < 4; i++) {
            labels[i] = new JLabel(names[i] + " [V]");
            thresholds[i] = new JSpinner(new SpinnerNumberModel(ranges[i][0], ranges[i][0], ranges[i][1], 1));
            add(labels[i]);
            labels[i].setBounds(10, 140 + 30 * i, 200, 22);
            add(thresholds[i]);
            thresholds[i].setBounds(220, 140 + 30 * i, 80, 22);
            // The spinners are only locked over a modem; send writes them all the same.
            thresholds[i].setEnabled(!isModem);
        }
    }

    /** Writes the four thresholds, then the delay; returns the mode code as ToolOutMode does. */
    @Override
    public int send(GPSER gpser) throws Exception {
        // The thresholds are queued before the mode and delay that super.send writes.
        for (int i = 0; i < 4; i++) {
            gpser.asyncExecute(gpser.writeNum(REGISTERS[i], (Integer) thresholds[i].getValue()));
        }
        return super.send(gpser);
    }

    @Override
    public void refresh(VirtualVUps vu) {
        super.refresh(vu);
        // The arguments must follow the REGISTERS order.
        showThresholds(vu.SOGLIAMINBYPASS, vu.SOGLIAMAXBYPASS, vu.SOGLIAMINECO, vu.SOGLIAMAXECO);
    }

    private void showThresholds(int... values) {
        for (int i = 0; i < 4; i++) {
            thresholds[i].setValue(values[i]);
        }
    }

    @Override
    public void stampa(PrintWriter out) {
        super.stampa(out);
        for (int i = 0; i < 4; i++) {
            out.println(labels[i].getText() + " : " + thresholds[i].getValue());
        }
    }

    /** The bypass thresholds go to Data as ToolConf stores them: the minimum in maxbyp. */
    @Override
    public void save(Data d) {
        super.save(d);
        // load passes the fields back in the same crossed order, so a file saved here loads back
        // unchanged. Swap both or neither.
        d.maxbyp = (Integer) thresholds[0].getValue();
        d.minbyp = (Integer) thresholds[1].getValue();
        d.mineco = (Integer) thresholds[2].getValue();
        d.maxeco = (Integer) thresholds[3].getValue();
    }

    @Override
    public void load(Data d) {
        super.load(d);
        showThresholds(d.maxbyp, d.minbyp, d.mineco, d.maxeco);
    }
}
