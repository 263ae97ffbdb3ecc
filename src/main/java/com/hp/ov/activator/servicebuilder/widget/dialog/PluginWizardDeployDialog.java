/*
 * Fills the deployment wizard from the model's selected PAR and, on Finish, exports the atomic
 * services the user left selected. It builds a JAR with the source and documentation options, runs
 * a test action, and warns when the PAR's source file is newer than its compiled class. If
 * requested, it then deploys the JAR on a background thread. setModel() must run before finish(),
 * because setModel() fills the list and finish() casts the stored model.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.action.DeployAction;
import com.hp.ov.activator.servicebuilder.action.GenerateJARAction;
import com.hp.ov.activator.servicebuilder.action.TestAction;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

public class PluginWizardDeployDialog extends PluginWizardDeploy implements Constants {

	public static final int VERSION_LIMIT = 99;

	public PluginWizardDeployDialog( Frame father ){
		super( father );
	}
	public void afterConstructor(){
		// The name is filled by setModel() from the selected PAR and is shown read-only.
		jtfName.setEditable( false );
	}

	// Model assignment
	public void setModel( Object m ){
		super.setModel( m );
		
		// Show the name of the selected PAR
		PAR par = ((MasterModel)m).getSelectedPAR();
		// The model must be a MasterModel with a selected PAR; otherwise the cast or the calls on
		// par throw.
		jtfName.setText( par.getNameSpace() + "." + par.getName() );

		// Prepare AS in the project
		Vector data = new Vector();
		PARComponent acs = par.getAtomicServices();
		// Every atomic service takes the PAR's namespace, or GLOBAL when the PAR has none, and is
		// reset to not exportable. All rows start selected, so with three services the selected
		// indices are {0, 1, 2}.
		String ns = par.getNameSpace()!=null ? par.getNameSpace() : "GLOBAL";
		int[] selected = new int[acs.getSize()];
		for( int i=0; i<acs.getSize(); i++ ){
			AtomicService as = (AtomicService)acs.get( i );
			as.setNameSpace( ns );
			as.setExportable( false );
			data.addElement( as );
			selected[i] = i;
		}
		jlAS.setListData( data );
		jlAS.setSelectedIndices( selected );
		
	}

	// Action assignment
	public boolean  finish(){
		// Make sure there is at least one atomic service selected
		Object[] sel = jlAS.getSelectedValues();
		// Returning false without disposing leaves the dialog open so the user can select services
		// and try again.
		if( sel.length==0 ){
			JOptionPane.showMessageDialog( getOwner(),
				MsgHandler.getString( "288", "No Atomic Tasks available." ),
				MsgHandler.getString( "147", "Error" ),
				JOptionPane.ERROR_MESSAGE );
			return false;
		}

		// Mark the selected atomic services for export
		for( int i=0; i<sel.length; i++ ){
			((AtomicService)sel[i]).setExportable( true );
		}
		
		// At this point only selected services are exportable; the others keep the false set in
		// setModel(). The JAR is generated before the test and the deployment, and the deploy
		// thread sends the file gja reports.
		try{
			// Generate the JAR file
			final MasterModel mm = ((MasterModel)model);
			GenerateJARAction gja = new GenerateJARAction( jcbSrc.isSelected(), jcbDoc.isSelected() );
			gja.setModel( (MasterModel)model );
			gja.doAction();

			TestAction test = new TestAction( null, getOwner() );
			test.setModel( (MasterModel)model );
			test.doAction();

			// The source path is root, SRC, the package as directories, then ClassName.java. For
			// package a.b and class X that gives root/SRC/a/b/X.java.
			final PAR par = mm.getSelectedPAR();
			// Warn if the source is newer than the compiled class
			File src = new File( par.getRootDir() + File.separator + Project.SRC + File.separator +
				(par.getPackage()==null ? "" : par.getPackage().replace('.',File.separatorChar) + File.separatorChar) +
				par.getClassName() + ".java" );
			// The class file uses the same path under CLASSES. If that file is missing, no warning
			// is issued.
			File cls = new File( par.getRootDir() + File.separator + Project.CLASSES + File.separator +
				(par.getPackage()==null ? "" : par.getPackage().replace('.',File.separatorChar) + File.separatorChar) +
				par.getClassName() + ".class" );
			if( cls.exists() && cls.lastModified()<src.lastModified() ){
				Object[] oa = { src, cls };
				String s = MessageFormat.format( MsgHandler.getString( "289", "File {0} has been modified after {1}" ), oa );
	 			mm.getMessageManager().addMessageWarning( s );
			}

			// A failed test stops here, after any timestamp warning, and keeps the dialog open
			// without deploying.
			if( test.isFailed() ){
				JOptionPane.showMessageDialog( getOwner(),
					 MsgHandler.getString( "290", "Incorrect Plug-in Archive format.\nSee message area for more information." ),
					 MsgHandler.getString( "147", "Error" ),
					 JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			// Deployment runs on its own thread so Finish returns at once. A deploy Exception goes
			// to the message area, and the PAR is added to the history cache either way.
			if( jcbDeploy.isSelected() ){
				final File file = gja.getFile();
				new Thread(){
					public void run(){
						try{
							DeployAction deploy = new DeployAction( file );
							deploy.setModel( mm );
							deploy.doAction();
						}catch( Exception e ){
							String s = MessageFormat.format( MsgHandler.getString( "723", "Unexpected error deploying: {0}" ), e.getMessage() );
							mm.getMessageManager().addMessageError( s );
						}
						mm.getHistoryModel().addCachedPAR( par );
					}
				}.start();
			}
		}catch( Exception e ){
			// Any exception from generation, testing or starting the thread is shown and printed,
			// and the dialog still closes through super.finish().
			String s = MessageFormat.format( MsgHandler.getString( "724", "Error in deployment: {0}" ), e.getMessage() );
			JOptionPane.showMessageDialog( getOwner(), s, MsgHandler.getString( "147", "Error" ), JOptionPane.ERROR_MESSAGE );
			e.printStackTrace();
		}
		
		return super.finish();
	}
}
