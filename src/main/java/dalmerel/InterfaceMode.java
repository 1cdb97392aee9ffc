package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

/**
 * Interface that specifies the functions of a mode tool
 */
public interface InterfaceMode extends ToolInterface{

    /**
     * Writes the mode settings to the UPS and returns an int result to the caller.
     */
    public int send(GPSER gpser)throws Exception;
    public void refresh(VirtualVUps vu);
    public void stampa(PrintWriter pw);
    public void save(Data d);
    public void load(Data d);
    /**
     * Adjusts the mode settings for the OD1 case.
     */
    public void adjustForOD1();
}
