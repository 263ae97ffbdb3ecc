package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

/**
 * Prints the software version
 */
public class VersionCLAction extends CLAction {
		

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-version"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("485","Prints out current software version."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean areArgsOk(String[] args) {
		// Only a null argument array passes; an empty array is rejected.
		return (args == null);
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAction(final String[] args, final MasterModel model) {
		System.out.println(Constants.TITLE_WITH_VERSION+"\n\n"+"(c) Copyright 2007 Acme Software Inc."); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
