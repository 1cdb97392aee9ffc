package dalmerel;

import com.galberio.data.VirtualVUps;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.jxlayer.JXLayer;

/**
 * A tool panel shown in a ToolContainer: its name, description, icons and buttons. A tool whose
 * getJXLayer() returns null must be a JPanel.
 */
public interface ToolInterface {

    public String getToolName();

    public String getToolDescription();

    /** The icon of the tool's entry in the tool groups. */
    public ImageIcon getIconSmall();

    public ImageIcon getIconBig();

    /**
     * May be empty when a tool has no commands, as in ToolInput.
     */
    public JButton[] getButtons();

    /**
     * null means the tool panel itself is shown.
     */
    public JXLayer getJXLayer();

    /** Shows the data of vu. */
    public void refresh(VirtualVUps vu);
}
