/*
 * Handles the -host option: it takes exactly one argument and stores it unchanged as the
 * activation server host in the model's history model.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

/**
 * Sets the host
 */
public class HostCLAction extends CLAction {

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-host"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("468","<hostname>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("469","Sets the activation server host for this command."); //$NON-NLS-1$ //$NON-NLS-2$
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
		model.getHistoryModel().setActivationServerHost(args[0]);
	}

}
