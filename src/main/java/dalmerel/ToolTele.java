/*
 * Swing tab for editing a device's teleservice call settings: three phone numbers, modem init and
 * call strings, a test number, retry count and wait time, a per-event grid choosing which numbers
 * to call with AND/OR logic, the comm port, three modem flags and a PIN. refresh fills the widgets
 * from a VirtualVUps snapshot and decides whether the panel unlocks; send packs the widgets into
 * padded strings and bit fields written through GPSER; save and load copy them to and from Data,
 * and stampa prints a report. The fields telpin, oldmodem, oldmodem2 and monoslot carry state
 * between these calls, so refresh must run before send for the untouched modem bits to reflect the
 * device. While the PIN prompt textField8 is visible, the port combo's listener does nothing, so
 * each path that hides the prompt applies the port's enable or disable state itself.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Acts both as the editing panel and, through layer, as the component the host shows; the
 * ToolInterface methods at the end expose its name, icons, the send button and that layer.
 */
public class ToolTele extends javax.swing.JPanel implements ToolInterface {

    /**
     * Last modem configuration bytes read by refresh; send keeps the top three bits of oldmodem,
     * rewrites its low five, and passes oldmodem2 back unchanged.
     */
    private byte oldmodem, oldmodem2;
    /**
     * Text form of the device PIN from the last refresh; "0" and "65535" both mean no PIN, and it
     * is compared with the typed PIN in textField8 and in load's dialog.
     */
    private String telpin = "";
    private boolean isModem;
    /**
     * Child panels whose components are enabled and disabled together with this panel's own
     * components in the constructor, refresh, disableAll and enableAll.
     */
    public JPanel avanzate = new JPanel();
    public JPanel logica = new JPanel();
    /**
     * Wraps this panel so the two titled frames are painted over it; getJXLayer hands it to the
     * host.
     */
    JXLayer layer;

    /**
     * The panel starts locked, with only the PIN label and field usable, until refresh finds no
     * PIN or the user types the matching one.
     */
    public ToolTele(boolean isModem, boolean isAdmin, boolean mini) {
        initComponents(isAdmin);

        layer = new JXLayer(this);
        // The two rectangles frame the absolute layout of initComponents: the left one spans x 5
        // to 257 around the modem fields at x 10 to 250, and the right one starts at x 265 around
        // the event grid at x 270 to 580.
        layer.setUI(new XPLayerUI() {

            @Override
            public void customize(Graphics2D g) {
                paintBorder(g, 5, 50, 252, 215, "Modem config");
                paintBorder(g, 265, 50, 325, 215, "Call logic");
            }
        });

        // Disabilitazione finestra al boot
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(false);
        }
        // Re-enabled after the loop so the PIN prompt is the one usable control at start.
        label9.setEnabled(true);
        textField8.setEnabled(true);
        c = logica.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(false);
        }
        c = avanzate.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(false);
        }
        // Stored only for refresh, which then disables every direct component and the send button
        // at the end of each call.
        this.isModem = isModem;
    }

    /*
     * Funzione che si occupa di dimensionare le stringhe inserite in input
     * nelle dimensioni designate; il test val true si occupa di inserire il
     * carattere \r come primo carattere di riempimento per delimitare la fine
     * del numero vero.
     */
    private String dimensionize(String s, int size, boolean test) {
        // dim is the padding still needed; for example, "123" with size 6 and test true gives dim
        // 3 and returns "123" + '\r' + two spaces.
        int i, dim = size - s.length();
        // An input longer than size is cut to size; dim is then negative, so the loop below adds
        // nothing and no '\r' is appended.
        if (dim < 0) {
            s = s.substring(0, size);
        }
        for (i = 0; i < dim; i++) {
            // Only the first padding character can be '\r', so a string that fills size exactly,
            // or was cut, carries no terminator.
            if (i == 0 && test) {
                s += '\r';
            } else {
                s += ' ';
            }
        }

        return s;
    }
    /**
     * True until set2Slot runs; it decides how combo indexes map to port values, where with one
     * slot index 1 means port value 2, and with two slots the index and the value are equal.
     */
    boolean monoslot = true;

    /**
     * Replaces the single optional-port entry at index 1 with two slot entries, giving [none, Comm
     * slot 1, Comm slot 2]; each call removes index 1 again, so this three-entry layout holds
     * after a single call.
     */
    public void set2Slot() {
        choice1.removeItemAt(1);
        choice1.addItem("Comm slot 1");
        choice1.addItem("Comm slot 2");
        monoslot = false;
    }

    /**
     * Copies widget state field by field into data; the new-PIN fields and the test number are not
     * stored, and choice indexes are saved as raw combo indexes.
     */
    public void save(Data data) {
        data.tel1 = textField1.getText();
        data.tel2 = textField2.getText();
        data.tel3 = textField3.getText();
        data.tel4 = textField4.getText();
        data.tel5 = textField5.getText();
        data.tel6 = textField6.getText();
        data.tel7 = textField7.getText();

        data.c1 = checkbox1.isSelected();
        data.c2 = checkbox2.isSelected();
        data.c3 = checkbox3.isSelected();
        data.c4 = checkbox4.isSelected();
        data.c5 = checkbox5.isSelected();
        data.c6 = checkbox6.isSelected();
        data.c7 = checkbox7.isSelected();
        data.c8 = checkbox8.isSelected();

        data.c9 = checkbox9.isSelected();
        data.c10 = checkbox10.isSelected();
        data.c11 = checkbox11.isSelected();
        data.c12 = checkbox12.isSelected();
        data.c13 = checkbox13.isSelected();
        data.c14 = checkbox14.isSelected();
        data.c15 = checkbox15.isSelected();
        data.c16 = checkbox16.isSelected();

        data.c17 = checkbox17.isSelected();
        data.c18 = checkbox18.isSelected();
        data.c19 = checkbox19.isSelected();
        data.c20 = checkbox20.isSelected();
        data.c21 = checkbox21.isSelected();

        data.cc1 = choice1.getSelectedIndex();
        data.cc2 = choice2.getSelectedIndex();
        data.cc3 = choice3.getSelectedIndex();
        data.cc4 = choice4.getSelectedIndex();
        data.cc5 = choice5.getSelectedIndex();
        data.cc6 = choice6.getSelectedIndex();
        data.cc7 = choice7.getSelectedIndex();
    }

    /**
     * Restores widgets from data only after the PIN check passes, then hides the PIN prompt; when
     * the check fails, nothing changes.
     */
    public void load(Data data) {
        // The dialog is shown only when the device has a PIN, because || stops at the first true
        // test; a cancelled dialog returns null, which never equals telpin.
        if (telpin.equals("0") || telpin.equals("65535") || telpin.equals(JOptionPane.showInputDialog("Please insert PIN"))) {
            textField1.setText(data.tel1);
            textField2.setText(data.tel2);
            textField3.setText(data.tel3);
            textField4.setText(data.tel4);
            textField5.setText(data.tel5);
            textField6.setText(data.tel6);
            textField7.setText(data.tel7);

            checkbox1.setSelected(data.c1);
            checkbox2.setSelected(data.c2);
            checkbox3.setSelected(data.c3);
            checkbox4.setSelected(data.c4);
            checkbox5.setSelected(data.c5);
            checkbox6.setSelected(data.c6);
            checkbox7.setSelected(data.c7);
            checkbox8.setSelected(data.c8);

            checkbox9.setSelected(data.c9);
            checkbox10.setSelected(data.c10);
            checkbox11.setSelected(data.c11);
            checkbox12.setSelected(data.c12);
            checkbox13.setSelected(data.c13);
            checkbox14.setSelected(data.c14);
            checkbox15.setSelected(data.c15);
            checkbox16.setSelected(data.c16);

            checkbox17.setSelected(data.c17);
            checkbox18.setSelected(data.c18);
            checkbox19.setSelected(data.c19);
            checkbox20.setSelected(data.c20);
            checkbox21.setSelected(data.c21);

            // A two-slot save may hold index 2, which a single-slot combo lacks; it is mapped to
            // index 1, the one port entry there.
            if (monoslot && data.cc1 == 2) {
                data.cc1 = 1;
            }
            // The combo listener ignores this change while the PIN prompt is still visible, so the
            // enable or disable state is applied explicitly right after.
            selectIndex(choice1, data.cc1);
            if (choice1.getSelectedIndex() == 0) {
                disableAll();
            } else {
                enableAll();
            }
            selectIndex(choice2, data.cc2);
            selectIndex(choice3, data.cc3);
            selectIndex(choice4, data.cc4);
            selectIndex(choice5, data.cc5);
            selectIndex(choice6, data.cc6);
            selectIndex(choice7, data.cc7);

            // Hiding the prompt last means later changes of choice1 go through its listener again.
            label9.setVisible(false);
            textField8.setVisible(false);
        }
    }

    // Seleziona l'indice salvato solo se valido per la combo
    private void selectIndex(JComboBox choice, int index) {
        // -1 clears the selection and an index past the last entry is ignored, so the combo keeps
        // its current entry; for example, index 2 on a two-item combo leaves it as it was.
        if (index >= -1 && index < choice.getItemCount()) {
            choice.setSelectedIndex(index);
        }
    }

    /*
     * Funzione che si occupa della stampa dei valori con una definita
     * formattazione. Vengono stampati tutte le stringhe relative a numeri
     * telefonici (il numero del tecnico non viene preso in considerazione)
     * seguiti dallo scelta relativa alla porta di comunicazione; a seguire
     * vengono stampate tutte le checkbox relative alla scelta del numero e
     * della porta di comunicazione per ogni evento.
     */
    public void stampa(PrintWriter p) {
        p.println();
        p.println(label1.getText() + " : " + textField1.getText());
        p.println(label2.getText() + " : " + textField2.getText());
        p.println(label3.getText() + " : " + textField3.getText());
        p.println(label4.getText() + " : " + textField4.getText());
        p.println(label5.getText() + " : " + textField5.getText());
        p.println(label6.getText() + " : " + textField6.getText());
        p.println(label7.getText() + " : " + textField7.getText());
        // The port is printed as the combo's display text, not as its index or the port value
        // sent.
        p.println(label8.getText() + " : " + choice1.getSelectedItem());
        p.println(checkbox1.getLabel() + " : " + checkbox1.isSelected());
        p.println(checkbox2.getLabel() + " : " + checkbox2.isSelected());
        p.println(checkbox3.getLabel() + " : " + checkbox3.isSelected());

        // An empty or non-numeric PIN field parses as 0 and is reported as "PIN disabled", as is
        // 65535, which also means no PIN.
        int pin = 0;
        try {
            pin = Integer.parseInt(textField9.getText());
        } catch (NumberFormatException e) {
        }

        if (pin != 0 && pin != 65535) {
            p.println("PIN enabled");
        } else {
            p.println("PIN disabled");
        }


        // A tab-separated table follows: a header with event, tel1, tel2, tel3 and logic, then one
        // row per event.
        p.println(label10.getText() + "\t" + label17.getText() + "\t" + label18.getText() + "\t" + label19.getText() + "\t" + label20.getText());

        // Each row reads one checkbox from each of the three columns (checkbox4 to 9, 10 to 15, 16
        // to 21) plus one logic combo, the same grouping send packs into eventtel1, eventtel2,
        // eventtel3 and eventlogic.
        p.println(label11.getText() + "\t" + checkbox4.isSelected() + "\t" + checkbox10.isSelected() + "\t" + checkbox16.isSelected() + "\t" + choice2.getSelectedItem());
        p.println(label12.getText() + "\t" + checkbox5.isSelected() + "\t" + checkbox11.isSelected() + "\t" + checkbox17.isSelected() + "\t" + choice3.getSelectedItem());
        p.println(label13.getText() + "\t" + checkbox6.isSelected() + "\t" + checkbox12.isSelected() + "\t" + checkbox18.isSelected() + "\t" + choice4.getSelectedItem());
        p.println(label14.getText() + "\t" + checkbox7.isSelected() + "\t" + checkbox13.isSelected() + "\t" + checkbox19.isSelected() + "\t" + choice5.getSelectedItem());
        p.println(label15.getText() + "\t" + checkbox8.isSelected() + "\t" + checkbox14.isSelected() + "\t" + checkbox20.isSelected() + "\t" + choice6.getSelectedItem());
        p.println(label16.getText() + "\t" + checkbox9.isSelected() + "\t" + checkbox15.isSelected() + "\t" + checkbox21.isSelected() + "\t" + choice7.getSelectedItem());

    }
   

    /**
     * Queues every write as an async GPSER command in a fixed order; if a call throws, the writes
     * after it are not queued, and only the final PIN block catches its own failure.
     */
    public void send(GPSER gpser) throws Exception {
        // Each address follows the previous one by half the previous padded length (80 + 18/2 =
        // 89, 98, 107, 107 + 14/2 = 114, 114 + 6/2 = 117), so changing a length here means
        // checking the addresses that follow.
        gpser.asyncExecute(gpser.writeString(80, dimensionize(textField1.getText(), 18, true)));
        gpser.asyncExecute(gpser.writeString(89, dimensionize(textField2.getText(), 18, true)));
        gpser.asyncExecute(gpser.writeString(98, dimensionize(textField3.getText(), 18, true)));
        gpser.asyncExecute(gpser.writeString(107, dimensionize(textField4.getText(), 14, true)));
        gpser.asyncExecute(gpser.writeString(114, dimensionize(textField5.getText(), 6, true)));
        // The test number is padded with spaces only, because test is false, so it gets no '\r'
        // terminator.
        gpser.asyncExecute(gpser.writeString(16, dimensionize(testNum.getText(), 16, false)));

        try {
            // textField7 (retry count) goes in the first argument and textField6 (wait time) in
            // the second; if either is not an integer, both are sent as 0.
            gpser.asyncExecute(gpser.writeNum(117, DalmeRelApp.word(Integer.parseInt(textField7.getText()), Integer.parseInt(textField6.getText()))));
        } catch (Exception e) {
            gpser.asyncExecute(gpser.writeNum(117, DalmeRelApp.word(0, 0)));
        }

        // Each group of six checkboxes maps onto bits 7 down to 2 (128 to 4), and bits 1 and 0
        // stay clear; += on a byte narrows implicitly, so 128 is stored as -128 but the bit
        // pattern is right, e.g. checkbox4 and checkbox6 give 128 + 32 = 160, stored as -96
        // (10100000).
        byte eventtel1 = 0, eventtel2 = 0, eventtel3 = 0, eventlogic = 0;
        if (checkbox4.isSelected()) {
            eventtel1 += 128;
        }
        if (checkbox5.isSelected()) {
            eventtel1 += 64;
        }
        if (checkbox6.isSelected()) {
            eventtel1 += 32;
        }
        if (checkbox7.isSelected()) {
            eventtel1 += 16;
        }
        if (checkbox8.isSelected()) {
            eventtel1 += 8;
        }
        if (checkbox9.isSelected()) {
            eventtel1 += 4;
        }
        if (checkbox10.isSelected()) {
            eventtel2 += 128;
        }
        if (checkbox11.isSelected()) {
            eventtel2 += 64;
        }
        if (checkbox12.isSelected()) {
            eventtel2 += 32;
        }
        if (checkbox13.isSelected()) {
            eventtel2 += 16;
        }
        if (checkbox14.isSelected()) {
            eventtel2 += 8;
        }
        if (checkbox15.isSelected()) {
            eventtel2 += 4;
        }
        if (checkbox16.isSelected()) {
            eventtel3 += 128;
        }
        if (checkbox17.isSelected()) {
            eventtel3 += 64;
        }
        if (checkbox18.isSelected()) {
            eventtel3 += 32;
        }
        if (checkbox19.isSelected()) {
            eventtel3 += 16;
        }
        if (checkbox20.isSelected()) {
            eventtel3 += 8;
        }
        if (checkbox21.isSelected()) {
            eventtel3 += 4;
        }
        // A logic bit is set when its combo shows index 1, "OR"; index 0, "AND", leaves it clear,
        // and refresh reads these bits back in the same positions.
        if (choice2.getSelectedIndex() == 1) {
            eventlogic += 128;
        }
        if (choice3.getSelectedIndex() == 1) {
            eventlogic += 64;
        }
        if (choice4.getSelectedIndex() == 1) {
            eventlogic += 32;
        }
        if (choice5.getSelectedIndex() == 1) {
            eventlogic += 16;
        }
        if (choice6.getSelectedIndex() == 1) {
            eventlogic += 8;
        }
        if (choice7.getSelectedIndex() == 1) {
            eventlogic += 4;
        }
        // refresh reads the same bytes back as TELEVENTTEL1 to 3 and TELEVENTLOGIC with matching
        // masks, so a refresh after a send shows what was written.
        gpser.asyncExecute(gpser.writeNum(118, DalmeRelApp.word(eventtel1, eventtel2)));
        gpser.asyncExecute(gpser.writeNum(119, DalmeRelApp.word(eventtel3, eventlogic)));

        // Clears the low five bits and keeps the top three from the last refresh, so the additions
        // below act as bitwise OR.
        oldmodem = (byte) (oldmodem & 0b11100000);
        int port = choice1.getSelectedIndex();

        // Con un solo slot la porta opzionale corrisponde al valore 2
        if (monoslot && port == 1) {
            port = 2;
        }

        // Port value in bits 0 to 1, checkbox2 in bit 2, checkbox3 in bit 3, checkbox1 in bit 4;
        // for example, 10100011 read, one slot, optional port and only checkbox1 set gives
        // 10100000 + 2 + 16 = 10110010.
        oldmodem = (byte) (oldmodem + port);
        if (checkbox2.isSelected()) {
            oldmodem = (byte) (oldmodem + 0b00000100);
        }
        if (checkbox3.isSelected()) {
            oldmodem = (byte) (oldmodem + 0b00001000);
        }
        if (checkbox1.isSelected()) {
            oldmodem = (byte) (oldmodem + 0b00010000);
        }

        // oldmodem2 is sent exactly as the last refresh read it.
        gpser.asyncExecute(gpser.writeNum(120, DalmeRelApp.word(oldmodem2, oldmodem)));

        // The new PIN is written only when both entries match. A typed PIN that is not a number
        // throws in parseInt and is not written, and the user is told so; two empty entries
        // change nothing.
        try {
            if (textField9.getText().equals(textField92.getText())) {
                gpser.asyncExecute(gpser.writeNum(121, Integer.parseInt(textField9.getText())));
            }
        } catch (Exception e) {
            if (textField9.getText().length() > 0) {
                JOptionPane.showMessageDialog(null, "The new PIN was not stored: " + e.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Fills the widgets from a device snapshot and sets the lock state: a device without a PIN
     * unlocks at once, and otherwise the prompt stays until the matching PIN is typed.
     */
    public void refresh(VirtualVUps rvu) {
        // Kept as text so it can be compared directly with the PIN typed into textField8 and
        // load's dialog.
        telpin = "" + rvu.TELPIN;

        if (telpin.equals("0") || telpin.equals("65535")) {
            // With no PIN set, the new-PIN label reads as an invitation to set one rather than to
            // modify one.
            newPinLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("insertPIN"));
            Component[] c;
            c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(true);
            }
            label9.setVisible(false);
            textField8.setVisible(false);
            c = logica.getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(true);
            }
            c = avanzate.getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(true);
            }
            // The enable loops above turn on every control, so this step greys the configuration
            // again when the port is "none" and keeps checkbox2 disabled otherwise.
            if (choice1.getSelectedIndex() == 0) {
                disableAll();
            } else {
                enableAll();
            }


        }
        // Masking with 0xff compares the byte as unsigned; the widgets are filled only when that
        // byte is not all ones, and otherwise only the port controls are enabled in the else
        // branch.
        if ((rvu.TELOLDMODEM & 0xff) != 0xff) {

            // The new-PIN field gets the current PIN while its repeat field stays as it was, so
            // send writes a PIN only once the repeat field matches it.
            textField9.setText(telpin);
            textField1.setText(rvu.TELEFON1);
            textField2.setText(rvu.TELEFON2);
            textField3.setText(rvu.TELEFON3);
            textField4.setText(rvu.TELINITMODEM);
            textField5.setText(rvu.TELCALLMODEM);
            textField6.setText(String.valueOf(rvu.TELTEMPATTRICH));
            textField7.setText(String.valueOf(rvu.TELNUMTENTRICH));
            testNum.setText(rvu.TESTNUMBER);
            // Each checkbox tests the same bit send sets for it: bits 7 down to 2 of each event
            // byte.
            checkbox4.setSelected((rvu.TELEVENTTEL1 & 0b10000000) == 0b10000000);
            checkbox5.setSelected((rvu.TELEVENTTEL1 & 0b01000000) == 0b01000000);
            checkbox6.setSelected((rvu.TELEVENTTEL1 & 0b00100000) == 0b00100000);
            checkbox7.setSelected((rvu.TELEVENTTEL1 & 0b00010000) == 0b00010000);
            checkbox8.setSelected((rvu.TELEVENTTEL1 & 0b00001000) == 0b00001000);
            checkbox9.setSelected((rvu.TELEVENTTEL1 & 0b00000100) == 0b00000100);
            checkbox10.setSelected((rvu.TELEVENTTEL2 & 0b10000000) == 0b10000000);
            checkbox11.setSelected((rvu.TELEVENTTEL2 & 0b01000000) == 0b01000000);
            checkbox12.setSelected((rvu.TELEVENTTEL2 & 0b00100000) == 0b00100000);
            checkbox13.setSelected((rvu.TELEVENTTEL2 & 0b00010000) == 0b00010000);
            checkbox14.setSelected((rvu.TELEVENTTEL2 & 0b00001000) == 0b00001000);
            checkbox15.setSelected((rvu.TELEVENTTEL2 & 0b00000100) == 0b00000100);
            checkbox16.setSelected((rvu.TELEVENTTEL3 & 0b10000000) == 0b10000000);
            checkbox17.setSelected((rvu.TELEVENTTEL3 & 0b01000000) == 0b01000000);
            checkbox18.setSelected((rvu.TELEVENTTEL3 & 0b00100000) == 0b00100000);
            checkbox19.setSelected((rvu.TELEVENTTEL3 & 0b00010000) == 0b00010000);
            checkbox20.setSelected((rvu.TELEVENTTEL3 & 0b00001000) == 0b00001000);
            checkbox21.setSelected((rvu.TELEVENTTEL3 & 0b00000100) == 0b00000100);
            // Masking one bit and shifting it down gives 0 or 1, exactly the AND and OR indexes of
            // the combo.
            choice2.setSelectedIndex((rvu.TELEVENTLOGIC & 0b10000000) >> 7);
            choice3.setSelectedIndex((rvu.TELEVENTLOGIC & 0b01000000) >> 6);
            choice4.setSelectedIndex((rvu.TELEVENTLOGIC & 0b00100000) >> 5);
            choice5.setSelectedIndex((rvu.TELEVENTLOGIC & 0b00010000) >> 4);
            choice6.setSelectedIndex((rvu.TELEVENTLOGIC & 0b00001000) >> 3);
            choice7.setSelectedIndex((rvu.TELEVENTLOGIC & 0b00000100) >> 2);
            // Stored for send, which keeps their unedited bits.
            oldmodem = rvu.TELOLDMODEM;
            oldmodem2 = rvu.TELOLDMODEM2;

            // The low two bits give 0 to 3, and % 3 turns 3 into 0 ("none"); 0, 1 and 2 pass
            // through unchanged.
            int port = ((oldmodem & 0b11) % 3);

            // Con un solo slot il valore 2 corrisponde alla porta opzionale
            if (monoslot && port == 2) {
                port = 1;
            }

            // If the prompt is still visible, the combo listener does nothing here, hence the
            // explicit check below.
            choice1.setSelectedIndex(port);
            // While the PIN prompt shows, the panel stays locked; typing the PIN applies the port.
            if (!textField8.isVisible()) {
                if (choice1.getSelectedIndex() == 0) {
                    disableAll();
                } else {
                    enableAll();
                }
            }
            // The flag bits match the positions send writes for checkbox2, checkbox3 and
            // checkbox1.
            checkbox2.setSelected((oldmodem & 0b00000100) == 0b00000100);
            checkbox3.setSelected((oldmodem & 0b00001000) == 0b00001000);
            checkbox1.setSelected((oldmodem & 0b00010000) == 0b00010000);
        } else {
            // Indexes 8 and 9 are label8 and choice1 by their add order in initComponents, so only
            // the port selector becomes usable.
            Component[] c;
            c = getComponents();
            c[8].setEnabled(true);
            c[9].setEnabled(true);
        }
        // Runs last, overriding every enable above; the send button is disabled separately because
        // it is not one of this panel's components.
        if (isModem) {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
            sendButton.setEnabled(false);
        }
    }

    /*
     * - Inizializza le aree selezionabili di Teleservizio - Inizializza le
     * scritte di riferimento - Inizializza le checkbox relative all'abilitazione
     * o meno del modem e al PIN - Inizializza tutti gli Eventi, comprese le
     * checkbox dei numeri di teleservizio e della mappatura della porta di
     * comunicazione
     */
    private void initComponents(boolean isAdmin) {

        label1 = new JLabel();
        label2 = new JLabel();
        label3 = new JLabel();
        label4 = new JLabel();
        label5 = new JLabel();
        label6 = new JLabel();
        label7 = new JLabel();
        label8 = new JLabel();
        choice1 = new JComboBox<String>();
        checkbox1 = new JCheckBox();
        checkbox2 = new JCheckBox();
        checkbox3 = new JCheckBox();
        textField1 = new JTextField();
        textField2 = new JTextField();
        textField3 = new JTextField();
        textField4 = new JTextField();
        textField5 = new JTextField();
        textField6 = new JTextField();
        textField7 = new JTextField();
        label9 = new JLabel();
        label92 = new JLabel();
        label93 = new JLabel();
        textField8 = new JPasswordField(4);
        textField9 = new JPasswordField(4);
        textField92 = new JPasswordField(4);
        label10 = new JLabel();
        label11 = new JLabel();
        label12 = new JLabel();
        label13 = new JLabel();
        label14 = new JLabel();
        label15 = new JLabel();
        label16 = new JLabel();
        label17 = new JLabel();
        label18 = new JLabel();
        label19 = new JLabel();
        checkbox4 = new JCheckBox();
        checkbox5 = new JCheckBox();
        checkbox6 = new JCheckBox();
        checkbox7 = new JCheckBox();
        checkbox8 = new JCheckBox();
        checkbox9 = new JCheckBox();
        checkbox10 = new JCheckBox();
        checkbox11 = new JCheckBox();
        checkbox12 = new JCheckBox();
        checkbox13 = new JCheckBox();
        checkbox14 = new JCheckBox();
        checkbox15 = new JCheckBox();
        checkbox16 = new JCheckBox();
        checkbox17 = new JCheckBox();
        checkbox18 = new JCheckBox();
        checkbox19 = new JCheckBox();
        checkbox20 = new JCheckBox();
        checkbox21 = new JCheckBox();
        label20 = new JLabel();
        choice2 = new JComboBox<String>();
        choice3 = new JComboBox<String>();
        choice4 = new JComboBox<String>();
        choice5 = new JComboBox<String>();
        choice6 = new JComboBox<String>();
        choice7 = new JComboBox<String>();

        // No layout manager: every component is placed by the setBounds calls below, and the
        // border rectangles in the constructor assume these coordinates.
        setLayout(null);


        label1.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tele1"));
        add(label1);
        label1.setBounds(10, 60, 140, 21);

        label2.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tele2"));
        add(label2);
        label2.setBounds(10, 80, 140, 21);

        label3.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tele3"));

        add(label3);
        label3.setBounds(10, 100, 140, 21);

        label4.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("initmodem"));

        add(label4);
        label4.setBounds(10, 120, 140, 21);

        label5.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("callmoden"));
        add(label5);
        label5.setBounds(10, 140, 140, 21);

        label6.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("waittime"));
        add(label6);
        label6.setBounds(10, 160, 140, 21);

        label7.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("numrecal"));
        add(label7);
        label7.setBounds(10, 180, 140, 21);

        JLabel testNumLabel = new JLabel();
        testNumLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("testNum"));
        add(testNumLabel);
        testNumLabel.setBounds(10, 200, 140, 21);

        label8.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("modemon"));
        // label8 and choice1 are the ninth and tenth components added (indexes 8 and 9);
        // disableAll and refresh rely on those indexes, so adding a component before them breaks
        // both.
        add(label8);
        label8.setBounds(300, 20, 110, 21);

        // Index 0 is "none", which disables the configuration, and index 1 is the single optional
        // port, replaced by set2Slot on two-slot devices.
        choice1.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("none"));
        choice1.addItem(ResourceBundle.getBundle("i18n/UPSMechanic").getString("optport"));
        add(choice1);
        choice1.setBounds(410, 20, 100, 21);
        // Choosing "none" (index 0) greys out the configuration, and any port enables it, once
        // the PIN prompt is gone.
        choice1.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                // Ignoring changes while the prompt is visible stops the programmatic selections
                // in refresh and load from unlocking the panel before the PIN is entered.
                if (textField8.isVisible()) {
                    return;
                }
                if (choice1.getSelectedIndex() == 0) {
                    disableAll();
                } else {
                    enableAll();
                }
            }
        });

        checkbox1.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("enablecomm"));
        add(checkbox1);
        checkbox1.setBounds(10, 300, 200, 21);

        // Disabled here and forced back off by enableAll, so it only shows the value read by
        // refresh and carries it into send.
        checkbox2.setEnabled(false);
        checkbox2.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("enablepin"));
        add(checkbox2);
        checkbox2.setBounds(10, 360, 200, 21);

        // Not added to the panel; the host gets it from getButtons, so the loops over
        // getComponents() never reach it.
        sendButton = new JButton("Send");
        sendButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                try {
                    // send queues its writes on the driver's protocol; an exception from the cast
                    // or from send is only printed, and then taskSize and the phantom click are
                    // skipped.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    DalmeRelApp.getApplication().taskSize = 9;
                    DalmeRelView.phantom.doClick();

                } catch (Exception ez) {
                    ez.printStackTrace();
                }
            }
        });

        checkbox3.setLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("moderecal"));
        add(checkbox3);
        checkbox3.setBounds(10, 330, 200, 21);
        // checkbox2 and checkbox3 are shown only to admins, but their values are still loaded and
        // sent either way.
        checkbox2.setVisible(isAdmin);
        checkbox3.setVisible(isAdmin);

        add(textField1);
        // Text fields get 21 pixels of height on Windows and 30 elsewhere; the same rule repeats
        // for every field below.
        if (OsType.isWindows()) {
            textField1.setBounds(150, 60, 100, 21);
        } else {
            textField1.setBounds(150, 60, 100, 30);
        }
        add(textField2);
        if (OsType.isWindows()) {
            textField2.setBounds(150, 80, 100, 21);
        } else {
            textField2.setBounds(150, 80, 100, 30);
        }
        add(textField3);
        if (OsType.isWindows()) {
            textField3.setBounds(150, 100, 100, 21);
        } else {
            textField3.setBounds(150, 100, 100, 30);
        }
        add(textField4);
        if (OsType.isWindows()) {
            textField4.setBounds(150, 120, 100, 21);
        } else {
            textField4.setBounds(150, 120, 100, 30);
        }
        add(textField5);
        if (OsType.isWindows()) {
            textField5.setBounds(150, 140, 100, 21);
        } else {
            textField5.setBounds(150, 140, 100, 30);
        }
        add(textField6);
        if (OsType.isWindows()) {
            textField6.setBounds(150, 160, 100, 21);
        } else {
            textField6.setBounds(150, 160, 100, 30);
        }
        add(textField7);
        if (OsType.isWindows()) {
            textField7.setBounds(150, 180, 100, 21);
        } else {
            textField7.setBounds(150, 180, 100, 30);
        }

        testNum = new JTextField();
        add(testNum);
        if (OsType.isWindows()) {
            testNum.setBounds(150, 200, 100, 21);
        } else {
            testNum.setBounds(150, 200, 100, 30);
        }

        label9.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("pincode"));
        add(label9);
        label9.setBounds(70, 20, 80, 21);

        newPinLabel = new JLabel(ResourceBundle.getBundle("i18n/UPSMechanic").getString("modifyPIN"));
        add(newPinLabel);
        newPinLabel.setBounds(10, 270, 110, 21);

        label92.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("repeat"));
        add(label92);
        label92.setBounds(180, 270, 110, 21);

        add(label93);
        label93.setBounds(360, 270, 230, 21);

        add(textField8);
        if (OsType.isWindows()) {
            textField8.setBounds(150, 20, 40, 21);
        } else {
            textField8.setBounds(150, 20, 40, 30);
        }
        textField8.setColumns(4);
        // Checks after each key release, so the panel unlocks the moment the typed text equals
        // telpin, with no Enter needed.
        textField8.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent arg0) {
            }

            public void keyReleased(KeyEvent arg0) {
                // On a match, every direct component is enabled and the prompt hidden; the port
                // gate then narrows that again, and from then on the choice1 listener acts.
                if (textField8.getText().equals(telpin)) {
                    Component[] c = getComponents();
                    for (int i = 0; i < c.length; i++) {
                        c[i].setEnabled(true);
                    }
                    textField8.setVisible(false);
                    label9.setVisible(false);
                    if (choice1.getSelectedIndex() == 0) {
                        disableAll();
                    } else {
                        enableAll();
                    }
                }
            }

            public void keyPressed(KeyEvent arg0) {
            }
        });

        add(textField9);
        if (OsType.isWindows()) {
            textField9.setBounds(120, 270, 40, 21);
        } else {
            textField9.setBounds(120, 270, 40, 30);
        }
        textField9.setColumns(4);

        add(textField92);
        if (OsType.isWindows()) {
            textField92.setBounds(310, 270, 40, 21);
        } else {
            textField92.setBounds(310, 270, 40, 30);
        }
        textField92.setColumns(4);
        textField92.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent arg0) {
            }

            public void keyReleased(KeyEvent arg0) {
                // Compared only when a key is released in the repeat field; editing textField9
                // alone does not update the message.
                if (textField9.getText().equals(textField92.getText())) {
                    label93.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("okrepeat"));
                    // The pinmsg dialog appears each time the two fields match after a key release
                    // in the repeat field.
                    pinmsg();
                } else {
                    label93.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("notokrepeat"));

                }
            }

            public void keyPressed(KeyEvent arg0) {
            }
        });

        label10.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("event"));

        add(label10);
        label10.setBounds(270, 60, 90, 21);

        label11.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("block"));
        add(label11);
        label11.setBounds(270, 90, 100, 21);

        label12.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("alarm"));
        add(label12);
        label12.setBounds(270, 120, 100, 21);

        label13.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("anomalie"));
        add(label13);
        label13.setBounds(270, 150, 100, 21);

        label14.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("onbypass"));
        add(label14);
        label14.setBounds(270, 180, 100, 21);

        label15.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("battwork"));
        add(label15);
        label15.setBounds(270, 210, 100, 21);

        label16.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("battlow"));
        add(label16);
        label16.setBounds(270, 240, 100, 21);

        label17.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tel1"));
        add(label17);
        label17.setBounds(360, 60, 50, 21);

        label18.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tel2"));
        add(label18);
        label18.setBounds(410, 60, 50, 21);

        label19.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("tel3"));
        add(label19);
        label19.setBounds(460, 60, 60, 21);

        // Three columns of six checkboxes at x 370, 420 and 470 under the tel1, tel2 and tel3
        // headers, one row per event label at y 90 to 240.
        add(checkbox4);
        checkbox4.setBounds(370, 90, 26, 21);

        add(checkbox5);
        checkbox5.setBounds(370, 120, 26, 21);

        add(checkbox6);
        checkbox6.setBounds(370, 150, 26, 21);

        add(checkbox7);
        checkbox7.setBounds(370, 180, 26, 21);

        add(checkbox8);
        checkbox8.setBounds(370, 210, 26, 21);

        add(checkbox9);
        checkbox9.setBounds(370, 240, 26, 21);

        add(checkbox10);
        checkbox10.setBounds(420, 90, 26, 21);

        add(checkbox11);
        checkbox11.setBounds(420, 120, 26, 21);

        add(checkbox12);
        checkbox12.setBounds(420, 150, 26, 21);

        add(checkbox13);
        checkbox13.setBounds(420, 180, 26, 21);

        add(checkbox14);
        checkbox14.setBounds(420, 210, 26, 21);

        add(checkbox15);
        checkbox15.setBounds(420, 240, 26, 21);

        add(checkbox16);
        checkbox16.setBounds(470, 90, 26, 21);

        add(checkbox17);
        checkbox17.setBounds(470, 120, 26, 21);

        add(checkbox18);
        checkbox18.setBounds(470, 150, 26, 21);

        add(checkbox19);
        checkbox19.setBounds(470, 180, 26, 21);

        add(checkbox20);
        checkbox20.setBounds(470, 210, 26, 20);

        add(checkbox21);
        checkbox21.setBounds(470, 240, 26, 21);

        label20.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("logic"));
        add(label20);
        label20.setBounds(520, 60, 60, 21);

        // Each logic combo has AND at index 0 and OR at index 1, the order send and refresh use
        // for the logic bits.
        choice2.addItem("AND");
        choice2.addItem("OR");
        add(choice2);
        choice2.setBounds(520, 90, 60, 21);

        choice3.addItem("AND");
        choice3.addItem("OR");
        add(choice3);
        choice3.setBounds(520, 120, 60, 21);

        choice4.addItem("AND");
        choice4.addItem("OR");
        add(choice4);
        choice4.setBounds(520, 150, 60, 21);

        choice5.addItem("AND");
        choice5.addItem("OR");
        add(choice5);
        choice5.setBounds(520, 180, 60, 21);

        choice6.addItem("AND");
        choice6.addItem("OR");
        add(choice6);
        choice6.setBounds(520, 210, 60, 21);

        choice7.addItem("AND");
        choice7.addItem("OR");
        add(choice7);
        choice7.setBounds(520, 240, 60, 21);

    }

    /**
     * Modal: it blocks the key handler until the user closes it.
     */
    private void pinmsg() {
        JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("i18n/UPSMechanic").getString("pinmsg"));
    }

    // Disabilitazione dei componenti, tranne quelli con indice 8 e 9
    private void disableAll() {
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            // label8 and choice1 stay usable so the user can pick a port again after choosing
            // "none".
            if (i == 8 || i == 9) {
                c[i].setEnabled(true);
            } else {
                c[i].setEnabled(false);
            }
        }
        c = logica.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(false);
        }
        c = avanzate.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(false);
        }
    }

    // Abilitazione di tutti i componenti
    private void enableAll() {
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(true);
        }
        // Enabled by the loop above and then turned back off, so checkbox2 is never editable
        // through this path.
        checkbox2.setEnabled(false);
        c = logica.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(true);
        }
        c = avanzate.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(true);
        }
    }

    /*
     * Dichiarazione delle variabili legate all'interfaccia utente del tab; non
     * usate direttamente esternamente
     */
    private JLabel label1, label2, label3, label4, label5, label6, label7, label8;
    private JComboBox choice1;
    private JCheckBox checkbox1, checkbox2, checkbox3;
    private JTextField textField1, textField2, textField3, textField4, textField5, textField6, textField7;
    private JTextField testNum;
    private JLabel label9;
    private JTextField textField8, textField9, textField92;
    private JLabel label92, label93;
    private JLabel label10, newPinLabel;
    private JLabel label11, label12, label13, label14, label15, label16;
    private JLabel label17, label18, label19;
    private JCheckBox checkbox4, checkbox5, checkbox6, checkbox7, checkbox8, checkbox9, checkbox10, checkbox11, checkbox12, checkbox13, checkbox14, checkbox15, checkbox16, checkbox17, checkbox18, checkbox19, checkbox20, checkbox21;
    private JLabel label20;
    private JComboBox choice2, choice3, choice4, choice5, choice6, choice7;
    /**
     * Package-visible so refresh can disable it, and returned by getButtons for the host to place.
     */
    JButton sendButton;

    @Override
    public String getToolName() {
        return "Teleservice";
    }

    @Override
    public String getToolDescription() {
        return "Configuration of automatic modem calls to a teleservice exchange";
    }

    @Override
    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/modem.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/modemx.png"));
    }

    public void defaultConfiguration() {
    }

    @Override
    public JButton[] getButtons() {
        // Only the send button; with isModem it is disabled by refresh.
        return new JButton[]{sendButton};
    }

    @Override
    public JXLayer getJXLayer() {
        // The layer built in the constructor, wrapping this panel with the two titled frames.
        return layer;
    }
}
