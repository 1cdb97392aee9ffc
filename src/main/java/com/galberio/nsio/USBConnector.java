package com.galberio.nsio;

import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device on a USB serial port: the port named by the system property usb.port (a device or
 * a link to one, such as a socat pseudo-terminal), else the first USB serial port found.
 */
public class USBConnector {

    private final SerialPort port;

    public USBConnector() {
        String name = System.getProperty("usb.port");
        // The property takes precedence; findPort throws when no USB port is present.
        port = SerialPort.getCommPort(name != null ? Serial.devicePath(name) : findPort());
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!port.openPort()) {
            throw new SerialException("Cannot open USB serial port " + port.getSystemPortPath());
        }
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    private static String findPort() {
        for (SerialPort p : SerialPort.getCommPorts()) {
            String path = p.getSystemPortPath();
            // The first match in enumeration order wins: a Linux USB device name, or a description
            // containing USB on other systems.
            if (path.startsWith("/dev/ttyUSB") || path.startsWith("/dev/ttyACM")
                    || p.getPortDescription().contains("USB")) {
                return path;
            }
        }
        throw new SerialException("No USB serial port found; set one with -Dusb.port=PATH");
    }
}
