package com.galberio.nsio;

/**
 * The serial line (or the modem on it) could not be opened or connected.
 */
public class SerialException extends RuntimeException {

    /**
     * Unchecked, so constructors can throw it without declaring it.
     */
    public SerialException(String message) {
        super(message);
    }
}
