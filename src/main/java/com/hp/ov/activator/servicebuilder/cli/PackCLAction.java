/*
 * Handles the -packPAR option: it packs a source directory into a Plug-in Archive and then checks
 * the result. The arguments are the directory, the target .par file, and the optional flags
 * noSource and noDocs. A GenerateJARAction builds the archive, then a TestAction runs consistency
 * checks on the same file. A failed check or any exception adds an error to the model's message
 * manager and exits with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.GenerateJARAction;
import com.hp.ov.activator.servicebuilder.action.TestAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

/**
 * Packs a directory structure into an PAR.
 */
public class PackCLAction extends CLAction {

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-packPAR"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("474","<dir> <file.par>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("743","[<noSource> <noDocs>] Packs a directory structure into a Plug-in Archive. Arguments 'noSource' and 'noDocs' are optional.  Argument 'noSource' indicates that source code will not be packed into <file.par> file. Argument 'noDocs' indicates that documentation will not be packed into <file.par> file."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean areArgsOk(String[] args) {
		// The directory and target file are required; more arguments are allowed so that the
		// optional flags can follow.
		return (args != null && args.length >= 2);
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAction(final String[] args, final MasterModel model) {		
		try {
			final File par = new File(args[1]);
			final File srcDir = new File(args[0]);
			boolean 				 packSource = true;
			boolean 				 packDoc = true;
			// Flags match case-insensitively, in any order, and may repeat; other words after the
			// second argument are ignored. For example "src out.par NODOCS" keeps sources but
			// leaves out docs.
			for (int i=2; i<args.length; i++) {
				if (args[i].equalsIgnoreCase("noSource")) { //$NON-NLS-1$
					packSource = false;
				}	
				if (args[i].equalsIgnoreCase("noDocs")) { //$NON-NLS-1$
					packDoc = false;
				}
			}
			final GenerateJARAction action = new GenerateJARAction(srcDir, par, packSource, packDoc);
			action.setModel(model);
			action.doAction();
			// checks consistency of the resulting PAR
			final TestAction testAction = new TestAction(par, null);
			testAction.setModel(model);
			testAction.doAction();
			if (testAction.isFailed()) {
				model.getMessageManager().addMessageError(MsgHandler.getString("476","Error(s) occurred while performing consistency checks on created PAR file.")); //$NON-NLS-1$ //$NON-NLS-2$
				exit(2);
			}				
		} catch (Exception e) {
			final String msg = MessageFormat.format(MsgHandler.getString("602","Unexpected error packing: {0}"), e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			model.getMessageManager().addMessageError(msg);
			exit(2);
		}
	}
}
