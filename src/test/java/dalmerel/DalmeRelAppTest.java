/*
 * Exercises the whole program against a TM2 StandIn. Each test connects first and changes Swing
 * components on the event thread through onEdt. It then clicks a tool's button and waits through
 * idle, so assertions see both the commands the UPS received and the values read back into app.vu
 * and the tools. Clicks that open a modal dialog go through invokeLater, which leaves the test
 * thread free to find and answer the dialog.
 */
package dalmerel;

import static dalmerel.AppRunner.answer;
import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static dalmerel.AppRunner.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;


/** The program's jobs against the UPS stand-in, as a user reaches them. */
public class DalmeRelAppTest extends UpsTest {

    @Before
    public void connectTM2() throws Exception {
        connect("TM2");
    }

    /**
     * idle after the click waits for the background tasks it started, so the next assertion sees
     * their result.
     */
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
        // TM2 gets exactly these tools in this order; a change to the list or its order fails
        // here.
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
            // Flipping between index 0 and 1 makes the Send carry a value that differs from the
            // current one.
            conf.comboBuzzer.setSelectedIndex(1 - conf.comboBuzzer.getSelectedIndex());
            conf.powerShare.setSelectedIndex(11); // the delay field is still empty
            ToolConf.comboBypassMode.setSelectedIndex(1);
        });
        int chosen = conf.comboBuzzer.getSelectedIndex();
        click(conf.send);
        ups.waitFor("SM 0x1c");
        // The widgets are set to other values and then refreshed from app.vu; they only return to
        // the sent values if vu holds them.
        onEdt(() -> {
            conf.comboBuzzer.setSelectedIndex(1 - chosen);
            conf.powerShare.setSelectedIndex(0);
            ToolConf.comboBypassMode.setSelectedIndex(0);
            app.getView().getTools().forEach(t -> t.refresh(app.vu));
        });
        assertEquals(chosen, conf.comboBuzzer.getSelectedIndex());
        assertEquals(11, conf.powerShare.getSelectedIndex());
        assertEquals(1, ToolConf.comboBypassMode.getSelectedIndex());
        // The buzzer index sits in bit 1 of CONFIG2, so index 1 gives 2 and index 0 gives 0.
        assertEquals(chosen << 1, app.vu.CONFIG2 & 2);
    }

    @Test
    public void historyDownloadAndResetsRunInTheBackground() throws Exception {
        click(DalmeRelView.phantomDownloadHist);
        // The download is expected to bring in six events from the StandIn's history.
        assertEquals(6, app.vu.EVENTS.size());
        File file = File.createTempFile("history", ".txt");
        // The save button opens a modal chooser, so it is clicked through invokeLater;
        // invokeAndWait would block until the chooser closed.
        SwingUtilities.invokeLater(app.history.getButtons()[0]::doClick);
        JFileChooser chooser = showing(JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Waits for the save task to finish before the file is read.
        idle();
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("[cod. 01]") && text.contains("[cod. 02]") && text.contains("Battery test"));
        click(DalmeRelView.phantomResetHistory);
        ups.waitFor("SM 0x3c=128");
        click(DalmeRelView.phantomResetClock);
        ups.waitFor("SM 0x4f=0");
        click(DalmeRelView.phantomResetCounters);
        ups.waitFor("SM 0x45=0");
        // Resetting the counters also clears HYSTNUMBAT in vu.
        assertEquals(0, app.vu.HYSTNUMBAT);
    }

    @Test
    public void adminToolTestsAndShutdownsReachTheUps() throws Exception {
        for (AbstractButton b : find((ToolAdmin) app.admin, AbstractButton.class)) {
            if (!b.getText().isEmpty()) { // not a spinner's arrow
                // Each labelled button is clicked through invokeLater, because a Shutdown button
                // raises a confirmation that must be answered YES before idle can return.
                SwingUtilities.invokeLater(b::doClick);
                if (b.getText().startsWith("Shutdown")) {
                    answer(JOptionPane.YES_OPTION);
                }
                idle();
            }
        }
        // Each expected command is awaited in turn, covering the three tests and the shutdown and
        // restore.
        for (String sent : new String[]{"TG", "TP", "TB 0", "CS 60", "CR 60 1"}) {
            ups.waitFor(sent);
        }
    }

    @Test
    public void operatingModeSendWritesModeAndDelay() throws Exception {
        onEdt(() -> {
            find((ToolOutMode) app.outMode, JComboBox.class).get(0).setSelectedIndex(3); // Stand-by off
            // The spinner's 120 is the delay expected in register 0x2c.
            find((ToolOutMode) app.outMode, JSpinner.class).get(0).setValue(120);
        });
        click(((ToolOutMode) app.outMode).send);
        ups.waitFor("SM 0x2c=120");
        ups.waitFor("SM 0x1d=768");
    }

    @Test
    public void batteryCapacitySentIsReadBack() throws Exception {
        List<JTextField> fields = find((ToolExp) app.expansion, JTextField.class);
        onEdt(() -> {
            fields.get(0).setText("36"); // the nominal battery voltage unlocks the capacity
            fields.get(1).setText("14");
        });
        click(((ToolExp) app.expansion).send);
        ups.waitFor("SM 0x04=14");
        assertEquals(14, app.vu.NOMINALBATTCAP);
        // The capacity field shows the value read back from the UPS after the Send.
        assertEquals("14", fields.get(2).getText());
    }

    @Test
    public void teleserviceSendWritesTheNumbers() throws Exception {
        onEdt(() -> find(app.teleservice, JTextField.class).get(0).setText("0612345"));
        click(app.teleservice.getButtons()[0]);
        // The number goes out as a string at 0x50, the same address 80 that GPSER's string write
        // uses.
        ups.waitFor("SM 0x50=\"0612345");
        ups.waitFor("SM 0x75=798");
    }

    /** A PIN set on the UPS keeps the Teleservice fields locked after a connect until it is typed. */
    @Test
    public void teleservicePinLocksTheFieldsUntilTyped() throws Exception {
        List<JTextField> fields = find(app.teleservice, JTextField.class); // 0-7 settings, 8 PIN, 9-10 new PIN
        onEdt(() -> {
            find(app.teleservice, JComboBox.class).get(0).setSelectedIndex(1); // modem on the optional port
            // The new PIN is typed twice, once in each of the two new-PIN fields.
            fields.get(9).setText("1234");
            fields.get(10).setText("1234");
        });
        click(app.teleservice.getButtons()[0]);
        ups.waitFor("SM 0x79=1234");
        // Connects again with the PIN now set on the UPS; get waits for the connect task to
        // finish.
        app.connect(ups.port).get();
        idle();
        List<JTextField> locked = find(app.teleservice, JTextField.class);
        assertFalse(locked.get(0).isEnabled() || find(app.teleservice, JComboBox.class).get(0).isEnabled());
        JTextField pin = locked.get(8);
        onEdt(() -> {
            pin.setText("1234");
            // Only the keyReleased listeners are fired, after the text is set, because the test
            // expects the tool to check the PIN on key release.
            KeyEvent typed = new KeyEvent(pin, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_4, '4');
            for (KeyListener l : pin.getKeyListeners()) {
                l.keyReleased(typed);
            }
        });
        assertTrue(locked.get(0).isEnabled());
    }

    @Test
    public void statusToolShowsTheAlarmAndFaultLocksGiven() throws Exception {
        // Reconnects with the UPS_ALARMS option. The listener below records, for each insertion
        // into the first status field, whether it ran on the event thread.
        connect("TM2", "UPS_ALARMS=0006000420,80000001");
        List<Boolean> onEdt = new CopyOnWriteArrayList<>();
        find(app.status, JTextField.class).get(0).getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onEdt.add(SwingUtilities.isEventDispatchThread());
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        java.awt.List alarms = find(app.status, java.awt.List.class).get(0);
        String shown = "";
        // Polls for up to 5 s until the list shows both fault locks.
        for (int i = 0; i < 50 && !shown.equals("[Fault lock 1, Fault lock 32]"); i++) {
            Thread.sleep(100);
            shown = Arrays.toString(alarms.getItems());
        }
        assertEquals("[Fault lock 1, Fault lock 32]", shown);
        List<String> labels = new ArrayList<>();
        find(app.status, JLabel.class).forEach(l -> labels.add(l.getText()));
        assertTrue(labels.toString(), labels.contains("Status 5 bit 5: on"));
        // Waits up to 5 s for five insertions, then requires every one of them to have come on the
        // event thread.
        for (int i = 0; i < 50 && onEdt.size() < 5; i++) {
            Thread.sleep(100);
        }
        assertTrue("status fields set off the event thread", onEdt.size() >= 5 && !onEdt.contains(false));
    }

    @Test
    public void missingPortGivesAnErrorAndTheProgramStaysUsable() throws Exception {
        // The connect is not waited on here; its failure raises a dialog whose message names the
        // port.
        app.connect("/dev/no-such-port");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("/dev/no-such-port"));
        idle();
        // A failed connect leaves no tools, and the next connect to the same port still succeeds.
        assertTrue(app.getView().getTools().isEmpty());
        app.connect(ups.port).get();
        assertTrue(app.vu.UPSMODEL.startsWith("UTM2"));
    }
}
