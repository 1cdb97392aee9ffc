/*
 * Builds the frame around one tool panel: a header showing the tool's name, description and large
 * icon, a scrolled body holding the tool, and a footer row of the tool's own buttons. A help
 * button in the header opens a popup menu whose two entries each open a manual PDF with the
 * desktop's default viewer. The header and the body are each painted by their own compound
 * painter. That painter draws a black matte, then a horizontal fade toward the right edge and a
 * translucent highlight over the top half.
 */
package dalmerel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.PinstripePainter;

public class ToolContainer extends JXPanel {

    /**
     * Shared with the help button's mouse listener. It is built and filled before that button
     * exists, so the menu is complete by the time it can first be shown.
     */
    JPopupMenu Pmenu;

    /**
     * The tool supplies everything that varies between tools: header text and icon, the body (the
     * tool itself or its JXLayer) and the footer buttons.
     */
    public ToolContainer(ToolInterface tool) {
        setLayout(new BorderLayout());

        Pmenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Italiano");
        Pmenu.add(menuItem);
        menuItem.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // The path is relative, so it resolves against the process working
                        // directory. Any failure to open, such as a missing file or no desktop
                        // support, ends in the empty catch and nothing is shown.
                        try {
                            Desktop.getDesktop().open(new File("help/manual.pdf"));
                        } catch (Exception ex) {
                        }
                    }
                }
        );
        menuItem = new JMenuItem("English");
        Pmenu.add(menuItem);
        menuItem.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            Desktop.getDesktop().open(new File("help/manual_en.pdf"));
                        } catch (Exception ex) {
                        }
                    }
                }
        );



        JXPanel top = new JXPanel();
        top.setBackgroundPainter(getPainter());

        JXLabel title = new JXLabel();
        // The size=1 line breaks add small gaps above the name, between name and description, and
        // below. Name and description are inserted into the HTML as is, so any markup in them is
        // rendered.
        title.setText("<html><font size=1><br><font size=5><B>" + tool.getToolName() + "</B> <font size=1><br><br><font size=3>" + tool.getToolDescription() + "<font size=1><br>&nbsp;</html>");
        title.setForeground(Color.YELLOW);
        title.setIcon(tool.getIconBig());
        title.setBorder(new EmptyBorder(0, 10, 0, 0));
        top.setLayout(new BorderLayout());
        top.add(title, BorderLayout.WEST);

        JXButton help = new JXButton(new ImageIcon(DalmeRelApp.class.getResource("resources/question.png")));
        help.setContentAreaFilled(false);
        // Fires on release of any mouse button and shows the menu at the pointer position relative
        // to the button.
        help.addMouseListener(
                new MouseAdapter() {

                    @Override
                    public void mouseReleased(MouseEvent Me) {
                        Pmenu.show(Me.getComponent(), Me.getX(), Me.getY());
                    }
                }
        );
        top.add(help, BorderLayout.EAST);



        add(top, BorderLayout.NORTH);

        JXPanel bottom = new JXPanel();
        add(bottom, BorderLayout.SOUTH);

        JXPanel content = new JXPanel();
        content.setLayout(new BorderLayout());
        // With no JXLayer the tool itself is scrolled, and the cast requires the tool to be a
        // JPanel. With a layer, its preferred size is fixed at 750 by 550, so the scroll pane
        // shows scroll bars once the visible area is smaller than that.
        if (tool.getJXLayer() == null) {
            content.add(new JScrollPane((JPanel) tool), BorderLayout.CENTER);
        } else {
            tool.getJXLayer().setPreferredSize(new Dimension(750, 550));
            content.add(new JScrollPane(tool.getJXLayer()), BorderLayout.CENTER);
        }
        content.setBackgroundPainter(getPainter());
        add(content, BorderLayout.CENTER);
        // Buttons are added in array order to the footer panel, which uses JPanel's default
        // FlowLayout.
        for (JButton b : tool.getButtons()) {
            bottom.add(b);
        }

    }

    /**
     * A fresh painter is built per call so header and content each get their own instance. The
     * pinstripe painter is configured but not part of the returned compound, which is a black
     * matte under DalmeRelPainter.
     */
    private Painter getPainter() {
        MattePainter m = new MattePainter(Color.BLACK);
        PinstripePainter pinstripe = new PinstripePainter();
        pinstripe.setPaint(Color.YELLOW);
        pinstripe.setSpacing(10);
        pinstripe.setStripeWidth(10);
        return new CompoundPainter(m, new DalmeRelPainter());
    }

    /**
     * Paints on top of the black matte in the compound. It is stateless, so each paint depends
     * only on the current width and height.
     */
    class DalmeRelPainter implements Painter<Object> {

        public void paint(Graphics2D g2d, Object t, int w, int h) {

            // The fade starts at three quarters of the width. With w of 800 the area is solid
            // black up to x 600, because the gradient does not cycle and points left of the start
            // take the first color. It then becomes fully transparent at x 800.
            LinearGradientPaint lgp = new LinearGradientPaint(w * .75f, 0, w, 0,
                    new float[]{0f, 1f}, new Color[]{Color.BLACK, new Color(0, 0, 0, 0)});

            g2d.setPaint(lgp);
            g2d.fillRect(0, 0, w, h);

            // The gradient spans the full height, from alpha 150 to 0, but only the top half is
            // filled. With h of 100 the highlight therefore ends at about alpha 75 at y 50.
            g2d.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 150),
                    0, h, new Color(0, 0, 0, 0)));
            g2d.fillRect(0, 0, w, h / 2);
        }
    }
}
