/*
 * Removes a task, identified by name and namespace, through HttpIO's manage_services / delete
 * call. It logs the outcome in the message manager and, when a window exists, shows an error or
 * success dialog. The task is then removed from the history model's cache.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeleteFSAction extends Action {


    private Window w;
    private String name;
    private String namespace;
    

    public DeleteFSAction(Window w, String name, String namespace) {
        this.w = w;
        this.name = name;
        this.namespace = namespace;        
    }

    public void doAction() throws Exception {
		try {

			String msg = MessageFormat
					.format(
							MsgHandler.getString("548", //$NON-NLS-1$
									"removing task: {0}.{1}"), new Object[] { namespace, name }); //$NON-NLS-1$
			// The progress text is passed to HttpIO only when there is a window; without one, both
			// are null.
			HttpIO io = new HttpIO(mm, w == null ? null : msg, w);
			mm.getMessageManager().addMessageInfo(msg);

			// Parameters are sent in name, namespace order, while messages show namespace.name;
			// for example, namespace net and name add print as net.add.
			Object res = io.sendObject("manage_services", "delete", true, //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { name, namespace });

			if (res instanceof Exception) {
				msg = MessageFormat
						.format(
								MsgHandler.getString("549", //$NON-NLS-1$
										"Error removing task {0}.{1}. {2}"), new Object[] { //$NON-NLS-1$
										namespace, name, res.toString() });
				mm.getMessageManager().addMessageError(msg);
				final Object response = res;

				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat
									.format(
											MsgHandler.getString("549", //$NON-NLS-1$
													"Error removing task {0}.{1}. {2}"),
											new Object[] { //$NON-NLS-1$
													namespace, name,
															response.toString() });
							JOptionPane.showMessageDialog(DeleteFSAction.this.w,
									msg, MsgHandler.getString("147", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
									JOptionPane.ERROR_MESSAGE);
						}

					});

			} else if (res instanceof String) {
				// A String reply is both logged and shown in a Success dialog, instead of the
				// generic success text.
				mm.getMessageManager().addMessageInfo((String) res);
				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(DeleteFSAction.this.w,
									(String) res, MsgHandler.getString("404",
											"Success"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

						}
					});

			} else {
				msg = MessageFormat.format(MsgHandler.getString("550", //$NON-NLS-1$
						"Success removing task: {0}.{1}."), new Object[] { //$NON-NLS-1$
								namespace, name });
				mm.getMessageManager().addMessageInfo(msg);

				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat.format(MsgHandler.getString("550", //$NON-NLS-1$
									"Success removing task: {0}.{1}."), new Object[] { //$NON-NLS-1$
									namespace, name });

							JOptionPane.showMessageDialog(DeleteFSAction.this.w,
									msg, MsgHandler.getString("404", "Success"),
									JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
						}

					});

			}

			// Runs after every response that was returned rather than thrown, including returned
			// Exception objects; on a thrown exception, the cache is left untouched.
			mm.getHistoryModel().rmCachedFS(name, namespace);

		} catch (Exception e) {
			// Uses key 551 here, while a returned Exception uses key 549.
			String msg = MessageFormat
					.format(
							MsgHandler.getString("551", //$NON-NLS-1$
									"Error removing task: {0}.{1}. {2}"), new Object[] { //$NON-NLS-1$
									namespace, name, e.getMessage() });
			mm.getMessageManager().addMessageError(msg);

			if (w != null)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String msg = MessageFormat
								.format(
										MsgHandler.getString("551", //$NON-NLS-1$
												"Error removing task: {0}.{1}. {2}"),
										new Object[] { //$NON-NLS-1$
												namespace, name, e.getMessage() });
						JOptionPane.showMessageDialog(DeleteFSAction.this.w, msg,
								MsgHandler.getString("147", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.ERROR_MESSAGE);
					}
				});

		}

	}

}
