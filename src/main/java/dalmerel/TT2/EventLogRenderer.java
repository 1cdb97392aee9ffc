package dalmerel.TT2;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

/** Draws the image cell of the TT2 event log. */
public class EventLogRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        // Column 0 holds an Image or null. Null clears the icon, and no text is drawn.
        setIcon(value == null ? null : new ImageIcon((Image) value));
    }
}
