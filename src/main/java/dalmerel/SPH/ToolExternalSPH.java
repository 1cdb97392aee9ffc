package dalmerel.SPH;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import dalmerel.Data;
import dalmerel.DalmeRelApp;
import dalmerel.ToolConfSPH;
import dalmerel.ToolExternal;

/**
 * SPH external-contact tool: registers 52-55 hold RINCONF, RINCONF2, (high byte unused) RINCONF3,
 * ROUTCONF, ROUTCONF2, ROUTCONF3, ROUTCONF4, in that order of bytes, high byte first.
 */
public class ToolExternalSPH extends ToolExternal {

    /** The tool of the current connection, told by the configuration tool of auto-restart changes. */
    private static ToolExternalSPH tool;
    private final ToolConfSPH conf;
    /** The spinners of the eight bytes of registers 52-55; none for the unused high byte of 53. */
    private final JSpinner[] spinners = new JSpinner[8];
    private final JLabel labelAutorestart = new JLabel("<html>Auto restart is on: the UPS restarts by itself when the mains return.</html>");

    public ToolExternalSPH(ToolConfSPH conf) {
        this.conf = conf;
        tool = this;
        // Slots 0 and 4 reuse ToolExternal's spinners for RINCONF and ROUTCONF. Slot 2 stays null
        // for the unused high byte of 53.
        spinners[0] = spinnerIn;
        spinners[4] = spinnerOut;
        for (int i = 1; i < 8; i++) {
            if (i != 2 && i != 4) {
                spinners[i] = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
                // Byte 3 takes column 2, closing the gap left by byte 2. The input row sits at x
                // 220, 285 and 350; outputs 5 to 7 sit at 285, 350 and 415.
                spinners[i].setBounds(220 + 65 * (i == 3 ? 2 : i % 4), i < 4 ? 20 : 50, 60, 22);
                add(spinners[i]);
            }
        }
        labelAutorestart.setBounds(10, 120, 300, 40);
        add(labelAutorestart);
    }

    /** Shows the auto-restart note as the configuration tool's checkbox is ticked; no tool yet, nothing. */
    public static void maybeShowAutorestart() {
        if (tool != null) {
            tool.labelAutorestart.setVisible(tool.conf.checkboxAutoRestart.isSelected());
        }
    }

    /**
     * ToolExternal's own write is not called; registers 52-55 carry all eight bytes.
     */
    public void send(GPSER gpser) throws Exception {
        for (int r = 0; r < 4; r++) {
            // Register 52 + r gets bytes 2r and 2r + 1. For r = 1, register 53 gets 0 and
            // RINCONF3.
            gpser.asyncExecute(gpser.writeNum(52 + r, DalmeRelApp.word(value(2 * r), value(2 * r + 1))));
        }
    }

    private int value(int i) {
        // The null slot reads as 0, so the unused byte is always sent as 0.
        return spinners[i] == null ? 0 : (Integer) spinners[i].getValue();
    }

    public void refresh(VirtualVUps vu) {
        byte[] b = {vu.RINCONF, vu.RINCONF2, 0, vu.RINCONF3, vu.ROUTCONF, vu.ROUTCONF2, vu.ROUTCONF3, vu.ROUTCONF4};
        for (int i = 0; i < 8; i++) {
            if (spinners[i] != null) {
                spinners[i].setValue(b[i] & 0xFF);
            }
        }
        // Follows the UPS value here; maybeShowAutorestart follows the checkbox between refreshes.
        labelAutorestart.setVisible(vu.CONFIGAUTOREST);
    }

    public void stampa(PrintWriter out) {
        String[] s = {label1.getText() + " :", label2.getText() + " :"};
        for (int i = 0; i < 8; i++) {
            if (spinners[i] != null) {
                // i / 4 picks the line: bytes 0 to 3 go with inputs, 4 to 7 with outputs.
                s[i / 4] += " " + spinners[i].getValue();
            }
        }
        out.println();
        out.println(s[0]);
        out.println(s[1]);
    }

    public void save(Data d) {
        super.save(d);
        // Of the bytes added here only RINCONF2 goes into Data.
        d.RINCONF2 = (byte) value(1);
    }

    public void load(Data d) {
        super.load(d);
        // Slot 1 is always created in the constructor, so it is never null here.
        spinners[1].setValue(d.RINCONF2 & 0xFF);
    }
}
