/*
 * Deploys a FunctionalService through HttpIO's manage_services / deploy_functional call and logs
 * the outcome in the message manager. When a parent window exists, it also shows an error dialog
 * on failure. Afterwards the service is added to the history model's cache.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AddFSAction extends Action {

	private Window w;

	private FunctionalService fs;

	public AddFSAction(Window w, FunctionalService fs) {
		this.w = w;
		this.fs = fs;
	}

	public void doAction() throws Exception {
		try {

			// The service object itself is the only parameter sent.
			Object finalParms[] = { fs };

			String msg = MessageFormat.format(MsgHandler.getString("545", //$NON-NLS-1$
					"Deploying Compound Task: {0}"), new Object[] { fs.getName() }); //$NON-NLS-1$
			mm.getMessageManager().addMessageInfo(msg);

			// The progress text is handed to HttpIO only when there is a window; without one, both
			// are null.
			Object res = new HttpIO(mm, w == null ? null : msg, w) //$NON-NLS-1$
					.sendObject("manage_services", "deploy_functional", true, finalParms); //$NON-NLS-1$ //$NON-NLS-2$

			if (res instanceof Exception) {
				msg = MessageFormat.format(MsgHandler.getString("546", //$NON-NLS-1$
						"Error deploying Compound Task: {0}"), new Object[] { res.toString() }); //$NON-NLS-1$
				mm.getMessageManager().addMessageError(msg);

				final Object response = res;
				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat.format(MsgHandler.getString("546", //$NON-NLS-1$
									"Error deploying Compound Task: {0}"), new Object[] { response.toString() }); //$NON-NLS-1$
							JOptionPane.showMessageDialog(AddFSAction.this.w, msg, MsgHandler.getString("147", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
									JOptionPane.ERROR_MESSAGE);
						}
					});
			} else if (res instanceof String) {
				// A String reply is logged as it is, in place of the generic success text.
				mm.getMessageManager().addMessageInfo((String) res);
			} else {
				msg = MessageFormat.format(MsgHandler.getString("547", //$NON-NLS-1$
						"Compound Task deployed successfully: {0}"), new Object[] { fs.toString() }); //$NON-NLS-1$
				mm.getMessageManager().addMessageInfo(msg);
			}
			// Reached after each of the three response branches, so the service is cached whenever
			// sendObject returns without throwing.
			mm.getHistoryModel().addCachedFS(fs);

		} catch (Exception e) {
			String msg = MessageFormat.format(MsgHandler.getString("546", //$NON-NLS-1$
					"Error deploying Compound Task: {0}"), new Object[] { e.getMessage() }); //$NON-NLS-1$
			mm.getMessageManager().addMessageError(msg);

			if (w != null)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String msg = MessageFormat.format(MsgHandler.getString("546", //$NON-NLS-1$
								"Error deploying Compound Task: {0}"), new Object[] { e.getMessage() }); //$NON-NLS-1$
						JOptionPane.showMessageDialog(AddFSAction.this.w, msg, MsgHandler.getString(
								"147", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.ERROR_MESSAGE);
					}
				});
		}
	}
}
