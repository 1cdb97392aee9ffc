package com.galberio.awt;

import java.awt.Window;

/**
 * Window placement.
 */
public class Framer {

    /** Sizes the window to width x height and centres it on the screen. */
    public static void center(Window w, int width, int height) {
        w.setSize(width, height);
        // Run after setSize: null centres the window on the screen using its final size.
        w.setLocationRelativeTo(null);
    }
}
