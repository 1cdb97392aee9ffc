package dalmerel.SPH;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dalmerel.DalmeRelInterface;
import dalmerel.ToolConfSPH;
import dalmerel.ToolOutMode;

/**
 * SPH operating-mode panel: the modes of ToolOutMode plus the frequency converter (index 4), CONFIG4
 * bit 4, during which the configuration tool's bypass mode control is hidden.
 */
public class ToolOutModeSPH extends ToolOutMode {

    public ToolOutModeSPH(VirtualVUps vu, boolean isModem, boolean mini, final ToolConfSPH conf) {
        super(vu, isModem, mini);
        // send and the listener expect this item at index 4, after ToolOutMode's items.
        comboMode.addItem("Freq. converter");
        comboMode.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                conf.setVisibleBypassMode(comboMode.getSelectedIndex() != 4);
            }
        });
    }

    /**
     * Also sets CONFIG4 bit 4 of the driver's values as the frequency converter is chosen or not,
     * so the Send handler writes it to 0x1D with the mode code.
     */
    public int send(GPSER gpser) throws Exception {
        VirtualVUps v = DalmeRelInterface.driver.getGPSERVU();
        // Sets or clears bit 4 alone and keeps the other bits. For example, 0x23 becomes 0x33 when
        // chosen, and 0x33 becomes 0x23 when not. This must run before super.send.
        v.CONFIG4 = (byte) (comboMode.getSelectedIndex() == 4 ? v.CONFIG4 | 0x10 : v.CONFIG4 & 0xEF);
        return super.send(gpser);
    }

    public void refresh(VirtualVUps vu) {
        super.refresh(vu);
        // A clear bit keeps the mode ToolOutMode selected.
        if ((vu.CONFIG4 & 0x10) != 0) {
            comboMode.setSelectedIndex(4);
        }
    }
}
