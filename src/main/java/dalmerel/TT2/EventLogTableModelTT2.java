/*
 * Presents a Vector of row Vectors as a five-column table. Column 0 is not stored but derived from
 * each row's flag as one of two preloaded images, and columns 1 to 4 map to row elements 0 to 3.
 * The row list is kept by reference, so getRowCount follows rows added to it later.
 */
package dalmerel.TT2;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import dalmerel.DalmeRelApp;

/**
 * The TT2 event log as ToolHistTT2 shows it: a state image chosen by the flag, then the row
 * vector's date, code, flag and message.
 */
public class EventLogTableModelTT2 extends AbstractTableModel {

    private static final String[] NAMES = {"", "Date", "Code", "", "Message"};
    private static final Image ACTIVE = new ImageIcon(DalmeRelApp.class.getResource("resources/eventon.png")).getImage();
    private static final Image CLEARED = new ImageIcon(DalmeRelApp.class.getResource("resources/eventoff.png")).getImage();
    private final Vector data;

    public EventLogTableModelTT2(ToolHistTT2 owner, Vector data) {
        this.data = data;
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Reporting Image for column 0 lets the table choose a renderer by class for the image
        // cells.
        return column == 0 ? Image.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        Vector v = (Vector) data.get(row);
        if (column == 0) {
            // Element 2 of a row is the flag: "+" gives the active image and any other value, null
            // included, gives the cleared one.
            return "+".equals(v.get(2)) ? ACTIVE : CLEARED;
        }
        // Columns shift by one past the image, so column 4 reads element 3, the message.
        return v.get(column - 1);
    }
}
