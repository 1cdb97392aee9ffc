package dalmerel.TT2;

import com.galberio.data.VirtualVUps;

import dalmerel.DalmeRelInterface;

/**
 * The TT2 advanced configuration: register 53, the standard UPS setting (FUT, high byte) and
 * configuration byte 6 (CONFIG6, low byte).
 */
public class ToolAdvancedConfiguration extends dalmerel.OD1.ToolAdvancedConfiguration {

    public ToolAdvancedConfiguration(DalmeRelInterface u) {
        super(u);
        // Replaces register 122 set by the OD1 constructor, so both settings go to 53 as one word.
        register = 53;
        label1.setText("Standard UPS setting");
        label2.setText("Configuration 6");
    }

    @Override
    public void refresh(VirtualVUps vu) {
        // & 0xFF shows the signed bytes as 0..255.
        spinnerIn.setValue(vu.FUT & 0xFF);
        spinnerOut.setValue(vu.CONFIG6 & 0xFF);
    }

    @Override
    public String getToolDescription() {
        return "Standard UPS setting and configuration byte 6";
    }
}
