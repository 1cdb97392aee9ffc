/*
 * Shows an AWT dialog for choosing the modem port, modem type, init and dial strings and a
 * telephone number, prefilled from the ModemData saved on disk. There are two layouts, a compact
 * vertical one and a wide one. Both use absolute positions with a null layout and differ only in
 * their bounds. Picking a modem type rewrites the init field, and picking a stored number copies
 * it into the number field. OK writes the form back, shifts the number history, saves it and sets
 * confirmed; Cancel or closing the window discards the edits.
 */
package com.galberio.nsio;

import com.galberio.awt.Framer;
import com.galberio.util.OsType;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
* dialog to edit the modem data set and save it on disk
*/
public class ModemConfigurator extends Dialog {

	/**
	 * Each init method creates this afresh; ok() writes the form into it and saves it.
	 */
	ModemData modem;
	/** True once OK has saved the form. */
	public boolean confirmed;
	private Label label1;
	private Choice choice1;
	private Choice cmodem;
	private Label label2;
	private Label label3;
	private TextField textField1;
	private TextField textField2;
	private Label label4;
	private TextField textField3;
	private List list;

	/**
	 * mini selects the vertical layout centred at 245 by 295, otherwise the wide one at 480 by
	 * 190; modal is passed to Dialog.
	 */
	public ModemConfigurator(Frame parent, boolean modal, boolean mini) {
		super(parent, modal);
		if (mini) {
			initComponentsMini();
			Framer.center(this, 245, 295);
		} else {
			initComponents();
			Framer.center(this, 480, 190);
		}
	}

	/**
	 * Builds the vertical layout, one labelled row per field at 30-pixel steps from y 40, with the
	 * number history list and both buttons below.
	 */
	private void initComponentsMini() {
		// The form starts from the last saved values; with no readable file every field is an
		// empty string.
		modem = new ModemData();
		Label l = new Label(
				ResourceBundle.getBundle("i18n/UPSMechanic").getString(
						"sceglimodem"));
		cmodem = new Choice();
		cmodem.add("Standard modem");
		cmodem.add("Nokia phone");
		// Nokia phone forces a fixed init string and locks the field; any other choice resets it
		// to AT and unlocks it, discarding what was typed.
		cmodem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getItem().equals("Nokia phone")) {
					textField1.setText("AT&FX4&C1&D3S7=60S34=2");
					textField1.setEnabled(false);
				} else {
					textField1.setText("AT");
					textField1.setEnabled(true);
				}
			}
		});
		label1 = new Label();
		choice1 = new Choice();
		label2 = new Label();
		label3 = new Label();
		textField1 = new TextField();
		textField2 = new TextField();
		label4 = new Label();
		list = new List();
		textField3 = new TextField();

		// find the ports of the machine

		String[] comports = OsType.getComPortName();
		// Every port name found becomes a choice; with none, getSelectedItem returns null and ok()
		// stores that as the port.
		for (int i = 0; i < comports.length; i++) {
			choice1.add(comports[i]);
		}

		// With a null layout each component needs the explicit setBounds given below.
		setLayout(null);

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		label1.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_port"));
		add(label1);
		label1.setBounds(10, 40, 100, 20);

		add(choice1);
		choice1.setBounds(120, 40, 120, 20);

		add(l);
		l.setBounds(10, 70, 90, 20);

		add(cmodem);
		cmodem.setBounds(120, 70, 120, 20);

		label2.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_init"));
		add(label2);
		label2.setBounds(10, 100, 100, 20);

		label3.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_dial"));
		add(label3);
		label3.setBounds(10, 130, 90, 20);

		add(textField1);
		textField1.setBounds(120, 100, 70, 20);

		add(textField2);
		textField2.setBounds(120, 130, 70, 20);

		label4.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_tel"));
		add(label4);
		label4.setBounds(10, 160, 70, 20);

		add(textField3);
		textField3.setBounds(120, 160, 120, 20);

		add(list);
		list.setBounds(120, 190, 120, 60);

		// Selecting a stored number copies it into the number field, which is where ok() reads it
		// from.
		list.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				textField3.setText(list.getSelectedItem());
			}
		});

		Button b = new Button(ResourceBundle.getBundle("i18n/UPSMechanic")
				.getString("OK"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		b.setBounds(10, 260, 110, 30);
		add(b);

		b = new Button(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"Cancel"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel disposes without saving, so confirmed keeps its false default.
				dispose();
			}
		});
		b.setBounds(120, 260, 110, 30);
		add(b);

		// Saved values are applied after every component exists. Choice.select fires no ItemEvent,
		// so a saved Nokia type leaves the init field enabled, showing the saved string.
		if (modem.port != null)
			choice1.select(modem.port);
		textField1.setText(modem.init);
		textField2.setText(modem.dial);
		textField3.setText(modem.tel);
		if (modem.type != null)
			cmodem.select(modem.type);
		// The list shows the four earlier numbers, empty strings included.
		list.add(modem.tel2);
		list.add(modem.tel3);
		list.add(modem.tel4);
		list.add(modem.tel5);

		pack();
	}

	/**
	 * Builds the wide layout: port, init and dial fields in the left column, and modem type,
	 * number and history list in the right column at x 340.
	 */
	private void initComponents() {
		modem = new ModemData();
		Label l = new Label(
				ResourceBundle.getBundle("i18n/UPSMechanic").getString(
						"sceglimodem"));
		cmodem = new Choice();
		cmodem.add("Standard modem");
		cmodem.add("Nokia phone");
		cmodem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getItem().equals("Nokia phone")) {
					textField1.setText("AT&FX4&C1&D3S7=60S34=2");
					textField1.setEnabled(false);
				} else {
					textField1.setText("AT");
					textField1.setEnabled(true);
				}
			}
		});
		label1 = new Label();
		choice1 = new Choice();
		label2 = new Label();
		label3 = new Label();
		textField1 = new TextField();
		textField2 = new TextField();
		label4 = new Label();
		list = new List();
		textField3 = new TextField();

		// find the ports of the machine

		String[] comports = OsType.getComPortName();
		for (int i = 0; i < comports.length; i++) {
			choice1.add(comports[i]);
		}

		setLayout(null);

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		label1.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_port"));
		add(label1);
		label1.setBounds(10, 40, 100, 20);

		add(choice1);
		choice1.setBounds(120, 40, 120, 20);

		add(l);
		l.setBounds(250, 40, 90, 20);

		add(cmodem);
		cmodem.setBounds(340, 40, 120, 20);

		label2.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_init"));
		add(label2);
		label2.setBounds(10, 70, 100, 20);

		label3.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_dial"));
		add(label3);
		label3.setBounds(10, 100, 90, 20);

		add(textField1);
		// Outside Windows the text fields are 30 pixels high instead of 20.
		if (OsType.isWindows())
			textField1.setBounds(120, 70, 70, 20);
		else
			textField1.setBounds(120, 70, 70, 30);

		add(textField2);
		if (OsType.isWindows())
			textField2.setBounds(120, 100, 70, 20);
		else
			textField2.setBounds(120, 100, 70, 30);

		label4.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"choosem_tel"));
		add(label4);
		label4.setBounds(250, 70, 70, 20);

		add(textField3);
		if (OsType.isWindows())
			textField3.setBounds(340, 70, 120, 20);
		else
			textField3.setBounds(340, 70, 120, 30);

		add(list);
		list.setBounds(340, 100, 120, 70);

		list.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				textField3.setText(list.getSelectedItem());
			}
		});

		Button b = new Button(ResourceBundle.getBundle("i18n/UPSMechanic")
				.getString("OK"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		b.setBounds(10, 140, 130, 30);
		add(b);

		b = new Button(ResourceBundle.getBundle("i18n/UPSMechanic").getString(
				"Cancel"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		b.setBounds(150, 140, 130, 30);
		add(b);

		if (modem.port != null)
			choice1.select(modem.port);
		textField1.setText(modem.init);
		textField2.setText(modem.dial);
		textField3.setText(modem.tel);
		if (modem.type != null)
			cmodem.select(modem.type);
		list.add(modem.tel2);
		list.add(modem.tel3);
		list.add(modem.tel4);
		list.add(modem.tel5);

		pack();
	}

	/**
	 * Copies the form into modem and shifts the number history, dropping tel5 and moving the typed
	 * number into tel. For example, history A,B,C,D,E plus typed F becomes F,A,B,C,D. The shift
	 * happens even when the number is unchanged.
	 */
	private void ok() {
		modem.port = choice1.getSelectedItem();
		modem.type = cmodem.getSelectedItem();
		modem.init = textField1.getText();
		modem.dial = textField2.getText();

		modem.tel5 = modem.tel4;
		modem.tel4 = modem.tel3;
		modem.tel3 = modem.tel2;
		modem.tel2 = modem.tel;
		modem.tel = textField3.getText();

		// confirmed is set after the save call, which reports failures by printing rather than
		// throwing.
		modem.saveModemData(); // write new data to disk
		confirmed = true;
		dispose();
	}

	/**
	 * Closing the window hides and disposes without touching modem, so confirmed stays false.
	 */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
}
