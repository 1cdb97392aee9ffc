/*
 * Shows and edits the settings of one UPS model, adding eco-mode voltage limits, a frequency
 * tolerance, a maximum load, an autorestart wait, a battery-test interval and auto power-on to the
 * inherited panel. load and save move these values between a Data object and the widgets, and
 * refresh fills the widgets from a VirtualVUps snapshot. send packs the widgets into four config
 * bytes and numbered register writes over GPSER, stores the bytes back into the application's vu,
 * and rereads the nominal power. initComponents creates every field the other methods use, so the
 * constructor runs it first. The static flag adjustOD1 is set by updateConf4 during send and read
 * later in the same send.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;
import com.galberio.swingx.XPLayerUI;
import com.galberio.util.OsType;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.jxlayer.JXLayer;

public class ToolConfOD1 extends ToolConf {

	/**
	 * Static, so it is shared by all instances. updateConf4 sets it when bypass mode index 2 is
	 * selected, and send reads it after getNominal to decide whether to show the restart warning.
	 */
	static boolean adjustOD1 = false;

	private JLabel labelMinEco;
	private JLabel labelMaxEco;
	private JTextField textFieldMaxEco;
	private JTextField textFieldMinEco;
	private JScrollBar scrollbarMaxEco;
	private JScrollBar scrollbarMinEco;
	private JLabel labelTollByp;
	private JComboBox choiceTollAgg;
	private JCheckBox checkboxSogliaCarico;
	private JTextField textFieldSogliaCarico;

	private JTextField textFieldWaitAutorestart;
	private JTextField textFieldAutoBatTest;

	private JCheckBox checkboxAutoPowerON;
	/** Set while refresh selects the bypass mode the UPS reports. */
	private boolean refreshing;

	/**
	 * u is assigned before initComponents runs. The layer paints three titled frames around the
	 * General, Bypass and Eco widget groups.
	 */
	public ToolConfOD1(boolean isModem, boolean mini, DalmeRelInterface u) {
		this.u = u;
		initComponents();

		layer = new JXLayer(this);
		layer.setUI(new XPLayerUI() {
			@Override
			public void customize(Graphics2D g2) {
				paintBorder(g2, 10, 10, 530, 118, "General");
				paintBorder(g2, 10, 135, 530, 100, "Bypass mode");
				paintBorder(g2, 10, 245, 530, 125, "Eco mode");
			}
		});

		// getComponents returns only direct children, so this disables the widgets added straight
		// to this panel.
		if (isModem) {
			java.awt.Component[] c = getComponents();
			for (int i = 0; i < c.length; i++) {
				c[i].setEnabled(false);
			}
		}

	}

	@Override
	public void load(Data data) {
		super.load(data);
		scrollbarMinEco.setValue(data.mineco);
		textFieldMinEco.setText(data.mineco + "");
		scrollbarMaxEco.setValue(data.maxeco);
		textFieldMaxEco.setText(data.maxeco + "");
		choiceTollAgg.setSelectedIndex(data.tollAgg);
		textFieldSogliaCarico.setText(data.sogliaCarico + "");
		// Visibility follows whatever state the autorestart and battery-test checkboxes hold at
		// this point, so these lines must run after super.load.
		textFieldWaitAutorestart
				.setVisible(checkboxAutoRestart.isSelected());
		textFieldWaitAutorestart.setText(data.waitAutorestart + "");
		textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
		textFieldAutoBatTest.setText(data.autoBattest + "");
	}

	@Override
	public void save(Data data) {
		super.save(data);
		data.mineco = scrollbarMinEco.getValue();
		data.maxeco = scrollbarMaxEco.getValue();
		data.tollAgg = choiceTollAgg.getSelectedIndex();
		// Text that fails to parse is stored as 0 here, while send falls back to 5, 103 and 40 h
		// for the same fields.
		try {
			data.sogliaCarico = Integer.parseInt(textFieldSogliaCarico.getText());
		} catch (Exception e) {
			data.sogliaCarico = 0;
		}
		try {
			data.waitAutorestart = Integer.parseInt(textFieldWaitAutorestart
					.getText());
		} catch (Exception e) {
			data.waitAutorestart = 0;
		}
		try {
			data.autoBattest = Integer.parseInt(textFieldAutoBatTest.getText());
		} catch (Exception e) {
			data.autoBattest = 0;
		}
	}

	/**
	 * Writes one "label : value" line per setting after the inherited lines. The tolerance line
	 * uses the label of checkBoxTollAgg with the text of the selected choiceTollAgg item.
	 */
	public void stampa(PrintWriter out) {
		super.stampa(out);
		out.println(labelMinEco.getText() + " : "
				+ scrollbarMinEco.getValue());
		out.println(labelMaxEco.getText() + " : "
				+ scrollbarMaxEco.getValue());
		out.println(checkBoxTollAgg.getLabel() + " : "
				+ choiceTollAgg.getSelectedItem());
		out.println(checkboxSogliaCarico.getLabel() + " : "
				+ textFieldSogliaCarico.getText());
		out.println(checkboxAutoBattTest.getLabel() + " : "
				+ textFieldAutoBatTest.getText());
		out.println(checkboxAutoRestart.getLabel() + " : "
				+ textFieldWaitAutorestart.getText());
		out.println(checkboxAutoPowerON.getLabel() + " : "
				+ checkboxAutoPowerON.isSelected());
	}

	@Override
	public void send(GPSER gpser, int cf, int cm) throws Exception {
		// config1 is rebuilt from zero. config2 to config4 start from the values cached in vu, so
		// bits this method does not touch keep their last known state.
		byte config1 = 0;
		byte config2 = ((DalmeRelApp) u).vu.CONFIG2;
		byte config3 = ((DalmeRelApp) u).vu.CONFIG3;
		byte config4 = ((DalmeRelApp) u).vu.CONFIG4;

		// SEND CONFIG VIA GPSER
		config1 |= (cf << 4);
		// The mask 0xc4 keeps bits 2, 6 and 7 before cm is ORed in. updateConf4 later clears bits
		// 2 to 5 again, so only bits 0, 1, 6 and 7 of this result survive.
		config4 &= 0xc4;
		config4 |= cm;
		// CONFIG2
		config2 &= 0x38;
		// Bit 0 of config3 is inverted, so it is set when auto power-on is off. refresh reads
		// (CONFIG3 & 1) == 0 as checked.
		config3 &= 0xfe;// 11111110

		if (checkboxAutoBattTest.isSelected())
			config2 |= 1;
		if (comboBuzzer.getSelectedIndex() == 1)
			config2 |= 2;
		if (comboSens.getSelectedIndex() == 0)
			config2 |= 0x80;
		if (comboSens.getSelectedIndex() == 1)
			config2 |= 0x40;

		// The powerShare index goes into the low bits, cf into the bits from 4 upward, and 64 and
		// 128 mark autorestart and auto power-off.
		config1 |= powerShare.getSelectedIndex();
		if (checkboxAutoRestart.isSelected())
			config1 |= 64;
		if (checkboxAutopwroff.isSelected())
			config1 |= 128;
		if (!checkboxAutoPowerON.isSelected())
			config3 |= 1;
		// Bits 2 to 5 are applied last. This call also sets adjustOD1 for the warning at the end
		// of send.
		config4 = updateConf4(config4);

		// Each word packs two bytes; the first argument to DalmeRelApp.word goes with CONFIG2 or
		// CONFIG4, the second with CONFIG1 or CONFIG3.
		gpser.asyncExecute(gpser.writeNum(28, DalmeRelApp.word(config2, config1)));

		gpser.syncExecute(gpser.writeNum(29, DalmeRelApp.word(config4, config3)));
		
		// memdin is the value that refresh last copied from vu.MEMDIN.
		gpser.asyncExecute(gpser.writeNum(30, DalmeRelApp.word(memdin, tempoBL())));
		int tempoautrid;
		try {
			tempoautrid = Integer
					.parseInt(textFieldTempoAut.getText());
		} catch (Exception e) {
			tempoautrid = 300;
		}
		// Register 41 receives 65535 when the checkbox is off or the value is 65535 or more, and
		// refresh treats 65535 as disabled. Text that fails to parse becomes 300 before this test.
		if (checkboxAutLeft.isSelected() & tempoautrid < 65535)
			gpser.asyncExecute(gpser.writeNum(41, tempoautrid));
		else {
			gpser.asyncExecute(gpser.writeNum(41, 65535));
		}
		gpser.asyncExecute(gpser.writeNum(42, scrollbarMinByp
				.getValue()));
		gpser.asyncExecute(gpser.writeNum(43, scrollbarMaxByp
				.getValue()));

		// Delay text that fails to parse leaves 0.
		int ritPowerShareDelay = 0;
		try {
			ritPowerShareDelay = Integer.parseInt(ritPowerShare.getText());
		} catch (Exception e) {

		}
		gpser.asyncExecute(gpser.writeNum(51, ritPowerShareDelay));

		((DalmeRelApp) u).vu.CONFIG1 = config1;
		((DalmeRelApp) u).vu.CONFIG2 = config2;
		((DalmeRelApp) u).vu.CONFIG3 = config3;
		((DalmeRelApp) u).vu.CONFIG4 = config4;

		gpser.asyncExecute(gpser.writeNum(45, scrollbarMinEco.getValue()));
		gpser.asyncExecute(gpser.writeNum(46, scrollbarMaxEco.getValue()));
		// The low byte is the choice index plus 8, so "5%" at index 2 sends 10. refresh subtracts
		// 8 to restore the index.
		gpser.asyncExecute(gpser.writeNum(47, DalmeRelApp.word(
				((DalmeRelApp) u).vu.PLLSPEED, choiceTollAgg
						.getSelectedIndex() + 8)));
		((DalmeRelApp) u).vu.TOLLFREQAGGANCIO = choiceTollAgg
				.getSelectedIndex() + 8;

		// Register 48 holds the maximum load in its high byte and the autorestart wait in its low
		// byte. With the load checkbox off, the field holds 255, which refresh reads back as
		// disabled.
		int high = 0;
		int low = 0;
		try {
			low = Integer.parseInt(textFieldWaitAutorestart.getText());
		} catch (Exception e) {
			low = 5;
		}
		try {
			high = Integer.parseInt(textFieldSogliaCarico.getText());
		} catch (Exception e) {
			high = 103;
		}
		gpser.asyncExecute(gpser.writeNum(48, DalmeRelApp.word(high, low)));

		try {
			// The field shows hours and the register takes minutes, so 40 h is sent as 2400, as is
			// the fallback.
			low = Integer.parseInt(textFieldAutoBatTest.getText()) * 60;
		} catch (Exception e) {
			low = 40 * 60;
		}
		gpser.asyncExecute(gpser.writeNum(49, low));

		// Waits half a second, then rereads the nominal power synchronously so the dialog and
		// adjustPower see the updated vu values.
		Thread.sleep(500);
		int oldpowerw = ToolOutMode.vu.NOMINALPOWERW;
		int oldpowerva = ToolOutMode.vu.NOMINALPOWERVA;
		gpser.syncExecute(gpser.getNominal());
		// This is true only when updateConf4 in this call found bypass index 2 selected.
		if (adjustOD1) {
			JOptionPane
					.showMessageDialog(
							this,
							"Actual power is "
									+ ToolOutMode.vu.NOMINALPOWERVA
									+ " VA / "
									+ ToolOutMode.vu.NOMINALPOWERW
									+ " W. To activate the configuration turn off completely and then restart the UPS.",
							"DalmeRel", JOptionPane.WARNING_MESSAGE);
		}
		ToolInfo.adjustPower(ToolOutMode.vu);
	}

	/**
	 * 255 in the load field marks the limit as disabled, which matches the unchecked box and the
	 * hidden field.
	 */
	public void defaultConfiguration() {
		super.defaultConfiguration();
		scrollbarMinEco.setValue(200);
		textFieldMinEco.setText("200");
		scrollbarMaxEco.setValue(253);
		textFieldMaxEco.setText("253");
		choiceTollAgg.setSelectedIndex(2);
		textFieldWaitAutorestart.setText("5");
		checkboxSogliaCarico.setSelected(false);
		textFieldSogliaCarico.setText("255");
		textFieldSogliaCarico.setVisible(false);
		textFieldAutoBatTest.setText("40");
		checkboxAutoPowerON.setSelected(false);
	}

	/**
	 * Resets only the autorestart wait on top of the inherited reset.
	 */
	public void defaultConfiguration1() {
		super.defaultConfiguration1();
		textFieldWaitAutorestart.setText("5");

	}

	/**
	 * Resets only the battery-test interval, in hours, on top of the inherited reset.
	 */
	public void defaultConfiguration2() {
		super.defaultConfiguration2();
		textFieldAutoBatTest.setText("40");

	}

	/**
	 * Resets the eco and tolerance values like defaultConfiguration, but changes neither the load
	 * checkbox nor the visibility of the load field.
	 */
	private void defaultConfiguration3() {
		scrollbarMinEco.setValue(200);
		textFieldMinEco.setText("200");
		scrollbarMaxEco.setValue(253);
		textFieldMaxEco.setText("253");
		choiceTollAgg.setSelectedIndex(2);
		textFieldSogliaCarico.setText("255");
	}

	/**
	 * Each widget is set from a decoded field or bit of vu. CONFIG4 is copied first so that the
	 * bypass bits are read from the same value.
	 */
	public void refresh(VirtualVUps vu) {
		byte config4 = vu.CONFIG4;
		memdin = vu.MEMDIN;
		checkboxAutoBattTest.setSelected(vu.CONFIGBATTESTAU);
		if (vu.CONFIGBUZZERRID)
			comboBuzzer.setSelectedIndex(1);
		else
			comboBuzzer.setSelectedIndex(0);
		// A CONFIGSENSINT outside 0 to 2 leaves the current selection unchanged.
		if (vu.CONFIGSENSINT == 2)
			comboSens.setSelectedIndex(0);
		if (vu.CONFIGSENSINT == 1)
			comboSens.setSelectedIndex(1);
		if (vu.CONFIGSENSINT == 0)
			comboSens.setSelectedIndex(2);
		powerShare.setSelectedIndex(vu.CONFIGPWRSHR);
		// A POWERSS character of '0' hides all five power-share widgets.
		if ((vu.POWERSS) == '0') {
			labelPowerShare.setVisible(false);
			powerShare.setVisible(false);
			labelRitPowerShare.setVisible(false);
			labelRitPowerShares.setVisible(false);
			ritPowerShare.setVisible(false);
		}
		checkboxAutoRestart.setSelected(vu.CONFIGAUTOREST);
		checkboxAutopwroff.setSelected(vu.CONFIGAUTOPWROF);
		checkboxAutoPowerON.setSelected((vu.CONFIG3 & 0x01) == 0);
		textFieldTempoBL.setText(vu.TEMPOBL + "");
		checkboxAutLeft.setSelected(vu.TEMPOAUTONRID != 65535);
		textFieldTempoAut.setVisible(vu.TEMPOAUTONRID != 65535);
		if (vu.TEMPOAUTONRID != 65535)
			textFieldTempoAut.setText(vu.TEMPOAUTONRID + "");

		scrollbarMinByp.setValue(vu.SOGLIAMINBYPASS);
		scrollbarMaxByp.setValue(vu.SOGLIAMAXBYPASS);
		textFieldMinByp.setText("" + scrollbarMinByp.getValue());
		textFieldMaxByp.setText("" + scrollbarMaxByp.getValue());
		// The tolerance box is checked when bit 4 (0x10) of CONFIG4 is clear.
		checkBoxTollAgg.setSelected((config4 & 0x10) != 16);
		scrollbarMinEco.setValue(vu.SOGLIAMINECO);
		textFieldMinEco.setText(scrollbarMinEco.getValue() + "");
		scrollbarMaxEco.setValue(vu.SOGLIAMAXECO);
		textFieldMaxEco.setText(scrollbarMaxEco.getValue() + "");
		// Values 8 to 15 map to the eight items. A larger value makes setSelectedIndex throw
		// IllegalArgumentException, and the selection then falls back to index 0.
		try {
			choiceTollAgg.setSelectedIndex(vu.TOLLFREQAGGANCIO - 8);
		} catch (Exception e) {
			choiceTollAgg.setSelectedIndex(0);
		}
		// Masking turns the signed byte into 0 to 255, so a byte of -1 becomes 255, meaning no
		// limit.
		int soglia = (vu.SOGLIACARICO) & 0xff;
		checkboxSogliaCarico
				.setSelected(soglia != 255);
		textFieldSogliaCarico.setVisible(soglia != 255);
		textFieldSogliaCarico.setText(soglia + "");
		textFieldWaitAutorestart
				.setVisible(checkboxAutoRestart.isSelected());
		textFieldWaitAutorestart.setText(vu.ATTRIACCRITORNORETE + "");

		textFieldAutoBatTest.setVisible(checkboxAutoBattTest.isSelected());
		// The device keeps minutes and the field shows hours, using integer division: 2400 shows
		// 40, and 90 shows 1.
		textFieldAutoBatTest.setText((vu.INTERVTESTBATTERIA / 60) + "");

		// Bits 2 to 5 of CONFIG4 select bypass mode: 0x08 is "Disabled w/ link", 0x18 is "Disabled
		// w/o link", and any other value falls back to "Enabled". updateConf4 writes the same
		// patterns. The selection made here shows no warning.
		refreshing = true;
		if ((config4 & 0x3C) == 8) {
			comboBypassMode.setSelectedIndex(1);
		} else if ((config4 & 0x3c) == 0x18) {
			comboBypassMode.setSelectedIndex(2);
		} else {
			comboBypassMode.setSelectedIndex(0);
		}
		refreshing = false;

		// The warning listener is added only while the combo has no action listeners, so repeated
		// refresh calls do not stack dialogs.
		if(comboBypassMode.getActionListeners().length==0)
		comboBypassMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The refreshing guard stops the programmatic selection made in refresh from
				// raising the dialog.
				if (comboBypassMode.getSelectedIndex() == 2 && !refreshing) {
					JOptionPane
							.showMessageDialog(
									ToolConfOD1.this,
									"Warning! The UPS in this configuration will be downgraded.",
									"DalmeRel", JOptionPane.WARNING_MESSAGE);
				}

			}
		});

	}

	@Override
	void initComponents() {
		// The inherited widgets must exist first, because this method moves, hides and refills
		// several of them.
		super.initComponents();
		labelBuzzer.setVisible(false);
		comboBuzzer.setVisible(false);
		// Minimum Eco Mode Threshold
		labelMinEco = new JLabel("Minimum eco mode threshold");
		labelMaxEco = new JLabel("Maximum eco mode threshold");
		labelMinEco.setBounds(20, 283, 170, 21);
		labelMaxEco.setBounds(20, 313, 170, 21);
		add(labelMinEco);
		add(labelMaxEco);

		textFieldMinEco = new JTextField();
		textFieldMaxEco = new JTextField();

		// A new JScrollBar has a visible amount of 10, so the highest reachable value is the
		// maximum minus 10. Setting the minimum after the maximum clamps the initial value from 0
		// up to 180.
		scrollbarMinEco = new JScrollBar();
		scrollbarMinEco.setOrientation(JScrollBar.HORIZONTAL);
		scrollbarMinEco.setMaximum(230);
		scrollbarMinEco.setMinimum(180);
		add(scrollbarMinEco);
		scrollbarMinEco.setBounds(290, 283, 175, 20);
		scrollbarMinEco.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				textFieldMinEco.setText(e.getValue() + "");
			}
		});
		textFieldMinEco.setText(scrollbarMinEco.getValue() + "");
		// The eco text fields are read-only mirrors, and the adjustment listeners keep them equal
		// to their scrollbars.
		textFieldMinEco.setEditable(false);
		add(textFieldMinEco);
		// Fields are 21 pixels tall on Windows and 30 on other systems. The same split is repeated
		// for every field below.
		if (OsType.isWindows())
			textFieldMinEco.setBounds(220, 283, 50, 21);
		else
			textFieldMinEco.setBounds(220, 283, 50, 30);

		scrollbarMaxEco = new JScrollBar();
		scrollbarMaxEco.setOrientation(JScrollBar.HORIZONTAL);
		scrollbarMaxEco.setMaximum(274);
		scrollbarMaxEco.setMinimum(240);
		add(scrollbarMaxEco);
		scrollbarMaxEco.setBounds(290, 313, 175, 20);
		scrollbarMaxEco.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				textFieldMaxEco.setText(e.getValue() + "");
			}
		});
		textFieldMaxEco.setText(scrollbarMaxEco.getValue() + "");
		textFieldMaxEco.setEditable(false);
		add(textFieldMaxEco);
		if (OsType.isWindows())
			textFieldMaxEco.setBounds(220, 313, 50, 21);
		else
			textFieldMaxEco.setBounds(220, 313, 50, 30);
		labelTollByp = new JLabel("Bypass freq. tol.");
		labelTollByp.setBounds(290, 180, 100, 20);
		labelTollAgg.setBounds(290, 60, 85, 20);
		add(labelTollAgg);

		choiceTollAgg = new JComboBox();
		choiceTollAgg.addItem("3%");
		choiceTollAgg.addItem("4%");
		choiceTollAgg.addItem("5%");
		choiceTollAgg.addItem("6%");
		choiceTollAgg.addItem("7%");
		choiceTollAgg.addItem("8%");
		choiceTollAgg.addItem("9%");
		choiceTollAgg.addItem("10%");
		choiceTollAgg.setBounds(410, 60, 105, 20);
		add(choiceTollAgg);

		JLabel l = new JLabel("[±%]");
		l.setBounds(375, 60, 35, 21);
		add(l);

		l = new JLabel("[sec]");
		l.setBounds(185, 20, 35, 21);
		add(l);

		checkboxSogliaCarico = new JCheckBox("Maximum load");
		checkboxSogliaCarico.setBounds(20, 100, 120, 21);
		add(checkboxSogliaCarico);
		l = new JLabel("[%]");
		l.setBounds(185, 100, 35, 21);
		add(l);
		// Checking the box fills in 103 and unchecking it fills in 255, which keeps the field
		// consistent with how refresh and send read it.
		checkboxSogliaCarico.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				textFieldSogliaCarico.setVisible(checkboxSogliaCarico
						.isSelected());
				if (checkboxSogliaCarico.isSelected())
					textFieldSogliaCarico.setText("103");
				else
					textFieldSogliaCarico.setText("255");
			}
		});

		textFieldSogliaCarico = new JTextField();
		if (OsType.isWindows())
			textFieldSogliaCarico.setBounds(220, 100, 50, 21);
		else
			textFieldSogliaCarico.setBounds(220, 100, 50, 30);

		add(textFieldSogliaCarico);
		// Clamps typed values to 0 to 103 but leaves 255 alone. Empty or non-numeric text becomes
		// "0", so 150 becomes 103.
		textFieldSogliaCarico.getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void removeUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void changedUpdate(DocumentEvent e) {
						// Swing forbids changing a document inside its own change notification, so
						// the correction runs later on the event thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									int i = Integer
											.parseInt(textFieldSogliaCarico
													.getText());
									if (i == 255)
										return;
									if (i < 0)
										textFieldSogliaCarico.setText("0");
									if (i > 103)
										textFieldSogliaCarico.setText("103");
								} catch (NumberFormatException ex) {
									textFieldSogliaCarico.setText("0");
								}
							}
						});
					}
				});

		// This field accepts 0 to 255 seconds, and empty or non-numeric text becomes "0".
		textFieldWaitAutorestart = new JTextField();
		if (OsType.isWindows())
			textFieldWaitAutorestart.setBounds(220, 19, 50, 21);
		else
			textFieldWaitAutorestart.setBounds(220, 19, 50, 30);
		add(textFieldWaitAutorestart);
		textFieldWaitAutorestart.getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void removeUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void changedUpdate(DocumentEvent e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									int i = Integer
											.parseInt(textFieldWaitAutorestart
													.getText());
									if (i < 0)
										textFieldWaitAutorestart.setText("0");
									if (i > 255)
										textFieldWaitAutorestart
												.setText("255");
								} catch (NumberFormatException ex) {
									textFieldWaitAutorestart.setText("0");
								}
							}
						});
					}
				});

		checkboxAutoRestart.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				textFieldWaitAutorestart.setVisible(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		l = new JLabel("[h]");
		l.setBounds(185, 80, 35, 21);
		add(l);

		// This field accepts 0 to 1000 hours, and empty or non-numeric text becomes "0".
		textFieldAutoBatTest = new JTextField();
		if (OsType.isWindows())
			textFieldAutoBatTest.setBounds(220, 80, 50, 21);
		else
			textFieldAutoBatTest.setBounds(220, 80, 50, 30);
		add(textFieldAutoBatTest);
		textFieldAutoBatTest.getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void removeUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void changedUpdate(DocumentEvent e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									int i = Integer
											.parseInt(textFieldAutoBatTest
													.getText());
									if (i < 0)
										textFieldAutoBatTest.setText("0");
									if (i > 1000)
										textFieldAutoBatTest.setText("1000");
								} catch (NumberFormatException ex) {
									textFieldAutoBatTest.setText("0");
								}
							}
						});
					}
				});

		checkboxAutoBattTest.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				textFieldAutoBatTest.setVisible(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		// The inherited items are replaced with the three modes that refresh decodes and
		// updateConf4 encodes, in that index order.
		comboBypassMode.removeAllItems();
		comboBypassMode.addItem("Enabled");
		comboBypassMode.addItem("Disabled w/ link");
		comboBypassMode.addItem("Disabled w/o link");
		// Children 0 and 1 are addressed by their position in add order, so adding widgets earlier
		// in the base class would shift which components move.
		getComponent(0).setBounds(295, 360, 100, 20);
		getComponent(1).setBounds(100, 360, 100, 20);
		JLabel volt = new JLabel("[V]");
		volt.setBounds(200, 283, 20, 20);
		add(volt);
		volt = new JLabel("[V]");
		volt.setBounds(200, 313, 20, 20);
		add(volt);

		setBounds(0, 30, 530, 430);
		labelTempoBL.setBounds(290, 40, 85, 21);
		textFieldTempoBL.setBounds(410, 40, 105, 21);
		// Child 17 is hidden by its position in add order, so the same dependence on add order
		// applies.
		getComponent(17).setVisible(false);
		l = new JLabel("[min]");
		l.setBounds(375, 40, 35, 21);
		add(l);
		checkboxAutoPowerON = new JCheckBox("Auto power on");
		checkboxAutoPowerON.setBounds(290, 20, 105, 21);
		add(checkboxAutoPowerON);

	}

	/**
	 * Static, so it reads comboBypassMode through a static field. It clears bits 2 to 5, then sets
	 * 0x08 for index 1 or 0x18 for index 2. With index 2, 0xC7 becomes 0xC3 and then 0xDB. It also
	 * sets adjustOD1 as a side effect.
	 */
	static byte updateConf4(byte config4) {
		config4 &= 0xC3;
		if (comboBypassMode.getSelectedIndex() == 1) {
			config4 |= 8;
		}
		if (comboBypassMode.getSelectedIndex() == 2) {
			config4 |= 24;
		}
		if (comboBypassMode.getSelectedIndex() == 3) {
			config4 |= 32;
		}
		adjustOD1 = comboBypassMode.getSelectedIndex() == 2;
		return config4;
	}
}
