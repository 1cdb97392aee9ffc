/*
 * Checks which tools an OD1 gets depending on its firmware, the OD1 advanced and configuration
 * Sends, and the SER Battery tool's downgrade warning. Each test connects to a StandIn with the
 * options it needs.
 */
package dalmerel;

import static dalmerel.AppRunner.answer;
import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;


/** The OD1 and SER tools against the UPS stand-in, as the program joins them. */
public class ModelsOD1Test extends UpsTest {


    private List<String> toolNames() {
        List<String> names = new ArrayList<>();
        app.getView().getTools().forEach(t -> names.add(t.getToolName()));
        return names;
    }

    @Test
    public void displayIsShownAndTheAdvancedToolOnlyFromFirmware0108() throws Exception {
        connect("OD1");
        assertTrue(toolNames().toString(), toolNames().containsAll(List.of("Display", "Advanced configuration", "External contacts")));
        // Firmware 01-07 is one below 0108, so the advanced tool must be missing.
        connect("OD1", "UPS_FIRMWARE=SWM020-01-07");
        assertTrue(toolNames().contains("Display"));
        assertFalse(toolNames().contains("Advanced configuration"));
    }

    @Test
    public void advancedSettingLandsInTheUpsAndShowsAfterRefresh() throws Exception {
        connect("OD1");
        assertEquals(5, app.ac2.spinnerOut.getValue());
        onEdt(() -> app.ac2.spinnerOut.setValue(9));
        onEdt(app.ac2.send::doClick);
        idle();
        // The 9 from spinnerOut is the low byte of 0x1409.
        ups.waitFor("SM 0x7a=" + 0x1409);
        assertEquals(9, app.vu.APOTDELAY);
        assertEquals(9, app.ac2.spinnerOut.getValue());
    }

    /** An empty back-light field is sent as 0, and the registers after it are sent as well. */
    @Test
    public void configurationWithAnEmptyBackLightFieldIsSentWhole() throws Exception {
        connect("OD1");
        ToolConfOD1 c = (ToolConfOD1) app.conf;
        onEdt(() -> {
            c.textFieldTempoBL.setText("");
            c.send.doClick();
        });
        idle();
        // The expected word puts MEMDIN's low byte in the high half and the empty back-light
        // field's 0 in the low half.
        ups.waitFor("SM 0x1e=" + (app.vu.MEMDIN & 0xff) * 256);
        // Register 0x31 lies after 0x1e; any write there shows the rest of the configuration was
        // sent.
        ups.waitFor("SM 0x31=");
    }

    private void typeCapacity() throws Exception {
        JTextField capacity = find((Component) app.expansion, JTextField.class).get(1);
        // invokeLater, then idle, so a warning raised by the change cannot block the test thread.
        SwingUtilities.invokeLater(() -> capacity.setText("20"));
        idle();
    }

    /** The warning shows only when W is at least 0.89 of the stand-in's 1000 VA. */
    @Test
    public void batteryToolWarnsOfDowngradeOnlyWhenNotDerated() throws Exception {
        connect("SER", "UPS_PARALLEL=1");
        typeCapacity();
        // No option pane may be showing after the first connect.
        for (Window w : Window.getWindows()) {
            assertTrue(!w.isShowing() || find(w, JOptionPane.class).isEmpty());
        }
        // 900 W against 1000 VA is 0.9, which is at least 0.89, so the warning must show.
        connect("SER", "UPS_PARALLEL=1", "UPS_WATT=900");
        typeCapacity();
        assertTrue(answer(JOptionPane.OK_OPTION).contains("downgraded"));
    }
}
