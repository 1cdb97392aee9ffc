package dalmerel;

import static dalmerel.AppRunner.answer;
import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galberio.nsio.GPSER;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import upsstandin.StandIn;

/** The program's jobs against the UPS stand-in, as a user reaches them. */
public class DalmeRelAppTest {

    private DalmeRelApp app;
    private StandIn ups;

    @Before
    public void connect() throws Exception {
        app = AppRunner.app();
        ups = new StandIn("TM2", "0");
        app.connect(ups.port).get();
        idle();
    }

    @After
    public void close() throws Exception {
        app.disconnect();
        ups.close();
    }

    private void click(AbstractButton button) throws Exception {
        onEdt(button::doClick);
        idle();
    }

    @Test
    public void connectShowsTheModelToolsAndIdentification() throws Exception {
        List<String> names = new ArrayList<>();
        for (ToolInterface tool : app.getView().getTools()) {
            names.add(tool.getToolName());
        }
        assertEquals("[Nominal, History, Status, Battery, Operating mode, Configuration, Teleservice, Administration]",
                names.toString());
        onEdt(() -> app.getView().showTool(app.summary));
        List<String> shown = new ArrayList<>();
        for (JTextComponent field : find(app.summary, JTextComponent.class)) {
            shown.add(field.getText().trim());
        }
        assertTrue(shown.toString(), shown.contains("UTM21100635") && shown.contains("SIM-0001") && shown.contains("1000"));
    }

    @Test
    public void sentSettingLandsInTheUpsAndShowsAfterRefresh() throws Exception {
        ToolConf conf = (ToolConf) app.conf;
        onEdt(() -> {
            conf.comboBuzzer.setSelectedIndex(1 - conf.comboBuzzer.getSelectedIndex());
            ToolConf.comboBypassMode.setSelectedIndex(1);
        });
        int chosen = conf.comboBuzzer.getSelectedIndex();
        click(conf.send);
        ups.waitFor("SM 0x1c");
        onEdt(() -> {
            conf.comboBuzzer.setSelectedIndex(1 - chosen);
            ToolConf.comboBypassMode.setSelectedIndex(0);
            app.getView().getTools().forEach(t -> t.refresh(app.vu));
        });
        assertEquals(chosen, conf.comboBuzzer.getSelectedIndex());
        assertEquals(1, ToolConf.comboBypassMode.getSelectedIndex());
        assertEquals(chosen << 1, app.vu.CONFIG2 & 2);
    }

    @Test
    public void clockToolSetsTheUpsTime() throws Exception {
        GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
        gpser.syncExecute(gpser.getTime());
        ToolClock clock = new ToolClock(app);
        onEdt(() -> clock.refresh(app.vu));
        clock.send(gpser);
        ups.waitFor("ST ");
    }

    @Test
    public void historyDownloadAndResetsRunInTheBackground() throws Exception {
        click(DalmeRelView.phantomDownloadHist);
        assertEquals(6, app.vu.EVENTS.size());
        click(DalmeRelView.phantomResetHistory);
        ups.waitFor("SM 0x3c=128");
        click(DalmeRelView.phantomResetClock);
        ups.waitFor("SM 0x4f=0");
        click(DalmeRelView.phantomResetCounters);
        ups.waitFor("SM 0x45=0");
        assertEquals(0, app.vu.HYSTNUMBAT);
    }

    @Test
    public void shutdownFromTheAdminToolReachesTheUps() throws Exception {
        for (AbstractButton b : find((ToolAdmin) app.admin, AbstractButton.class)) {
            if (b.getText().equals("Shutdown")) {
                SwingUtilities.invokeLater(b::doClick);
            }
        }
        answer(JOptionPane.YES_OPTION);
        ups.waitFor("CS 60");
    }

    @Test
    public void missingPortGivesAnErrorAndTheProgramStaysUsable() throws Exception {
        app.connect("/dev/no-such-port");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("/dev/no-such-port"));
        idle();
        app.connect(ups.port).get();
        assertTrue(app.vu.UPSMODEL.startsWith("UTM2"));
    }
}
