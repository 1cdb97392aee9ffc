package com.galberio.util;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Facts about the machine the program runs on.
 */
public class OsType {

    /** True when the operating system is Windows. */
    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /** The system path names of the serial ports present; empty, never null, if there are none. */
    public static String[] getComPortName() {
        SerialPort[] ports = SerialPort.getCommPorts();
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            names[i] = ports[i].getSystemPortPath();
        }
        return names;
    }
}
