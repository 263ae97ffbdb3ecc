/*
 * Builds a dialog that collects a name, a multi-line description and a namespace choice, with
 * Finish and Cancel buttons along the bottom. The constructor lays out the form, wires the buttons
 * to finish() and cancel(), and ends by calling afterConstructor(), so a subclass can attach
 * listeners and replace the Finish behaviour without touching the layout. The base finish() and
 * cancel() only hide and dispose the dialog and return true. setModel() stores model for
 * subclasses to read when Finish is pressed.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Fields are protected so subclasses can read the entered values and lock or prefill controls.
 */
public class NewFunctionalService extends JDialog {
    /**
     * Dialog width and height are read from the message resources by key, defaulting to "270" and
     * "400"; a value that is not an integer makes parseInt throw while the class is initialised.
     */
    public final static int SIZE_X = Integer.parseInt(MsgHandler.getString("13","270"));
    public final static int SIZE_Y = Integer.parseInt(MsgHandler.getString("2","400"));
    public final static int HGAP = 5;
    /**
     * HGAP is also the gap FlowLayout puts between components, which the label padding below
     * subtracts.
     */
    public final static int VGAP = 10;

    protected JTextField jtfFunctionalServiceName;
    protected JTextArea jtaFunctionalServiceDesc;
    protected JRadioButton jrbPublic;
    protected JRadioButton jrbPrivate;
    protected ButtonGroup bgNameSpace;
    protected JTextField jtfNameSpace;
    protected JButton jbtFinish;
    protected JButton jbtCancel;
    /**
     * Untyped here; it stays null until setModel() is called.
     */
    protected Object model;

    /**
     * Constructor with modal set to true
     */
    public NewFunctionalService(Frame owner) {
        this(owner, true);
        // Closing the window does nothing by itself; the listener routes it through cancel(), so
        // an override can keep the dialog open by returning false.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                if (cancel()) {
                    NewFunctionalService.this.setVisible (false);
                    NewFunctionalService.this.dispose();
                }
            }
        });
    }

    /**
     * Constructor 
     */
    public NewFunctionalService(Frame owner, boolean modal) {
        // The title and every visible text come from MsgHandler by key, with an English default.
        super(owner, MsgHandler.getString("244","Compound Task"), modal);
        JPanel p = null;

        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        JPanel bp = new JPanel();
        JPanel fp = new JPanel();
        JPanel cp = new JPanel();
        bp.setLayout(new BorderLayout());
        bp.add(fp, BorderLayout.EAST);
        bp.add(cp, BorderLayout.WEST);
        // Finish sits at the right edge of the bottom strip and Cancel at the left.
        c.add(bp, BorderLayout.SOUTH); 

        jbtFinish = new JButton(MsgHandler.getString("234","Finish"));
        fp.add(jbtFinish);
        jbtFinish.addActionListener ( new ActionListener() {
            public void actionPerformed (ActionEvent ae) {
                // The boolean from finish() is not used here; an override that returns false
                // simply leaves the dialog open.
                finish();
            }
        });

        jbtCancel = new JButton(MsgHandler.getString("235","Cancel"));
        cp.add(jbtCancel);
        jbtCancel.addActionListener ( new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
                cancel();
            }
        });

        p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        c.add(p, BorderLayout.CENTER);

        JTextPane jtpDescription = new JTextPane();
        jtpDescription.setFont(new JLabel().getFont());
        jtpDescription.setText(MsgHandler.getString("245","Compound Task general properties."));
        jtpDescription.setEditable(false);
        jtpDescription.setBackground(getBackground());
        p.add(jtpDescription);
        // Fixed 50-pixel gap below the description text.
        p.add(Box.createVerticalStrut(50));

        // The widest label's preferred width is found first so that every row's input can start at
        // the same horizontal position.
        int maxwidth = 0;
        JLabel jlFunctionalServiceName = new JLabel(MsgHandler.getString("246","Name"));
        if (jlFunctionalServiceName.getPreferredSize().width > maxwidth) {
            maxwidth = jlFunctionalServiceName.getPreferredSize().width;
        }
        JLabel jlFunctionalServiceDesc = new JLabel(MsgHandler.getString("247","Description"));
        if (jlFunctionalServiceDesc.getPreferredSize().width > maxwidth) {
            maxwidth = jlFunctionalServiceDesc.getPreferredSize().width;
        }
        JLabel jlNameSpace = new JLabel(MsgHandler.getString("248","Namespace"));
        if (jlNameSpace.getPreferredSize().width > maxwidth) {
            maxwidth = jlNameSpace.getPreferredSize().width;
        }

        JPanel row = new JPanel();
        // Replacing the BoxLayout with a left-aligned FlowLayout means the description, the strut
        // and each row panel flow one after another and wrap within the dialog width; the same
        // layout is installed again before each later row.
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlFunctionalServiceName);
        if (jlFunctionalServiceName.getPreferredSize().width < maxwidth) {
            // The strut fills the difference to the widest label minus one HGAP, because
            // FlowLayout adds an extra HGAP around the strut: with a 90-pixel widest label and a
            // 40-pixel label the strut is 45, and 40+5+45+5 equals 90+5, the offset of the widest
            // row.
            row.add(Box.createHorizontalStrut(maxwidth-jlFunctionalServiceName.getPreferredSize().width-HGAP)); 
        }
        row.add(jtfFunctionalServiceName = new JTextField(20));

        row = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlFunctionalServiceDesc);
        if (jlFunctionalServiceDesc.getPreferredSize().width < maxwidth) {
            row.add(Box.createHorizontalStrut(maxwidth-jlFunctionalServiceDesc.getPreferredSize().width-HGAP)); 
        }
        // The scroll pane lets the four-row, twenty-column area hold longer text.
        row.add(new JScrollPane(jtaFunctionalServiceDesc = new JTextArea(4, 20)));

        row = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlNameSpace);
        if (jlNameSpace.getPreferredSize().width < maxwidth) {
            row.add(Box.createHorizontalStrut(maxwidth-jlNameSpace.getPreferredSize().width-HGAP)); 
        }
        // The first radio button starts selected, which is why the namespace field is disabled
        // further down.
        row.add(jrbPublic=new JRadioButton(MsgHandler.getString("249","GLOBAL"), true));
        row.add(jrbPrivate=new JRadioButton(MsgHandler.getString("250","Private")));
        row.add(jtfNameSpace=new JTextField(5));

        Toolkit t = Toolkit.getDefaultToolkit();
        // Centres the dialog: on a 1920-pixel-wide screen with the default width of 270, the left
        // edge is (1920-270)/2 = 825.
        this.setLocation((t.getScreenSize().width-SIZE_X)/2, (t.getScreenSize().height-SIZE_Y)/2);
        this.setSize(SIZE_X, SIZE_Y);

        // Grouping makes the two radio buttons mutually exclusive, so selecting one deselects the
        // other and fires item events on both.
        bgNameSpace = new ButtonGroup();
        bgNameSpace.add(jrbPublic);
        bgNameSpace.add(jrbPrivate);

        jtfNameSpace.setEnabled(false);

        // Called while the constructor chain is still running, so an override runs before the
        // subclass's own field initialisers and must not depend on them.
        afterConstructor();
    }

    /**
     * Empty hook for subclasses; called once, at the end of construction.
     */
    public void afterConstructor() {
    }

    /**
     * Returning true tells callers the dialog has closed; overrides return false to keep it open
     * after a validation error.
     */
    public boolean finish() {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * The window-closing listener relies on this returning true before it hides and disposes the
     * dialog.
     */
    public boolean cancel() {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Must be set before Finish is pressed in subclasses that cast this value.
     */
    public void setModel(Object model) {
        this.model = model;
    }
}
