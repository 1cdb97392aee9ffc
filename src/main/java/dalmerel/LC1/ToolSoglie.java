/*
 * Edits four voltage thresholds, their paired comeback values and two frequency limits, then
 * writes them over the GPSER connection. The Threshold tab holds a grid of threshold spinners with
 * rows High, Buck, Boost and Low and columns 200, 208, 220, 230 and 240 V, plus two sliders. The
 * inner ToolHisteric panel forms the Comeback tab with a matching grid. SoglieListener ties each
 * comeback spinner to its threshold, keeping it 8 below for High and Buck and 8 above for Boost
 * and Low. Callers store data with refresh(vu) before setView reads it; either Send button checks
 * every pair and only then issues 22 register writes.
 */
package dalmerel.LC1;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import dalmerel.DalmeRelApp;

public class ToolSoglie extends JDialog{
    /**
     * Comeback tab panel, assigned inside initComponents when the tab pane is built; setView,
     * refresh and the Threshold tab's Send all go through it, so it must be set before any of them
     * runs.
     */
    ToolHisteric toolHisteric;

    /**
     * Connection handed to send when either Send button is pressed; the dialog uses it for nothing
     * else.
     */
    GPSER gpser;
    /**
     * Last data object given to refresh, null until then; setView reads its threshold and comeback
     * arrays from here rather than taking them as a parameter.
     */
    VirtualVUps vu;

    /**
     * Order matters: initComponents creates every spinner, slider and the ToolHisteric tab, which
     * attaches the comeback listeners, and only then does setDefault install the threshold models
     * and slider ranges. Because the slider listeners exist by that point, setDefault's slider
     * changes also give the two frequency labels their first text.
     */
    public ToolSoglie(Frame parent,GPSER gpser,boolean modal) {
        super(parent,modal);
        this.gpser=gpser;
        initComponents();
        setDefault();
    }
    /**
     * Delegates to the Comeback panel, which fills the spinners of both tabs and sets the enabled
     * state of controls on both.
     */
    public void setView(int view) {
        toolHisteric.setView(view);
    }
    /**
     * Stores vu before delegating, so a later setView reads offsets from the same data the screen
     * was just filled from.
     */
    public void refresh(VirtualVUps vu) {
        this.vu=vu;
        toolHisteric.refresh(vu);
    }
    /**
     * Each SpinnerNumberModel is (value, minimum, maximum, step), so replacing the model resets
     * both the value and its bounds. Each group of four follows the rows High, Buck, Boost, Low
     * for one column: 1-4 is 200 V, 9-12 is 208 V, 13-16 is 220 V, 17-20 is 230 V and 21-24 is 240
     * V. For example jSpinner1, the 200 V High threshold, starts at 256 within 236 to 256.
     */
    private void setDefault() {
        jSpinner1.setModel(new SpinnerNumberModel(256,236,256,1));
        jSpinner2.setModel(new SpinnerNumberModel(230,212,230,1));
        jSpinner3.setModel(new SpinnerNumberModel(184,184,190,1));
        jSpinner4.setModel(new SpinnerNumberModel(160,160,165,1));
        
        jSpinner9.setModel(new SpinnerNumberModel(263,244,266,1));
        jSpinner10.setModel(new SpinnerNumberModel(229,220,239,1));
        jSpinner11.setModel(new SpinnerNumberModel(177,166,187,1));
        jSpinner12.setModel(new SpinnerNumberModel(160,160,165,1));

        jSpinner13.setModel(new SpinnerNumberModel(281,259,281,1));
        jSpinner14.setModel(new SpinnerNumberModel(253,233,253,1));
        jSpinner15.setModel(new SpinnerNumberModel(184,184,198,1));
        jSpinner16.setModel(new SpinnerNumberModel(160,160,172,1));

        jSpinner17.setModel(new SpinnerNumberModel(294,271,294,1));
        jSpinner18.setModel(new SpinnerNumberModel(265,244,265,1));
        jSpinner19.setModel(new SpinnerNumberModel(184,184,207,1));
        jSpinner20.setModel(new SpinnerNumberModel(160,160,180,1));

        jSpinner21.setModel(new SpinnerNumberModel(294,283,294,1));
        jSpinner22.setModel(new SpinnerNumberModel(276,254,276,1));
        jSpinner23.setModel(new SpinnerNumberModel(192,192,216,1));
        jSpinner24.setModel(new SpinnerNumberModel(167,167,188,1));
        
        // Minimum and maximum are set before the value because a JSlider clamps its value to the
        // current range: with the initial 0 to 100 range, setValue(460) would end at 100. The
        // final 460 shows as 46.0Hz through the change listener.
        jSlider1.setMinimum(400);
        jSlider1.setMaximum(480);
        jSlider1.setValue(460);

        // The range 520 to 550 gives labels from 52.0Hz to 55.0Hz; the default 540 shows 54.0Hz.
        jSlider2.setMinimum(520); 
        jSlider2.setMaximum(550);
        jSlider2.setValue(540);
    }
    /**
     * Builds the Threshold tab. The outer spinners must all exist before the ToolHisteric panel is
     * constructed further down, because that constructor hooks listeners onto them.
     */
    private void initComponents() {
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jSpinner1 = new JSpinner();
        jSpinner2 = new JSpinner();
        jSpinner3 = new JSpinner();
        jSpinner4 = new JSpinner();
        jLabel1 = new JLabel();
        jSpinner9 = new JSpinner();
        jSpinner10 = new JSpinner();
        jSpinner11 = new JSpinner();
        jSpinner12 = new JSpinner();
        jSpinner13 = new JSpinner();
        jSpinner14 = new JSpinner();
        jSpinner15 = new JSpinner();
        jSpinner16 = new JSpinner();
        jLabel7 = new JLabel();
        jSpinner17 = new JSpinner();
        jSpinner18 = new JSpinner();
        jSpinner19 = new JSpinner();
        jSpinner20 = new JSpinner();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jSpinner21 = new JSpinner();
        jSpinner22 = new JSpinner();
        jSpinner23 = new JSpinner();
        jSpinner24 = new JSpinner();
        jLabel11 = new JLabel();
        jSlider1 = new JSlider();
        jSlider2 = new JSlider();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jLabel2.setText("High threshold");

        jLabel3.setText("Buck threshold");

        jLabel4.setText("Boost threshold");

        jLabel5.setText("Low threshold");

        // Column headers: jLabel6, jLabel1, jLabel7, jLabel8 and jLabel11 head the 200, 208, 220,
        // 230 and 240 V columns in the layout below, while jLabel2 to jLabel5 label the four rows.
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("200V");

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("208V");

        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("220V");

        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("230V");

        jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel11.setText("240V");
       
        // jLabel9 and jLabel10 get text only from these two listeners, so they stay blank until a
        // slider's state changes; attaching them here, before setDefault moves the sliders, fills
        // both labels on opening.
        jSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider1StateChanged(evt);
            }
        });

        jSlider2.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider2StateChanged(evt);
            }
        });

        jButton1.setText("Send");
        // The Threshold tab's Send runs the Comeback panel's handler, so pressing Send on either
        // tab validates all 20 threshold/comeback pairs and writes everything, including both
        // slider values.
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toolHisteric.jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Default");
        // Calls ToolSoglie.setDefault, which resets the threshold models and the sliders; the
        // comeback models are reset separately by the Comeback tab's Default.
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setDefault();
            }
        });

        // p carries the threshold grid laid out below; the second tab is the ToolHisteric panel
        // itself.
        JPanel p=new JPanel();
        JTabbedPane jt=new JTabbedPane();
        jt.add(p,"Threshold");
        // Must come after the outer spinners are created above: the ToolHisteric constructor
        // attaches SoglieListeners to jSpinner1 through jSpinner24, which would still be null
        // earlier. The same expression sets toolHisteric, which setView, refresh and the Send
        // button rely on.
        jt.add(toolHisteric=new ToolHisteric(),"Comeback");
        getContentPane().add(jt);

        // Horizontally: row labels, then the 200 V and 208 V columns, with jLabel9 and jLabel10
        // stretched beneath them; to the right, a block with the 220, 230 and 240 V columns and
        // the two sliders stretched across it. The buttons share a row with fixed 135-pixel gaps
        // on both sides.
        GroupLayout layout = new GroupLayout(p);
        p.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(jLabel3)
                            .add(jLabel4)
                            .add(jLabel5))
                        .add(29, 29, 29)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jSpinner4)
                            .add(jSpinner3)
                            .add(jSpinner2)
                            .add(jSpinner1)
                            .add(jLabel6, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jSpinner12)
                            .add(jSpinner11)
                            .add(jSpinner9, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                            .add(jSpinner10)
                            .add(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(GroupLayout.LEADING, jLabel9, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jLabel10, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jSlider2, 0, 0, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jSpinner13, GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE)
                            .add(jSpinner14)
                            .add(jSpinner15)
                            .add(jSpinner16))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jSpinner17, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
                            .add(jSpinner18)
                            .add(jSpinner19)
                            .add(jSpinner20))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jSpinner22)
                            .add(jSpinner21, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
                            .add(jSpinner23)
                            .add(jSpinner24)))
                    .add(jSlider1, 0, 0, Short.MAX_VALUE))
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .add(135, 135, 135)
                .add(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButton2)
                .add(135, 135, 135))
        );
        // Vertically: the voltage header row, four baseline-aligned rows (High, Buck, Boost, Low),
        // each holding a row label and five spinners, then jLabel9 beside jSlider1, jLabel10
        // beside jSlider2, and finally the two buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jLabel1)
                    .add(jLabel7)
                    .add(jLabel8)
                    .add(jLabel11))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner21, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jSpinner2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner18, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner22, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jSpinner3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner19, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner23, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jSpinner4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner16, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner20, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinner24, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jLabel9)
                    .add(GroupLayout.TRAILING, jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jSlider2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel10))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButton2))
                .addContainerGap())
        );

        // Sizes the dialog after the tab pane has been added, so this pack, not the one
        // ToolHisteric runs while it is being constructed, accounts for both tabs.
        pack();
    }
    /**
     * Slider units are tenths of a hertz: 540 / 10.0F gives the label High frequency threshold:
     * 54.0Hz.
     */
    private void jSlider2StateChanged(ChangeEvent evt) {
        jLabel10.setText("High frequency threshold: "+jSlider2.getValue()/10.0F+"Hz");
    }
    /**
     * Same tenths-of-a-hertz scale: the default 460 shows 46.0Hz, and the range ends 400 and 480
     * show 40.0Hz and 48.0Hz.
     */
    private void jSlider1StateChanged(ChangeEvent evt) {
        jLabel9.setText("Low frequency threshold: "+jSlider1.getValue()/10.0F+"Hz");
    }

    /**
     * Comeback tab. As an inner class it uses the dialog's threshold spinners, sliders, buttons
     * and vu directly; its own controls carry an x suffix and mirror the outer numbering, so
     * jSpinner1x is the comeback of jSpinner1.
     */
    class ToolHisteric extends JPanel {
        /**
         * Runs from inside the outer initComponents. Each threshold spinner gets a listener for
         * its comeback: false (subtract 8) for the High and Buck rows, true (add 8) for Boost and
         * Low, matching the checks in jButton1ActionPerformed. The setDefault call here installs
         * only the comeback models; the thresholds get theirs from the outer setDefault
         * afterwards.
         */
        public ToolHisteric() {
            initComponents();
            jSpinner1.addChangeListener(new SoglieListener(jSpinner1x,false));
            jSpinner2.addChangeListener(new SoglieListener(jSpinner2x,false));
            jSpinner3.addChangeListener(new SoglieListener(jSpinner3x,true));
            jSpinner4.addChangeListener(new SoglieListener(jSpinner4x,true));
            jSpinner9.addChangeListener(new SoglieListener(jSpinner9x,false));
            jSpinner10.addChangeListener(new SoglieListener(jSpinner10x,false));
            jSpinner11.addChangeListener(new SoglieListener(jSpinner11x,true));
            jSpinner12.addChangeListener(new SoglieListener(jSpinner12x,true));
            jSpinner13.addChangeListener(new SoglieListener(jSpinner13x,false));
            jSpinner14.addChangeListener(new SoglieListener(jSpinner14x,false));
            jSpinner15.addChangeListener(new SoglieListener(jSpinner15x,true));
            jSpinner16.addChangeListener(new SoglieListener(jSpinner16x,true));
            jSpinner17.addChangeListener(new SoglieListener(jSpinner17x,false));
            jSpinner18.addChangeListener(new SoglieListener(jSpinner18x,false));
            jSpinner19.addChangeListener(new SoglieListener(jSpinner19x,true));
            jSpinner20.addChangeListener(new SoglieListener(jSpinner20x,true));
            jSpinner21.addChangeListener(new SoglieListener(jSpinner21x,false));
            jSpinner22.addChangeListener(new SoglieListener(jSpinner22x,false));
            jSpinner23.addChangeListener(new SoglieListener(jSpinner23x,true));
            jSpinner24.addChangeListener(new SoglieListener(jSpinner24x,true));
            setDefault();
        }
        /**
         * Shows the four entries starting at offset view in each threshold and comeback array; for
         * example view 8 reads indices 8 to 11 and makes the screen editable. It reads the
         * dialog's vu, so refresh must have stored one first. The sliders keep their values.
         */
        public void setView(int view) {
            // Within each column the thresholds are set before the comebacks: each threshold
            // change fires its SoglieListener, which overwrites the comeback with the threshold
            // plus or minus 8, and the comeback lines that follow then put the stored array values
            // back.
            jSpinner1.setValue(vu.threshold200[0+view]);
            jSpinner2.setValue(vu.threshold200[1+view]);
            jSpinner3.setValue(vu.threshold200[2+view]);
            jSpinner4.setValue(vu.threshold200[3+view]);
            jSpinner1x.setValue(vu.comeback200[0+view]);
            jSpinner2x.setValue(vu.comeback200[1+view]);
            jSpinner3x.setValue(vu.comeback200[2+view]);
            jSpinner4x.setValue(vu.comeback200[3+view]);

            jSpinner9.setValue(vu.threshold208[0+view]);
            jSpinner10.setValue(vu.threshold208[1+view]);
            jSpinner11.setValue(vu.threshold208[2+view]);
            jSpinner12.setValue(vu.threshold208[3+view]);
            jSpinner9x.setValue(vu.comeback208[0+view]);
            jSpinner10x.setValue(vu.comeback208[1+view]);
            jSpinner11x.setValue(vu.comeback208[2+view]);
            jSpinner12x.setValue(vu.comeback208[3+view]);

            jSpinner13.setValue(vu.threshold220[0+view]);
            jSpinner14.setValue(vu.threshold220[1+view]);
            jSpinner15.setValue(vu.threshold220[2+view]);
            jSpinner16.setValue(vu.threshold220[3+view]);
            jSpinner13x.setValue(vu.comeback220[0+view]);
            jSpinner14x.setValue(vu.comeback220[1+view]);
            jSpinner15x.setValue(vu.comeback220[2+view]);
            jSpinner16x.setValue(vu.comeback220[3+view]);

            jSpinner17.setValue(vu.threshold230[0+view]);
            jSpinner18.setValue(vu.threshold230[1+view]);
            jSpinner19.setValue(vu.threshold230[2+view]);
            jSpinner20.setValue(vu.threshold230[3+view]);
            jSpinner17x.setValue(vu.comeback230[0+view]);
            jSpinner18x.setValue(vu.comeback230[1+view]);
            jSpinner19x.setValue(vu.comeback230[2+view]);
            jSpinner20x.setValue(vu.comeback230[3+view]);

            jSpinner21.setValue(vu.threshold240[0+view]);
            jSpinner22.setValue(vu.threshold240[1+view]);
            jSpinner23.setValue(vu.threshold240[2+view]);
            jSpinner24.setValue(vu.threshold240[3+view]);
            jSpinner21x.setValue(vu.comeback240[0+view]);
            jSpinner22x.setValue(vu.comeback240[1+view]);
            jSpinner23x.setValue(vu.comeback240[2+view]);
            jSpinner24x.setValue(vu.comeback240[3+view]);

            // Only view 8 enables the thresholds, the sliders and all four buttons; any other view
            // is read-only. The comeback spinners are not touched here and stay disabled by their
            // SoglieListener.
            jSpinner1.setEnabled(view==8);
            jSpinner2.setEnabled(view==8);
            jSpinner3.setEnabled(view==8);
            jSpinner4.setEnabled(view==8);
            jSpinner9.setEnabled(view==8);
            jSpinner10.setEnabled(view==8);
            jSpinner11.setEnabled(view==8);
            jSpinner12.setEnabled(view==8);
            jSpinner13.setEnabled(view==8);
            jSpinner14.setEnabled(view==8);
            jSpinner15.setEnabled(view==8);
            jSpinner16.setEnabled(view==8);
            jSpinner17.setEnabled(view==8);
            jSpinner18.setEnabled(view==8);
            jSpinner19.setEnabled(view==8);
            jSpinner20.setEnabled(view==8);
            jSpinner21.setEnabled(view==8);
            jSpinner22.setEnabled(view==8);
            jSpinner23.setEnabled(view==8);
            jSpinner24.setEnabled(view==8);
            jSlider1.setEnabled(view==8);
            jSlider2.setEnabled(view==8);
            jButton1.setEnabled(view==8);
            jButton1x.setEnabled(view==8);
            jButton2.setEnabled(view==8);
            jButton2x.setEnabled(view==8);
        }
        /**
         * Loads indices 0 to 3 of each array, the same spinner values setView(0) would show, but
         * leaves the enabled state alone, and also copies the two bypass limits into the sliders.
         */
        private void refresh(VirtualVUps vu) {
            // Thresholds go before comebacks in every column for the same listener reason as in
            // setView.
            jSpinner1.setValue(vu.threshold200[0]);
            jSpinner2.setValue(vu.threshold200[1]);
            jSpinner3.setValue(vu.threshold200[2]);
            jSpinner4.setValue(vu.threshold200[3]);
            jSpinner1x.setValue(vu.comeback200[0]);
            jSpinner2x.setValue(vu.comeback200[1]);
            jSpinner3x.setValue(vu.comeback200[2]);
            jSpinner4x.setValue(vu.comeback200[3]);

            jSpinner9.setValue(vu.threshold208[0]);
            jSpinner10.setValue(vu.threshold208[1]);
            jSpinner11.setValue(vu.threshold208[2]);
            jSpinner12.setValue(vu.threshold208[3]);
            jSpinner9x.setValue(vu.comeback208[0]);
            jSpinner10x.setValue(vu.comeback208[1]);
            jSpinner11x.setValue(vu.comeback208[2]);
            jSpinner12x.setValue(vu.comeback208[3]);

            jSpinner13.setValue(vu.threshold220[0]);
            jSpinner14.setValue(vu.threshold220[1]);
            jSpinner15.setValue(vu.threshold220[2]);
            jSpinner16.setValue(vu.threshold220[3]);
            jSpinner13x.setValue(vu.comeback220[0]);
            jSpinner14x.setValue(vu.comeback220[1]);
            jSpinner15x.setValue(vu.comeback220[2]);
            jSpinner16x.setValue(vu.comeback220[3]);

            jSpinner17.setValue(vu.threshold230[0]);
            jSpinner18.setValue(vu.threshold230[1]);
            jSpinner19.setValue(vu.threshold230[2]);
            jSpinner20.setValue(vu.threshold230[3]);
            jSpinner17x.setValue(vu.comeback230[0]);
            jSpinner18x.setValue(vu.comeback230[1]);
            jSpinner19x.setValue(vu.comeback230[2]);
            jSpinner20x.setValue(vu.comeback230[3]);

            jSpinner21.setValue(vu.threshold240[0]);
            jSpinner22.setValue(vu.threshold240[1]);
            jSpinner23.setValue(vu.threshold240[2]);
            jSpinner24.setValue(vu.threshold240[3]);
            jSpinner21x.setValue(vu.comeback240[0]);
            jSpinner22x.setValue(vu.comeback240[1]);
            jSpinner23x.setValue(vu.comeback240[2]);
            jSpinner24x.setValue(vu.comeback240[3]);

            // JSlider clamps to its range, so a stored value outside 400 to 480 or 520 to 550
            // shows as the nearest end; for example 500 on jSlider1 shows 480, and Send would then
            // write 480. A changed value also updates the frequency label.
            jSlider1.setValue(vu.SOGLIAMINBYPASS);
            jSlider2.setValue(vu.SOGLIAMAXBYPASS);
        }
        /**
         * Each comeback default is the default threshold moved 8 the way its listener moves it,
         * for example 256 to 248 for 200 V High and 184 to 192 for 200 V Boost, so a fully
         * defaulted screen passes the Send checks. Each range reaches 8 below the threshold
         * minimum for High and Buck (236 gives 228) or 8 above the threshold maximum for Boost and
         * Low (190 gives 198).
         */
        private void setDefault() {
            jSpinner1x.setModel(new SpinnerNumberModel(248,228,256,1));
            jSpinner2x.setModel(new SpinnerNumberModel(222,204,230,1));
            jSpinner3x.setModel(new SpinnerNumberModel(192,184,198,1));
            jSpinner4x.setModel(new SpinnerNumberModel(168,160,173,1));

            jSpinner9x.setModel(new SpinnerNumberModel(255,236,266,1));
            jSpinner10x.setModel(new SpinnerNumberModel(221,212,239,1));
            jSpinner11x.setModel(new SpinnerNumberModel(185,166,195,1));
            jSpinner12x.setModel(new SpinnerNumberModel(168,160,173,1));

            jSpinner13x.setModel(new SpinnerNumberModel(273,251,281,1));
            jSpinner14x.setModel(new SpinnerNumberModel(245,225,253,1));
            jSpinner15x.setModel(new SpinnerNumberModel(192,184,206,1));
            jSpinner16x.setModel(new SpinnerNumberModel(168,160,180,1));

            jSpinner17x.setModel(new SpinnerNumberModel(286,263,294,1));
            jSpinner18x.setModel(new SpinnerNumberModel(257,236,265,1));
            jSpinner19x.setModel(new SpinnerNumberModel(192,184,215,1));
            jSpinner20x.setModel(new SpinnerNumberModel(168,160,188,1));

            jSpinner21x.setModel(new SpinnerNumberModel(286,275,294,1));
            jSpinner22x.setModel(new SpinnerNumberModel(268,246,276,1));
            jSpinner23x.setModel(new SpinnerNumberModel(200,192,224,1));
            jSpinner24x.setModel(new SpinnerNumberModel(175,167,196,1));
        }
        /**
         * Builds the comeback grid with the same row and column arrangement as the Threshold tab,
         * but without the sliders.
         */
        private void initComponents() {
            jLabel2x = new JLabel();
            jLabel3x = new JLabel();
            jLabel4x = new JLabel();
            jLabel5x = new JLabel();
            jLabel6x = new JLabel();
            jSpinner1x = new JSpinner();
            jSpinner2x = new JSpinner();
            jSpinner3x = new JSpinner();
            jSpinner4x = new JSpinner();
            jLabel1x = new JLabel();
            jSpinner9x = new JSpinner();
            jSpinner10x = new JSpinner();
            jSpinner11x = new JSpinner();
            jSpinner12x = new JSpinner();
            jSpinner13x = new JSpinner();
            jSpinner14x = new JSpinner();
            jSpinner15x = new JSpinner();
            jSpinner16x = new JSpinner();
            jLabel7x = new JLabel();
            jSpinner17x = new JSpinner();
            jSpinner18x = new JSpinner();
            jSpinner19x = new JSpinner();
            jSpinner20x = new JSpinner();
            jLabel8x = new JLabel();
            jSpinner21x = new JSpinner();
            jSpinner22x = new JSpinner();
            jSpinner23x = new JSpinner();
            jSpinner24x = new JSpinner();
            jLabel11x = new JLabel();
            jButton1x = new JButton();
            jButton2x = new JButton();

            // JPanel has no setDefaultCloseOperation, so this call resolves to the enclosing
            // ToolSoglie dialog.
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            jLabel2x.setText("High comeback");

            jLabel3x.setText("Buck comeback");

            jLabel4x.setText("Boost comeback");

            jLabel5x.setText("Low comeback");

            jLabel6x.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel6x.setText("200V");

            jLabel1x.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel1x.setText("208V");

            jLabel7x.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel7x.setText("220V");

            jLabel8x.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel8x.setText("230V");

            jLabel11x.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel11x.setText("240V");

            jButton1x.setText("Send");
            // Same validate-then-send handler as the Threshold tab's Send.
            jButton1x.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jButton1ActionPerformed(evt);
                }
            });

            jButton2x.setText("Default");
            // Resolves to ToolHisteric.setDefault, the innermost enclosing method of that name, so
            // it resets only the comeback models.
            jButton2x.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    setDefault();
                }
            });

            // Horizontally: row labels, the 200 V and 208 V columns, then a block with the 220,
            // 230 and 240 V columns; the button row keeps the same 135-pixel side gaps as the
            // Threshold tab.
            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(layout.createParallelGroup(GroupLayout.TRAILING)
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jLabel2x)
                                .add(jLabel3x)
                                .add(jLabel4x)
                                .add(jLabel5x))
                            .add(29, 29, 29)
                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(jSpinner4x)
                                .add(jSpinner3x)
                                .add(jSpinner2x)
                                .add(jSpinner1x)
                                .add(jLabel6x, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(jSpinner12x)
                                .add(jSpinner11x)
                                .add(jSpinner9x, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                                .add(jSpinner10x)
                                .add(jLabel1x, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(layout.createSequentialGroup()
                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(jLabel7x, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jSpinner13x, GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE)
                                .add(jSpinner14x)
                                .add(jSpinner15x)
                                .add(jSpinner16x))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(jLabel8x, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jSpinner17x, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
                                .add(jSpinner18x)
                                .add(jSpinner19x)
                                .add(jSpinner20x))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(jLabel11x, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jSpinner22x)
                                .add(jSpinner21x, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
                                .add(jSpinner23x)
                                .add(jSpinner24x))))
                    .addContainerGap())
                .add(layout.createSequentialGroup()
                    .add(135, 135, 135)
                    .add(jButton1x, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jButton2x)
                    .add(135, 135, 135))
            );
            // Vertically: the header row, the four baseline-aligned comeback rows, then a fixed
            // 68-pixel container gap before the buttons.
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel6x)
                        .add(jLabel1x)
                        .add(jLabel7x)
                        .add(jLabel8x)
                        .add(jLabel11x))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel2x)
                        .add(jSpinner1x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner9x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner13x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner17x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner21x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel3x)
                        .add(jSpinner2x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner10x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner14x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner18x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner22x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel4x)
                        .add(jSpinner3x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner11x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner15x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner19x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner23x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel5x)
                        .add(jSpinner4x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner12x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner16x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner20x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jSpinner24x, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .addContainerGap(68, 68)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jButton1x, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButton2x)))
            );

            // Like setDefaultCloseOperation above, this is the dialog's pack. It runs before the
            // tab pane is added to the dialog; the final size comes from the pack at the end of
            // the outer initComponents.
            pack();
        }

        /**
         * test records whether any pair failed. The compound |= evaluates its right side every
         * time, so all 20 pairs are checked and each failing pair opens its own error dialog; send
         * runs only when none failed, so a single bad pair blocks every write.
         */
        public void jButton1ActionPerformed(ActionEvent evt) {
            boolean test=false;
            // High row, then Buck row, across the five columns: the comeback must equal the
            // threshold minus 8, so a threshold of 256 needs 248.
            test|=testValueHystMinus(jSpinner1,this.jSpinner1x);
            test|=testValueHystMinus(jSpinner9,this.jSpinner9x);
            test|=testValueHystMinus(jSpinner13,this.jSpinner13x);
            test|=testValueHystMinus(jSpinner17,this.jSpinner17x);
            test|=testValueHystMinus(jSpinner21,this.jSpinner21x);

            test|=testValueHystMinus(jSpinner2,this.jSpinner2x);
            test|=testValueHystMinus(jSpinner10,this.jSpinner10x);
            test|=testValueHystMinus(jSpinner14,this.jSpinner14x);
            test|=testValueHystMinus(jSpinner18,this.jSpinner18x);
            test|=testValueHystMinus(jSpinner22,this.jSpinner22x);

            // Boost row, then Low row: the comeback must equal the threshold plus 8, so a
            // threshold of 184 needs 192.
            test|=testValueHystPlus(jSpinner3,this.jSpinner3x);
            test|=testValueHystPlus(jSpinner11,this.jSpinner11x);
            test|=testValueHystPlus(jSpinner15,this.jSpinner15x);
            test|=testValueHystPlus(jSpinner19,this.jSpinner19x);
            test|=testValueHystPlus(jSpinner23,this.jSpinner23x);

            test|=testValueHystPlus(jSpinner4,this.jSpinner4x);
            test|=testValueHystPlus(jSpinner12,this.jSpinner12x);
            test|=testValueHystPlus(jSpinner16,this.jSpinner16x);
            test|=testValueHystPlus(jSpinner20,this.jSpinner20x);
            test|=testValueHystPlus(jSpinner24,this.jSpinner24x);


            // Any exception from send is shown. Writes already issued before the failing one are
            // not undone here.
            try {
                if(!test)send(gpser);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Writes registers 104 + 4*column, where columns 0 to 4 are 200, 208, 220, 230 and 240 V.
         * Within a column the order is Low, Boost, Buck, High, which is the reverse of the vu
         * array index order. Each word packs a threshold/comeback pair, each value offset by -128,
         * with the larger of the two first. With the defaults, register 107 gets word(256-128,
         * 248-128) = word(128, 120) and register 104 gets word(168-128, 160-128) = word(40, 32).
         * The casts need Integer spinner values; the caller shows a ClassCastException.
         */
        public void send(GPSER gpser) throws Exception {
            gpser.asyncExecute(gpser.writeNum(104,DalmeRelApp.word((Integer)jSpinner4x.getValue()-128,(Integer)jSpinner4.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(105,DalmeRelApp.word((Integer)jSpinner3x.getValue()-128,(Integer)jSpinner3.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(106,DalmeRelApp.word((Integer)jSpinner2.getValue()-128,(Integer)jSpinner2x.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(107,DalmeRelApp.word((Integer)jSpinner1.getValue()-128,(Integer)jSpinner1x.getValue()-128)));
            
            gpser.asyncExecute(gpser.writeNum(108,DalmeRelApp.word((Integer)jSpinner12x.getValue()-128,(Integer)jSpinner12.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(109,DalmeRelApp.word((Integer)jSpinner11x.getValue()-128,(Integer)jSpinner11.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(110,DalmeRelApp.word((Integer)jSpinner10.getValue()-128,(Integer)jSpinner10x.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(111,DalmeRelApp.word((Integer)jSpinner9.getValue()-128,(Integer)jSpinner9x.getValue()-128)));
            
            gpser.asyncExecute(gpser.writeNum(112,DalmeRelApp.word((Integer)jSpinner16x.getValue()-128,(Integer)jSpinner16.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(113,DalmeRelApp.word((Integer)jSpinner15x.getValue()-128,(Integer)jSpinner15.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(114,DalmeRelApp.word((Integer)jSpinner14.getValue()-128,(Integer)jSpinner14x.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(115,DalmeRelApp.word((Integer)jSpinner13.getValue()-128,(Integer)jSpinner13x.getValue()-128)));
            
            gpser.asyncExecute(gpser.writeNum(116,DalmeRelApp.word((Integer)jSpinner20x.getValue()-128,(Integer)jSpinner20.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(117,DalmeRelApp.word((Integer)jSpinner19x.getValue()-128,(Integer)jSpinner19.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(118,DalmeRelApp.word((Integer)jSpinner18.getValue()-128,(Integer)jSpinner18x.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(119,DalmeRelApp.word((Integer)jSpinner17.getValue()-128,(Integer)jSpinner17x.getValue()-128)));
            
            gpser.asyncExecute(gpser.writeNum(120,DalmeRelApp.word((Integer)jSpinner24x.getValue()-128,(Integer)jSpinner24.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(121,DalmeRelApp.word((Integer)jSpinner23x.getValue()-128,(Integer)jSpinner23.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(122,DalmeRelApp.word((Integer)jSpinner22.getValue()-128,(Integer)jSpinner22x.getValue()-128)));
            gpser.asyncExecute(gpser.writeNum(123,DalmeRelApp.word((Integer)jSpinner21.getValue()-128,(Integer)jSpinner21x.getValue()-128)));

            // The sliders go out as raw tenths of a hertz without the -128 offset, for example 460
            // for 46.0Hz to register 10 and 540 to register 11.
            gpser.asyncExecute(gpser.writeNum(10,jSlider1.getValue()));
            gpser.asyncExecute(gpser.writeNum(11,jSlider2.getValue()));
        }

        /**
         * Returns true on failure, which the caller ORs into its failure flag. Only c equal to t
         * minus 8 passes, since c <= t already follows from t - c == 8: t = 230 with c = 222
         * passes, while c = 223 or c = 238 shows the dialog. Both spinners must hold Integer
         * values for the casts.
         */
        private boolean testValueHystMinus(JSpinner jt,JSpinner jc) {
            int t=(Integer)jt.getValue();
            int c=(Integer)jc.getValue();

            if(c<=t && t-c==8) return false;

            JOptionPane.showMessageDialog(this,"Comeback value out of range!","Error",JOptionPane.ERROR_MESSAGE);
            return true;
        }
        /**
         * Mirror check for rows whose comeback lies above the threshold: only c equal to t plus 8
         * passes, so t = 160 with c = 168 passes and c = 152 fails. Returns true on failure.
         */
        private boolean testValueHystPlus(JSpinner jt,JSpinner jc) {
            int t=(Integer)jt.getValue();
            int c=(Integer)jc.getValue();

            if(t<=c && c-t==8) return false;

            JOptionPane.showMessageDialog(this,"Comeback value out of range!","Error",JOptionPane.ERROR_MESSAGE);
            return true;
        }
        /**
         * Comeback controls: jSpinner1x-4x are the 200 V column, 9x-12x are 208 V, 13x-16x are 220
         * V, 17x-20x are 230 V and 21x-24x are 240 V, each group ordered High, Buck, Boost, Low.
         */
        private JButton jButton1x;
        private JButton jButton2x;
        private JLabel jLabel1x;
        private JLabel jLabel11x;
        private JLabel jLabel2x;
        private JLabel jLabel3x;
        private JLabel jLabel4x;
        private JLabel jLabel5x;
        private JLabel jLabel6x;
        private JLabel jLabel7x;
        private JLabel jLabel8x;
        private JSpinner jSpinner1x;
        private JSpinner jSpinner10x;
        private JSpinner jSpinner11x;
        private JSpinner jSpinner12x;
        private JSpinner jSpinner13x;
        private JSpinner jSpinner14x;
        private JSpinner jSpinner15x;
        private JSpinner jSpinner16x;
        private JSpinner jSpinner17x;
        private JSpinner jSpinner18x;
        private JSpinner jSpinner19x;
        private JSpinner jSpinner2x;
        private JSpinner jSpinner20x;
        private JSpinner jSpinner21x;
        private JSpinner jSpinner22x;
        private JSpinner jSpinner23x;
        private JSpinner jSpinner24x;
        private JSpinner jSpinner3x;
        private JSpinner jSpinner4x;
        private JSpinner jSpinner9x;
    }
    // Keeps the comeback spinner 8 steps above (plus) or below its threshold spinner.
    class SoglieListener implements ChangeListener{
        /**
         * Disables the comeback spinner at once, so its value changes only through this listener
         * or a programmatic setValue; setView does not re-enable it.
         */
        SoglieListener(JSpinner comeback,boolean plus) {
            this.comeback=comeback;
            this.plus=plus;
            comeback.setEnabled(false);
        }
        /**
         * The event source is the threshold spinner this listener is attached to. With plus false,
         * a threshold of 256 sets the comeback to 248; with plus true, 184 sets it to 192.
         * SpinnerNumberModel.setValue does no bounds checking, so the written value is accepted as
         * given.
         */
        public void stateChanged(ChangeEvent e) {
            if(plus) {
                comeback.setValue((Integer)((JSpinner)e.getSource()).getValue()+8);
            } else {
                comeback.setValue((Integer)((JSpinner)e.getSource()).getValue()-8);
            }
        }
        /**
         * comeback is the spinner this listener writes to; plus chooses +8 rather than -8.
         */
        JSpinner comeback;
        boolean plus;
    }
    /**
     * Threshold-tab controls: jSpinner1-4, 9-12, 13-16, 17-20 and 21-24 are the 200, 208, 220, 230
     * and 240 V columns, each ordered High, Buck, Boost, Low; jLabel9 and jLabel10 show the slider
     * readouts.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JSlider jSlider1;
    private JSlider jSlider2;
    private JSpinner jSpinner1;
    private JSpinner jSpinner10;
    private JSpinner jSpinner11;
    private JSpinner jSpinner12;
    private JSpinner jSpinner13;
    private JSpinner jSpinner14;
    private JSpinner jSpinner15;
    private JSpinner jSpinner16;
    private JSpinner jSpinner17;
    private JSpinner jSpinner18;
    private JSpinner jSpinner19;
    private JSpinner jSpinner2;
    private JSpinner jSpinner20;
    private JSpinner jSpinner21;
    private JSpinner jSpinner22;
    private JSpinner jSpinner23;
    private JSpinner jSpinner24;
    private JSpinner jSpinner3;
    private JSpinner jSpinner4;
    private JSpinner jSpinner9;
}
