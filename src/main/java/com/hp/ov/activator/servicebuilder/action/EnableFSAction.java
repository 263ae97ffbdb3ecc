/*
 * Asks the server to switch a task, identified by name and namespace, to the opposite of its
 * current enabled state, and reports the result. The enabled flag drives both the value sent and
 * the wording, since the messages pick "disabling" or "enabling" from the integer act. An
 * Exception reply, or an exception thrown during the call, is logged as an error, and any other
 * reply counts as success. Dialogs appear only when a window was given and are queued on the Swing
 * event thread.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Enables or disables a task on the server.
 * 
 */
public class EnableFSAction extends Action {

	private boolean enabled;
	private java.awt.Window w;
	private String name;
	private String namespace;

	/**
	 * enabled is the task's state before the call, not the state wanted.
	 */
	public EnableFSAction(java.awt.Window w, String name, String namespace, boolean enabled) {
		this.w = w;
		this.enabled = enabled;
		this.name = name;
		this.namespace = namespace;
	}

	public void doAction() throws Exception {

		// act selects the choice-format branch: enabled true gives 0 ("disabling"), and enabled
		// false gives 1 ("enabling").
		final Integer act = (enabled ? new Integer(0) : new Integer(1));

		try {
			String msg = MessageFormat.format(MsgHandler.getString("558", "{0, choice, 0#disabling| 1#enabling} task {1}.{2}..."), act, namespace, name); //$NON-NLS-1$
			HttpIO http = new HttpIO(mm, (w == null ? null : msg), w);

			mm.getMessageManager().addMessageInfo(msg);

			// The request carries !enabled, so for a task now enabled (true) the server is sent
			// false, matching the "disabling" text chosen by act 0.
			final Object o = http.sendObject("manage_services", "enable", true, new Object[] { name, namespace, new Boolean(!enabled) }); //$NON-NLS-1$

			// Only an Exception reply counts as failure; null or any other object is reported as
			// success.
			if (o instanceof Exception) {
				String msg3 = MessageFormat.format(MsgHandler.getString("559", "Error {0, choice, 0#disabling| 1#enabling} task {1}.{2} {3}"), act, //$NON-NLS-1$
						namespace, name, o.toString());
				mm.getMessageManager().addMessageError(msg3);
				if (w != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat.format(MsgHandler.getString("559", "Error {0, choice, 0#disabling| 1#enabling} task {1}.{2} {3}"), //$NON-NLS-1$
									act, namespace, name, o.toString());
							JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
				}
			} else {
				String msg3 = MessageFormat.format(MsgHandler.getString("560", "Success {0, choice, 0#disabling| 1#enabling} task {1}.{2}."), act, namespace, //$NON-NLS-1$
						name);
				mm.getMessageManager().addMessageInfo(msg3);
				if (w != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat.format(MsgHandler.getString("560", "Success {0, choice, 0#disabling| 1#enabling} task {1}.{2}."), act, //$NON-NLS-1$
									namespace, name);
							JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("404", "Success"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
				}
			}
		} catch (final Exception e) {

			// Exceptions from message formatting, HttpIO or the request all end here with the same
			// error text, with the exception's message filling {3}.
			String message = MessageFormat.format(MsgHandler.getString("559", "Error {0, choice, 0#disabling| 1#enabling} task {1}.{2} {3}"), act, //$NON-NLS-1$
					namespace, name, e.getMessage());

			mm.getMessageManager().addMessageError(message);

			if (w != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String msg = MessageFormat.format(MsgHandler.getString("559", "Error {0, choice, 0#disabling| 1#enabling} task {1}.{2} {3}"), act, //$NON-NLS-1$
								namespace, name, e.getMessage());
						JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
			}
		}

	}

}
