/*
 * Builds a modal deployment dialog that a subclass fills and reads: a name field, a list inside a
 * scroll pane and three checkboxes, with Finish and Cancel along the bottom. The one-argument
 * constructor runs the layout constructor first and then sends the window close box through
 * cancel(), so closing the window and pressing Cancel share one path. Here finish() and cancel()
 * only hide and dispose the dialog. A subclass overrides them, along with afterConstructor() and
 * setModel(), to act on the widgets and on the stored model.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class PluginWizardDeploy extends JDialog {

	//Constants
	public static final int SIZE_X = Integer.parseInt( MsgHandler.getString( "537","390") );
	/**
	 * Width and height come from the message resources and are parsed when the class initializes.
	 * A non-numeric entry makes Integer.parseInt throw, so initialization of the class fails.
	 */
	public static final int SIZE_Y = Integer.parseInt( MsgHandler.getString( "8","485") );
	public static final int HGAP = 5;
	public static final int VGAP = 10;

	// The widgets
	protected JTextField jtfName;
	protected JList jlAS;
	protected JCheckBox jcbSrc, jcbDoc, jcbDeploy;
	protected JButton jbtFinish, jbtCancel;
	
	// The model
	protected Object model;

	/**
	 * Closing the window does nothing by itself. The listener asks cancel() and hides and disposes
	 * the dialog only when it returns true, so an override that returns false keeps the dialog
	 * open.
	 */
	public PluginWizardDeploy( Frame father ){
		this( father, true );

		setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent we ){
				if( cancel() ){
					setVisible( false );
					dispose();
				}
			}
		});
	}

	/**
	 * Builds the whole layout and calls afterConstructor() as its last step, so every widget field
	 * is set by the time the hook runs.
	 */
	public PluginWizardDeploy( Frame father, boolean modal ){
		super( father, MsgHandler.getString( "281","Plug-in Wizard: Deployment" ), true );

		//Prepare the container
		Container container = getContentPane();
		container.setLayout( new BorderLayout() );

		JPanel jpButtons = new JPanel();
		JPanel jpFinish = new JPanel(), jpCancel = new JPanel();
		jpButtons.setLayout( new BorderLayout() );
		// Finish appears on the right and Cancel on the left.
		jpButtons.add( jpFinish, BorderLayout.EAST );
		jpButtons.add( jpCancel, BorderLayout.WEST );
		container.add( jpButtons, BorderLayout.SOUTH );

		jbtFinish = new JButton( MsgHandler.getString( "234","Finish" ) );
		jpFinish.add( jbtFinish );
		jbtFinish.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent ae ){
				finish();
			}
		});
		jbtCancel = new JButton( MsgHandler.getString( "235","Cancel" ) );
		jpCancel.add( jbtCancel );
		jbtCancel.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent ae ){
				cancel();
			}
		});


		JPanel jpCenter = new JPanel();
		jpCenter.setLayout( new BoxLayout( jpCenter, BoxLayout.Y_AXIS ) );
		container.add( jpCenter, BorderLayout.CENTER );

		JTextPane jtp = new JTextPane();
		jtp.setFont( new JLabel().getFont() );
		jtp.setText( MsgHandler.getString( "282","Deploy a PAR to the activation server,\ngenerating the PAR and manifest file." ) );
		jtp.setEditable( false );
		jtp.setBackground( getBackground() );
		jpCenter.add( jtp );
		jpCenter.add( Box.createVerticalStrut( 50 ) );

		// xLabels ends as the widest preferred width among the four labels, counting the two empty
		// ones. Each row then pads its label to that width, so every control starts at the same
		// column.
		int xLabels = 0;
		JLabel jlName = new JLabel( MsgHandler.getString( "283","Plug-in Name" ) );
		if( jlName.getPreferredSize().width>xLabels ) xLabels = jlName.getPreferredSize().width;
		JLabel jlFiles = new JLabel( MsgHandler.getString( "284","Export" ) );
		if( jlFiles.getPreferredSize().width>xLabels ) xLabels = jlFiles.getPreferredSize().width;
		JLabel jlOptions = new JLabel( "" );
		if( jlOptions.getPreferredSize().width>xLabels ) xLabels = jlOptions.getPreferredSize().width;
		JLabel jlDeploy = new JLabel( "" );
		if( jlDeploy.getPreferredSize().width>xLabels ) xLabels = jlDeploy.getPreferredSize().width;

		JPanel jpName = new JPanel();
		// From here the center panel uses a left-aligned FlowLayout with HGAP and VGAP in place of
		// the BoxLayout. It lays out the text pane, the strut and each row panel.
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpName );
		jpName.add( jlName );
		// The strut is xLabels minus the label width minus HGAP because the row panel's default
		// FlowLayout also puts a 5-pixel gap, equal to HGAP, after the strut. For example, with a
		// widest label of 80 and this one at 40: 40+5+35+5 = 85, which matches 80+5.
		if( jlName.getPreferredSize().width<xLabels ){
			jpName.add( Box.createHorizontalStrut( xLabels - jlName.getPreferredSize().width - HGAP ) );
		}
		jpName.add( jtfName = new JTextField( 20 ) );

		JPanel jpFiles = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpFiles );
		jpFiles.add( jlFiles );
		if( jlFiles.getPreferredSize().width<xLabels ){
			jpFiles.add( Box.createHorizontalStrut( xLabels - jlFiles.getPreferredSize().width - HGAP ) );
		}
		JScrollPane jsp;
		jpFiles.add( jsp = new JScrollPane( jlAS = new JList() ) );

		JPanel jpOptions = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpOptions );
		jpOptions.add( jlOptions );
		if( jlOptions.getPreferredSize().width<xLabels ){
			jpOptions.add( Box.createHorizontalStrut( xLabels - jlOptions.getPreferredSize().width - HGAP ) );
		}
		jpOptions.add( jcbSrc = new JCheckBox( MsgHandler.getString( "285","Include source code" ), true ) );
		jpOptions.add( jcbDoc = new JCheckBox( MsgHandler.getString( "286","Include documentation" ), true ) );

		JPanel jpInstall = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpInstall );
		jpInstall.add( jlDeploy );
		if( jlDeploy.getPreferredSize().width<xLabels ){
			jpInstall.add( Box.createHorizontalStrut( xLabels - jlDeploy.getPreferredSize().width - HGAP ) );
		}
		jpInstall.add( jcbDeploy = new JCheckBox( MsgHandler.getString( "287","Deploy to server" ), true ) );


		//Place the dialog at a reasonable location
		Toolkit t = Toolkit.getDefaultToolkit();
		// Centers the dialog on the screen. On a 1280-pixel-wide screen with SIZE_X 390, the left
		// edge is (1280-390)/2 = 445.
		setLocation( (((int)t.getScreenSize().getWidth())-SIZE_X)/2, (((int)t.getScreenSize().getHeight())-SIZE_Y)/2 );
		setSize( SIZE_X, SIZE_Y );
		// Gives the list's scroll pane a fixed 285 by 200 preferred size, so FlowLayout reserves
		// that space however many entries the list holds.
		jsp.setPreferredSize( new Dimension( 285, 200 ) );

		afterConstructor();
	}
	/**
	 * Hook for subclasses that runs inside the superclass constructor. Overrides run before any
	 * subclass field initializers, so they should use only the widgets created above.
	 */
	public void afterConstructor(){}

	// Action assignment
	public boolean  finish(){
		// Both actions just hide, dispose and report true. The button listeners ignore the result;
		// windowClosing uses cancel()'s result.
		setVisible( false );
		dispose();
		return true;
	}
	public boolean cancel(){
		setVisible( false );
		dispose();
		return true;
	}

	// Model assignment
	public void setModel( Object m ){
		// Kept untyped; subclasses cast it to the model they expect.
		model = m;
	}
}
