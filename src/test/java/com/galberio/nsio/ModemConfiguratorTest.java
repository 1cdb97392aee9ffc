/*
 * Tests the modem dialog by seeding or clearing modem.ser, building the dialog, filling its fields
 * and firing its buttons' listeners directly. It then reads the saved file back through a new
 * ModemData. Any existing modem.ser is moved aside before each test and put back after it.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The modem dialog's OK and Cancel, as the user drives them, against modem.ser in the working directory. */
public class ModemConfiguratorTest {

    private final File ser = new File("modem.ser");
    private final File backup = new File("modem.ser.bak");

    @Before
    public void hideSaved() {
        ser.renameTo(backup);
    }

    @After
    public void restoreSaved() {
        // Removes what the test wrote; if no file was moved aside, the rename fails and no
        // modem.ser remains.
        ser.delete();
        backup.renameTo(ser);
    }

    @Test
    public void okSavesFormAndShiftsNumberHistory() {
        ModemData old = new ModemData();
        old.init = "ATZ";
        old.tel = "111";
        old.tel2 = "222";
        old.tel3 = "333";
        old.tel4 = "444";
        old.tel5 = "555";
        old.saveModemData();

        ModemConfigurator d = new ModemConfigurator(null, false, true);
        // In add order the fields are init string, dial string and current number; the assertions
        // below rely on that order.
        List<TextField> fields = parts(d, TextField.class);
        assertEquals("ATZ", fields.get(0).getText());
        assertEquals("111", fields.get(2).getText());
        fields.get(0).setText("AT&F");
        fields.get(1).setText("ATDP");
        fields.get(2).setText("999");
        // The port is whatever the dialog offers first, so the check holds on any host's set of
        // ports.
        String port = parts(d, Choice.class).get(0).getSelectedItem();
        press(parts(d, Button.class).get(0));

        ModemData m = new ModemData();
        assertEquals(port, m.port);
        assertEquals("Standard modem", m.type);
        assertEquals("AT&F", m.init);
        assertEquals("ATDP", m.dial);
        assertEquals("999", m.tel);
        // OK shifts the history: 999 becomes tel, the old tel through tel4 move down one place and
        // "555" drops out.
        assertEquals("111", m.tel2);
        assertEquals("222", m.tel3);
        assertEquals("333", m.tel4);
        assertEquals("444", m.tel5);
    }

    @Test
    public void cancelWritesNothing() {
        ModemConfigurator d = new ModemConfigurator(null, false, false);
        parts(d, TextField.class).get(2).setText("999");
        // Button 1 is Cancel; hideSaved moved any file away, so a modem.ser now could only come
        // from the dialog.
        press(parts(d, Button.class).get(1));
        assertFalse(ser.exists());
    }

    /** The dialog's components of one type, in the order it adds them. */
    private static <T> List<T> parts(ModemConfigurator d, Class<T> type) {
        List<T> r = new ArrayList<T>();
        // Only the dialog's direct children are searched, not components nested inside panels.
        for (Component c : d.getComponents()) {
            if (type.isInstance(c))
                r.add(type.cast(c));
        }
        return r;
    }

    /** Fires the button's action as a click does. */
    private static void press(Button b) {
        // Listeners run on the test thread rather than through the event queue, so the action has
        // finished when press returns.
        for (ActionListener l : b.getActionListeners()) {
            l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
        }
    }
}
