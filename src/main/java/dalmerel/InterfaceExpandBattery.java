/*
 * Contract for a tool that sends its settings through GPSER, refreshes from VirtualVUps, prints,
 * saves and loads Data, and accepts explicit bounds.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

public interface InterfaceExpandBattery extends ToolInterface{
    public void send(GPSER gpser)throws Exception;
    public void refresh(VirtualVUps vu);
    public void stampa(PrintWriter pw);
    public void save(Data d);
    public void load(Data d);
    public void setBounds(int x, int y, int width, int height);
}
