/*
 * Deletes a plug-in archive, identified by name and major.minor.revision, through HttpIO's
 * manage_pars / delete call. It logs the outcome in the message manager and, when a window exists,
 * shows a matching dialog. The archive is then removed from the history model's cache under the
 * same four values.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeletePARAction extends Action {
    
    private Window w;
    private String name;
    /**
     * Version parts; together with name, they select both the archive to delete and the cache
     * entry to remove.
     */
    int major;
    int minor;
    int revision;
    
    
    
    public DeletePARAction(String name, int maj, int min, int rev, Window w) {
        this.w = w;
        this.name = name;
        this.major = maj;
        this.minor = min;
        this.revision = rev;
    }
    
    public void doAction() throws Exception {
		try {

			// The numbers are passed as strings so MessageFormat does not apply locale number
			// formatting; 1000 prints as 1000, not 1,000.
			String msg = MessageFormat
					.format(
							MsgHandler.getString("552", //$NON-NLS-1$
									"Deleting Plug-in Archive {0} {1}.{2}.{3} "), //$NON-NLS-1$
							new Object[] { name, Integer.toString(major),
									Integer.toString(minor),
									Integer.toString(revision) });

			mm.getMessageManager().addMessageInfo(msg);
			// Each version number is sent as its decimal string, so name foo at 1.2.3 goes out as
			// foo, 1, 2, 3.
			Object res = new HttpIO(mm, w == null ? null : msg, w).sendObject(
					"manage_pars", "delete", true, new String[] { //$NON-NLS-1$ //$NON-NLS-2$
							name, "" + major, "" + minor, "" + revision }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			if (res instanceof Exception) {
				msg = MessageFormat
						.format(
								MsgHandler.getString("553", //$NON-NLS-1$
										"Error deleting Plug-in Archive: {0}"), //$NON-NLS-1$
								new Object[] { res.toString() });
				mm.getMessageManager().addMessageError(msg);
				final Object response = res;
				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat
									.format(
											MsgHandler.getString("553", //$NON-NLS-1$
													"Error deleting Plug-in Archive: {0}"), //$NON-NLS-1$
											new Object[] { response.toString() });
							JOptionPane.showMessageDialog(DeletePARAction.this.w,
									msg, MsgHandler.getString("147", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
									JOptionPane.ERROR_MESSAGE);
						}
					});
			} else if (res instanceof String) {
				// A String reply is logged and shown in a Success dialog, in place of the generic
				// text.
				mm.getMessageManager().addMessageInfo((String) res);
				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(DeletePARAction.this.w,
									(String) res, MsgHandler.getString("404",
											"Success"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

						}
					});
			} else {
				msg = MessageFormat
						.format(
								MsgHandler.getString("554", //$NON-NLS-1$
										"Plug-in Archive deleted successfully {0} {1}.{2}.{3}"), //$NON-NLS-1$
								new Object[] { name, Integer.toString(major),
										Integer.toString(minor),
										Integer.toString(revision) });
				mm.getMessageManager().addMessageInfo(msg);

				if (w != null)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat
									.format(
											MsgHandler.getString("554", //$NON-NLS-1$
													"Plug-in Archive deleted successfully {0} {1}.{2}.{3}"), //$NON-NLS-1$
											new Object[] { name,
													Integer.toString(major),
													Integer.toString(minor),
													Integer.toString(revision) });

							// This branch titles its dialog Information, whereas the String branch
							// uses Success.
							JOptionPane.showMessageDialog(DeletePARAction.this.w,
									msg, MsgHandler.getString("410",
											"Information"),
									JOptionPane.INFORMATION_MESSAGE);
						}

					});

			}

			// Runs after every response that was returned rather than thrown, including returned
			// Exception objects; a thrown exception skips it.
			mm.getHistoryModel().rmCachedPAR(name, major, minor, revision);

		} catch (Exception e) {
			// A thrown exception reports its getMessage, which prints as null when the exception
			// carries no message.
			String msg = MessageFormat
					.format(
							MsgHandler.getString("553", //$NON-NLS-1$
									"Error deleting Plug-in Archive: {0}"), //$NON-NLS-1$
							new Object[] { e.getMessage() });

			mm.getMessageManager().addMessageError(msg);

			if (w != null)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						String msg = MessageFormat
								.format(
										MsgHandler.getString("553", //$NON-NLS-1$
												"Error deleting Plug-in Archive: {0}"), //$NON-NLS-1$
										new Object[] { e.getMessage() });

						JOptionPane.showMessageDialog(DeletePARAction.this.w, msg,
								MsgHandler.getString("147", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.ERROR_MESSAGE);
					}
				});
		}

	} 
}
