/*
 * Handles the -password option: it takes exactly one argument and stores it as the repository
 * password in the model's history model.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

/**
 * Sets the password
 */
public class PasswordCLAction extends CLAction {

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-password"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("478","<password>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("479","Sets the password to connect to the repository with for this command."); //$NON-NLS-1$ //$NON-NLS-2$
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
		model.getHistoryModel().setPassword(args[0]);
	}

}
