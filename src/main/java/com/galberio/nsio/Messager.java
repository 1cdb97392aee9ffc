package com.galberio.nsio;

/**
 * Shows a message from the protocol to the user; called on the communication thread.
 */
public interface Messager {

    /**
     * A receiver that touches Swing must pass the work to the event thread, as DalmeRelApp does.
     */
    void message(String text);
}
