package com.galberio.swingx;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Layer UI that paints the view, then lets subclasses draw titled group frames over it.
 */
public class XPLayerUI extends AbstractLayerUI<JComponent> {

    @Override
    protected void paintLayer(Graphics2D g2, JXLayer<? extends JComponent> l) {
        // The view is painted first so the frames are drawn over it.
        super.paintLayer(g2, l);
        customize(g2);
    }

    /** Draws on top of the painted view; panels override it to call paintBorder. */
    public void customize(Graphics2D g2) {
    }

    /** Draws a rounded frame at (x, y, width, height) with title as caption; an empty title draws none. */
    protected void paintBorder(Graphics2D g2, int x, int y, int width, int height, String title) {
        g2.setColor(Color.gray);
        g2.drawRoundRect(x, y, width, height, 8, 8);
        // title must not be null; an empty title draws the frame without a caption.
        if (title.length() > 0) {
            FontMetrics fm = g2.getFontMetrics();
            int w = fm.stringWidth(title) + 8;
            g2.setColor(UIManager.getColor("Panel.background"));
            // A background-coloured strip covers the frame line, so the caption appears to
            // interrupt the top edge.
            g2.fillRect(x + 8, y - fm.getAscent() / 2, w, fm.getAscent());
            g2.setColor(Color.black);
            // A baseline at y plus half the ascent centres the text on the top edge.
            g2.drawString(title, x + 12, y + fm.getAscent() / 2 - 1);
        }
    }
}
