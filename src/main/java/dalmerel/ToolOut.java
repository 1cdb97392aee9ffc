package dalmerel;

import com.galberio.nsio.GPSER;

import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Base of the output tools (nominal output voltage and frequency). Its no-argument constructor
 * builds nothing: each subclass builds its own form and assigns send.
 */
public abstract class ToolOut extends JPanel implements ToolInterface {

    /**
     * Each subclass must assign send in its constructor. getButtons returns the field as it is at
     * call time, so until then the array holds null.
     */
    public JButton send;

    /**
     * Queues the output writes and returns the CONFIG1 bits 4-5 code of the chosen frequency.
     */
    public abstract int send(GPSER gpser) throws Exception;

    /**
     * Prints the current form values to out.
     */
    public abstract void stampa(PrintWriter out);

    /**
     * save and load copy the form to and from d without sending anything.
     */
    public abstract void save(Data d);

    public abstract void load(Data d);

    public String getToolName() {
        return "Output";
    }

    public String getToolDescription() {
        return "Set the output voltage and frequency";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/output.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/outputx.png"));
    }

    /**
     * A new array on each call, holding only send.
     */
    public JButton[] getButtons() {
        return new JButton[]{send};
    }

    public JXLayer getJXLayer() {
        return null;
    }
}
