/*
 * Handles the -verifyPAR option by running a TestAction consistency check on the Plug-in Archive
 * file named by the single argument. A failed check or an exception adds an error to the model's
 * message manager and exits with status 2. A passing check adds nothing here.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.TestAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

/**
 * Verifies the PAR
 */
public class VerifyCLAction extends CLAction {

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-verifyPAR"; //$NON-NLS-1$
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
		return MsgHandler.getString("483","Verifies the contents of a Plug-in Archive."); //$NON-NLS-1$ //$NON-NLS-2$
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
		try {
			// The second TestAction argument is null, as in the check PackCLAction runs after
			// packing.
			final TestAction action = new TestAction(new File(args[0]), null);
			action.setModel(model);
			action.doAction();
			// The check's outcome is read from the action once doAction returns; only thrown
			// exceptions reach the catch below.
			if (action.isFailed()) {
				model.getMessageManager().addMessageError(MsgHandler.getString("484","Error occurred while performing consistency checks.")); //$NON-NLS-1$ //$NON-NLS-2$
				exit(2);
			}
		} catch (Exception e) {
			final String msg = MessageFormat.format(MsgHandler.getString("602","Unexpected error packing: {0}"), e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			model.getMessageManager().addMessageError(msg);
			exit(2);
		}		
	}
}
