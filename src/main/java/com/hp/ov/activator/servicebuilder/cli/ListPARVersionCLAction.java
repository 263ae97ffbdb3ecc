/*
 * Handles the -listPARVersion option. It reads the Plug-in Archive file named by the single
 * argument through PARUtil and prints its major, minor and revision numbers to standard output. IO
 * failures and all other exceptions each get their own message on the model's message manager, and
 * both end in exit with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.deployment.PARUtil;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Prints the Plugin-Archive Version information
 */
public class ListPARVersionCLAction extends CLAction {
	
	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-listPARVersion"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("460","<file.par>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("598","Prints out the current version information of the Plug-in Archive file."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean areArgsOk(String[] args) {
		return (args != null && args.length == 1);
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAction(final String[] args, final MasterModel model) {		
		PAR par;
		try {
			// The path is used as given, so a relative path resolves against the working
			// directory.
			par = PARUtil.getPAR(new File(args[0]));
			// The archive appears through its own string form, inside braces, after a leading
			// blank line.
			System.out.println("\nVersion of the Plug-in Archive {" + par + "} is:");    //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("Major version:     " + par.getMajor()); //$NON-NLS-1$
            System.out.println("Minor version:     " + par.getMinor());  //$NON-NLS-1$
            System.out.println("Revision version:  " + par.getRevision());  //$NON-NLS-1$
		} catch (IOException ioe) {
			final String msg = MessageFormat.format(MsgHandler.getString("599","Unexpected IO error while fetching the version information:  {0}"), ioe.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			model.getMessageManager().addMessageError(msg);
			exit(2);
		} catch (Exception e) {
			final String msg = MessageFormat.format(MsgHandler.getString("600","Unexpected error while fetching the version information:  {0}"), e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			model.getMessageManager().addMessageError(msg);
			exit(2);
		}		
	}

}
