package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

/**
 * Interface that specifies the functions of a configuration tool
 */
public interface InterfaceConfiguration extends ToolInterface{

    /**
     * Writes the tool's settings to the UPS through gpser; cf and cm are passed on by the
     * caller.
     */
    public void send(GPSER gpser, int cf, int cm)throws Exception;
    public void refresh(VirtualVUps vu);
    /**
     * Writes the tool's current settings as text to pw.
     */
    public void stampa(PrintWriter pw);
    /**
     * Copies the current settings into d; load reads them back from d.
     */
    public void save(Data d);
    public void load(Data d);
}
