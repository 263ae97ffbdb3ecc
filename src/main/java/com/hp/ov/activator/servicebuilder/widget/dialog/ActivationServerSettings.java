/*
 * Defines the base modal dialog that collects the activation server host and port, the proxy host
 * and port, and a username and password. The constructor builds a row for each labelled text field
 * above a Finish/Cancel button bar, and pads each label with a strut so every field starts at the
 * same x position. The base finish() and cancel() only hide and dispose the dialog and return
 * true. setModel keeps an untyped model for subclasses, which override these methods to load and
 * validate values. Closing the window goes through cancel(), so an override can keep the dialog
 * open by returning false.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Activation Server Settings Dialog
 */
public class ActivationServerSettings extends JDialog {
	
	/**
	 * Width and height come from MsgHandler entries, with the strings shown beside the keys, and
	 * are parsed as ints when the class is loaded.
	 */
	public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("533","300"));
	public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("14","435"));
	
	/**
	 * Horizontal and vertical gaps for the left-aligned FlowLayout of jpMain; HGAP also enters the
	 * strut width of each row.
	 */
	public static final int HGAP = 5;
	public static final int VGAP = 10;
	
	protected JTextField jtfHost;
	protected JTextField jtfPort;

	protected JTextField jtfProxyHost;
	protected JTextField jtfProxyPort;
	
	protected JTextField jtfUsername;
	protected JPasswordField jpfPassword;
	
	protected JButton jbtFinish;
	protected JButton jbtCancel;
	
	/**
	 * Untyped here; subclasses cast it to the model type they expect.
	 */
	protected Object model;
	/**
	 * The constructor. 
	 * <p>
	 * It initializes the dialog fields and makes closing the window behave like cancel
	 * @param frame - the current frame
	 */
	public ActivationServerSettings(Frame frame) {
		// Delegating with true makes the dialog modal.
		this(frame, true);
		// The window close button does nothing on its own, so the listener below decides whether
		// the dialog closes.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// The dialog closes only when cancel() returns true; an override that returns
				// false leaves it open.
				if (cancel()) {
					setVisible(false);
					dispose();
				}
			}
		});
	}
	
	public ActivationServerSettings(Frame frame, boolean modal) {
		super(frame, MsgHandler.getString("337","Activation Server Settings"), modal); //$NON-NLS-1$
		
		Container container = getContentPane();
		
		container.setLayout(new java.awt.BorderLayout());

		/* Create the finish/cancel buttons */
		JPanel finishCancelPanel = new JPanel();
		JPanel finishPanel = new JPanel();
		JPanel cancelPanel = new JPanel();
		finishCancelPanel.setLayout(new java.awt.BorderLayout());
		// Finish sits on the right edge of the bar and Cancel on the left.
		finishCancelPanel.add(finishPanel,java.awt.BorderLayout.EAST);
		finishCancelPanel.add(cancelPanel,java.awt.BorderLayout.WEST);
		container.add(finishCancelPanel, java.awt.BorderLayout.SOUTH);
		
		jbtFinish = new JButton(MsgHandler.getString("234","Finish")); //$NON-NLS-1$ //$NON-NLS-2$
		finishPanel.add(jbtFinish);
		jbtFinish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				finish();
			}
		});

		jbtCancel = new JButton(MsgHandler.getString("235","Cancel")); //$NON-NLS-1$ //$NON-NLS-2$
		cancelPanel.add(jbtCancel);
		jbtCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancel();
			}
		});
		
		JPanel jpMain = new JPanel();

		// This BoxLayout is replaced by a FlowLayout further down; the last layout set before
		// layout happens is the one used.
		jpMain.setLayout(new javax.swing.BoxLayout(jpMain, javax.swing.BoxLayout.Y_AXIS));

		container.add(jpMain, java.awt.BorderLayout.CENTER);

		JTextPane jtpDesc = new JTextPane();

		jtpDesc.setFont(new JLabel().getFont());
		jtpDesc.setText(MsgHandler.getString("338","Activation and deployment engine settings.\n\nIf you are using a proxy server to access the\nactivation engine, fill in the proxy-related fields.\n")); //$NON-NLS-1$ //$NON-NLS-2$
		jtpDesc.setEditable(false);
		jtpDesc.setBackground(this.getBackground());
		jpMain.add(jtpDesc);

		// 50-pixel vertical gap between the description and the first row.
		jpMain.add(javax.swing.Box.createVerticalStrut(50));

		/* calculate maximum label add width */
		int maxWidth = 0;

		JLabel jlHost = new JLabel(MsgHandler.getString("339","Host")); //$NON-NLS-1$ //$NON-NLS-2$
		if (jlHost.getPreferredSize().width > maxWidth) {
			maxWidth = jlHost.getPreferredSize().width;
		}

		JLabel jlPort = new JLabel(MsgHandler.getString("340","Port")); //$NON-NLS-1$ //$NON-NLS-2$
		if (jlPort.getPreferredSize().width > maxWidth) {
			maxWidth = jlPort.getPreferredSize().width;
		}
		
		JLabel jlProxyHost = new JLabel(MsgHandler.getString("341","Proxy Host")); //$NON-NLS-1$ //$NON-NLS-2$
		if (jlProxyHost.getPreferredSize().width > maxWidth) {
			maxWidth = jlProxyHost.getPreferredSize().width;
		}
				
		JLabel jlProxyPort = new JLabel(MsgHandler.getString("342","Proxy Port")); //$NON-NLS-1$ //$NON-NLS-2$
		if (jlProxyPort.getPreferredSize().width > maxWidth) {
			maxWidth = jlProxyPort.getPreferredSize().width;
		}

		JLabel jlUsername = new JLabel(MsgHandler.getString("343","Username")); //$NON-NLS-1$ //$NON-NLS-2$
		if (jlUsername.getPreferredSize().width > maxWidth) {
			maxWidth = jlUsername.getPreferredSize().width;
		}

		JLabel jlPassword = new JLabel(MsgHandler.getString("344","Password")); //$NON-NLS-1$ //$NON-NLS-2$
		if (jlPassword.getPreferredSize().width > maxWidth) {
			maxWidth = jlPassword.getPreferredSize().width;
		}
		
		// jpRow uses the default FlowLayout of JPanel, whose 5-pixel gap equals HGAP, which the
		// strut arithmetic below relies on.
		JPanel jpRow = new JPanel();

		// From here on jpMain flows its children left to right with HGAP and VGAP gaps, wrapping
		// them at the dialog width. The description pane, the vertical strut and each row panel
		// are placed in the order they were added.
		jpMain.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, HGAP, VGAP));
		jpMain.add(jpRow);
		jpRow.add(jlHost);
		// The widest label gets no strut, so its field sits right after it.
		if (jlHost.getPreferredSize().width < maxWidth) {

			// FlowLayout puts HGAP on both sides of the strut, so the strut subtracts one HGAP.
			// With maxWidth 80 and a label of 50: 50 + 5 + 25 + 5 = 85, which is where the field
			// after an 80-wide label starts (80 + 5).
			jpRow.add(javax.swing.Box.createHorizontalStrut(maxWidth - jlHost.getPreferredSize().width - HGAP));		
		}
		
		// Field widths are in columns: 25 for host names, 5 for ports and 20 for username and
		// password.
		jpRow.add(jtfHost = new JTextField(25));
		
		jpRow = new JPanel();

		jpMain.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, HGAP, VGAP));
		jpMain.add(jpRow);
		jpRow.add(jlPort);
		if (jlPort.getPreferredSize().width < maxWidth) {
			jpRow.add(javax.swing.Box.createHorizontalStrut(maxWidth - jlPort.getPreferredSize().width - HGAP));
		}
		jpRow.add(jtfPort = new JTextField(5));	
		
		jpRow = new JPanel();

		jpMain.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, HGAP, VGAP));
		jpMain.add(jpRow);
		jpRow.add(jlProxyHost);
		if (jlProxyHost.getPreferredSize().width < maxWidth) {

			jpRow.add(javax.swing.Box.createHorizontalStrut(maxWidth - jlProxyHost.getPreferredSize().width - HGAP));		
		}
		
		jpRow.add(jtfProxyHost = new JTextField(25));
		
		jpRow = new JPanel();

		jpMain.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, HGAP, VGAP));
		jpMain.add(jpRow);
		jpRow.add(jlProxyPort);
		if (jlProxyPort.getPreferredSize().width < maxWidth) {
			jpRow.add(javax.swing.Box.createHorizontalStrut(maxWidth - jlProxyPort.getPreferredSize().width - HGAP));
		}
		jpRow.add(jtfProxyPort = new JTextField(5));	
		
		jpRow = new JPanel();

		jpMain.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, HGAP, VGAP));
		jpMain.add(jpRow);
		jpRow.add(jlUsername);
		if (jlUsername.getPreferredSize().width < maxWidth) {
			jpRow.add(javax.swing.Box.createHorizontalStrut(maxWidth - jlUsername.getPreferredSize().width - HGAP));
		}
		jpRow.add(jtfUsername = new JTextField(20));	
			
		jpRow = new JPanel();

		jpMain.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, HGAP, VGAP));
		jpMain.add(jpRow);
		jpRow.add(jlPassword);
		if (jlPassword.getPreferredSize().width < maxWidth) {
			jpRow.add(javax.swing.Box.createHorizontalStrut(maxWidth - jlPassword.getPreferredSize().width - HGAP));
		}
		jpRow.add(jpfPassword = new JPasswordField(20));	
		
		// Center in screen
		java.awt.Toolkit t = java.awt.Toolkit.getDefaultToolkit();
		// Centers the dialog on the screen from the fixed size; for example, a 1280x1024 screen
		// with a 300x435 dialog gives (490, 294) after integer division.
		this.setLocation((t.getScreenSize().width-SIZE_X)/2,(t.getScreenSize().height-SIZE_Y)/2);
		this.setSize(SIZE_X, SIZE_Y);
	}
	
	/**
	 * Called when the finish button has been pressed.
	 * @return true if the operation finished with success and false otherwise
	 */
	public boolean finish() {
		// Both buttons call these methods; the base versions close the dialog unconditionally and
		// report success.
		setVisible(false);
		dispose();
		return true;
	}
	
	/**
	 * Called when the cancel button has been pressed
	 * @return true if the operation was cancelled with success and false otherwise
	 */
	public boolean cancel() {
		setVisible(false);
		dispose();
		return true;
	}

	/**
	 * Set the model
	 * @param model
	 */
	public void setModel(Object model) {
		// Only stores the reference; it does not fill any field.
		this.model = model;
	}
}
