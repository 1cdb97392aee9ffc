package dalmerel;

import static dalmerel.AppRunner.find;
import static dalmerel.AppRunner.idle;
import static dalmerel.AppRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import upsstandin.StandIn;

/** The MO4 and TM3 tools against the UPS stand-in, as the program joins them. */
public class ModelsMO4Test {

    private DalmeRelApp app;
    private StandIn ups;

    private void connect(String family) throws Exception {
        app = AppRunner.app();
        ups = new StandIn(family, "0");
        app.connect(ups.port).get();
        idle();
    }

    @After
    public void close() throws Exception {
        app.disconnect();
        ups.close();
    }

    @Test
    public void externalContactSettingLandsInTheUpsAndShowsAfterRefresh() throws Exception {
        connect("MO4");
        ToolExternal x = (ToolExternal) app.external;
        assertTrue(app.getView().getTools().contains(x));
        assertEquals(1, x.spinnerIn.getValue());
        assertEquals(2, x.spinnerOut.getValue());
        onEdt(() -> {
            x.spinnerIn.setValue(5);
            x.spinnerOut.setValue(6);
        });
        onEdt(x.send::doClick);
        idle();
        ups.waitFor("SM 0x32=" + 0x0506);
        assertEquals(6, app.vu.ROUTCONF);
        assertEquals(6, x.spinnerOut.getValue());
    }

    @Test
    public void tm3InputToolShowsTheUpsInputReadings() throws Exception {
        connect("TM3");
        assertTrue(app.getView().getTools().contains(app.toolInput));
        List<String> shown = new ArrayList<>();
        for (JTextField field : find(app.toolInput, JTextField.class)) {
            shown.add(field.getText());
        }
        assertEquals("[230, 230, 230, 50.0]", shown.toString());
    }
}
