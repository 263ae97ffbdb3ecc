/*
 * Builds a modal Swing dialog for entering an Atomic Task's name, description and parameters, with
 * Finish and Cancel buttons at the bottom. The two-argument constructor lays out all widgets, then
 * centers and sizes the window. It then calls afterConstructor as a hook for subclasses. The
 * one-argument constructor also routes the window close button through cancel. finish and cancel
 * here only hide and dispose the dialog, so any checking or saving has to come from an override.
 * The text components and the model field are protected so subclasses can read the input and
 * whatever was passed to setModel.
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

public class PluginWizardAtomicService extends JDialog {

	/**
	 * SIZE_X and SIZE_Y are the fixed window size in pixels and are also used to center it; HGAP
	 * and VGAP are the gaps of each row's FlowLayout, and HGAP is also subtracted when padding
	 * labels.
	 */
	public static final int SIZE_X = 340;
	public static final int SIZE_Y = 375;
	public static final int HGAP = 5;
	public static final int VGAP = 10;

	protected JTextField jtfName;
	protected JTextArea jtaDescription;
	protected JTextArea jtaParameters;

	protected JButton jbtFinish;
	protected JButton jbtCancel;
	
	protected Object model;

	/**
	 * DO_NOTHING_ON_CLOSE stops Swing from closing the window by itself, so the close button goes
	 * through cancel() and the window is hidden and disposed only when cancel returns true. The
	 * other constructor has already run, including its afterConstructor call, before the handler
	 * is added.
	 */
	public PluginWizardAtomicService(Frame parent) {
		this(parent, true);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(cancel()) {
					PluginWizardAtomicService.this.setVisible(false);
					PluginWizardAtomicService.this.dispose();
				}
			}
		});
	}

	public PluginWizardAtomicService(Frame parent, boolean modal) {
		// The modal flag goes to JDialog unchanged; the title text comes from the message handler
		// under key 267.
		super(parent, MsgHandler.getString("267","Plug-in Wizard: Atomic Task"), modal);


		///////////////////////////////////////////////////////////////////////////////
		//  BUTTON BAR 
		///////////////////////////////////////////////////////////////////////////////
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		JPanel jpFinish = new JPanel();
		JPanel jpCancel = new JPanel();

		buttonPanel.setLayout(new BorderLayout());
		// Finish sits at the right and Cancel at the left of the bottom bar, each in its own panel
		// so it keeps its preferred size.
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
		taTitle.setText(MsgHandler.getString("268","Atomic Task definition.\n"));
		taTitle.setEditable(false);
		taTitle.setBackground(this.getBackground());
		jpContent.add(taTitle);

		// Adds 50 pixels of vertical space below the title.
		jpContent.add(Box.createVerticalStrut(50));

		// Calculate width of all labels
		int labelSizeX = 0;
		JLabel lName = new JLabel(MsgHandler.getString("246","Name"));
		if(lName.getPreferredSize().width > labelSizeX) labelSizeX = lName.getPreferredSize().width;
		JLabel lDescription = new JLabel(MsgHandler.getString("247","Description"));
		if(lDescription.getPreferredSize().width > labelSizeX) labelSizeX = lDescription.getPreferredSize().width;
		JLabel lParameters = new JLabel(MsgHandler.getString("269","Parameters"));
		if(lParameters.getPreferredSize().width > labelSizeX) labelSizeX = lParameters.getPreferredSize().width;

		// Name
		JPanel jpTmpName = new JPanel();
		// Replaces the vertical BoxLayout set above; from here the content panel flows its rows
		// from the left with the given gaps, and the same layout is set again before each later
		// row.
		jpContent.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		jpContent.add(jpTmpName);

		jpTmpName.add(lName);			
		// Pads a shorter label with a strut so every field starts at the same x. Example: widest
		// label 70, this label 40 and HGAP 5 give a 25-pixel strut; with the layout's two 5-pixel
		// gaps the field starts 75 pixels in, the same as after the widest label plus one gap.
		if(lName.getPreferredSize().width < labelSizeX) {	
			jpTmpName.add(Box.createHorizontalStrut(labelSizeX-lName.getPreferredSize().width-HGAP));
		}
		jtfName = new JTextField(20);
		jpTmpName.add(jtfName);

		// Description
		JPanel jpTmpDescription = new JPanel();
		jpContent.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		jpContent.add(jpTmpDescription);

		jpTmpDescription.add(lDescription);			
		if(lDescription.getPreferredSize().width < labelSizeX) {	
			jpTmpDescription.add(Box.createHorizontalStrut(labelSizeX-lDescription.getPreferredSize().width-HGAP));
		}
		jtaDescription = new JTextArea(3, 20);
		JScrollPane jspTmpDescription = new JScrollPane(jtaDescription);
		jpTmpDescription.add(jspTmpDescription);

		//Blank Line
		JPanel jpTmp0 = new JPanel();
		jpContent.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		jpContent.add(jpTmp0);

		// Parameters
		JPanel jpTmpParams = new JPanel();
		jpContent.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		jpContent.add(jpTmpParams);

		jpTmpParams.add(lParameters);			
		if(lParameters.getPreferredSize().width < labelSizeX) {	
			jpTmpParams.add(Box.createHorizontalStrut(labelSizeX-lParameters.getPreferredSize().width-HGAP));
		}
		jtaParameters = new JTextArea(3, 30);
		JScrollPane jspParameters = new JScrollPane(jtaParameters);
		jpTmpParams.add(jspParameters);
			
		///////////////////////////////////////////////////////////////////////////////
		//  SETTINGS
		///////////////////////////////////////////////////////////////////////////////
		Toolkit t = Toolkit.getDefaultToolkit();
		// Centers the window on screen: a 1280-pixel-wide screen gives x = (1280 - 340) / 2 = 470.
		setLocation((t.getScreenSize().width - SIZE_X)/2, (t.getScreenSize().height - SIZE_Y)/2);
		setSize(SIZE_X, SIZE_Y);

		// Runs while the constructor is still executing, so a subclass override sees the widgets
		// already built but not its own field initializers.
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
	 * Returns true so the window-close handler also closes the dialog; an override can return
	 * false to keep the dialog open.
	 */
	public boolean cancel() {
		setVisible(false);

		dispose();
		return true;
	}

	/**
	 * Only stores the object; nothing in this class reads it.
	 */
	public void setModel(Object m) {
		model = m;
	}

}
