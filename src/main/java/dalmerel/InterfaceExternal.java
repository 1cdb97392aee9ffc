package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

/**
 * Interface that specifies the functions of an external tool
 */
public interface InterfaceExternal extends ToolInterface{

    /**
     * Writes the external tool's settings to the UPS; failures reach the caller as exceptions.
     */
    public void send(GPSER gpser)throws Exception;
    public void refresh(VirtualVUps vu);
    public void stampa(PrintWriter pw);
    /**
     * save and load copy the settings to and from the shared Data snapshot.
     */
    public void save(Data d);
    public void load(Data d);
}
