/*
 * A settings dialog with a project-home row, a compound-task-home row, and a pair of radio buttons
 * choosing how documentation is viewed, above Cancel and Finish buttons. The constructor builds
 * all components and then calls the empty hook afterConstructor, which subclasses override to
 * attach listeners to the components that now exist. finish and cancel here only hide and dispose
 * the window and return true, and setModel only stores an untyped model; a subclass supplies the
 * loading, validation and saving.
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
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * This class implements a dialog for changing service builder properties.
 */
public class ServiceBuilderSettings extends JDialog {

	public static final int HGAP = 5;
	public static final int VGAP = 10;
	/**
	 * Both window dimensions come from the message bundle with defaults of 465 and 270; a
	 * non-numeric bundle entry makes parseInt throw while the class is initialised.
	 */
	public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("539", "465"));
	public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("13", "270"));

	protected JTextField jtfHome;
	protected JButton jbtBrowseProject;
	protected JTextField jtfFS;
	protected JButton jbtBrowseFS;
	protected JRadioButton jrbBrowser;
	protected JRadioButton jrbStd;
	protected JLabel jlb;
	protected JButton jbtFinish;
	protected JButton jbtCancel;
	protected ButtonGroup bgNameSpace;
	
	protected Object model;
	
    /**
     * The close box is routed through cancel, and the window is hidden and disposed only when
     * cancel returns true.
     */
    public ServiceBuilderSettings(Frame owner) {
        this(owner, true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); 
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (cancel()) {
					setVisible(false);
					dispose();
				}
			}
		});
    }

    /**
     * The dialog is created modal, and the buttons simply call finish and cancel, whose results
     * decide nothing here.
     */
    public ServiceBuilderSettings(Frame owner, boolean bModal) {
        super(owner, MsgHandler.getString("331", "Service Builder Settings"), true);
        
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        JPanel jp = new JPanel();
        JPanel jpfinish = new JPanel();
        JPanel jpcancel = new JPanel();

        jp.setLayout(new BorderLayout());
        jp.add(jpfinish, BorderLayout.EAST);
        jp.add(jpcancel, BorderLayout.WEST);
        contentPane.add(jp, BorderLayout.SOUTH);
        
        jbtFinish = new JButton(MsgHandler.getString("234", "Finish"));
        jpfinish.add(jbtFinish);
        jbtFinish.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					finish();
				}
		});
	
        jbtCancel = new JButton(MsgHandler.getString("235", "Cancel"));
		jpcancel.add(jbtCancel);
        jbtCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					cancel();
				}
		});
	
		JPanel jpc = new JPanel();
		jpc.setLayout(new BoxLayout(jpc, BoxLayout.Y_AXIS));	
        contentPane.add(jpc, BorderLayout.CENTER);
        
        // A read-only text pane with the label font and the dialog background serves as an
        // introductory caption.
        JTextPane jtp = new JTextPane();
        JLabel jlb = new JLabel();
        jtp.setFont(jlb.getFont());
        jtp.setText(MsgHandler.getString("332", "Service builder settings.\n"));
        jtp.setEditable(false);
        jtp.setBackground(getBackground());
        jpc.add(jtp);
        
        jpc.add(Box.createVerticalStrut(50));	

		// maxWidth ends up as the widest of the three label widths, and shorter labels are padded so
		// the fields line up. With label widths of 120 and 200, the strut is 200 - 120 - 5 = 75,
		// because the strut adds one more 5-pixel panel gap of its own.
		int maxWidth = 0;
        JLabel jlHome = new JLabel(MsgHandler.getString("333", "Home for Projects"));
        if (jlHome.getPreferredSize().width > maxWidth) maxWidth = jlHome.getPreferredSize().width;
        JLabel jlFS = new JLabel(MsgHandler.getString("334", "Home for Compound Task definitions"));
        if (jlFS.getPreferredSize().width > maxWidth) maxWidth = jlFS.getPreferredSize().width;
        JLabel jlDoc = new JLabel(MsgHandler.getString("335", "View Documentation with:"));
        if (jlDoc.getPreferredSize().width > maxWidth) maxWidth = jlDoc.getPreferredSize().width;

        JPanel jpHome = new JPanel();
        // The rows are added with a left-aligned FlowLayout using HGAP and VGAP between panels.
        jpc.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));	
        jpc.add(jpHome);
        jpHome.add(jlHome);
        if (jlHome.getPreferredSize().width < maxWidth) jpHome.add(Box.createHorizontalStrut(maxWidth - jlHome.getPreferredSize().width - HGAP));
        jpHome.add(jtfHome = new JTextField(20));
        jpHome.add(jbtBrowseProject = new JButton(MsgHandler.getString("716", "Browse...")));

        JPanel jpFS = new JPanel();
        jpc.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));	
        jpc.add(jpFS);
        jpFS.add(jlFS);
        if (jlFS.getPreferredSize().width < maxWidth) jpFS.add(Box.createHorizontalStrut(maxWidth - jlFS.getPreferredSize().width - HGAP));
        jpFS.add(jtfFS = new JTextField(20));
        jpFS.add(jbtBrowseFS = new JButton(MsgHandler.getString("716", "Browse...")));

        JPanel jpDoc = new JPanel();
        jpc.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));	
        jpc.add(jpDoc);
        jpDoc.add(jlDoc);
        if (jlDoc.getPreferredSize().width < maxWidth) jpDoc.add(Box.createHorizontalStrut(maxWidth - jlDoc.getPreferredSize().width - HGAP));
        jpDoc.add(jrbBrowser = new JRadioButton(MsgHandler.getString("336", "Default Browser"), true));
        jpDoc.add(jrbStd = new JRadioButton(MsgHandler.getString("159", "Service Builder")));
        
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Centres the dialog on screen; with a 1920-pixel-wide screen the left edge is (1920 -
        // 465) / 2 = 727.
        setLocation((tk.getScreenSize().width - SIZE_X) / 2, (tk.getScreenSize().height - SIZE_Y) / 2);
     	this.setSize(SIZE_X, SIZE_Y);

        // Grouping makes the two documentation choices mutually exclusive, with the default
        // browser selected initially.
        bgNameSpace = new ButtonGroup();
        bgNameSpace.add(jrbBrowser);
        bgNameSpace.add(jrbStd);
        
        // Called last so that overrides see every component created; an override in a subclass
        // still runs before that subclass's own field initialisers.
        afterConstructor();
    }

    public void afterConstructor() {
	}

    /**
     * Always closes the dialog and returns true, so without an override any input is discarded.
     */
    public boolean finish() {
    	setVisible(false);
    	dispose();
    	return true;
    }

	public boolean cancel() {
    	setVisible(false);
    	dispose();
    	return true;
    }

    /**
     * Stored as a plain Object; subclasses cast it to the type they need.
     */
    public void setModel(Object model) {
    	this.model = model;
    } 

}
