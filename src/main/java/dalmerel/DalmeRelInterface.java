package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.Driver;

import dalmerel.OD1.ToolAdvancedConfiguration;

import org.jdesktop.application.SingleFrameApplication;

/**
 * The application as the model configurations see it: the driver of the connected UPS and the
 * tool slots they fill and show.
 */
public abstract class DalmeRelInterface extends SingleFrameApplication {

    /**
     * Static, so the phantom buttons and the tools reach the driver without holding the
     * application.
     */
    public static Driver driver;

    public ToolInfo summary;
    public ToolHist history;
    public ToolStatus status;
    public ToolDisplay display;
    public InterfaceMode outMode;
    public InterfaceConfiguration conf;
    public InterfaceExpandBattery expansion;
    public InterfaceExternal external;
    public ToolInterface admin;
    public ToolTele teleservice;
    public ToolClock clock;
    public ToolInput toolInput;
    /**
     * Typed by the OD1 class, so the TT2 variant, which extends it, fits these slots as well.
     */
    public ToolAdvancedConfiguration ac2;
    public ToolAdvancedConfiguration ac;
    public ToolInterface tt2;
    public ToolOut toolOut;

    public abstract DalmeRelView getView();

    public abstract void setUPS(VirtualVUps vu);

    /** The driver code of the connected model (24 or 30). */
    public abstract void setDriver(int code);

    public abstract VirtualVUps getVirtualUPS();
}
