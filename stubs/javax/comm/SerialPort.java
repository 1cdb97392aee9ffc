/*
 * Stand-in for the javax.comm serial port, which no registry serves: a port opened with
 * jSerialComm whose line settings can be set.
 */
package javax.comm;

public class SerialPort {

    private final com.fazecast.jSerialComm.SerialPort port;

    public SerialPort(String name) {
        port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
    }

    /** Stop bits and parity as numbers of bits and 0 none, 1 odd, 2 even. */
    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        // javax.comm's 3, which means 1.5 stop bits, is set as one stop bit here.
        if (!port.setComPortParameters(baud, dataBits, stopBits == 2 ? 3 : 1, parity)) {
            throw new UnsupportedCommOperationException("Cannot set " + baud + " " + dataBits + " " + stopBits + " " + parity);
        }
    }
}
