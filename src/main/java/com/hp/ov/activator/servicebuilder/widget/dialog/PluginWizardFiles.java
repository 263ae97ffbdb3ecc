/*
 * Builds a modal dialog that describes one file entry: symbolic name, origin, destination in the
 * PAR, destination on the target with an Executable flag, interpreter, and a multi-line
 * description. Finish and Cancel sit along the bottom. The one-argument constructor builds
 * everything through the two-argument one and then sends the window close box through cancel(). As
 * written here, finish() and cancel() only hide and dispose the dialog, and setModel() only stores
 * the object. Overrides of these methods and of afterConstructor() are expected to act on the
 * protected widgets.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class PluginWizardFiles extends JDialog {

	//Constants
	public static final int SIZE_X = Integer.parseInt( MsgHandler.getString( "537","390") );
	/**
	 * The size is read from the message resources and parsed when the class initializes. SIZE_X
	 * uses the same key as the deployment wizard; the height has its own key.
	 */
	public static final int SIZE_Y = Integer.parseInt( MsgHandler.getString( "10","450") );
	public static final int HGAP = 5;
	public static final int VGAP = 10;

	// The widgets
	protected JTextField jtfSymbolicName, jtfOrigin, jtfDestPAR, jtfDestTarget, jtfInterpreter;
	/**
	 * No listener is attached to the two Browse buttons in this class. The fields keep them
	 * reachable for code that adds one.
	 */
	protected JButton jbtOrigin, jbtDestPAR;
	protected JCheckBox jcbExecutable;
	protected JTextArea jtaDescription;
	protected JButton jbtFinish, jbtCancel;
	
	// The model
	protected Object model;

	/**
	 * The close box does nothing on its own. The listener hides and disposes only when cancel()
	 * returns true.
	 */
	public PluginWizardFiles( Frame father ){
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
	 * Lays out every widget and calls afterConstructor() last, so all protected fields are set
	 * before the hook runs.
	 */
	public PluginWizardFiles( Frame father, boolean modal ){
		super( father, MsgHandler.getString( "293","Plug-in Wizard: Files" ), true );

		//Prepare the container
		Container container = getContentPane();
		container.setLayout( new BorderLayout() );

		JPanel jpButtons = new JPanel();
		JPanel jpFinish = new JPanel(), jpCancel = new JPanel();
		jpButtons.setLayout( new BorderLayout() );
		// Finish is on the right and Cancel on the left.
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

		// The read-only text pane uses a label's font and the dialog's background, so it reads as
		// a heading rather than an input.
		JTextPane jtp = new JTextPane();
		jtp.setFont( new JLabel().getFont() );
		jtp.setText( MsgHandler.getString( "294","File specification.\n " ) );
		jtp.setEditable( false );
		jtp.setBackground( getBackground() );
		jpCenter.add( jtp );
		jpCenter.add( Box.createVerticalStrut( 50 ) );

		// xLabels becomes the widest preferred width of the six labels. Each row then pads its
		// label up to that width, so all fields start in one column.
		int xLabels = 0;
		JLabel jlSymbolicName = new JLabel( MsgHandler.getString( "295","Symbolic Name" ) );
		if( jlSymbolicName.getPreferredSize().width>xLabels ) xLabels = jlSymbolicName.getPreferredSize().width;
		JLabel jlOrigin = new JLabel( MsgHandler.getString( "296","Origin" ) );
		if( jlOrigin.getPreferredSize().width>xLabels ) xLabels = jlOrigin.getPreferredSize().width;
		JLabel jlDestPAR = new JLabel( MsgHandler.getString( "297","Destination in PAR" ) );
		if( jlDestPAR.getPreferredSize().width>xLabels ) xLabels = jlDestPAR.getPreferredSize().width;
		JLabel jlDestTarget = new JLabel( MsgHandler.getString( "298","Destination in Target" ) );
		if( jlDestTarget.getPreferredSize().width>xLabels ) xLabels = jlDestTarget.getPreferredSize().width;
		JLabel jlInterpreter = new JLabel( MsgHandler.getString( "299","Interpreter" ) );
		if( jlInterpreter.getPreferredSize().width>xLabels ) xLabels = jlInterpreter.getPreferredSize().width;
		JLabel jlDescription = new JLabel( MsgHandler.getString( "247","Description" ) );
		if( jlDescription.getPreferredSize().width>xLabels ) xLabels = jlDescription.getPreferredSize().width;

		JPanel jpSymbolicName = new JPanel();
		// Each row sets a left-aligned FlowLayout with HGAP and VGAP on the center panel. The
		// first call replaces the BoxLayout; the later calls install an equal layout, so the
		// arrangement stays the same.
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpSymbolicName );
		jpSymbolicName.add( jlSymbolicName );
		// The strut width is xLabels minus the label width minus HGAP, because the row's default
		// FlowLayout adds a 5-pixel gap after the strut as well. For example, with a widest label
		// of 120 and Origin at 50, the strut is 65, and 50+5+65+5 equals 120+5.
		if( jlSymbolicName.getPreferredSize().width<xLabels ){
			jpSymbolicName.add( Box.createHorizontalStrut( xLabels - jlSymbolicName.getPreferredSize().width - HGAP ) );
		}
		jpSymbolicName.add( jtfSymbolicName = new JTextField( 20 ) );

		JPanel jpOrigin = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpOrigin );
		jpOrigin.add( jlOrigin );
		if( jlOrigin.getPreferredSize().width<xLabels ){
			jpOrigin.add( Box.createHorizontalStrut( xLabels - jlOrigin.getPreferredSize().width - HGAP ) );
		}
		// The origin and destination-in-PAR rows add a Browse button after their 20-column field,
		// so these rows are wider than the others.
		jpOrigin.add( jtfOrigin = new JTextField( 20 ) );
		jpOrigin.add( jbtOrigin = new JButton( MsgHandler.getString( "716", "Browse..." ) ) );

		JPanel jpDestPAR = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpDestPAR );
		jpDestPAR.add( jlDestPAR );
		if( jlDestPAR.getPreferredSize().width<xLabels ){
			jpDestPAR.add( Box.createHorizontalStrut( xLabels - jlDestPAR.getPreferredSize().width - HGAP ) );
		}
		jpDestPAR.add( jtfDestPAR = new JTextField( 20 ) );
		jpDestPAR.add( jbtDestPAR = new JButton( MsgHandler.getString( "716", "Browse..." ) ) );

		JPanel jpDestTarget = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpDestTarget );
		jpDestTarget.add( jlDestTarget );
		if( jlDestTarget.getPreferredSize().width<xLabels ){
			jpDestTarget.add( Box.createHorizontalStrut( xLabels - jlDestTarget.getPreferredSize().width - HGAP ) );
		}
		jpDestTarget.add( jtfDestTarget = new JTextField( 20 ) );
		// The Executable checkbox shares the destination-on-target row and starts unchecked.
		jpDestTarget.add( jcbExecutable = new JCheckBox( MsgHandler.getString( "300", "Executable" ) ) );

		JPanel jpInterpreter = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpInterpreter );
		jpInterpreter.add( jlInterpreter );
		if( jlInterpreter.getPreferredSize().width<xLabels ){
			jpInterpreter.add( Box.createHorizontalStrut( xLabels - jlInterpreter.getPreferredSize().width - HGAP ) );
		}
		jpInterpreter.add( jtfInterpreter = new JTextField( 20 ) );

		JPanel jpDescription = new JPanel();
		jpCenter.setLayout( new FlowLayout( FlowLayout.LEFT, HGAP, VGAP ) );
		jpCenter.add( jpDescription );
		jpDescription.add( jlDescription );
		if( jlDescription.getPreferredSize().width<xLabels ){
			jpDescription.add( Box.createHorizontalStrut( xLabels - jlDescription.getPreferredSize().width - HGAP ) );
		}
		JScrollPane jsp;
		// The description is a 3-row, 20-column text area inside a scroll pane, so longer text
		// scrolls instead of making the row grow.
		jpDescription.add( jsp = new JScrollPane( jtaDescription = new JTextArea( 3, 20 ) ) );

		//Place the dialog at a reasonable location
		Toolkit t = Toolkit.getDefaultToolkit();
		// Centers the dialog on the screen. On a 768-pixel-high screen with SIZE_Y 450, the top
		// edge is at (768-450)/2 = 159.
		setLocation( (((int)t.getScreenSize().getWidth())-SIZE_X)/2, (((int)t.getScreenSize().getHeight())-SIZE_Y)/2 );
		setSize( SIZE_X, SIZE_Y );

		afterConstructor();
	}
	/**
	 * Hook that runs inside the constructor with all widgets created but before any subclass field
	 * initializers.
	 */
	public void afterConstructor(){}

	// Action assignment
	public boolean  finish(){
		// The return value tells windowClosing whether to hide and dispose; the buttons ignore it.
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
		// Stored as Object; subclasses cast it to the model they expect.
		model = m;
	}
}
