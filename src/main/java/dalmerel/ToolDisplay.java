/*
 * Edits the brightness of the UPS display through a vertical scroll bar and a Send button, in a
 * fixed-position panel. The value moves between three places: load and save copy it to and from a
 * Data object, refresh takes it from the UPS readings, and send writes it to the device. refresh
 * also caches a second value, which send combines with the brightness into register 35. Pressing
 * Send runs send over the driver's GPSER protocol, then sets the application's task size to 1 and
 * clicks the phantom button.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jdesktop.jxlayer.JXLayer;

public class ToolDisplay extends JPanel implements ToolInterface {

    /**
     * Holds the value from the last refresh and is sent back unchanged alongside the brightness.
     * It stays 0 until refresh has run.
     */
    private int OFFSETBILFINE;

    public ToolDisplay() {
    }

    /**
     * mini only changes where the fixed 190 by 220 panel sits: 25,50 instead of the origin. The
     * no-argument constructor creates no widgets, so the other methods rely on this constructor
     * having been used.
     */
    public ToolDisplay(boolean mini) {
        initComponents(mini);
    }

    private void initComponents(boolean mini) {

        label1 = new JLabel();
        scrollbar1 = new JScrollBar();
        label2 = new JLabel();
        label3 = new JLabel();
        send = new JButton("Send");

        //======== this ========

        setLayout(null);

        //---- label1 ----
        label1.setText("Brightness");
        add(label1);
        label1.setBounds(30, 100, 70, 20);

        //---- scrollbar1 ----
        scrollbar1.setMaximum(31);
        // Brightness is limited to 4..31 by the scroll bar; values outside that range passed to
        // setValue are clamped by the scroll bar model. With no visible amount (10 by default)
        // the value reaches the maximum.
        scrollbar1.setMinimum(4);
        scrollbar1.setVisibleAmount(0);
        add(scrollbar1);
        // A JScrollBar is vertical by default, so its minimum sits at the top beside Darker and
        // its maximum at the bottom beside Brighter.
        scrollbar1.setBounds(120, 70, 20, 80);

        //---- label2 ----
        label2.setAlignmentX(1.0F);
        label2.setText("Darker");
        add(label2);
        label2.setBounds(100, 50, 60, 20);

        //---- label3 ----
        label3.setAlignmentX(1.0F);
        label3.setText("Brighter");
        add(label3);
        label3.setBounds(100, 150, 60, 20);

        if (mini) {
            setBounds(25, 50, 190, 220);
        } else {
            setBounds(0, 0, 190, 220);
        }

        send.setBounds(60, 180, 70, 20);
        add(send);
        send.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    // taskSize and the phantom click follow only a send that returned normally. An
                    // exception skips both and is only printed.
                    send(gpser);
                    DalmeRelApp.getApplication().taskSize = 1;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });


    }

    public void load(Data data) {
        // A brightness outside 4..31 in data is clamped by the scroll bar model, so a later save
        // writes back the clamped value rather than the loaded one.
        scrollbar1.setValue(data.brightness);
    }

    public void save(Data data) {
        data.brightness = scrollbar1.getValue();
    }

    public void stampa(PrintWriter out) {
        out.println();
        try {
            out.println("Display brightness : " + scrollbar1.getValue());
        } catch (Exception e) {
        }
    }

    /**
     * Writes register 35 with the brightness and OFFSETBILFINE combined by DalmeRelApp.word.
     */
    public void send(GPSER gpser) throws Exception {
        gpser.asyncExecute(gpser.writeNum(35, DalmeRelApp.word(scrollbar1.getValue(), OFFSETBILFINE)));
    }

    public void refresh(VirtualVUps vu) {
        // This reading goes through the same clamping as load.
        scrollbar1.setValue(vu.COEFFLUMINOSITA);
        OFFSETBILFINE = vu.OFFSETBILFINE;
    }

    public String getToolName() {
        return "Display";
    }

    public String getToolDescription() {
        return "Change the brightness of the LCD display";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/monitor.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/monitorx.png"));
    }

    public void defaultConfiguration() {
    }

    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    public JXLayer getJXLayer() {
        return null;
    }
    private JLabel label1;
    private JScrollBar scrollbar1;
    private JLabel label2;
    private JLabel label3;
    private JButton send;
}
