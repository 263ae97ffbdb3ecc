/*
 * Builds a modal wizard page for a plug-in's general properties: name, description, package and
 * class names, a three-part version, namespace, deployment mode, and locking arguments with a
 * count. The input widgets and the model are protected fields that subclasses fill and read.
 * Labels are measured first so that every input on the form starts at the same horizontal
 * position. Finish and Cancel call finish and cancel, which hide and dispose the dialog;
 * afterConstructor runs once the layout is complete, and setModel only stores the model.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class PluginWizardGeneral extends JDialog
{

    /**
     * Dialog width and height are read as integers from the message catalogue, so a translation
     * can resize the page; a value that is not a number throws NumberFormatException when the
     * class initializes.
     */
    public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("744", "350"));

    public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("6", "600")); //$NON-NLS-1$

    /**
     * Gaps of the main panel's FlowLayout; HGAP is also subtracted from each label-alignment
     * strut.
     */
    public static final int HGAP = 5;

    public static final int VGAP = 10;

    /**
     * Indent of the Count row inside the lock panel.
     */
    public static final int COUNT_GAP = 45;

    /**
     * Space between a lock option's radio button or label and its text field.
     */
    public static final int ARG_GAP = 5;

    protected JTextField jtfName;

    protected JTextArea jtaDescription;

    protected JTextField jtfPackageName;

    protected JTextField jtfClassName;

    protected JTextField jtfMajor;

    protected JTextField jtfMinor;

    protected JTextField jtfRevision;

    protected JRadioButton jrbPublic;

    protected JRadioButton jrbPrivate;

    protected JTextField jtfNameSpace;

    /**
     * Holds two entries: no deployment at index 0 and on-demand at index 1.
     */
    protected JComboBox jcbDeployment;

    protected JTextField jtfLocking;

    protected JRadioButton jrbNone;

    protected JRadioButton jrbArguments;

    protected JTextField jtfCount;

    protected JButton jbtFinish;

    protected JButton jbtCancel;

    /**
     * Makes the Global and Private choices mutually exclusive; bgLock does the same for None and
     * Arguments.
     */
    protected ButtonGroup bgNameSpace;

    protected ButtonGroup bgLock;

    protected Object model;

    /**
     * Only this constructor routes the window's close button through cancel, closing the dialog
     * only when cancel returns true; with the two-argument constructor, JDialog's default close
     * handling applies.
     */
    public PluginWizardGeneral(Frame frame)
    {
        this(frame, true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                if (cancel())
                {
                    setVisible(false);
                    dispose();
                }
            }
        });
    }

    public PluginWizardGeneral(Frame frame, boolean modal)
    {
        super(frame, MsgHandler.getString("312", "Plug-in Wizard: General"), true); //$NON-NLS-1$

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        // <<Toolbar
        JPanel toolbar = new JPanel();
        // Finish sits at the right of the bottom bar and Cancel at the left.
        JPanel jpFinish = new JPanel();
        JPanel jpCancel = new JPanel();
        toolbar.setLayout(new BorderLayout());

        toolbar.add(jpFinish, BorderLayout.EAST);
        toolbar.add(jpCancel, BorderLayout.WEST);
        cp.add(toolbar, BorderLayout.SOUTH);

        jbtFinish = new JButton(MsgHandler.getString("234", "Finish")); //$NON-NLS-1$
        jpFinish.add(jbtFinish);
        // The buttons call the overridable finish and cancel, so a subclass's checks run when
        // Finish is pressed; the returned value is not used here.
        jbtFinish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                finish();
            }
        });
        jbtCancel = new JButton(MsgHandler.getString("235", "Cancel")); //$NON-NLS-1$
        jpCancel.add(jbtCancel);
        jbtCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                cancel();
            }
        });
        // >>Toolbar
        JPanel mainPanel = new JPanel();
        // This BoxLayout is replaced by the FlowLayout set further down, before the dialog is
        // shown.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        cp.add(mainPanel, BorderLayout.CENTER);

        JTextPane jtp = new JTextPane();
        jtp.setFont(new JLabel().getFont());
        jtp.setText(MsgHandler.getString(
            "313", "General plug-in properties.\n")); //$NON-NLS-1$ //$NON-NLS-2$
        jtp.setEditable(false);
        jtp.setBackground(getBackground());
        mainPanel.add(jtp);

        // Fixed vertical space between the intro text and the first form row.
        mainPanel.add(Box.createVerticalStrut(50));
        // Find maximum label size
        int max = 0;
        JLabel jlName = new JLabel(MsgHandler.getString("246", "Name")); //$NON-NLS-1$
        if (jlName.getPreferredSize().width > max)
        {
            max = jlName.getPreferredSize().width;
        }
        JLabel jlDescription = new JLabel(MsgHandler.getString("247", "Description")); //$NON-NLS-1$
        if (jlDescription.getPreferredSize().width > max)
        {
            max = jlDescription.getPreferredSize().width;
        }
        JLabel jlPackageName = new JLabel(MsgHandler.getString("314", "Package Name")); //$NON-NLS-1$
        if (jlPackageName.getPreferredSize().width > max)
        {
            max = jlPackageName.getPreferredSize().width;
        }
        JLabel jlClassName = new JLabel(MsgHandler.getString("315", "Class Name")); //$NON-NLS-1$
        if (jlClassName.getPreferredSize().width > max)
        {
            max = jlClassName.getPreferredSize().width;
        }
        JLabel jlVersion = new JLabel(MsgHandler.getString("316", "Version")); //$NON-NLS-1$
        if (jlVersion.getPreferredSize().width > max)
        {
            max = jlVersion.getPreferredSize().width;
        }
        JLabel jlNamespace = new JLabel(MsgHandler.getString("248", "Namespace")); //$NON-NLS-1$
        if (jlNamespace.getPreferredSize().width > max)
        {
            max = jlNamespace.getPreferredSize().width;
        }
        JLabel jlDeployment = new JLabel(MsgHandler.getString("94", "Deployment")); //$NON-NLS-1$
        if (jlDeployment.getPreferredSize().width > max)
        {
            max = jlDeployment.getPreferredSize().width;
        }
        JLabel jlLock = new JLabel(MsgHandler.getString("745", "Lock"));
        if (jlLock.getPreferredSize().width > max)
        {
            max = jlLock.getPreferredSize().width;
        }

        JPanel jpName = new JPanel();
        // From here the main panel lays its rows out left-aligned, wrapping them to the dialog
        // width, with HGAP and VGAP between components.
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpName);
        jpName.add(jlName);
        if (jlName.getPreferredSize().width < max)
        {
            // The strut is max minus the label width minus HGAP because the strut adds one more
            // gap of 5 to the row's default FlowLayout; for example, with max 90 and a label of
            // 40, the strut is 45, and with its gap the field moves 50 to the right, level with
            // the widest label's field.
            jpName.add(Box.createHorizontalStrut(max - jlName.getPreferredSize().width - HGAP));
        }
        jpName.add(jtfName = new JTextField(20));
        JPanel jpDescription = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpDescription);
        jpDescription.add(jlDescription);
        if (jlDescription.getPreferredSize().width < max)
        {
            jpDescription.add(Box.createHorizontalStrut(max - jlDescription.getPreferredSize().width - HGAP));
        }
        // The description area is three rows by twenty columns and sits inside a scroll pane.
        jpDescription.add(new JScrollPane(jtaDescription = new JTextArea(3, 20)));
        JPanel jpPackageName = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpPackageName);
        jpPackageName.add(jlPackageName);
        if (jlPackageName.getPreferredSize().width < max)
        {
            jpPackageName.add(Box.createHorizontalStrut(max - jlPackageName.getPreferredSize().width - HGAP));
        }
        jpPackageName.add(jtfPackageName = new JTextField(20));
        JPanel jpClassName = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpClassName);
        jpClassName.add(jlClassName);
        if (jlClassName.getPreferredSize().width < max)
        {
            jpClassName.add(Box.createHorizontalStrut(max - jlClassName.getPreferredSize().width - HGAP));
        }
        jpClassName.add(jtfClassName = new JTextField(20));
        JPanel jpVersion = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpVersion);
        jpVersion.add(jlVersion);
        if (jlVersion.getPreferredSize().width < max)
        {
            jpVersion.add(Box.createHorizontalStrut(max - jlVersion.getPreferredSize().width - HGAP));
        }
        // Major, minor and revision each get a two-column field on one row.
        jpVersion.add(jtfMajor = new JTextField(2));
        jpVersion.add(jtfMinor = new JTextField(2));
        jpVersion.add(jtfRevision = new JTextField(2));
        JPanel jpNamespace = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpNamespace);
        jpNamespace.add(jlNamespace);
        if (jlNamespace.getPreferredSize().width < max)
        {
            jpNamespace.add(Box.createHorizontalStrut(max - jlNamespace.getPreferredSize().width - HGAP));
        }
        jpNamespace.add(jrbPublic = new JRadioButton(MsgHandler.getString("249", "GLOBAL"), true));
        jpNamespace.add(jrbPrivate = new JRadioButton(MsgHandler.getString("250", "Private"), false));
        // Namespace text for the private choice; it starts disabled further down, with Global
        // selected.
        jpNamespace.add(jtfNameSpace = new JTextField(5));

        JPanel jpDeployment = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpDeployment);
        jpDeployment.add(jlDeployment);
        if (jlDeployment.getPreferredSize().width < max)
        {
            jpDeployment.add(Box.createHorizontalStrut(max - jlDeployment.getPreferredSize().width - HGAP));
        }
        jpDeployment.add(jcbDeployment = new JComboBox(new Object[] {
            MsgHandler.getString("318", "NO DEPLOYMENT"), MsgHandler.getString("319", "ON-DEMAND") })); //$NON-NLS-1$
        JPanel jpLocking = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        mainPanel.add(jpLocking);
        jpLocking.add(jlLock);
        if (jlLock.getPreferredSize().width < max)
        {
            jpLocking.add(Box.createHorizontalStrut(max - jlLock.getPreferredSize().width - HGAP));
        }
        // A three-row grid stacks None, Arguments with its field, and the indented Count row.
        JPanel jpnlLock = new JPanel(new GridLayout(3, 1));
        jpLocking.add(jpnlLock);
        JPanel jpnlLockN = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jrbNone = new JRadioButton(MsgHandler.getString("746", "None"));
        jpnlLock.add(jpnlLockN);
        jpnlLockN.add(jrbNone);
        JPanel jpnlLockA = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpnlLock.add(jpnlLockA);
        jrbArguments = new JRadioButton(MsgHandler.getString("747", "Arguments"), true);
        jpnlLockA.add(jrbArguments);
        jpnlLockA.add(Box.createHorizontalStrut(ARG_GAP));
        jpnlLockA.add(jtfLocking = new JTextField(10));
        JPanel jpCount = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpnlLock.add(jpCount);
        jtfCount = new JTextField(3);
        jpCount.add(Box.createHorizontalStrut(COUNT_GAP));
        jpCount.add(new JLabel(MsgHandler.getString("748", "Count")));
        jpCount.add(Box.createHorizontalStrut(ARG_GAP));
        jpCount.add(jtfCount);

        Toolkit tk = Toolkit.getDefaultToolkit();
        // Centers the dialog; for example, on a 1920 by 1080 screen with size 350 by 600, the
        // top-left corner is placed at 785, 240.
        setLocation((tk.getScreenSize().width - SIZE_X) / 2,
            (tk.getScreenSize().height - SIZE_Y) / 2); // center
        setSize(SIZE_X, SIZE_Y);

        bgNameSpace = new ButtonGroup();
        bgNameSpace.add(jrbPublic);
        bgNameSpace.add(jrbPrivate);
        jtfNameSpace.setEnabled(false);

        jcbDeployment.setSelectedIndex(1); // On-Demand default
        // Arguments starts selected, as set when its button was created.
        bgLock = new ButtonGroup();
        bgLock.add(jrbNone);
        bgLock.add(jrbArguments);

        // The hook runs at the end of this constructor, before any subclass field initializers or
        // constructor body, so an override can only use fields set up here.
        afterConstructor();
    }

    public void afterConstructor()
    {
        // Override to add listeners
    }

    /**
     * Hides and releases the dialog and reports success; an override can run its checks first and
     * call this one to close.
     */
    public boolean finish()
    {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Its true result is what lets windowClosing hide and dispose the dialog.
     */
    public boolean cancel()
    {
        setVisible(false);
        dispose();
        return true;
    }

    public void setModel(Object model)
    {
        this.model = model;
    }
}
