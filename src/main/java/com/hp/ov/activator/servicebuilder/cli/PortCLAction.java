/*
 * Handles the -port option: it takes exactly one argument, parses it as a decimal integer and
 * stores it as the activation server port in the model's history model.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

/**
 * Sets the port
 */
public class PortCLAction extends CLAction {

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-port"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("480", "<port>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("21","Sets the activation server port for this command."); //$NON-NLS-1$ //$NON-NLS-2$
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
		// A non-numeric argument such as "80a" makes parseInt throw NumberFormatException, which
		// is not caught here and passes to the caller; the range is not checked, so "-1" or
		// "70000" is stored as given.
		model.getHistoryModel().setActivationServerPort(Integer.parseInt(args[0]));
	}

}
