package com.galberio.swing;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Modal prompt for a password with masked input.
 */
public class PasswordDialog {

    /** Returns the typed password, or null if the dialog is cancelled or closed. */
    public static String inputPassword(Component parent, String message) {
        JPasswordField field = new JPasswordField(15);
        int r = JOptionPane.showConfirmDialog(parent, new Object[] {message, field}, "Password",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Only OK returns text. An empty field gives an empty string, not null.
        return r == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
    }
}
