package dalmerel.OD1;

import com.galberio.data.VirtualVUps;

import javax.swing.ImageIcon;

import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelInterface;
import dalmerel.Data;
import dalmerel.ToolExternal;

/**
 * Advanced configuration (admins, later firmware): two byte settings of one register, sent as
 * ToolExternal sends its contact bytes. On OD1/SER register 122, the automatic power off load
 * (high byte) and delay (APOTLOAD, APOTDELAY); a model variant sets its register, labels and
 * refresh.
 */
public class ToolAdvancedConfiguration extends ToolExternal {

    public ToolAdvancedConfiguration(DalmeRelInterface u) {
        // Subclasses replace register and labels after this constructor runs.
        register = 122;
        label1.setText("Power off below load [%]");
        label2.setText("Power off delay");
    }

    @Override
    public void refresh(VirtualVUps vu) {
        // Reads the load and delay straight from the UPS values, unlike the TT2 variant's & 0xFF.
        spinnerIn.setValue(vu.APOTLOAD);
        spinnerOut.setValue(vu.APOTDELAY);
    }

    /** Not part of the settings file. */
    @Override
    public void save(Data d) {
    }

    /**
     * Loading a settings file leaves the shown values as they are.
     */
    @Override
    public void load(Data d) {
    }

    @Override
    public String getToolName() {
        return "Advanced configuration";
    }

    @Override
    public String getToolDescription() {
        return "Automatic power off at low load";
    }

    @Override
    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrench.png"));
    }

    @Override
    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/wrenchx.png"));
    }
}
