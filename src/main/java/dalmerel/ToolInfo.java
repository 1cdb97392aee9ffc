/*
 * Shows a UPS's identity and nominal ratings as read-only label and field rows, and prints those
 * rows as text. refresh copies values from a VirtualVUps into the fields and turns the type and
 * I/O configuration codes into localized text from the i18n/UPSMechanic bundle. stampa then prints
 * whatever the fields currently show. The two power fields are static, so adjustPower can update
 * them without an instance. The remaining methods answer the ToolInterface calls for name,
 * description, icons, buttons and the JXLayer that frames the panel.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

public class ToolInfo extends JPanel implements ToolInterface{
    private JLabel label1;
    private JLabel label2;
    private JLabel label3;
    private JLabel label4;
    private JLabel label5;
    private JLabel label6;
    private JLabel label7;
    private JLabel label21;
    private JLabel label22;
    private JLabel label23;
    private JLabel label24;
    private JTextField textField1;
    private JTextField textField2;
    private JTextField textField3;
    /**
     * Because these two are static, all ToolInfo instances share them. Each construction replaces
     * them, so adjustPower, and refresh on any instance, write into the most recently built panel.
     */
    private static JTextField textField4;
    private static JTextField textField5;
    private JTextField textField6;
    private JTextField textField7;
    private JTextField textField21;
    private JTextField textField22;
    private JTextField textField23;
    private JTextField textField24;
    /**
     * Wraps this panel and paints its frame; it is set once in the constructor and returned by
     * getJXLayer.
     */
    JXLayer layer;

    public ToolInfo(boolean isModem) {
        initComponents();

        layer = new JXLayer(this);
        // The frame runs from y 50 to 398 and encloses the rows, which start at y 60 and end at y
        // 381 (the last row sits at 360 and is 21 high).
        layer.setUI(new XPLayerUI() {
            public void customize(Graphics2D g2) {
                paintBorder(g2, 5, 50, 340, 348, "");
            }
        });
    }

    /**
     * Updates only the VA and W fields. It needs at least one constructed ToolInfo, because the
     * static fields are null before that.
     */
    public static void adjustPower(VirtualVUps rvu) {
            textField4.setText(rvu.NOMINALPOWERVA + "");
            textField5.setText(rvu.NOMINALPOWERW + "");
        }
    /**
     * Prints eleven label : text lines from what the fields show, so the output reflects the last
     * refresh or adjustPower. Before any refresh the values are empty.
     */
    public void stampa(PrintWriter out) {
            out.println(label1.getText() + " : " + textField1.getText());
            out.println(label2.getText() + " : " + textField2.getText());
            out.println(label3.getText() + " : " + textField3.getText());
            out.println(label4.getText() + " : " + textField4.getText());
            out.println(label5.getText() + " : " + textField5.getText());
            out.println(label6.getText() + " : " + textField6.getText());
            out.println(label7.getText() + " : " + textField7.getText());
            out.println(label21.getText() + " : " + textField21.getText());
            out.println(label22.getText() + " : " + textField22.getText());
            out.println(label23.getText() + " : " + textField23.getText());
            out.println(label24.getText() + " : " + textField24.getText());
        }
    /**
     * Fills the fields in screen order and turns numbers into text by string concatenation.
     */
    public void refresh(VirtualVUps rvu) {
            textField1.setText(rvu.UPSMODEL);
            textField2.setText(rvu.TESTNUMBER);
            // A blank UPS code greys out its label, and a later refresh with a code enables it again.
            label2.setEnabled(!rvu.TESTNUMBER.trim().equals(""));
            textField3.setText(rvu.UPSSWVERSION);

            textField4.setText(rvu.NOMINALPOWERVA + "");
            textField5.setText(rvu.NOMINALPOWERW + "");
            textField6.setText(rvu.NOMINALBATTVOLT + "");
            textField7.setText(rvu.NOMINALBATTCAP + "");
            // Read-only is set again on every refresh. initComponents never sets it, so the fields
            // stay editable until the first refresh.
            textField1.setEditable(false);
            textField2.setEditable(false);
            textField3.setEditable(false);
            textField4.setEditable(false);
            textField5.setEditable(false);
            textField6.setEditable(false);
            textField7.setEditable(false);
            textField21.setEditable(false);
            textField22.setEditable(false);
            textField23.setEditable(false);
            textField24.setEditable(false);

            // UPSTYPE codes '1' to '4' select keys nval11 to nval14. Any other code leaves
            // textField21 with its previous text, which is empty if it was never set. getBundle or
            // getString throws MissingResourceException if the bundle or key is absent.
            switch (rvu.UPSTYPE) {
            case '1':
                textField21.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval11"));
                break;
            case '2':
                textField21.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval12"));
                break;
            case '3':
                textField21.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval13"));
                break;
            case '4':
                textField21.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval14"));
                break;
            }
            // I/O codes '1' to '4' map to nval21 to nval24 in the same way, with " Parallel" added
            // when PARALLEL is not '0' and the firmware version does not start with SWM035. For
            // example, code '2' with PARALLEL '1' and version SWM040 gives nval22's text plus "
            // Parallel", while version SWM035 gives it without the suffix.
            switch (rvu.IOCONFIGURATION) {
            case '1':
                textField22.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval21") +
                                    ((rvu.PARALLEL != '0' &&
                                      !rvu.UPSSWVERSION.startsWith("SWM035")) ?
                                     " Parallel" : ""));
                break;
            case '2':
                textField22.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval22") +
                                    ((rvu.PARALLEL != '0' &&
                                      !rvu.UPSSWVERSION.startsWith("SWM035")) ?
                                     " Parallel" : ""));
                break;
            case '3':
                textField22.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval23") +
                                    ((rvu.PARALLEL != '0' &&
                                      !rvu.UPSSWVERSION.startsWith("SWM035")) ?
                                     " Parallel" : ""));
                break;
            case '4':
                textField22.setText(ResourceBundle.getBundle("i18n/UPSMechanic").
                                    getString("nval24") +
                                    ((rvu.PARALLEL != '0' &&
                                      !rvu.UPSSWVERSION.startsWith("SWM035")) ?
                                     " Parallel" : ""));
                break;
            }
            // The battery count and bench count are shown as plain numbers with no unit.
            textField23.setText((rvu.BATTERYNUMBER) + "");
            textField24.setText((rvu.BATTERYBENCHES) + "");
        }

    /**
     * Places every widget with absolute bounds under a null layout: labels at x 10 and fields at x
     * 200, on rows 30 pixels apart starting at y 60. Fields are 21 high on Windows and 30
     * elsewhere, and the surrounding frame comes from the layer, not from here.
     */
    private void initComponents() {
        label1 = new JLabel();
        label2 = new JLabel();
        label3 = new JLabel();
        label4 = new JLabel();
        label5 = new JLabel();
        label6 = new JLabel();
        label7 = new JLabel();
        label21 = new JLabel();
        label22 = new JLabel();
        label23 = new JLabel();
        label24 = new JLabel();
        textField1 = new JTextField();
        textField2 = new JTextField();
        textField3 = new JTextField();
        textField4 = new JTextField();
        textField5 = new JTextField();
        textField6 = new JTextField();
        textField7 = new JTextField();
        textField21 = new JTextField();
        textField22 = new JTextField();
        textField23 = new JTextField();
        textField24 = new JTextField();

        //******** this ********
        setLayout(null);

        //---- label1 ----
        label1.setText("UPS Model");
        add(label1);
        label1.setBounds(10, 60, 180, 20);

        //---- label2 ----
        label2.setText("UPS Code");
        add(label2);
        label2.setBounds(10, 90, 180, 21);

        //---- label3 ----
        label3.setText("Firmware version");
        add(label3);
        label3.setBounds(10, 120, 180, 21);

        //---- label4 ----
        label4.setText("Nominal power [VA]");
        add(label4);
        label4.setBounds(10, 150, 180, 21);

        //---- label5 ----
        label5.setText("Nominal power [W]");
        add(label5);
        label5.setBounds(10, 180, 180, 21);

        //---- label6 ----
        label6.setText("Nominal battery voltage [V]");
        add(label6);
        label6.setBounds(10, 210, 180, 21);

        //---- label7 ----
        label7.setText("Nominal battery capacity [Ah]");
        add(label7);
        label7.setBounds(10, 240, 180, 21);

        //---- label21 ----
        label21.setText("UPS type");
        add(label21);
        label21.setBounds(10, 270, 180, 21);

        //---- label22 ----
        label22.setText("I/O Configuration");
        add(label22);
        label22.setBounds(10, 300, 180, 21);

        //---- label23 ----
        label23.setText("Batteries number for bench");
        add(label23);
        label23.setBounds(10, 330, 180, 21);

        //---- label24 ----
        label24.setText("Battery benches");
        add(label24);
        label24.setBounds(10, 360, 180, 21);

        //---- textField1 ----
        add(textField1);
        if (OsType.isWindows()) {
            textField1.setBounds(200, 60, 130, 21);
        } else {
            textField1.setBounds(200, 60, 130, 30);
        }

        //---- textField2 ----
        add(textField2);
        if (OsType.isWindows()) {
            textField2.setBounds(200, 90, 130, 21);
        } else {
            textField2.setBounds(200, 90, 130, 30);
        }

        //---- textField3 ----
        add(textField3);
        if (OsType.isWindows()) {
            textField3.setBounds(200, 120, 130, 21);
        } else {
            textField3.setBounds(200, 120, 130, 30);
        }
        add(textField4);
        if (OsType.isWindows()) {
            textField4.setBounds(200, 150, 130, 21);
        } else {
            textField4.setBounds(200, 150, 130, 30);
        }
        add(textField5);
        if (OsType.isWindows()) {
            textField5.setBounds(200, 180, 130, 21);
        } else {
            textField5.setBounds(200, 180, 130, 30);
        }
        add(textField6);
        if (OsType.isWindows()) {
            textField6.setBounds(200, 210, 130, 21);
        } else {
            textField6.setBounds(200, 210, 130, 30);
        }
        add(textField7);
        if (OsType.isWindows()) {
            textField7.setBounds(200, 240, 130, 21);
        } else {
            textField7.setBounds(200, 240, 130, 30);
        }

        // A second set of four labels with the same texts goes on the same spots as label21 to
        // label24, 20 pixels high instead of 21. These are locals, so stampa can reach only
        // label21 to label24.
        JLabel l = new JLabel();
        add(l);
        l.setText("UPS type");
        l.setBounds(10, 270, 180, 20);
        add(l = new JLabel());
        l.setText("I/O Configuration");
        l.setBounds(10, 300, 180, 20);
        add(l = new JLabel());
        l.setText("Batteries number for bench");
        l.setBounds(10, 330, 180, 20);
        add(l = new JLabel());
        l.setText("Battery benches");
        l.setBounds(10, 360, 180, 20);
        add(textField21);
        if (OsType.isWindows()) {
            textField21.setBounds(200, 270, 130, 21);
        } else {
            textField21.setBounds(200, 270, 130, 30);
        }
        add(textField22);
        if (OsType.isWindows()) {
            textField22.setBounds(200, 300, 130, 21);
        } else {
            textField22.setBounds(200, 300, 130, 30);
        }
        add(textField23);
        if (OsType.isWindows()) {
            textField23.setBounds(200, 330, 130, 21);
        } else {
            textField23.setBounds(200, 330, 130, 30);
        }
        add(textField24);
        if (OsType.isWindows()) {
            textField24.setBounds(200, 360, 130, 21);
        } else {
            textField24.setBounds(200, 360, 130, 30);
        }
    }

    /**
     * This short name and the description below identify the tool through ToolInterface.
     */
    public String getToolName() {
        return "Nominal";
    }

    public String getToolDescription() {
        return "UPS identification and nominal data";
    }

    /**
     * The path resolves relative to DalmeRelApp's package, so the image sits under
     * dalmerel/resources, and a new ImageIcon is built on each call.
     */
    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/about.png"));
    }

    /**
     * Loaded the same way as the small icon, from aboutx.png.
     */
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/aboutx.png"));
    }

    public void defaultConfiguration() {

    }

    /**
     * Returns a fresh empty array rather than null, so callers can loop over it without a null
     * check.
     */
    public JButton[] getButtons() {
        return new JButton[0];
    }

    /**
     * Returns the layer built in the constructor. Its frame appears only where this layer, not the
     * bare panel, is placed in the UI.
     */
    public JXLayer getJXLayer() {
        return layer;
    }
}
