/*
 * Handles the -listTasks option, which takes no arguments and passes the work to a ListFSsAction
 * bound to the given model. Any exception raised while listing is formatted into an error on the
 * model's message manager, followed by exit with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.ListFSsAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

/**
 * Lists the tasks that are available in the specified repository.
 */
public class ListFSsCLAction extends CLAction {

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-listTasks"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("470","Retrieves the list of available tasks deployed at the repository."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean areArgsOk(String[] args) {
		// Only a null argument array is accepted, so even an empty array fails the check.
		return (args == null);
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAction(final String[] args, final MasterModel model) {		
		try {
			// Both constructor arguments are null; the model is attached on the next line, before
			// doAction runs.
			final ListFSsAction action = new ListFSsAction(null, null);
			action.setModel(model);
			action.doAction();
		} catch (Exception e) {
			final String msg = MessageFormat.format(MsgHandler.getString("597","Unexpected error listing FSs: {0}"), e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			model.getMessageManager().addMessageError(msg);
			exit(2);
		}		
	}
}
