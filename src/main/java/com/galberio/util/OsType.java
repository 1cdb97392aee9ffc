package com.galberio.util;

import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facts about the machine the program runs on.
 */
public class OsType {

    /** True when the operating system is Windows. */
    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * The system path names of the serial ports present, then the paths named in the system
     * property dalmerel.ports (separated as in a class path), such as a pseudo-terminal; never null.
     */
    public static String[] getComPortName() {
        List<String> names = new ArrayList<>();
        for (SerialPort port : SerialPort.getCommPorts()) {
            names.add(port.getSystemPortPath());
        }
        String extra = System.getProperty("dalmerel.ports", "");
        if (!extra.isEmpty()) {
            // The separator is ':' on Unix and ';' on Windows. Extra paths are neither checked for
            // existence nor deduplicated.
            names.addAll(Arrays.asList(extra.split(File.pathSeparator)));
        }
        return names.toArray(new String[0]);
    }
}
