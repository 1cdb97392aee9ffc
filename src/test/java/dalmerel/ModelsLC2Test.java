/*
 * Covers the LC2 family's tools and the program's connect and disconnect against LC2 and LC5
 * StandIns. Each test connects, changes a tool's widgets on the event thread and clicks Send. It
 * then waits for the register writes the UPS receives and checks app.vu and the widgets after the
 * refresh. The last test disconnects during a refresh and again during a connect, and expects no
 * task to be left running.
 */
package dalmerel;

import static dalmerel.AppRunner.answer;
import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.Test;

import dalmerel.LC2.ToolExternalLC2;
import dalmerel.LC2.ToolOutModeLC2;

/** The LC2, LC3 and LC5 tools against the UPS stand-in, as the program joins them. */
public class ModelsLC2Test extends UpsTest {


    @Test
    public void modeSettingLandsInTheUpsAndShowsAfterRefresh() throws Exception {
        connect("LC2");
        ToolOutModeLC2 m = (ToolOutModeLC2) app.outMode;
        JComboBox<?> mode = find(m, JComboBox.class).get(0);
        List<JSpinner> spinners = find(m, JSpinner.class);
        // The values first read from the LC2 StandIn are mode index 2 and 184 in the second
        // spinner.
        assertEquals(2, mode.getSelectedIndex());
        assertEquals(184, spinners.get(1).getValue());
        onEdt(() -> {
            mode.setSelectedIndex(1);
            spinners.get(1).setValue(190);
        });
        onEdt(m.send::doClick);
        ups.waitFor("SM 0x1d=" + 0x0200);
        // 0x2a is 42, the address GPSERTest reads back into the same SOGLIAMINBYPASS field.
        ups.waitFor("SM 0x2a=190");
        idle();
        assertEquals(190, app.vu.SOGLIAMINBYPASS);
        assertEquals(1, mode.getSelectedIndex());
        // After the Send, a refresh reads the status again.
        ups.waitFor("RS");
    }

    /** The UPS's frequency bits 4-5 of CONFIG1 (here 0x20) go back with the configuration Send. */
    @Test
    public void configurationSendKeepsTheUpsConfig1FrequencyBits() throws Exception {
        connect("LC2");
        // Sets bit 0x20 in vu before the Send; it must come back together with the tool's 0x40,
        // giving 0x60.
        app.vu.CONFIG1 |= 0x20;
        onEdt(((ToolConf) app.conf).send::doClick);
        // CONFIG2 2 (quiet buzzer), CONFIG1 0x40 (auto restart) with the 0x20 kept
        ups.waitFor("SM 0x1c=" + 0x0260);
        idle();
        assertEquals(0x60, app.vu.CONFIG1);
    }

    @Test
    public void externalSettingOfLC2LandsInTheUps() throws Exception {
        connect("LC2");
        ToolExternalLC2 x = (ToolExternalLC2) app.external;
        List<String> names = new ArrayList<>();
        for (ToolInterface t : app.getView().getTools()) {
            names.add(t.getToolName());
        }
        assertEquals("[Nominal, History, Status, Display, Operating mode, Configuration, Battery, External contacts, Administration]",
                names.toString());
        // The fourth spinner feeds ROUTCONF, as the assertions below show.
        JSpinner routconf = find(x, JSpinner.class).get(3);
        assertEquals(8, x.spinnerOut.getValue());
        onEdt(() -> {
            x.spinnerOut.setValue(9);
            routconf.setValue(7);
        });
        onEdt(x.send::doClick);
        // The 9 from spinnerOut is the low byte of register 0x0d, and the 7 from the fourth
        // spinner is the high byte of 0x0f.
        ups.waitFor("SM 0x0d=" + 0x0409);
        ups.waitFor("SM 0x0f=" + 0x0700);
        idle();
        assertEquals(7, app.vu.ROUTCONF);
        assertEquals(7, routconf.getValue());
    }

    @Test
    public void savedSettingsKeepTheBypassThresholdsTheModeToolShows() throws Exception {
        connect("LC2");
        List<JSpinner> spinners = find((ToolOutModeLC2) app.outMode, JSpinner.class);
        // 260 is saved; the load must undo the later changes to 200 and 250, and the second
        // spinner returns to the UPS's 184.
        onEdt(() -> spinners.get(2).setValue(260));
        File file = File.createTempFile("settings", ".dat");
        app.saveSettings(file);
        onEdt(() -> {
            spinners.get(1).setValue(200);
            spinners.get(2).setValue(250);
            try {
                app.loadSettings(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("184 260", spinners.get(1).getValue() + " " + spinners.get(2).getValue());
    }

    @Test
    public void disconnectEndsTheRefreshAndTheConnectUnderWayAndConnectStillConnects() throws Exception {
        connect("LC5");
        onEdt(((ToolOutModeLC2) app.outMode).send::doClick);
        ups.waitFor("SM 0x2a");
        // Clearing the log first ensures the GM awaited next is a read made after the Send.
        ups.log.clear();
        ups.waitFor("GM "); // the refresh after the Send is reading
        onEdt(app::disconnect);
        assertNoTaskLeftWithin5s();
        ups.log.clear();
        // There is no get here, so the disconnect below falls during the initial reads.
        app.connect(ups.port);
        ups.waitFor("GM 0x2a"); // the initial reads are under way
        onEdt(app::disconnect);
        // A connect ended before its data is read raises this dialog; its message is compared and
        // the dialog is answered with OK.
        assertEquals("The connection to " + ups.port + " ended before its data was read", answer(JOptionPane.OK_OPTION));
        assertNoTaskLeftWithin5s();
        assertTrue(app.getView().getTools().isEmpty());
        app.connect(ups.port).get(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(9, app.getView().getTools().size());
    }

    private void assertNoTaskLeftWithin5s() throws Exception {
        // Polls for up to 5 s until the task service is empty.
        for (int i = 0; i < 50 && !app.getContext().getTaskService().getTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(app.getContext().getTaskService().getTasks().isEmpty());
    }
}
