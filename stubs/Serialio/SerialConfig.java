/*
 * Stand-in for the commercial Serialio library's SerialConfig, which no registry serves: the line
 * settings of a serial port, given as the indexes ModemData passes, read back as plain values.
 */
package Serialio;

public class SerialConfig {

    /** Bit rates by index: 4 is 1200 and 8 is 19200, as ModemData pairs them. */
    private static final int[] RATES = {110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    private final String portName;
    private int bitRate;
    private int dataBits;
    private int stopBits;
    private int parity;

    public SerialConfig(String portName) {
        this.portName = portName;
    }

    public void setBitRate(int index) {
        bitRate = index;
    }

    /** 0 to 3 for 5 to 8 data bits. */
    public void setDataBits(int index) {
        dataBits = index;
    }

    /** 0 for one stop bit, 1 for two. */
    public void setStopBits(int index) {
        stopBits = index;
    }

    /** 0 none, 1 odd, 2 even. */
    public void setParity(int parity) {
        this.parity = parity;
    }

    public String getPortName() {
        return portName;
    }

    public int getBaudRate() {
        return RATES[bitRate];
    }

    public int getDataBits() {
        return 5 + dataBits;
    }

    /** In the jSerialComm form: 1 for one stop bit, 3 for two. */
    public int getStopBits() {
        return stopBits == 0 ? 1 : 3;
    }

    /** In the jSerialComm form, which uses the same numbers. */
    public int getParity() {
        return parity;
    }
}
