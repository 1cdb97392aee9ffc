package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.Protocol;

/*
 * Collection of funtions required to initialize the program
 depending on the UPS to download
 */
public interface ConfUPS{
    /**
     * Gives the configuration the port name and protocol driver; call it before init or
     * refreshInit.
     */
    public void setParams(String port, Protocol protocol);
    /**
     * Downloads the UPS data into vu and fills the interface with the tools for this UPS type.
     */
    public void init(VirtualVUps vu, DalmeRelInterface um, boolean admin, boolean isModem, boolean mini);
    /**
     * Reloads the UPS data after start-up and returns once the download has finished.
     */
    public void refreshInit();
}
