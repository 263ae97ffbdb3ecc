/*
 * Builds a dialog for editing a plug-in's configuration parameters. They appear in a two-column
 * property name and value table, with Add and Remove buttons beside it and Finish and Cancel at
 * the bottom. The two-argument constructor lays out the widgets, then sizes and centers the
 * window. It then calls the afterConstructor hook. Add and Remove get no listeners here, so a
 * subclass has to attach them in that hook. The one-argument constructor routes the window close
 * button through cancel. finish and cancel only hide and dispose the dialog, and setModel only
 * stores the model.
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
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;

public class PluginWizardConfigurationParameters extends JDialog {

	/**
	 * Width and height are parsed from the message texts under keys 536 and 6. A text that is not
	 * an integer makes Integer.parseInt throw during class initialization, so the class cannot
	 * load.
	 */
	public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("536","620"));
	public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("6","600"));
	public static final int HGAP = 5;
	public static final int VGAP = 10;

	protected JTable jtConfParams;
	protected JButton jbtAdd;
	protected JButton jbtRemove;
	protected JButton jbtFinish;
	protected JButton jbtCancel;
	
	protected Object model;

	/**
	 * DO_NOTHING_ON_CLOSE makes the close button go through cancel(); the window is hidden and
	 * disposed only when cancel returns true.
	 */
	public PluginWizardConfigurationParameters(Frame parent) {
		this(parent, true);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(cancel()) {
					PluginWizardConfigurationParameters.this.setVisible(false);
					PluginWizardConfigurationParameters.this.dispose();
				}
			}
		});
	}

	public PluginWizardConfigurationParameters(Frame parent, boolean modal) {
		// Passes true to JDialog, so the dialog is modal whatever value the modal argument holds.
		super(parent, MsgHandler.getString("275","Plug-in Wizard: Configuration Parameters"), true);
		
		///////////////////////////////////////////////////////////////////////////////
		//  BUTTON BAR 
		///////////////////////////////////////////////////////////////////////////////
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		JPanel jpFinish = new JPanel();
		JPanel jpCancel = new JPanel();

		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(jpFinish, BorderLayout.EAST);
		buttonPanel.add(jpCancel, BorderLayout.WEST);

		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		jbtFinish = new JButton(MsgHandler.getString("234","Finish"));
		jpFinish.add(jbtFinish);
		jbtFinish.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					finish();
				}
			}
		);

		jbtCancel = new JButton(MsgHandler.getString("235","Cancel"));
		jpCancel.add(jbtCancel);
		jbtCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			}
		);


		///////////////////////////////////////////////////////////////////////////////
		//  CONTENT
		///////////////////////////////////////////////////////////////////////////////
		JPanel jpContent = new JPanel();
		jpContent.setLayout(new BoxLayout(jpContent, BoxLayout.Y_AXIS));
		contentPane.add(jpContent, BorderLayout.CENTER);

		// Title
		JTextPane taTitle = new JTextPane();
		taTitle.setFont(new JLabel().getFont());
		taTitle.setText(MsgHandler.getString("276","Plug-in configuration parameters.\n"));
		taTitle.setEditable(false);
		taTitle.setBackground(this.getBackground());
		jpContent.add(taTitle);

		jpContent.add(Box.createVerticalStrut(50));

		// Calculate width of all labels
		int labelSizeX = 0;
		// With a single empty label, labelSizeX equals that label's own width, so the padding
		// check below never adds a strut.
		JLabel labelConfParam  = new JLabel("");
		if(labelConfParam.getPreferredSize().width > labelSizeX) labelSizeX = labelConfParam.getPreferredSize().width;

		// Configuration Parameter
		JPanel jpTmpConfParam = new JPanel();
		// Replaces the vertical BoxLayout set above with a left-aligned FlowLayout, so the title,
		// spacer and table row flow from the left.
		jpContent.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		jpContent.add(jpTmpConfParam);

		jpTmpConfParam.add(labelConfParam);			
		if(labelConfParam.getPreferredSize().width < labelSizeX) {	
			jpTmpConfParam.add(Box.createHorizontalStrut(labelSizeX-labelConfParam.getPreferredSize().width-HGAP));
		}
		// The table starts with two column headers and five empty rows, whose cells are null until
		// edited.
		jtConfParams = new JTable(new DefaultTableModel(new Object[]{MsgHandler.getString("718","Property Name"),MsgHandler.getString("719","Property Value")},5));
		JScrollPane jspConfParam = new JScrollPane(jtConfParams);
		jpTmpConfParam.add(jspConfParam);
		// The buttons are stored in fields as they are added, so a subclass can attach their
		// actions in afterConstructor.
		jpTmpConfParam.add(jbtAdd = new JButton(MsgHandler.getString("277","Add")));
		jpTmpConfParam.add(jbtRemove = new JButton(MsgHandler.getString("278","Remove")));

		///////////////////////////////////////////////////////////////////////////////
		//  SETTINGS
		///////////////////////////////////////////////////////////////////////////////
		Toolkit t = Toolkit.getDefaultToolkit();
		// Centering example: a screen height of 1024 and SIZE_Y 600 give y = (1024 - 600) / 2 =
		// 212.
		setLocation((t.getScreenSize().width - SIZE_X)/2, (t.getScreenSize().height - SIZE_Y)/2);
		setSize(SIZE_X, SIZE_Y);

		// Called before the one-argument constructor installs the close handler, and before any
		// subclass field initializers have run.
		afterConstructor();
	}

	/**
	 * This method is called at the end of the constructor.
	 */
	public void afterConstructor() {
	}


	/**
	 * Closes the dialog.
	 */
	public boolean finish() {
		setVisible(false);
		dispose();
		return true;
	}

	/**
	 * Returns true so the window-close handler closes the dialog as well.
	 */
	public boolean cancel() {
		setVisible(false);
		dispose();
		return true;
	}

	public void setModel(Object m) {
		model = m;
	}

}
