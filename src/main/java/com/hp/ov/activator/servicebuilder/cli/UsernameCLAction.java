/*
 * Handles the -username option: it takes exactly one argument and stores it as the repository
 * username in the model's history model.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

/**
 * Sets the username
 */
public class UsernameCLAction extends CLAction {


	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-username"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("481", "<username>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("482","Sets the username to connect to the repository with for this command."); //$NON-NLS-1$ //$NON-NLS-2$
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
		// args[0] is read without a length test, relying on areArgsOk having accepted exactly one
		// argument.
		model.getHistoryModel().setUsername(args[0]);
	}

}
