package com.galberio.nsio;

import Serialio.SerialConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
* writes and load modem data to/from disk
*/
public class ModemData implements Serializable {

	public String port; // name of the modem com-port
	public String type; // name of modem currently used
	public String tel; // last typed telephone no.
	public String tel2; // #1 telephone no.
	public String tel3; // #2 -
	public String tel4; // #3 -
	public String tel5; // #4 -
	public String init; // modem init string
	public String dial; // dial command

	/**
	 * Loads the saved data, or uses empty values if none can be read.
	 */
	public ModemData() {
		// Any read failure, including a missing or incompatible modem.ser, falls back to empty
		// strings, so no field is ever null.
		ModemData modem = loadModemData();
		if (modem != null) {
			port = modem.port;
			type = modem.type;
			tel = modem.tel;
			tel2 = modem.tel2;
			tel3 = modem.tel3;
			tel4 = modem.tel4;
			tel5 = modem.tel5;
			init = modem.init;
			dial = modem.dial;
		} else {
			port = "";
			type = "";
			tel = "";
			tel2 = "";
			tel3 = "";
			tel4 = "";
			tel5 = "";
			init = "";
			dial = "";
		}
	}

	/**
	 * make a ModemData object from a disk file
	 */
	private static ModemData loadModemData() {
		try (FileInputStream f = new FileInputStream("modem.ser");
				ObjectInput s = new ObjectInputStream(f)) {
			return (ModemData) s.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * save this ModemData object on disk
	 */
	public void saveModemData() {
		try (FileOutputStream f = new FileOutputStream("modem.ser");
				ObjectOutput s = new ObjectOutputStream(f)) {
			s.writeObject(this);
			s.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * builds the serial configuration of the modem port for the given modem type
	 */
	public static SerialConfig configure(String type, String port) {
		SerialConfig scfg;
		scfg = new SerialConfig(port);
		// modem connection enabled - set port parameters

		int bps = 4;
		// type must not be null or this throws NullPointerException.
		if (type.equals("Nokia phone"))
			bps = 8;

		scfg.setBitRate(bps);
		scfg.setDataBits(3);

		scfg.setStopBits(0);
		scfg.setParity(0);
		return scfg;
	}

	/**
	 * sets the serial port parameters for the given modem type
	 */
	public static void configure(String type, SerialPort serialPort) {
		try {
			if (type.equals("Nokia phone")) {
				// The phone link runs at 19200 and others at 1200, both 8 data bits with 1 stop
				// bit; a rejected setting is only printed.
				serialPort.setSerialPortParams(19200, 8, 1, 0);
			} else {
				serialPort.setSerialPortParams(1200, 8, 1, 0);
			}
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}

	}
}
