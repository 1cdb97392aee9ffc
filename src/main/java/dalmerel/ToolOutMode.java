package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Default operating-mode panel: the mode in CONFIG4 bits 0-1 and the stand-by-off delay in
 * register 44. The combo order differs from the device code, as in ToolModeTT2: indexes 0,1,2,3
 * are codes 1,2,0,3.
 */
public class ToolOutMode extends JPanel implements InterfaceMode {

    /** The values the driver decodes into; ToolConfOD1 reads the nominal power from it. */
    static VirtualVUps vu;

    public ToolOutMode(VirtualVUps vu, boolean isModem, boolean mini) {
        // Static: the latest instance replaces the shared value.
        ToolOutMode.vu = vu;
        initComponents();
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
        }
    }

    public void stampa(PrintWriter out) {
        out.println();
        out.println(label1.getText() + " : " + comboMode.getSelectedItem());
        out.println(label2.getText() + " : " + spinnerDelay.getValue());
    }

    public void save(Data d) {
        d.modenum = comboMode.getSelectedIndex();
        d.ritstdbyoff = (Integer) spinnerDelay.getValue();
    }

    public void load(Data d) {
        comboMode.setSelectedIndex(d.modenum);
        // 65535 is shown as 0, as in refresh.
        spinnerDelay.setValue((d.ritstdbyoff == 65535 ? 0 : d.ritstdbyoff));
    }

    /**
     * Writes the delay to register 44 and returns the device mode code of the selected index.
     */
    public int send(GPSER gpser) throws Exception {
        // The delay is always written, whatever the mode.
        gpser.asyncExecute(gpser.writeNum(44, (Integer) spinnerDelay.getValue()));
        // Index 4 is SPH.ToolOutModeSPH's frequency converter, which runs on line.
        return new int[]{1, 2, 0, 3, 1}[comboMode.getSelectedIndex()];
    }

    /**
     * Mode from CONFIG4 bits 0-1 (code 0,1,2,3 is index 2,0,1,3); 65535 in RITSTDBYOFF is shown
     * as 0.
     */
    public void refresh(VirtualVUps vu) {
        // & 3 keeps bits 0 to 1, so the lookup index is always 0 to 3. For example, code 0 selects
        // index 2, "Smart active".
        comboMode.setSelectedIndex(new int[]{2, 0, 1, 3}[vu.CONFIG4 & 3]);
        spinnerDelay.setValue((vu.RITSTDBYOFF == 65535 ? 0 : vu.RITSTDBYOFF));
    }

    /**
     * OD1 and SER use the same mode codes and register 44, so nothing changes here.
     */
    public void adjustForOD1() {
    }

    private void initComponents() {

        label0 = new JLabel("<html>The operating mode sets how the UPS supplies the load. In \"Stand-by off\" mode the delay is the time before the output is switched off after the mains return.</html>");
        label1 = new JLabel("Mode");
        label2 = new JLabel("Delay power off [sec]");
        comboMode = new JComboBox<>(new String[]{"On line", "Eco mode", "Smart active", "Stand-by off"});
        // 0 to 65535 fits the 16-bit register.
        spinnerDelay = new JSpinner(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(65535), Integer.valueOf(1)));
        send = new JButton("Send");

        setLayout(null);
        add(label0);
        label0.setBounds(10, 10, 300, 60);
        add(label1);
        label1.setBounds(10, 80, 150, 22);
        add(comboMode);
        comboMode.setBounds(170, 80, 130, 22);
        add(label2);
        label2.setBounds(10, 110, 150, 22);
        add(spinnerDelay);
        spinnerDelay.setBounds(170, 110, 80, 22);
        // The spinner starts disabled. Only the combo listener enables it.
        spinnerDelay.setEnabled(false);

        // The delay is editable only for "Stand-by off", and never when the combo is disabled
        // (modem link).
        comboMode.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // setSelectedIndex from refresh or load also fires this listener, so the spinner
                // state follows the mode shown.
                spinnerDelay.setEnabled(comboMode.isEnabled() && comboMode.getSelectedIndex() == 3);
            }
        });

        send.setBounds(120, 150, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    int mode = send(gpser);
                    // Bits 0-1 of the cached CONFIG4 are replaced by the mode code; CONFIG4 and
                    // CONFIG3 go out as one word to 0x1D.
                    VirtualVUps v = DalmeRelInterface.driver.getGPSERVU();
                    // & 0xFC clears bits 0 to 1 and keeps the rest. For example, 0x47 with mode 1
                    // gives 0x45.
                    byte config4 = (byte) ((v.CONFIG4 & 0xFC) | mode);
                    gpser.asyncExecute(gpser.writeNum(0x1D, DalmeRelApp.word(config4, v.CONFIG3)));
                    // The cache is updated so the next send starts from the value just written.
                    v.CONFIG4 = config4;
                    // taskSize matches the two writes queued here: the delay and the config word.
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public String getToolName() {
        return "Operating mode";
    }

    public String getToolDescription() {
        return "UPS basic configuration";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/gear.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/gearx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    public JXLayer getJXLayer() {
        return null;
    }

    private JLabel label0;
    private JLabel label1;
    private JLabel label2;
    protected JComboBox<String> comboMode;
    private JSpinner spinnerDelay;
    public JButton send;
}
