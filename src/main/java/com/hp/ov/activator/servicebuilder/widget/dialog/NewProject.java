/*
 * Builds a dialog for entering a project's name, file, directory and description, with Browse
 * buttons beside the file and directory fields and Finish and Cancel along the bottom. The
 * constructor lays out the form, wires the bottom buttons to finish() and cancel(), and calls
 * afterConstructor() last so a subclass can attach listeners to the fields and Browse buttons. The
 * base finish() and cancel() only hide and dispose the dialog. model holds whatever setModel()
 * supplies, for subclasses to use.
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class NewProject extends JDialog {

    /*
     * Dialog SIZE
     */

    public final static int SIZE_X = Integer.parseInt(MsgHandler.getString("535","380"));
    /**
     * Width and height are read from message resources by key, defaulting to "380" and "400"; a
     * non-integer value makes parseInt throw when the class is initialised.
     */
    public final static int SIZE_Y = Integer.parseInt(MsgHandler.getString("2","400"));

    /**
     * Also the FlowLayout gap used when padding the labels to equal width.
     */
    public final static int HGAP = 5;
    public final static int VGAP = 10;
    protected JTextField jtfProjectName;
    protected JTextField jtfProjectFile;
    /**
     * The Browse buttons are public and get no listener here; the subclass supplies the action.
     */
    public JButton jbtBrowseProject;
    protected JTextField jtfProjectDir;
    public JButton jbtBrowseDir;
    protected JTextArea jtaProjectDesc;
    protected JButton jbtFinish;
    protected JButton jbtCancel;
    /**
     * Null until setModel() is called.
     */
    protected Object model;

    /**
     * Constructor with modal set to true
     */
    public NewProject(Frame owner) {
        this(owner, true);
        // Close requests are routed through cancel(), so the window is hidden and disposed only
        // when cancel() returns true.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                if (cancel()) {
                NewProject.this.setVisible (false);
                NewProject.this.dispose();
                }
            }
        });
    }

    /**
     * Constructor
     */
    public NewProject(Frame owner, boolean modal) {
        // Texts are looked up in MsgHandler by key, with an English fallback.
        super(owner, MsgHandler.getString("102","New Project"), true);
        JPanel p = null;

        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        JPanel bp = new JPanel();
        JPanel fp = new JPanel();
        JPanel cp = new JPanel();
        bp.setLayout(new BorderLayout());
        bp.add(fp, BorderLayout.EAST);
        bp.add(cp, BorderLayout.WEST);
        // Finish goes to the right of the bottom strip and Cancel to the left.
        c.add(bp, BorderLayout.SOUTH); 

        jbtFinish = new JButton(MsgHandler.getString("234","Finish"));
        fp.add(jbtFinish);
        jbtFinish.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent ae) {
                // The result of finish() is not used; an override returning false just leaves the
                // dialog open.
                finish();
            }
        });

        jbtCancel = new JButton(MsgHandler.getString("235","Cancel"));
        cp.add(jbtCancel);
        jbtCancel.addActionListener (new ActionListener () {
            public void actionPerformed(ActionEvent ae) {
                cancel();
            }
        });

        p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        c.add(p, BorderLayout.CENTER);

        JTextPane jtpDescription = new JTextPane();
        jtpDescription.setFont(new JLabel().getFont());
        jtpDescription.setText(MsgHandler.getString("510","Create a new project."));
        jtpDescription.setEditable(false);
        jtpDescription.setBackground(getBackground());
        p.add(jtpDescription);
        // Fixed 50-pixel space under the introductory text.
        p.add(Box.createVerticalStrut(50));


        // Finding the widest of the four labels first lets each row pad its label to that width.
        int maxwidth = 0;
        JLabel jlProjectName = new JLabel(MsgHandler.getString("256","Project Name"));
        if (jlProjectName.getPreferredSize().width > maxwidth) {
            maxwidth = jlProjectName.getPreferredSize().width;
        }
        JLabel jlProjectFile = new JLabel(MsgHandler.getString("257","Project File"));
        if (jlProjectFile.getPreferredSize().width > maxwidth) {
            maxwidth = jlProjectFile.getPreferredSize().width;
        }
        JLabel jlProjectDir = new JLabel(MsgHandler.getString("258","Project Directory"));
        if (jlProjectDir.getPreferredSize().width > maxwidth) {
            maxwidth = jlProjectDir.getPreferredSize().width;
        }
        JLabel jlProjectDesc = new JLabel(MsgHandler.getString("259","Project Description"));
        if (jlProjectDesc.getPreferredSize().width > maxwidth) {
            maxwidth = jlProjectDesc.getPreferredSize().width;
        }

        JPanel row = new JPanel();
        // The left-aligned FlowLayout replaces the BoxLayout set above, so the intro text, the
        // strut and the four rows are placed in reading order and wrap to the dialog width; each
        // later row installs the same layout again.
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlProjectName);
        if (jlProjectName.getPreferredSize().width < maxwidth) {
            // The strut is the shortfall minus one HGAP, since FlowLayout adds a gap on each side
            // of it: for a widest label of 120 and this label at 80, the strut is 35, and
            // 80+5+35+5 = 120+5.
            row.add(Box.createHorizontalStrut(maxwidth-jlProjectName.getPreferredSize().width-HGAP)); 
        }
        row.add(jtfProjectName = new JTextField(20));

        row = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlProjectFile);
        if (jlProjectFile.getPreferredSize().width < maxwidth) {
            row.add(Box.createHorizontalStrut(maxwidth-jlProjectFile.getPreferredSize().width-HGAP)); 
        }
        row.add(jtfProjectFile = new JTextField(20));
        // Both Browse buttons use the same message key, so they show the same text.
        row.add(jbtBrowseProject = new JButton(MsgHandler.getString("716","Browse...")));

        row = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlProjectDir);
        if (jlProjectDir.getPreferredSize().width < maxwidth) {
            row.add(Box.createHorizontalStrut(maxwidth-jlProjectDir.getPreferredSize().width-HGAP)); 
        }
        row.add(jtfProjectDir = new JTextField(20));
        row.add(jbtBrowseDir = new JButton(MsgHandler.getString("716","Browse...")));

        row = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        p.add(row);
        row.add(jlProjectDesc);
        if (jlProjectDesc.getPreferredSize().width < maxwidth) {
            row.add(Box.createHorizontalStrut(maxwidth-jlProjectDesc.getPreferredSize().width-HGAP)); 
        }
        // Four visible rows and twenty columns; the scroll pane handles longer descriptions.
        row.add(new JScrollPane(jtaProjectDesc = new JTextArea(4, 20)));

        Toolkit t = Toolkit.getDefaultToolkit();
        // Centres the dialog: a 1280-pixel-wide screen and the default width of 380 give a left
        // edge of (1280-380)/2 = 450.
        this.setLocation((t.getScreenSize().width-SIZE_X)/2, (t.getScreenSize().height-SIZE_Y)/2);
        this.setSize(SIZE_X, SIZE_Y);

        // Runs while the constructor chain is still executing, before subclass field initialisers,
        // so overrides must not rely on them.
        afterConstructor();
    }

    /**
     * Empty by default; subclasses attach their listeners here.
     */
    public void afterConstructor() {
    }

    /**
     * Returns true to signal the dialog closed; overrides return false to keep it open.
     */
    public boolean finish() {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * The window listener hides and disposes the dialog only when this returns true.
     */
    public boolean cancel() {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Subclasses cast this value when acting on input, so it must be set before the dialog is
     * shown.
     */
    public void setModel(Object model) {
        this.model = model;
    }
}
