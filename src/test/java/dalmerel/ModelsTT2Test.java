package dalmerel;

import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;


/** The TT2 tools against the UPS stand-in, as ConfTT2 joins them. */
public class ModelsTT2Test extends UpsTest {


    private String toolNames() {
        List<String> names = new ArrayList<>();
        for (ToolInterface tool : app.getView().getTools()) {
            names.add(tool.getToolName());
        }
        return names.toString();
    }

    private void click(JButton button) throws Exception {
        onEdt(button::doClick);
        idle();
    }

    @Test
    public void everyToolShowsWithTheUpsValues() throws Exception {
        connect("TT2");
        assertEquals("[Nominal, History, Measurements, Clock, Display, Operating mode, Configuration, Battery,"
                + " Advanced configuration, External contacts, Teleservice, Administration]", toolNames());
        Thread.sleep(1500);
        List<JTextField> readings = find((Component) app.tt2, JTextField.class);
        assertEquals("30 600 700 60 30 400 2", readings.get(0).getText() + " " + readings.get(3).getText() + " "
                + readings.get(6).getText() + " " + readings.get(9).getText() + " " + readings.get(12).getText()
                + " " + readings.get(17).getText() + " " + readings.get(19).getText());
        assertEquals("40", find((Component) app.expansion, JTextField.class).get(5).getText());
    }

    @Test
    public void withoutClockTheClockToolIsLeftOut() throws Exception {
        connect("TT2", "UPS_CLOCK=0");
        assertEquals("[Nominal, History, Measurements, Display, Operating mode, Configuration, Battery,"
                + " Advanced configuration, External contacts, Teleservice, Administration]", toolNames());
    }

    @Test
    public void settingsSentLandInTheUpsAndShowAfterRefresh() throws Exception {
        connect("TT2");
        JComboBox<?> mode = find((Component) app.outMode, JComboBox.class).get(0);
        onEdt(() -> mode.setSelectedIndex(1));
        click(app.outMode.getButtons()[0]);
        ups.waitFor("SM 0x1d=" + 0x0200);
        JTextField charger = find((Component) app.expansion, JTextField.class).get(3);
        onEdt(() -> charger.setText("15"));
        click(app.expansion.getButtons()[0]);
        // The charger field's 15 is logged unchanged as the whole word of cell 0x36.
        ups.waitFor("SM 0x36=15");
        List<JSpinner> advanced = find(app.ac, JSpinner.class);
        onEdt(() -> advanced.get(0).setValue(3));
        click(app.ac.send);
        // Spinner value 3 is expected in the high byte of cell 0x35.
        ups.waitFor("SM 0x35=" + 0x0300);
        // All three widgets are cleared and every tool refreshed in one event-thread task, so the
        // assertion sees only what refresh restores from app.vu.
        onEdt(() -> {
            mode.setSelectedIndex(0);
            charger.setText("0");
            advanced.get(0).setValue(0);
            app.getView().getTools().forEach(t -> t.refresh(app.vu));
        });
        assertEquals("1 15 3", mode.getSelectedIndex() + " " + charger.getText() + " " + advanced.get(0).getValue());
    }

    @Test
    public void operatingModeOfAParallelUnitKeepsTwoModesUntilARefreshThatIsNot() throws Exception {
        // UPS_PARALLEL=1 sets the parallel character in the GI reply, and the combo then offers
        // only two modes.
        connect("TT2", "UPS_PARALLEL=1");
        JComboBox<?> mode = find((Component) app.outMode, JComboBox.class).get(0);
        assertEquals(2, mode.getItemCount());
        onEdt(() -> {
            app.vu.PARALLEL = '0';
            app.vu.CONFIG4 = 3;
            app.outMode.refresh(app.vu);
        });
        assertEquals("Stand-by off", mode.getSelectedItem());
    }

    @Test
    public void clockToolSendSetsTheUpsTime() throws Exception {
        connect("TT2");
        // Only the enabled spinner, the editable PC time, receives the new value.
        for (JSpinner pcTime : find(app.clock, JSpinner.class)) {
            if (pcTime.isEnabled()) {
                onEdt(() -> pcTime.setValue(new GregorianCalendar(2030, 0, 1, 12, 0, 0).getTime()));
            }
        }
        click(app.clock.getButtons()[0]);
        // ST carries ddMMyyHHmmss, so the prefix is the day, month, two-digit year, hour and
        // minute set above.
        ups.waitFor("ST 0101301200"); // to the minute: the tool may tick a second on first
        // The PC time ticks on after the send and its refresh, and after a refresh that follows an edit.
        JSpinner pc = find(app.clock, JSpinner.class).stream().filter(JSpinner::isEnabled).findFirst().get();
        assertTicks(pc);
        // The edit is followed by a pause and a refresh, after which the time must advance again.
        onEdt(() -> pc.setValue(new GregorianCalendar(2030, 0, 1, 12, 0, 0).getTime()));
        Thread.sleep(1200);
        onEdt(() -> app.clock.refresh(app.vu));
        assertTicks(pc);
    }

    /**
     * Samples the value, waits 2.1 s and requires a later time, which holds only if the spinner
     * keeps advancing by itself.
     */
    private void assertTicks(JSpinner time) throws Exception {
        Date shown = (Date) time.getValue();
        Thread.sleep(2100);
        assertTrue("stopped at " + shown, ((Date) time.getValue()).after(shown));
    }

    @Test
    public void downloadedHistoryShowsMessagesAndCodesAndExports() throws Exception {
        connect("TT2");
        // Every button labelled Download in the history tool is clicked.
        for (JButton b : find((Component) app.history, JButton.class)) {
            if (b.getText().equals("Download")) {
                click(b);
            }
        }
        JTable table = find((Component) app.history, JTable.class).get(0);
        assertEquals(3, table.getRowCount());
        assertTrue(table.getValueAt(0, 0) instanceof Image);
        // Row 0 is the first record: its time fields, code 5 padded to 005, flag 1 shown as + and
        // its message. replaceAll strips the column padding around each separator.
        assertEquals("01/12/26  08:30:00|005|+|Event 5", (table.getValueAt(0, 1) + "|" + table.getValueAt(0, 2) + "|"
                + table.getValueAt(0, 3) + "|" + table.getValueAt(0, 4)).replaceAll(" *\\| *", "|").trim());
        // Row 2 holds code 130, and row 1 has flag 0 shown as -.
        assertEquals("130 -", ((String) table.getValueAt(2, 2)).trim() + " " + table.getValueAt(1, 3));
        File file = File.createTempFile("history", ".txt");
        // Deleting the temp file first makes its existence the sign that the export has written
        // it.
        file.delete();
        // The export opens a file chooser, so the click is queued with invokeLater. The loop then
        // tries up to 100 times, 100 ms apart, to find a JFileChooser in any window and approve
        // the temp file.
        SwingUtilities.invokeLater(app.history.buttonExport::doClick);
        for (int i = 0; i < 100 && !file.exists(); i++) {
            for (Window w : Window.getWindows()) {
                for (JFileChooser chooser : find(w, JFileChooser.class)) {
                    onEdt(() -> {
                        chooser.setSelectedFile(file);
                        chooser.approveSelection();
                    });
                }
            }
            Thread.sleep(100);
        }
        idle();
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains(" 02/12/26  17:05:42 +  Event 130") && text.contains("  130"));
        // The printout overwrites the same file and must include the history, here the second
        // record with flag -.
        app.printSettings(file);
        text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains(" 01/12/26  08:35:10 -  Event 5 "));
    }
}
