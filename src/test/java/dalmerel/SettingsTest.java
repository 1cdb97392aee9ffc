package dalmerel;

import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static dalmerel.AppRunner.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galberio.nsio.ModemConfigurator;
import com.galberio.nsio.ModemData;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import upsstandin.StandIn;

/** Settings files, the settings printout and the modem connection, against the UPS stand-in. */
public class SettingsTest {

    private final File ser = new File("modem.ser");
    private final File backup = new File("modem.ser.bak");
    private DalmeRelApp app;
    private StandIn ups;

    @Before
    public void start() throws Exception {
        // When no modem.ser exists the rename does nothing, and the rename back in stop does
        // nothing too.
        ser.renameTo(backup);
        app = AppRunner.app();
        ups = new StandIn("TM2", "0");
    }

    @After
    public void stop() throws Exception {
        app.disconnect();
        ups.close();
        ser.delete();
        backup.renameTo(ser);
    }

    private ToolConf connect(StandIn to) throws Exception {
        app.connect(to.port).get();
        idle();
        return (ToolConf) app.conf;
    }

    @Test
    public void savedSettingsLoadIntoAnotherConnectionAndReachTheUps() throws Exception {
        ToolConf conf = connect(ups);
        int buzzer = 1 - conf.comboBuzzer.getSelectedIndex();
        onEdt(() -> {
            conf.comboBuzzer.setSelectedIndex(buzzer);
            conf.checkBoxTollAgg.setSelected(true);
        });
        File file = File.createTempFile("settings", ".dat");
        app.saveSettings(file);
        try (StandIn other = new StandIn("TM2", "0")) {
            ToolConf conf2 = connect(other);
            assertEquals(1 - buzzer, conf2.comboBuzzer.getSelectedIndex());
            // Unticking here means only the loaded file can tick the box again.
            onEdt(() -> conf2.checkBoxTollAgg.setSelected(false));
            onEdt(() -> {
                try {
                    app.loadSettings(file);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals(buzzer, conf2.comboBuzzer.getSelectedIndex());
            assertTrue(conf2.checkBoxTollAgg.isSelected());
            onEdt(conf2.send::doClick);
            idle();
            // After the configuration write to cell 0x1c, bit 1 of CONFIG2 must equal the loaded
            // buzzer: index 1 gives 2, index 0 gives 0.
            other.waitFor("SM 0x1c");
            assertEquals(buzzer << 1, app.vu.CONFIG2 & 2);
        }
    }

    @Test
    public void aFileThatIsNotSettingsIsRefused() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "not settings".getBytes());
        try {
            app.loadSettings(file);
            fail();
        } catch (Exception e) {
            // The message must match exactly, including the file's name.
            assertEquals(file.getName() + " is not a settings file", e.getMessage());
        }
    }

    @Test
    public void printoutHoldsEachToolsSettings() throws Exception {
        connect(ups);
        File file = File.createTempFile("print", ".txt");
        app.printSettings(file);
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.startsWith("DalmeRel print file") && text.contains("Summary of UPS SIM-0001"));
        ToolConf conf = (ToolConf) app.conf;
        // The printout pairs the buzzer label with its selected item, separated by one space.
        assertTrue(text, text.contains(conf.labelBuzzer.getText() + " " + conf.comboBuzzer.getSelectedItem()));
        assertTrue(text, text.contains("UTM21100635"));
    }

    /** Saves modem data that dials the stand-in, then opens the dialog from the File menu. */
    private ModemConfigurator openModemDialog() throws Exception {
        ModemData md = new ModemData();
        md.port = ups.port;
        md.type = "Standard modem";
        md.init = "AT";
        md.dial = "ATDT";
        md.tel = "0123";
        md.saveModemData();
        System.setProperty("dalmerel.ports", ups.port);
        JMenu file = app.getMainFrame().getJMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++) {
            JMenuItem item = file.getItem(i);
            // JMenu.getItem gives null for separators, hence the null check.
            if (item != null && item.getText().startsWith("Connect through modem")) {
                // The click is queued with invokeLater so that the dialog it opens does not block
                // the test thread.
                SwingUtilities.invokeLater(item::doClick);
            }
        }
        return showing(ModemConfigurator.class);
    }

    private void press(ModemConfigurator dialog, int button) throws Exception {
        // AWT Button has no doClick, so each listener is called directly with an ACTION_PERFORMED
        // event on the event thread.
        Button b = find(dialog, Button.class).get(button);
        onEdt(() -> {
            for (ActionListener l : b.getActionListeners()) {
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
            }
        });
        idle();
    }

    @Test
    public void modemConnectionOpensTheToolsReadOnly() throws Exception {
        press(openModemDialog(), 0);
        ups.waitFor("ATDT0123");
        // The model comes from the GI reply (U, then the family), so frames passed through the
        // modem line.
        assertTrue(app.vu.UPSMODEL.startsWith("UTM2"));
        // Over the modem the configuration combo and teleservice's first button are disabled.
        assertFalse(((ToolConf) app.conf).comboBuzzer.isEnabled());
        assertFalse(app.teleservice.getButtons()[0].isEnabled());
        app.disconnect();
        // Disconnecting must send the ATH hang-up.
        ups.waitFor("ATH");
    }

    @Test
    public void cancelledModemDialogConnectsNothing() throws Exception {
        press(openModemDialog(), 1);
        assertNull(DalmeRelInterface.driver);
        assertTrue(ups.log.toString(), ups.log.stream().noneMatch(l -> l.startsWith("AT")));
    }
}
