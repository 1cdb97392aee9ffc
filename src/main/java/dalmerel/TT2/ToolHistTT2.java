/*
 * Shows a UPS history read from a VirtualVUps snapshot as six counters, three durations and an
 * event log, on a panel that places every control at fixed pixel coordinates. refresh stores the
 * snapshot and fills the text fields and the event table. stampa and the Export button's print
 * write the same figures as text, so refresh must have run first or they meet a null rvu. Event
 * messages and codes come from two text resources, loaded once on first use into fixed 256-entry
 * arrays. The Download and Reset buttons click static buttons on DalmeRelView, which do the work;
 * each Reset asks for confirmation first.
 */
package dalmerel.TT2;

import com.galberio.data.VirtualVUps;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.jxlayer.JXLayer;

import dalmerel.ToolHist;
import dalmerel.DalmeRelApp;
import dalmerel.DalmeRelView;

public class ToolHistTT2 extends ToolHist {

  /**
   * Last snapshot passed to refresh; null until then, and read by stampa, print and printEvents.
   */
  private VirtualVUps rvu;

  /**
   * Message text per event code, filled lazily by eventLogTT2String; a null first slot means not
   * loaded yet. Event codes index this array directly, so they must be below 256.
   */
  String TT2Events[] = new String[256];
  /**
   * Three-character code label per event code, loaded together with TT2Events.
   */
  String TT2Codes[] = new String[256];

  // Declare controls...
  private JLabel label1;
  private JTextField textField1;
  private JLabel label2;
  private JTextField textField2;
  private JButton button1;
  private JLabel label3;
  private JTextField textField3;
  private JLabel label4;
  private JTextField textField4;
  private JButton button2;
  private javax.swing.JScrollPane list1;
  private javax.swing.JTable table1;
  private JButton button3;
  private JLabel label5;
  private JTextField textField5;
  private JLabel label6;
  private JTextField textField6;
  private JLabel label7;
  private JTextField textField7;
  private JLabel label8;
  private JTextField textField8;
  private JLabel label9;
  private JTextField textField9;

  /**
   * isModem disables every direct child of the panel once it is built; isAdmin only decides
   * whether the three Reset buttons are enabled.
   */
  public ToolHistTT2(boolean isModem, boolean isAdmin) {
    super();

    // Initialize controls and customize layout...
    initComponents(isAdmin);

    // Wraps the panel in a JXLayer whose UI draws three titled frames around the counter, timer
    // and event areas, using the same pixel coordinates as the bounds set in initComponents.
    layer = new JXLayer(this);
    layer.setUI(new XPLayerUI() {

      @Override
      public void customize(Graphics2D g2) {
        paintBorder(g2, 5, 20, 220, 220, "Counters");
        paintBorder(g2, 235, 20, 260, 220, "Timers");
        paintBorder(g2, 5, 250, 490, 230, "Events");
      }
    });

    // Runs after initComponents so that getComponents returns the created controls.
    if (isModem) {
      // Disable the tool....
      Component[] components = this.getComponents();
      for (int i = 0; i < components.length; i++) {
        components[i].setEnabled(false);
      }
    }

  }

  /**
   * Looks up "event<n>" in the UPSMechanic bundle, appending "???" to the key when the lookup
   * fails, then pads or cuts the text to 19 characters; e.g. a missing key for 3 gives "event3???"
   * padded with spaces to 19.
   */
  private String eventLogString(int event) {

    String s = "event" + event;
    try {
      ResourceBundle bundle = java.util.ResourceBundle.getBundle("i18n/UPSMechanic");
      s = bundle.getString(s);
    } catch (Exception e) {
      s += "???";
    }

    if (s.length() > 20) {
      return s.substring(0, 19);
    } else {

      // Appending twenty spaces before cutting ensures the substring has enough characters even
      // for very short text.
      return (s + "                    ").substring(0, 19);
    }
  }

  private String eventLogTT2String(int event) {

    // Loads both tables on the first call only; if loading fails before the first slot is set, the
    // next call tries again.
    if (TT2Events[0] == null) {
      Scanner scanner = null;
      try {

        // Load language strings
        InputStream stream = DalmeRelApp.class.getResourceAsStream("resources/other/msg_messages.txt");
        // Splits the resource on the delimiter pattern so each token is one entry; the token
        // before the first delimiter is a header and is discarded.
        scanner = new Scanner(stream).useDelimiter("\\s*    .BYTE  '\\s*");
        scanner.next(); // Strip header
        int i = 0;
        while (scanner.hasNext()) {
          String token = scanner.next();
          // Long messages are cut to 24 characters, so a 30-character entry keeps its first 24.
          if (token.length() > 24) {
            token = token.substring(0, 24);
          }
          // A 257th entry overflows the array and ends the load through the catch below, leaving
          // earlier entries in place.
          TT2Events[i] = token;
          i++;
        }
        scanner.close();

        // Load codes
        stream = DalmeRelApp.class.getResourceAsStream("resources/other/msg_codes.txt");
        scanner = new Scanner(stream).useDelimiter("\\s*    .BYTE  '\\s*");
        scanner.next(); // Strip header
        i = 0;
        while (scanner.hasNext()) {
          String token = scanner.next();
          // Keeps the first three characters; a shorter token throws and ends the load in the
          // catch.
          token = token.substring(0, 3); // Strip off terminator
          TT2Codes[i] = token;
          i++;
        }
      } catch (Exception e) {
        // A failure only shows a dialog; callers still index the arrays, and unfilled slots stay
        // null.
        JOptionPane.showMessageDialog(null, "Can't load language file!", "Error", JOptionPane.ERROR_MESSAGE);
      } finally {
        // Closing a scanner closes its resource stream.
        if (scanner != null) {
          // Runs on success and on failure; the codes scanner is closed only here.
          scanner.close();
        }
      }
    }

    // Return the result
    return (" " + TT2Events[event]);
  }

  /**
   * Formats a minute count as hours plus two-digit minutes: 135 gives 2h 15m, 65 gives 1h 05m, and
   * 0 gives 0h 00m.
   */
  private String duration(int min) {
    int hours = min / 60;
    min = min % 60;
    String duration = hours + "h ";
    if (min < 10) {
      duration += "0";
    }
    duration += min + "m";
    return duration;

  }

  /**
   * Writes the six counters and three durations under their label texts, then the event lines, to
   * the caller's writer without a file header; rvu must already be set by refresh.
   */
  @Override
  public void stampa(PrintWriter out) {

    out.println();
    out.println(label1.getText() + " : " + rvu.HYSTNUMBAT);
    out.println(label2.getText() + " : " + rvu.HYSTNUMBYP);
    out.println(label5.getText() + " : " + rvu.HYSTNUMSHC);
    out.println(label6.getText() + " : " + rvu.HYSTNUMOVRL);
    out.println(label7.getText() + " : " + rvu.HYSTNUMOVRT);
    out.println(label8.getText() + " : " + rvu.HYSTNUMOTH);

    out.println(label3.getText() + " : " + duration(rvu.HYSTORFUNZ));
    out.println(label4.getText() + " : " + duration(rvu.HYSTORBAT));
    out.println(label9.getText() + " : " + duration(rvu.HYSTOROL));

    printEvents(out);
  }

  /**
   * Asks for a target file, confirming before overwriting, then writes a header with the unit's
   * TESTNUMBER and the current date and time, followed by the same body as stampa. Cancelling
   * either dialog writes nothing; I/O errors propagate to the Export listener, which reports them.
   */
  private void print() throws IOException {

    JFileChooser jf = new JFileChooser();

    ExampleFileFilter filter = new ExampleFileFilter();
    filter.addExtension("txt");
    filter.setDescription("Text files");
    jf.setFileFilter(filter);

    int returnVal = jf.showSaveDialog(this);
    if (returnVal != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File fi = jf.getSelectedFile();

    if (fi.exists()) {
      if (JOptionPane.showConfirmDialog(this, "Overwrite existing file?", "DalmeRel", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
    }
    // Opening the stream creates or truncates the file before anything is written.
    FileOutputStream fileStream = new FileOutputStream(fi.getAbsolutePath());
    PrintWriter out = new PrintWriter(fileStream);
    try {

      out.println("DalmeRel print file");
      out.println("*******************");
      out.println();
      out.println();
      out.println("Summary of UPS " + rvu.TESTNUMBER + " in date " + DateFormat.getDateTimeInstance().format(new Date()));

      out.println();
      out.println(label1.getText() + " : " + rvu.HYSTNUMBAT);
      out.println(label2.getText() + " : " + rvu.HYSTNUMBYP);
      out.println(label5.getText() + " : " + rvu.HYSTNUMSHC);
      out.println(label6.getText() + " : " + rvu.HYSTNUMOVRL);
      out.println(label7.getText() + " : " + rvu.HYSTNUMOVRT);
      out.println(label8.getText() + " : " + rvu.HYSTNUMOTH);

      out.println(label3.getText() + " : " + duration(rvu.HYSTORFUNZ));
      out.println(label4.getText() + " : " + duration(rvu.HYSTORBAT));
      out.println(label9.getText() + " : " + duration(rvu.HYSTOROL));

      printEvents(out);

      // Moves the PrintWriter's buffered lines into the file stream before it is closed; without
      // this, buffered output would be lost.
      out.flush();
    } finally {
      // The file is closed also when a write or the event loop throws.
      fileStream.close();
    }

  }

  /** Writes the records of rvu.EVENTSTT2, one line each, as the table shows them. */
  private void printEvents(PrintWriter out) {
    // EVENTSTT2 is a flat sequence of eight integers per record: flag, code, year, month, day,
    // hour, minute, second. A length that is not a multiple of eight makes nextElement throw
    // NoSuchElementException.
    Enumeration<Integer> e = rvu.EVENTSTT2.elements();
    while (e.hasMoreElements()) {
      // Only the lowest bit of the flag matters: 3 counts as active (+), 2 as inactive (-).
      boolean active = (e.nextElement() & 1) == 1;
      int cod = e.nextElement();
      int year = e.nextElement();
      int months = e.nextElement();
      int day = e.nextElement();
      int hour = e.nextElement();
      int min = e.nextElement();
      int sec = e.nextElement();
      // Java evaluates the concatenation left to right, so eventLogTT2String loads the tables
      // before TT2Codes[cod] is read. For example, day 5, month 3 and year 21 print as 05/03/21.
      out.println(" " + addZero(day) + "/" + addZero(months) + '/' + addZero(year) + "  " + addZero(hour) + ':' + addZero(min) + ':' + addZero(sec) + " " + (active ? "+" : "-") + " " + eventLogTT2String(cod) + "  " + TT2Codes[cod]);
    }
  }

  /**
   * Stores the snapshot, shows the counters as plain numbers and the durations through duration,
   * and rebuilds the event table with a new model on every call.
   */
  @Override
  public void refresh(VirtualVUps rvu) {

    this.rvu = rvu;
    textField1.setText("" + rvu.HYSTNUMBAT);
    textField2.setText("" + rvu.HYSTNUMBYP);
    textField3.setText("" + rvu.HYSTNUMSHC);
    textField4.setText("" + rvu.HYSTNUMOVRL);
    textField5.setText("" + rvu.HYSTNUMOVRT);
    textField6.setText("" + rvu.HYSTNUMOTH);

    textField7.setText(duration(rvu.HYSTORFUNZ));
    textField8.setText(duration(rvu.HYSTORBAT));
    textField9.setText(duration(rvu.HYSTOROL));

    // Store events
    Enumeration<Integer> e = rvu.EVENTSTT2.elements();
    Vector data = new Vector();
    // Make sure the message and code tables are loaded
    eventLogTT2String(0);
    // The load call just above is needed because each row reads TT2Codes[cod] before it calls
    // eventLogTT2String(cod).
    while (e.hasMoreElements()) {
      Vector v = new Vector();
      boolean active = (e.nextElement() & 1) == 1;
      int cod = e.nextElement();
      int year = e.nextElement();
      int months = e.nextElement();
      int day = e.nextElement();
      int hour = e.nextElement();
      int min = e.nextElement();
      int sec = e.nextElement();
      // Each row holds four strings in this order: timestamp, code, +/- state and message text.
      v.add(" " + addZero(day) + "/" + addZero(months) + '/' + addZero(year) + "  " + addZero(hour) + ':' + addZero(min) + ':' + addZero(sec));
      v.add("  " + TT2Codes[cod]);
      v.add(active ? "+" : "-");
      v.add(eventLogTT2String(cod));
      data.add(v);
    }

    // EventLogTableModelTT2 receives this panel and the row vectors; the widths below address
    // columns 0 to 4, so the model must expose at least five columns.
    table1.setModel(new EventLogTableModelTT2(this, data));

    table1.setDefaultRenderer(Image.class,
        new EventLogRenderer());

    // better layout...
    table1.getColumnModel().getColumn(0).setPreferredWidth(30);
    table1.getColumnModel().getColumn(1).setPreferredWidth(108);
    table1.getColumnModel().getColumn(2).setPreferredWidth(40);
    table1.getColumnModel().getColumn(3).setPreferredWidth(20);
    table1.getColumnModel().getColumn(4).setPreferredWidth(160);

  }

  /**
   * Left-pads to two digits: 7 gives 07, 12 stays 12, and values of 100 or more keep all their
   * digits.
   */
  private String addZero(int c) {
    if (c < 10) {
      return "0" + c;
    } else {
      return "" + c;
    }
  }

  /**
   * Creates every control, makes the nine text fields read-only, and places each at fixed pixel
   * bounds with labels from the UPSMechanic bundle; a missing key throws MissingResourceException
   * out of the constructor.
   */
  private void initComponents(boolean isAdmin) {
    label1 = new JLabel();
    textField1 = new JTextField();
    label2 = new JLabel();
    textField2 = new JTextField();
    button1 = new JButton();
    label3 = new JLabel();
    textField3 = new JTextField();
    label4 = new JLabel();
    textField4 = new JTextField();
    button2 = new JButton();
    table1 = new javax.swing.JTable();
    list1 = new javax.swing.JScrollPane(table1);
    button3 = new JButton();
    label5 = new JLabel();
    textField5 = new JTextField();
    label6 = new JLabel();
    textField6 = new JTextField();
    label7 = new JLabel();
    textField7 = new JTextField();
    label8 = new JLabel();
    textField8 = new JTextField();
    label9 = new JLabel();
    textField9 = new JTextField();

    textField1.setEditable(false);

    textField2.setEditable(false);

    textField3.setEditable(false);

    textField4.setEditable(false);

    textField5.setEditable(false);

    textField6.setEditable(false);

    textField7.setEditable(false);

    textField8.setEditable(false);

    textField9.setEditable(false);

    // With a null layout every control needs explicit bounds, or it stays zero-sized and
    // invisible.
    setLayout(null);
    ResourceBundle bundle = java.util.ResourceBundle.getBundle("i18n/UPSMechanic");
    label1.setText(bundle.getString("Nrbattinter"));
    add(label1);
    label1.setBounds(10, 30, 140, 20);
    add(textField1);
    // Fields are 21 pixels tall on Windows and 30 elsewhere; only the height changes, the position
    // stays the same.
    if (OsType.isWindows()) {
      textField1.setBounds(150, 30, 60, 21);
    } else {
      textField1.setBounds(150, 30, 60, 30);
    }
    label2.setText(bundle.getString("nrbypass"));
    add(label2);
    label2.setBounds(10, 60, 140, 21);
    add(textField2);
    if (OsType.isWindows()) {
      textField2.setBounds(150, 60, 60, 21);
    } else {
      textField2.setBounds(150, 60, 60, 30);
    }
    button1.setLabel("Reset");
    button1.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        resetCounter();
      }
    });
    // Reset actions are available only when isAdmin is true.
    button1.setEnabled(isAdmin);
    add(button1);
    button1.setBounds(150, 210, 60, 25);
    // buttonExport is inherited from ToolHist; this method creates it and wires its listener but
    // does not add it to the panel.
    buttonExport = new JButton("Export");
    buttonExport.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        try {
          print();
        } catch (Exception e) {
          e.printStackTrace();
          // Any failure in print, including an IOException from opening or writing the file, ends
          // up in this dialog.
          JOptionPane.showMessageDialog(null, "Can't export: " + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    label3.setText(bundle.getString("hrfunz"));
    add(label3);
    label3.setBounds(240, 30, 160, 21);
    add(textField3);
    if (OsType.isWindows()) {
      textField3.setBounds(150, 90, 60, 21);
    } else {
      textField3.setBounds(150, 90, 60, 30);
    }
    label4.setText(bundle.getString("Hronbattery"));
    add(label4);
    label4.setBounds(240, 60, 160, 21);
    add(textField4);
    if (OsType.isWindows()) {
      textField4.setBounds(150, 120, 60, 21);
    } else {
      textField4.setBounds(150, 120, 60, 30);
    }
    button2.setLabel("Reset");
    button2.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        resetClocks();
      }
    });
    add(button2);
    button2.setEnabled(isAdmin);
    button2.setBounds(400, 210, 80, 25);
    // add the list
    add(list1);
    list1.setBounds(10, 260, 380, 200);

    // Download does not depend on isAdmin, though isModem can still disable it in the constructor.
    JButton downloadButton = new JButton("Download");
    downloadButton.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        downloadStorico();
      }
    });
    add(downloadButton);
    downloadButton.setBounds(400, 260, 80, 25);

    button3.setLabel("Reset");
    button3.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        resetStorico();
      }
    });
    add(button3);
    button3.setEnabled(isAdmin);
    button3.setBounds(400, 300, 80, 25);

    label5.setText(bundle.getString("nrsh"));
    add(label5);
    label5.setBounds(10, 90, 140, 21);
    add(textField5);
    if (OsType.isWindows()) {
      textField5.setBounds(150, 150, 60, 21);
    } else {
      textField5.setBounds(150, 150, 60, 30);
    }
    label6.setText(bundle.getString("nrsovr"));
    add(label6);
    label6.setBounds(10, 120, 140, 21);
    add(textField6);
    if (OsType.isWindows()) {
      textField6.setBounds(150, 180, 60, 21);
    } else {
      textField6.setBounds(150, 180, 60, 30);
    }
    label7.setText(bundle.getString("nrovertemp"));
    add(label7);
    label7.setBounds(10, 150, 140, 21);
    add(textField7);
    if (OsType.isWindows()) {
      textField7.setBounds(400, 30, 80, 21);
    } else {
      textField7.setBounds(400, 30, 80, 30);
    }
    label8.setText(bundle.getString("nrother"));
    add(label8);
    label8.setBounds(10, 180, 120, 21);
    add(textField8);
    if (OsType.isWindows()) {
      textField8.setBounds(400, 60, 80, 21);
    } else {
      textField8.setBounds(400, 60, 80, 30);
    }
    label9.setText("Work time with load >75%");
    add(label9);
    label9.setBounds(240, 90, 160, 21);
    add(textField9);
    if (OsType.isWindows()) {
      textField9.setBounds(400, 90, 80, 21);
    } else {
      textField9.setBounds(400, 90, 80, 30);
    }
  }

  /**
   * Download the storic so that it can be shown.
   */
  private void downloadStorico() {
    // Clicks the static hidden button on DalmeRelView, whose action listeners perform the
    // download.
    DalmeRelView.phantomDownloadHist.doClick();
  }

  /**
   * Resets the event history after confirmation.
   */
  private void resetStorico() {
    // Only a Yes answer clicks the shared reset button; No or closing the dialog does nothing.
    if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      DalmeRelView.phantomResetHistory.doClick();
    }
  }

  /**
   * Same confirmation pattern as resetStorico, driving DalmeRelView.phantomResetClock.
   */
  private void resetClocks() {
    if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      DalmeRelView.phantomResetClock.doClick();
    }
  }

  /**
   * Same confirmation pattern, driving DalmeRelView.phantomResetCounters.
   */
  private void resetCounter() {
    if (JOptionPane.showConfirmDialog(this, "Please confirm the reset operation", "DalmeRel", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      DalmeRelView.phantomResetCounters.doClick();
    }
  }
}
