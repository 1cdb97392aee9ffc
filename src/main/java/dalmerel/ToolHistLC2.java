/*
 * Shows a UPS's history counters and timers in a read-only panel, writes them out as text, and
 * lets admins ask for them to be reset. refresh stores the VirtualVUps snapshot in rvu and fills
 * the fields. stampa and the Export action both read that stored snapshot, so refresh must run
 * before either of them. Minute totals go through duration to become hours-and-minutes text. The
 * two Reset buttons only confirm with the user and then click shared buttons on DalmeRelView,
 * which do the reset itself.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

public class ToolHistLC2 extends ToolHist {

    /**
     * Does not call initComponents, so every component field stays null; the panel's widgets come
     * only from the two-argument constructor.
     */
    public ToolHistLC2() {}

    /**
     * Last snapshot passed to refresh, read later by stampa and print; null until the first
     * refresh.
     */
    private VirtualVUps rvu;
    private JLabel label1;
    private JTextField textField1;
    private JButton button1;
    private JLabel label3;
    private JTextField textField3;
    private JLabel label4;
    private JTextField textField4;
    private JButton button2;
    private JLabel label5;
    private JTextField textField5;
    private JLabel label6;
    private JTextField textField6;
    private JLabel label7;
    private JTextField textField7;
    private JLabel label8;
    private JTextField textField8;
    private JLabel label9;
    private JTextField textField9;

    /**
     * isAdmin is passed on to initComponents, where it decides whether the two Reset buttons start
     * enabled.
     */
    public ToolHistLC2(boolean isModem, boolean isAdmin) {
        initComponents(isAdmin);

        layer = new JXLayer(this);
        // The layer UI draws two titled frames over the panel, both from y 20 to 240 so they take
        // in the Reset buttons at y 210: Counters around the left column (x 5 to 225) and Timers
        // around the right one (x 235 to 495).
        layer.setUI(new XPLayerUI() {

            public void customize(Graphics2D g2) {
                paintBorder(g2, 5, 20, 220, 220, "Counters");
                paintBorder(g2, 235, 20, 260, 220, "Timers");
            }
        });

        // In modem mode every direct child, Reset buttons included, is disabled here, and no code
        // in this class enables them again.
        if (isModem) {
            Component[] c = this.getComponents();
            for (int i = 0; i < c.length; i++)
                c[i].setEnabled(false);
        }
    }

    /**
     * Turns a minute count into unpadded hours and two-digit minutes: 125 gives 2 hours with 5
     * left over, padded to "2h 05m", and 600 gives "10h 00m".
     */
    private String duration(int min) {
        int hours = min / 60;
        min = min % 60;
        String duration = hours + "h ";
        if (min < 10) {
            duration += "0";
        }
        duration += min + "m";
        return duration;
    }

    /**
     * Reads raw values from the stored rvu rather than from the text fields, printing counters as
     * plain numbers and the three minute totals through duration, after one blank line.
     */
    public void stampa(PrintWriter out) {
        out.println();
        out.println(label1.getText() + " : " + rvu.HYSTNUMBAT);
        out.println(label5.getText() + " : " + rvu.HYSTNUMSHC);
        out.println(label6.getText() + " : " + rvu.HYSTNUMOVRL);
        out.println(label7.getText() + " : " + rvu.HYSTNUMOVRT);
        out.println(label8.getText() + " : " + rvu.HYSTNUMOTH);
        out.println(label3.getText() + " : " + duration(rvu.HYSTORFUNZ));
        out.println(label4.getText() + " : " + duration(rvu.HYSTORBAT));
        out.println(label9.getText() + " : " + duration(rvu.HYSTOROL));
    }

    /**
     * Asks for a target file and writes a standalone text report. A cancelled dialog or a declined
     * overwrite returns before anything is written. An IOException from opening the file goes up
     * to the Export listener, which shows its message.
     */
    private void print() throws IOException {
        JFileChooser jf = new JFileChooser();
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("txt");
        filter.setDescription("Text files");
        // The filter only narrows what the chooser lists; the chosen name is used as returned, and
        // no .txt is added.
        jf.setFileFilter(filter);

        int returnVal = jf.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) return;

        File fi = jf.getSelectedFile();
        // Only an existing file raises the question, and any answer other than Yes, including
        // closing the dialog, leaves the file untouched.
        if (fi.exists()) {
            if (JOptionPane.showConfirmDialog(this, "Overwrite existing file?",
                "DalmeRel",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // FileOutputStream truncates an existing file, which is why the overwrite check has to
        // come first.
        FileOutputStream fileStream = new FileOutputStream(fi.getAbsolutePath());
        PrintWriter out = new PrintWriter(fileStream);

        out.println("DalmeRel print file");
        out.println("*******************");
        out.println();
        out.println();
        // The header names the UPS by TESTNUMBER and stamps the current date and time in the
        // default locale's format.
        out.println("Summary of UPS " + rvu.TESTNUMBER + " in date " +
            DateFormat.getDateTimeInstance().format(new Date()));
        out.println();
        out.println(label1.getText() + " : " + rvu.HYSTNUMBAT);
        out.println(label5.getText() + " : " + rvu.HYSTNUMSHC);
        out.println(label6.getText() + " : " + rvu.HYSTNUMOVRL);
        out.println(label7.getText() + " : " + rvu.HYSTNUMOVRT);
        out.println(label8.getText() + " : " + rvu.HYSTNUMOTH);
        out.println(label3.getText() + " : " + duration(rvu.HYSTORFUNZ));
        out.println(label4.getText() + " : " + duration(rvu.HYSTORBAT));
        out.println(label9.getText() + " : " + duration(rvu.HYSTOROL));
        // Flush moves PrintWriter's buffered text into the stream, because closing only fileStream
        // does not flush the writer.
        out.flush();

        fileStream.close();
    }

    /**
     * Keeps the snapshot for later printing, then shows the counts as decimal text and the three
     * minute totals through duration.
     */
    public void refresh(VirtualVUps rvu) {
        this.rvu = rvu;
        textField1.setText("" + rvu.HYSTNUMBAT);
        textField3.setText("" + rvu.HYSTNUMSHC);
        textField4.setText("" + rvu.HYSTNUMOVRL);
        textField5.setText("" + rvu.HYSTNUMOVRT);
        textField6.setText("" + rvu.HYSTNUMOTH);
        textField7.setText(duration(rvu.HYSTORFUNZ));
        textField8.setText(duration(rvu.HYSTORBAT));
        textField9.setText(duration(rvu.HYSTOROL));
    }

    /**
     * Creates every widget, makes the eight fields read-only and places each one with absolute
     * bounds under the null layout. Fields are 21 pixels high on Windows and 30 elsewhere.
     */
    private void initComponents(boolean isAdmin) {
        label1 = new JLabel();
        textField1 = new JTextField();
        button1 = new JButton();
        label3 = new JLabel();
        textField3 = new JTextField();
        label4 = new JLabel();
        textField4 = new JTextField();
        button2 = new JButton();
        label5 = new JLabel();
        textField5 = new JTextField();
        label6 = new JLabel();
        textField6 = new JTextField();
        label7 = new JLabel();
        textField7 = new JTextField();
        label8 = new JLabel();
        textField8 = new JTextField();
        label9 = new JLabel();
        textField9 = new JTextField();

        textField1.setEditable(false);
        textField3.setEditable(false);
        textField4.setEditable(false);
        textField5.setEditable(false);
        textField6.setEditable(false);
        textField7.setEditable(false);
        textField8.setEditable(false);
        textField9.setEditable(false);

        //******** this ********
        setLayout(null);

        //---- label1 ----
        label1.setText("Nr. battery working");
        add(label1);
        label1.setBounds(10, 30, 140, 20);
        add(textField1);
        if (OsType.isWindows()) {
            textField1.setBounds(150, 30, 60, 21);
        } else {
            textField1.setBounds(150, 30, 60, 30);
        }

        //---- button1 ----
        button1.setLabel("Reset");
        // This Reset goes through resetCounter's confirmation and is enabled only for admins.
        button1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                resetCounter();
            }
        });
        button1.setEnabled(isAdmin);
        add(button1);
        button1.setBounds(150, 210, 60, 25);

        // buttonExport is created and wired here but not added to this panel here. Its listener
        // catches any exception from print, prints the stack trace and shows the message in an
        // error dialog.
        buttonExport = new JButton("Export");
        buttonExport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    print();
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(ToolHistLC2.this, e.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //---- label3 ----
        label3.setText("Total working time");
        add(label3);
        label3.setBounds(240, 30, 160, 21);
        add(textField3);
        if (OsType.isWindows()) {
            textField3.setBounds(150, 90, 60, 21);
        } else {
            textField3.setBounds(150, 90, 60, 30);
        }

        //---- label4 ----
        label4.setText("Total time on battery");
        add(label4);
        label4.setBounds(240, 60, 160, 21);
        add(textField4);
        if (OsType.isWindows()) {
            textField4.setBounds(150, 120, 60, 21);
        } else {
            textField4.setBounds(150, 120, 60, 30);
        }

        //---- button2 ----
        button2.setLabel("Reset");
        // The second Reset goes to resetClocks and, like the first, is enabled only for admins.
        button2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                resetClocks();
            }
        });
        add(button2);
        button2.setEnabled(isAdmin);
        button2.setBounds(400, 210, 80, 25);

        //---- label5 ----
        label5.setText("Locks due to short circuit");
        add(label5);
        label5.setBounds(10, 90, 140, 21);
        add(textField5);
        if (OsType.isWindows()) {
            textField5.setBounds(150, 150, 60, 21);
        } else {
            textField5.setBounds(150, 150, 60, 30);
        }

        //---- label6 ----
        label6.setText("Locks due to overload");
        add(label6);
        label6.setBounds(10, 120, 140, 21);
        add(textField6);
        if (OsType.isWindows()) {
            textField6.setBounds(150, 180, 60, 21);
        } else {
            textField6.setBounds(150, 180, 60, 30);
        }

        //---- label7 ----
        label7.setText("Locks due to overtemp.");
        add(label7);
        label7.setBounds(10, 150, 140, 21);
        add(textField7);
        if (OsType.isWindows()) {
            textField7.setBounds(400, 30, 80, 21);
        } else {
            textField7.setBounds(400, 30, 80, 30);
        }

        //---- label8 ----
        label8.setText("Other locks");
        add(label8);
        label8.setBounds(10, 180, 120, 21);
        add(textField8);
        if (OsType.isWindows()) {
            textField8.setBounds(400, 60, 80, 21);
        } else {
            textField8.setBounds(400, 60, 80, 30);
        }

        //---- label9 ----
        label9.setText("Inverter work. time in L.I.");
        add(label9);
        label9.setBounds(240, 90, 160, 21);
        add(textField9);
        if (OsType.isWindows()) {
            textField9.setBounds(400, 90, 80, 21);
        } else {
            textField9.setBounds(400, 90, 80, 30);
        }

    }

    private void resetClocks() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the " +
            "reset operation", "DalmeRel",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // The reset runs by clicking a shared button on DalmeRelView, so the actual reset
            // logic lives with that button's listener; nothing happens if the dialog is cancelled
            // or closed.
            DalmeRelView.phantomResetClock.doClick();
        }
    }

    /**
     * Uses the same confirmation as resetClocks. On OK it clicks
     * DalmeRelView.phantomResetCounters, firing that button's listeners; on Cancel or close it
     * does nothing.
     */
    private void resetCounter() {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the " +
            "reset operation", "DalmeRel",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            DalmeRelView.phantomResetCounters.doClick();
        }
    }

}
