/*
 * Shows a UPS's stored history: six counters, three total times and an event list, all read from
 * the VirtualVUps passed to refresh, and lets the user export them as text. refresh keeps that
 * object in rvu and fills the read-only fields and the list. stampa and the Export action (print)
 * write the same values, so refresh must have run first. Events are taken from rvu.EVENTS in
 * groups of three or two values, depending on ConfChooser.hasStoricoSPH for the UPS software
 * version. Reset and download buttons ask DalmeRelView to act by clicking its hidden buttons.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Panel with an absolute layout, wrapped in a JXLayer that paints three titled frames around its
 * sections.
 */
public class ToolHist extends javax.swing.JPanel implements ToolInterface
{

    /**
     * Last snapshot given to refresh; stampa, print and printEvents read from it, so they need
     * refresh to have been called first.
     */
    private VirtualVUps rvu;
    /**
     * Layer wrapping this panel, created in the two-argument constructor and returned by
     * getJXLayer.
     */
    public JXLayer layer;

    /**
     * Builds no components and no layer, so the component fields stay null and layer stays null.
     */
    public ToolHist()
    {
    }

    /**
     * Crea il pannello con il codice per la determinazione dimensioni e stato
     * delle componenti.
     * 
     * @param isModem
     *            vero per connessione Modem, si usa per disabilitare i
     *            componenti che non sono permessi
     * @param isAdmin
     *            vero se stiamo in amministrazione.
     */
    public ToolHist(boolean isModem, boolean isAdmin)
    {
        // Children must exist before the layer is set up and before the modem loop below disables
        // them.
        initComponents(isAdmin);

        // The LayerUI determines how the JXLayer should be painted.

        layer = new JXLayer(this);
        // The frame rectangles match the setBounds values in initComponents: Counters (x 5..225)
        // holds the left label/field column, Timers (x 235..495) the time fields, and Events (y
        // 250..400) the scroll pane and its buttons.
        layer.setUI(new XPLayerUI()
        {
            @Override
            public void customize(Graphics2D g2)
            {
                paintBorder(g2, 5, 20, 220, 220, "Counters");

                paintBorder(g2, 235, 20, 260, 220, "Timers");

                paintBorder(g2, 5, 250, 490, 150, "Events");
            }
        });

        // A modem connection disables every child added to this panel, including the reset and
        // download buttons. buttonExport is never added here, so it is not among them and stays
        // enabled.
        if (isModem)
        {
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++)
                c[i].setEnabled(false);
        }
    }

    /**
     * Imposta lo stringa per opportune stampe di un Log.
     * 
     * @param event
     *            il codice dell'evento
     * @return la stringa formattata
     */
    private String eventLogString(int event)
    {
        // The resource key is built from the code, e.g. event 5 gives "event5".
        String s = "event" + event;

        try
        {
            // If the bundle or the key is missing, getBundle or getString throws and the key
            // itself is kept with "???" appended, e.g. "event5???".
            s = ResourceBundle.getBundle("i18n/UPSMechanic").getString(s);
        }
        catch (Exception e)
        {
            s += "???";
        }
        // Each result is exactly 19 characters: longer text is cut, and shorter text is padded
        // with spaces and then cut. A 20-character name takes the else branch and also ends up 19
        // long. With a monospaced font, this keeps the "[cod." column aligned.
        if (s.length() > 20)
            return s.substring(0, 19);
        else
            return (s + "                    ").substring(0, 19);
    }

    /**
     * Imposta a stringa una durata.
     * 
     * @param min
     *            la durata in minuti
     * @return la stringa formattata
     */
    private String duration(int min)
    {
        // Integer division splits the minutes: 125 gives hours 2 and min 5, so the result is "2h
        // 05m". 600 gives "10h 00m".
        int hours = min / 60;
        min = min % 60;

        String duration = "" + hours + "h ";

        if (min < 10)
            duration += "0";

        duration += min + "m";
        
        return duration;
    }

    /**
     * Writes a blank line, the counters, the three times and the events to a writer supplied by
     * the caller. It neither flushes nor closes it, so the caller owns the writer.
     */
    public void stampa(PrintWriter out)
    {
        out.println();

        // Each line uses the panel's label text as its caption, so renaming a label also changes
        // the printed text.
        out.println(batteryCountLabel.getText() + " : " + rvu.HYSTNUMBAT);
        out.println(bypassCountLabel.getText() + " : " + rvu.HYSTNUMBYP);
        out.println(shortCircuitLabel.getText() + " : " + rvu.HYSTNUMSHC);
        out.println(overloadLabel.getText() + " : " + rvu.HYSTNUMOVRL);
        out.println(overtempLabel.getText() + " : " + rvu.HYSTNUMOVRT);
        out.println(otherLocksLabel.getText() + " : " + rvu.HYSTNUMOTH);
        out.println(workTimeLabel.getText() + " : " + duration(rvu.HYSTORFUNZ));
        out.println(batteryTimeLabel.getText() + " : " + duration(rvu.HYSTORBAT));
        out.println(inverterTimeLabel.getText() + " : " + duration(rvu.HYSTOROL));

        printEvents(out);
    }
    
    /**
     * Asks for a target file with a save dialog and writes a header, the counters, the times and
     * the events as plain text. IOExceptions reach the Export listener, which reports them in a
     * dialog.
     */
    private void print() throws IOException
    {
        JFileChooser chooser = new JFileChooser();
        
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("txt");
        filter.setDescription("Text files");
        
        chooser.setFileFilter(filter);
        
        int returnVal = chooser.showSaveDialog(this);

        // Cancel, closing the dialog or an error all return without creating a file.
        if(returnVal != JFileChooser.APPROVE_OPTION)        
            return;

        File selectedFile = chooser.getSelectedFile();
        
        String filename = selectedFile.getAbsolutePath();
        
        // The check is case sensitive: "report" becomes "report.txt", but "report.TXT" becomes
        // "report.TXT.txt".
        if (!filename.endsWith(".txt"))
            filename += ".txt";
        
        // Opening the file creates it or truncates an existing one. It can throw before the try,
        // in which case there is nothing to close.
        FileOutputStream outStream = new FileOutputStream(filename);
        PrintWriter out = new PrintWriter(outStream);
        try
        {
            out.println("DalmeRel print file");
            out.println("*******************");

            out.println();
            out.println();
            // Header uses the UPS test number and the current date and time in the default
            // locale's format.
            out.println("Summary of UPS " + rvu.TESTNUMBER + " in date " + DateFormat.getDateTimeInstance().format(new Date()));
            out.println();

            // Same lines as stampa, but without its leading blank line; keep both in step when
            // adding a counter.
            out.println(batteryCountLabel.getText() + " : " + rvu.HYSTNUMBAT);
            out.println(bypassCountLabel.getText() + " : " + rvu.HYSTNUMBYP);
            out.println(shortCircuitLabel.getText() + " : " + rvu.HYSTNUMSHC);
            out.println(overloadLabel.getText() + " : " + rvu.HYSTNUMOVRL);
            out.println(overtempLabel.getText() + " : " + rvu.HYSTNUMOVRT);
            out.println(otherLocksLabel.getText() + " : " + rvu.HYSTNUMOTH);
            out.println(workTimeLabel.getText() + " : " + duration(rvu.HYSTORFUNZ));
            out.println(batteryTimeLabel.getText() + " : " + duration(rvu.HYSTORBAT));
            out.println(inverterTimeLabel.getText() + " : " + duration(rvu.HYSTOROL));

            printEvents(out);

            out.flush();
            // PrintWriter keeps write errors to itself; checkError reports them.
            if (out.checkError())
                throw new IOException("Could not write " + filename);
        }
        finally
        {
            // The stream is closed whether or not every write succeeds.
            outStream.close();
        }
    }

    /** Writes the events of rvu, in the SPH layout or the two-entry one, as refresh decodes them. */
    private void printEvents(PrintWriter out)
    {
        // Each pass of the loop takes three elements in the SPH layout or two otherwise. The
        // element count must therefore be a multiple of that group size, or nextElement throws
        // NoSuchElementException part way through an event.
        Enumeration<Integer> e = rvu.EVENTS.elements();

        while(e.hasMoreElements())
        {
            int cod, time;
            String codice;
            // SPH layout: a code word, then two words that together make a time in minutes.
            if (ConfChooser.hasStoricoSPH(rvu.UPSSWVERSION))
            {
                codice = null;
                cod = e.nextElement();
                // The bits above the low byte pick the letter prefix. For any other value, codice
                // stays null and the concatenation below produces a label that starts with "null".
                switch(cod >>> 8)
                {
                    case 0x0a:
                        codice = "A";
                        break;
                    case 0x0b:
                        codice = "C";
                        break;
                    case 0x0c:
                        codice = "F";
                        break;
                    case 0x0d:
                        codice = "L";
                        break;
                }
                cod &= 0xff;
                // The two nibbles of the low byte are printed as decimal numbers, one after the
                // other. For example, 0x0b25 gives "C25", and 0x0a1c gives "A112" because nibble
                // 0xc prints as 12.
                codice += ((cod & 0xf0) >>> 4) + "" + (cod & 0xf);

                // Also echoes each decoded code to standard output.
                System.out.println(codice);
                // The second word's low byte is weighted by 256 and its higher bits are added
                // unshifted, which swaps the two bytes of a 16-bit value. The third word's low
                // byte is weighted by 65536. Example: 0x1234 and 0x01 give 18 + 52*256 + 65536 =
                // 78866 minutes, printed as "1314h 26m".
                time = e.nextElement();
                int temp = time & 0xff;
                time = time >>> 8;

                time += temp * 256;
                time += (e.nextElement() & 0xff) * 256 * 256;
                out.println("[" + codice + "] -> " + duration(time));
            }
            else
            {
                // Two-entry layout: an event code, then its duration in minutes.
                cod = e.nextElement();
                // Pads codes below 10 to two digits, e.g. 7 becomes "07".
                String scod = cod < 10 ? "0" + cod : "" + cod;
                int min = e.nextElement();

                // Codes above 127 are battery test results, with quality = code - 128. For
                // example, 200 gives quality 72, which prints "OK"; 188 gives 60, which prints
                // "Not OK".
                if (cod > 127)
                {
                    int quality = cod - 128;
                    out.println("Battery test         [" + (quality <= 60 ? "Not OK" : "  OK  ") + " ] -> " + duration(min));
                }
                else
                {
                    // The text file puts two spaces before "[cod." and pads "Battery test"
                    // differently from the list built in refresh. Change both places if the format
                    // must match.
                    out.println(eventLogString(cod) + "  " + "[cod. " + scod + "] -> " + duration(min));
                }
            }
        }
    }
    

    /**
     * Stores the snapshot for later export, then fills each read-only field and rebuilds the event
     * list from rvu.EVENTS, using the same decoding as printEvents.
     */
    public void refresh(VirtualVUps rvu)
    {
        this.rvu = rvu;

        batteryCountField.setText("" + rvu.HYSTNUMBAT);
        bypassCountField.setText("" + rvu.HYSTNUMBYP);
        shortCircuitField.setText("" + rvu.HYSTNUMSHC);
        overloadField.setText("" + rvu.HYSTNUMOVRL);
        overtempField.setText("" + rvu.HYSTNUMOVRT);
        otherLocksField.setText("" + rvu.HYSTNUMOTH);
        workTimeField.setText(duration(rvu.HYSTORFUNZ));
        batteryTimeField.setText(duration(rvu.HYSTORBAT));
        inverterTimeField.setText(duration(rvu.HYSTOROL));

        // A fresh model on each call replaces the previous events instead of appending to them.
        DefaultListModel listModel = new DefaultListModel();

        Enumeration<Integer> e = rvu.EVENTS.elements();

        while(e.hasMoreElements())
        {
            int cod, time;
            String codice;
            // Same SPH decoding and time assembly as printEvents; a change to the event format
            // must be made in both.
            if (ConfChooser.hasStoricoSPH(rvu.UPSSWVERSION))
            {
                codice = null;
                cod = e.nextElement();
                switch(cod >>> 8)
                {
                    case 0x0a:
                        codice = "A";
                        break;
                    case 0x0b:
                        codice = "C";
                        break;
                    case 0x0c:
                        codice = "F";
                        break;
                    case 0x0d:
                        codice = "L";
                        break;
                }
                cod &= 0xff;
                codice += ((cod & 0xf0) >>> 4) + "" + (cod & 0xf);

                System.out.println(codice);
                time = e.nextElement();
                int temp = time & 0xff;
                time = time >>> 8;

                time += temp * 256;
                time += (e.nextElement() & 0xff) * 256 * 256;
                listModel.addElement("[" + codice + "] -> " + duration(time));
            }
            else
            {
                cod = e.nextElement();
                String scod = cod < 10 ? "0" + cod : "" + cod;
                int min = e.nextElement();

                if (cod > 127)
                {
                    int quality = cod - 128;
                    listModel.addElement("Battery test       [" + (quality <= 60 ? "Not OK" : "  OK  ") + " ] -> " + duration(min));
                }
                else
                {
                    listModel.addElement(eventLogString(cod) + "[cod. " + scod + "] -> " + duration(min));
                }
            }
        }

        // A monospaced font lets the fixed 19-character event names line up in the list.
        eventList.setFont(new java.awt.Font("Monospaced", 0, 12));
        eventList.setModel(listModel);
    }

    /**
     * Creates every widget, places each one at fixed coordinates, and wires the buttons. isAdmin
     * decides whether the three reset buttons start enabled.
     */
    private void initComponents(boolean isAdmin)
    {
        batteryCountLabel = new JLabel();
        batteryCountField = new JTextField();
        bypassCountLabel = new JLabel();
        bypassCountField = new JTextField();
        resetCounterButton = new JButton();

        workTimeLabel = new JLabel();
        workTimeField = new JTextField();
        batteryTimeLabel = new JLabel();
        batteryTimeField = new JTextField();
        resetClocksButton = new JButton();

        eventList = new JList();
        resetHistoryButton = new JButton();

        shortCircuitLabel = new JLabel();
        shortCircuitField = new JTextField();
        overloadLabel = new JLabel();
        overloadField = new JTextField();
        overtempLabel = new JLabel();
        overtempField = new JTextField();
        otherLocksLabel = new JLabel();
        otherLocksField = new JTextField();
        
        inverterTimeLabel = new JLabel();
        inverterTimeField = new JTextField();
        
        
        // Fields only display values; refresh is the only method here that sets their text.
        batteryCountField.setEditable(false);
        bypassCountField.setEditable(false);
        workTimeField.setEditable(false);
        batteryTimeField.setEditable(false);
        shortCircuitField.setEditable(false);
        overloadField.setEditable(false);
        overtempField.setEditable(false);
        otherLocksField.setEditable(false);
        inverterTimeField.setEditable(false);

        // With no layout manager, each added component needs setBounds, or it has zero size and
        // does not show.
        setLayout(null);

        batteryCountLabel.setText("Nr. battery working");
        add(batteryCountLabel);
        batteryCountLabel.setBounds(10, 30, 140, 20);

        add(batteryCountField);
        // Text fields are 21 pixels high on Windows and 30 elsewhere; each field below repeats
        // this choice.
        if (OsType.isWindows())
            batteryCountField.setBounds(150, 30, 60, 21);
        else
            batteryCountField.setBounds(150, 30, 60, 30);

        bypassCountLabel.setText("Nr. bypass work");
        add(bypassCountLabel);
        bypassCountLabel.setBounds(10, 60, 140, 21);

        add(bypassCountField);
        if (OsType.isWindows())
            bypassCountField.setBounds(150, 60, 60, 21);
        else
            bypassCountField.setBounds(150, 60, 60, 30);

        resetCounterButton.setLabel("Reset");
        resetCounterButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                resetCounter();
            }
        });
        // Reset is enabled only for admin, and a modem connection later disables it again in the
        // constructor.
        resetCounterButton.setEnabled(isAdmin);
        add(resetCounterButton);
        resetCounterButton.setBounds(150, 210, 60, 25);

        // Export is created here but not added to the panel; getButtons hands it out instead.
        buttonExport = new JButton("Export");
        buttonExport.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    try
                    {
                        // Any exception from print, including a failed open or write, is printed
                        // and shown in an error dialog with its message. A cancelled dialog
                        // returns normally, so no dialog appears.
                        print();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(ToolHist.this, "Export failed: " + e.getMessage(), "DalmeRel", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        workTimeLabel.setText("Total working time");
        add(workTimeLabel);
        workTimeLabel.setBounds(240, 30, 160, 21);

        add(shortCircuitField);
        if (OsType.isWindows())
            shortCircuitField.setBounds(150, 90, 60, 21);
        else
            shortCircuitField.setBounds(150, 90, 60, 30);

        batteryTimeLabel.setText("Total time on battery");
        add(batteryTimeLabel);
        batteryTimeLabel.setBounds(240, 60, 160, 21);

        add(overloadField);
        if (OsType.isWindows())
            overloadField.setBounds(150, 120, 60, 21);
        else
            overloadField.setBounds(150, 120, 60, 30);

        resetClocksButton.setLabel("Reset");
        resetClocksButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                resetClocks();
            }
        });
        add(resetClocksButton);
        resetClocksButton.setEnabled(isAdmin);
        resetClocksButton.setBounds(400, 210, 80, 25);

        // The list is placed through its scroll pane, so the pane gets the bounds, not the list.
        JScrollPane scrollPane = new JScrollPane(eventList);
        add(scrollPane);
        scrollPane.setBounds(100, 260, 300, 120);


        resetHistoryButton.setLabel("Reset");
        resetHistoryButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                resetStorico();
            }
        });
        add(resetHistoryButton);
        resetHistoryButton.setEnabled(isAdmin);
        resetHistoryButton.setBounds(410, 260, 80, 25);

        shortCircuitLabel.setText("Locks due to short circuit");
        add(shortCircuitLabel);
        shortCircuitLabel.setBounds(10, 90, 140, 21);

        add(overtempField);
        if (OsType.isWindows())
            overtempField.setBounds(150, 150, 60, 21);
        else
            overtempField.setBounds(150, 150, 60, 30);

        overloadLabel.setText("Locks due to overload");
        add(overloadLabel);
        overloadLabel.setBounds(10, 120, 140, 21);

        add(otherLocksField);
        if (OsType.isWindows())
            otherLocksField.setBounds(150, 180, 60, 21);
        else
            otherLocksField.setBounds(150, 180, 60, 30);

        overtempLabel.setText("Locks due to overtemp.");
        add(overtempLabel);
        overtempLabel.setBounds(10, 150, 140, 21);

        add(workTimeField);
        if (OsType.isWindows())
            workTimeField.setBounds(400, 30, 80, 21);
        else
            workTimeField.setBounds(400, 30, 80, 30);

        otherLocksLabel.setText("Other locks");
        add(otherLocksLabel);
        otherLocksLabel.setBounds(10, 180, 120, 21);

        add(batteryTimeField);
        if (OsType.isWindows())
            batteryTimeField.setBounds(400, 60, 80, 21);
        else
            batteryTimeField.setBounds(400, 60, 80, 30);
        
        inverterTimeLabel.setText("Inverter work. time in L.I.");
        add(inverterTimeLabel);
        inverterTimeLabel.setBounds(240, 90, 160, 21);

        add(inverterTimeField);
        if (OsType.isWindows()) 
            inverterTimeField.setBounds(400, 90, 80, 21);
        else
            inverterTimeField.setBounds(400, 90, 80, 30);
        

        // Unlike the reset buttons, Download does not depend on isAdmin; only the modem loop in
        // the constructor disables it.
        JButton downloadButton = new JButton("Download");
        downloadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downloadStorico();
            }
        });
        add(downloadButton);
        downloadButton.setBounds(410, 290, 80, 25);
    }

    private void downloadStorico()
    {
        // Delegates to the hidden download button on DalmeRelView, so the download runs that
        // button's action.
        DalmeRelView.phantomDownloadHist.doClick();
    }

    private void resetStorico()
    {
        // A return value of 0 is OK_OPTION. The reset itself is started by clicking the shared
        // hidden button on DalmeRelView.
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            DalmeRelView.phantomResetHistory.doClick();
        }
    }

    /**
     * Confirms with the user, then triggers the clock reset through the shared hidden button on
     * DalmeRelView.
     */
    private void resetClocks()
    {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            DalmeRelView.phantomResetClock.doClick();
        }
    }

    /**
     * Confirms with the user, then triggers the counter reset through the shared hidden button on
     * DalmeRelView.
     */
    private void resetCounter()
    {
        if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            DalmeRelView.phantomResetCounters.doClick();
        }
    }

   // Variables declaration
    private JLabel batteryCountLabel;
    private JTextField batteryCountField;
    private JLabel bypassCountLabel;
    private JTextField bypassCountField;
    private JButton resetCounterButton;
    /**
     * Public, and also returned by getButtons.
     */
    public JButton buttonExport;

    private JLabel workTimeLabel;
    private JTextField workTimeField;
    private JLabel batteryTimeLabel;
    private JTextField batteryTimeField;
    private JButton resetClocksButton;

    private JList eventList;
    private JButton resetHistoryButton;

    private JLabel shortCircuitLabel;
    private JTextField shortCircuitField;
    private JLabel overloadLabel;
    private JTextField overloadField;
    private JLabel overtempLabel;
    private JTextField overtempField;
    private JLabel otherLocksLabel;
    private JTextField otherLocksField;
    
    private JLabel inverterTimeLabel;
    private JTextField inverterTimeField;
    // End of variables declaration




    // interface implementation
    public String getToolName()
    {
        // Name and description shown for this tool.
        return "History";
    }

    public String getToolDescription()
    {
        return "UPS internal history data";
    }

    public ImageIcon getIconSmall()
    {
        // Each call loads a new icon from a resource path relative to the DalmeRelApp class.
        return new ImageIcon(DalmeRelApp.class.getResource("resources/scroll.png"));
    }

    public ImageIcon getIconBig()
    {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/scrollx.png"));
    }

    /**
     * No settings to restore for this tool.
     */
    public void defaultConfiguration()
    {
    }

    public JButton[] getButtons()
    {
        // Only the Export button is offered, since it is the one button not placed on the panel
        // itself.
        return new JButton[]
        {
            buttonExport
        };
    }

    public JXLayer getJXLayer()
    {
        // Null when the no-argument constructor was used.
        return layer;
    }
}
