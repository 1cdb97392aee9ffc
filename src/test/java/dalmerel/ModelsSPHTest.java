package dalmerel;

import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import dalmerel.SPH.ToolExternalSPH;
import dalmerel.SPH.ToolOutModeSPH;

/** The SPH tools against the UPS stand-in as SPH, built by ConfSPH as the program joins it. */
public class ModelsSPHTest extends UpsTest {

    @Before
    public void connectSPH() throws Exception {
        connect("SPH");
    }

    private void click(AbstractButton button) throws Exception {
        onEdt(button::doClick);
        idle();
    }

    @Test
    public void frequencyConverterModeHidesTheBypassModeAndSendsConfig4Bit4() throws Exception {
        ToolOutModeSPH mode = (ToolOutModeSPH) app.outMode;
        onEdt(() -> mode.comboMode.setSelectedIndex(4));
        assertFalse(ToolConf.comboBypassMode.isEnabled());
        click(mode.send);
        ups.waitFor("SM 0x1d=4352");
        // Resetting the combo and then refreshing lets the assertion pass only if the refresh
        // reads back the mode that was sent.
        onEdt(() -> mode.comboMode.setSelectedIndex(0));
        onEdt(() -> mode.refresh(app.vu));
        assertEquals(4, mode.comboMode.getSelectedIndex());
    }

    @Test
    public void externalToolSendsTheContactsAndFollowsAutoRestart() throws Exception {
        ToolExternalSPH external = (ToolExternalSPH) app.external;
        onEdt(() -> external.spinnerOut.setValue(9));
        click(external.send);
        ups.waitFor("SM 0x36=2309");
        onEdt(() -> external.spinnerOut.setValue(0));
        onEdt(() -> external.refresh(app.vu));
        assertEquals(9, external.spinnerOut.getValue());
        // The note is found by its text, so component order does not matter; get() fails the test
        // if no label matches.
        JLabel note = find(external, JLabel.class).stream().filter(l -> l.getText().contains("Auto restart")).findFirst().get();
        ToolConf conf = (ToolConf) app.conf;
        // The note's visibility follows the checkbox across two toggles, with the tool shown again
        // between them.
        click(conf.checkboxAutoRestart);
        assertFalse(note.isVisible());
        onEdt(() -> app.getView().showTool(external));
        click(conf.checkboxAutoRestart);
        assertTrue(note.isVisible());
    }

    @Test
    public void loadedEnabledLoadThresholdShowsTickedWithItsField() throws Exception {
        ToolConf conf = (ToolConf) app.conf;
        JCheckBox box = find(conf, JCheckBox.class).stream().filter(b -> b.getText().equals("Maximum load")).findFirst().get();
        // Picks the text field on the checkbox's row (same y) that lies left of x 300.
        JTextField field = find(conf, JTextField.class).stream().filter(f -> f.getY() == box.getY() && f.getX() < 300).findFirst().get();
        onEdt(() -> box.setSelected(true));
        onEdt(() -> field.setText("80"));
        File file = File.createTempFile("settings", ".dat");
        app.saveSettings(file);
        // Unticking after the save means a ticked box after the reload can only have come from the
        // file.
        onEdt(() -> box.setSelected(false));
        // loadSettings runs on the event thread; its checked exception is wrapped because the
        // lambda cannot throw it.
        onEdt(() -> {
            try {
                app.loadSettings(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        idle();
        // The three values are joined into one string so a failure shows all of them at once.
        assertEquals("true true 80", box.isSelected() + " " + field.isVisible() + " " + field.getText());
    }

    @Test
    public void historyDownloadsAndPrintsInTheSphLayout() throws Exception {
        click(DalmeRelView.phantomDownloadHist);
        JList<?> events = find(app.history, JList.class).get(0);
        assertEquals(2, events.getModel().getSize());
        assertEquals("[A12] -> 77h 40m", events.getModel().getElementAt(0));
        File file = File.createTempFile("print", ".txt");
        app.printSettings(file);
        String text = new String(Files.readAllBytes(file.toPath()));
        // The printout text is the assertion message, so a failure shows what was printed.
        assertTrue(text, text.contains("[A12] -> 77h 40m\n[F03] -> 1092h 26m"));
    }
}
