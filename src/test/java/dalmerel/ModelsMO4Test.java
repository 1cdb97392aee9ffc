/*
 * Tests the tools joined for MO4, TM3, OC1 and LC1 StandIns. Most tests change a tool's widgets on
 * the event thread, send them, and check the register write the UPS receives and the values read
 * back into app.vu and the widgets. Others check that TM3 input polling stops on disconnect and
 * that a connect cancelled mid-download leaves no driver. The last group checks how the Battery
 * tool's capacity drives the back-light field.
 */
package dalmerel;

import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

import upsstandin.StandIn;


/** The MO4, TM3, OC1 and LC1 tools against the UPS stand-in, as the program joins them. */
public class ModelsMO4Test extends UpsTest {


    @Test
    public void externalContactSettingLandsInTheUpsAndShowsAfterRefresh() throws Exception {
        connect("MO4");
        ToolExternal x = (ToolExternal) app.external;
        assertTrue(app.getView().getTools().contains(x));
        // The MO4 StandIn starts with contact values of 1 in and 2 out.
        assertEquals(1, x.spinnerIn.getValue());
        assertEquals(2, x.spinnerOut.getValue());
        onEdt(() -> {
            x.spinnerIn.setValue(5);
            x.spinnerOut.setValue(6);
        });
        onEdt(x.send::doClick);
        idle();
        // 0x0506 carries the in value 5 in its high byte and the out value 6 in its low byte.
        ups.waitFor("SM 0x32=" + 0x0506);
        assertEquals(6, app.vu.ROUTCONF);
        assertEquals(6, x.spinnerOut.getValue());
    }

    /** The input tool shows the polled readings again once they are wiped, until disconnected. */
    @Test
    public void tm3InputToolFollowsTheUpsInputReadingsWhileConnected() throws Exception {
        connect("TM3");
        assertTrue(app.getView().getTools().contains(app.toolInput));
        List<JTextField> fields = find(app.toolInput, JTextField.class);
        // Wipes the fields on the event thread; the polled readings must fill them again.
        onEdt(() -> fields.forEach(f -> f.setText("")));
        // Polls for up to 5 s until the third field is filled.
        for (int i = 0; i < 50 && fields.get(2).getText().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<String> shown = new ArrayList<>();
        fields.forEach(f -> shown.add(f.getText()));
        assertEquals("[230, 230, 230, 50.0]", shown.toString());
        app.disconnect();
        // After the disconnect, a wiped field must stay empty for 1.5 s, which shows the polling
        // has stopped.
        onEdt(() -> fields.get(0).setText(""));
        Thread.sleep(1500);
        assertEquals("", fields.get(0).getText());
    }

    /** A connect cancelled while it reads the UPS's memory ends there, with no tools shown. */
    @Test
    public void tm3ConnectCancelledWhileDownloadingShowsNoTools() throws Exception {
        // Builds the StandIn without the connect helper, so the test holds the connect task and
        // can cancel it.
        app = AppRunner.app();
        ups = new StandIn("TM3", "0");
        DalmeRelTask t = app.connect(ups.port);
        // Polls every 10 ms for up to 5 s until the task reports that it is downloading.
        for (int i = 0; i < 500 && !String.valueOf(t.getMessage()).startsWith("Downloading"); i++) {
            Thread.sleep(10);
        }
        t.cancel(true);
        // Waits up to 20 s and ends early once the driver is cleared or tools appear; only the
        // first outcome passes the checks below.
        for (int i = 0; i < 200 && DalmeRelApp.driver != null && app.getView().getTools().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertNull(DalmeRelApp.driver);
        assertTrue(app.getView().getTools().isEmpty());
    }

    /** Sends 220 V, 60 Hz from the output tool and contact bytes 7, 9 from the external tool. */
    @Test
    public void oc1OutputAndExternalSettingsLandAndShowAfterRefresh() throws Exception {
        connect("OC1");
        assertTrue(app.toolOut instanceof ToolOutLite && app.getView().getTools().contains(app.toolOut));
        JTextField volt = find(app.toolOut, JTextField.class).get(0);
        JComboBox<?> freq = find(app.toolOut, JComboBox.class).get(0);
        ToolExternal x = (ToolExternal) app.external;
        // The OC1 starts at 230 V and 50 Hz, with contacts of 4 in and 8 out.
        assertEquals("230 50 Hz 4 8", volt.getText() + " " + freq.getSelectedItem() + " " + x.spinnerIn.getValue() + " " + x.spinnerOut.getValue());
        onEdt(() -> {
            volt.setText("220");
            freq.setSelectedIndex(1);
            app.toolOut.send.doClick();
        });
        idle();
        onEdt(() -> {
            x.spinnerIn.setValue(7);
            x.spinnerOut.setValue(9);
            x.send.doClick();
        });
        idle();
        ups.waitFor("SM 0x09=60");
        ups.waitFor("SM 0x0d=" + 0x0709);
        // The refresh shows the sent 220 V and 60 Hz, and RINCONF2 holds the out value 9.
        assertEquals("220 60 Hz 9", volt.getText() + " " + freq.getSelectedItem() + " " + app.vu.RINCONF2);
    }

    /** Sends the nominal battery capacity from the Battery tool. */
    private void sendCapacity(String ah) throws Exception {
        List<JTextField> fields = find((ToolExp) app.expansion, JTextField.class);
        onEdt(() -> {
            // The voltage 36 is set first so that the capacity field accepts the value.
            fields.get(0).setText("36");
            fields.get(1).setText(ah);
            ((ToolExp) app.expansion).send.doClick();
        });
        idle();
        ups.waitFor("SM 0x04=" + ah);
    }

    @Test
    public void lc1BatterySendWritesTheBackLightAbove120Ah() throws Exception {
        connect("LC1");
        sendCapacity("500");
        // A second Send after the 500 Ah capacity is expected to write 50 into register 0x06.
        onEdt(((ToolExp) app.expansion).send::doClick);
        ups.waitFor("SM 0x06=50");
        List<JTextField> fields = find((ToolExp) app.expansion, JTextField.class);
        onEdt(() -> fields.get(0).setText("3x")); // a voltage that is not a number locks the capacity
        assertFalse(fields.get(1).isEditable());
    }

    @Test
    public void oc1BackLightFieldSettlesAt99From1000Ah() throws Exception {
        connect("OC1");
        sendCapacity("1200");
        JTextField bl = ((ToolConf) app.conf).textFieldTempoBL;
        // A one-element array, so the inner listener can count changes.
        int[] changes = {0};
        onEdt(() -> {
            bl.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changes[0]++;
                }

                public void removeUpdate(DocumentEvent e) {
                    changes[0]++;
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
            // With 1200 Ah the field must move from 5 to 99 and stay there. Fewer than 10 document
            // changes within 500 ms shows it settles rather than rewriting itself on every change.
            bl.setText("5");
        });
        Thread.sleep(500);
        onEdt(() -> assertEquals("99", bl.getText()));
        assertTrue("changes " + changes[0], changes[0] < 10);
        // 150 is above 99 and is pulled back to it; the count carries over from the first step,
        // hence the bound of 20.
        onEdt(() -> bl.setText("150"));
        Thread.sleep(500);
        onEdt(() -> assertEquals("99", bl.getText()));
        assertTrue("changes " + changes[0], changes[0] < 20);
    }

    @Test
    public void displayBrightnessSentLandsInTheUpsAndShowsAfterRefresh() throws Exception {
        connect("MO4");
        JScrollBar brightness = find(app.display, JScrollBar.class).get(0);
        onEdt(() -> brightness.setValue(31)); // the top of the bar
        onEdt(app.display.getButtons()[0]::doClick);
        // 31 is 0x1F, carried in the high byte of register 0x23.
        ups.waitFor("SM 0x23=" + 0x1F00);
        idle();
        onEdt(() -> {
            // Moving the bar to 4 and refreshing must bring 31 back from vu.
            brightness.setValue(4);
            app.getView().getTools().forEach(t -> t.refresh(app.vu));
        });
        assertEquals(31, brightness.getValue());
    }
}
