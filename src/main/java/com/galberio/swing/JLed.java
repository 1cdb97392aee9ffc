package com.galberio.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A round lamp: a filled circle of the set diameter and colour.
 */
public class JLed extends JComponent {

    private int diameter = 10;
    private Color color = Color.gray;

    /** Sets the diameter in pixels. */
    public void setDiameter(int diameter) {
        this.diameter = diameter;
        repaint();
    }

    /** Sets the lamp colour. */
    public void color(Color color) {
        this.color = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        // Drawn at the origin; drawOval covers diameter + 1 pixels, so the component needs at
        // least that much room.
        g2.fillOval(0, 0, diameter, diameter);
        // A darker rim of the same colour outlines the lamp.
        g2.setColor(color.darker());
        g2.drawOval(0, 0, diameter, diameter);
    }
}
