/*
 * Downloads a named, versioned plug-in archive from the server through HttpIO and streams it into
 * a local file. The server's reply decides the path taken. An Exception is reported as an error,
 * an InputStream is copied to the file, and anything else is logged as a warning. Each outcome
 * goes to the message manager first. Only when a window was given is it also shown in a dialog
 * queued on the Swing event thread. The finally block closes the file and the reply stream
 * whatever happened.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DownloadPARAction extends Action {

	private File file;
	private String name;
	private int major;
	private int minor;
	private int revision;
	private java.awt.Window w;

	/**
	 * The version parts are stored as given and later sent as decimal strings; a null w makes the
	 * action run with no dialogs or progress text.
	 */
	public DownloadPARAction(String name, int major, int minor, int revision, File f, Window w) {
		this.w = w;
		this.file = f;
		this.name = name;
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	@Override
	public void doAction() throws Exception {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			Object args[] = new Object[2];
			args[0] = name;
			args[1] = file;

			String msg = MessageFormat.format(MsgHandler.getString("414", "Downloading Plug-in Archive {0} to {1}"), args); //$NON-NLS-1$ //$NON-NLS-2$

			mm.getMessageManager().addMessageInfo(msg);

			// The progress text is passed only when a window exists, so a headless run hands
			// HttpIO null.
			HttpIO http = new HttpIO(mm, (w == null ? null : msg), w);

			// The archive name comes first, then the version as strings: major 2, minor 1,
			// revision 0 become "2", "1", "0".
			Object o = http.sendObject("download_par", null, false, new String[] { name, "" + major, "" + minor, "" + revision }); //$NON-NLS-1$ //$NON-NLS-2$

			if (o instanceof Exception) {
				String msg1 = MessageFormat.format(MsgHandler.getString("557", "Error downloading Plug-in Archive: {0}: {1}"), name, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						((Exception) o).getMessage());
				mm.getMessageManager().addMessageError(msg1);
				if (w != null) {

					// Copied into a final local so the anonymous Runnable can capture it.
					final Object response = o;

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							String msg = MessageFormat.format(MsgHandler.getString("557", "Error downloading Plug-in Archive: {0}: {1}"), name, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									((Exception) response).getMessage());
							JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
				}
			} else if (o instanceof InputStream) {
				in = (InputStream) o;
				// The file is opened only once the reply is a stream, so an error reply leaves any
				// existing file untouched.
				out = new FileOutputStream(file);

				byte[] buf = new byte[4096];
				int read;

				// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
				while ((read = in.read(buf)) > 0) {
					out.write(buf, 0, read);
				}
				out.flush();

				Object[] args1 = new Object[2];
				args1[0] = name;
				args1[1] = file;
				String msg2 = MessageFormat.format(MsgHandler.getString("415", "Plug-in Archive {0} downloaded successfully to {1}"), args1); //$NON-NLS-1$ //$NON-NLS-2$
				mm.getMessageManager().addMessageInfo(msg2);

				if (w != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							Object[] args1 = new Object[2];
							args1[0] = name;
							args1[1] = file;
							String msg3 = MessageFormat.format(MsgHandler.getString("415", "Plug-in Archive {0} downloaded successfully to {1}"), //$NON-NLS-1$ //$NON-NLS-2$
									args1);

							JOptionPane.showMessageDialog(w, msg3, MsgHandler.getString("410", "Information"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
				}
			} else {
				// Any other reply is logged in its string form, so a null reply shows as "null".
				mm.getMessageManager().addMessageWarning("" + o); //$NON-NLS-1$
			}
		} catch (final Exception e) {

			String msg4 = MessageFormat.format(MsgHandler.getString("557", "Error downloading Plug-in Archive: {0}: {1}"), name, e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			mm.getMessageManager().addMessageError(msg4);

			if (w != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String msg5 = MessageFormat.format(MsgHandler.getString("557", "Error downloading Plug-in Archive: {0}: {1}"), name, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								e.getMessage());
						JOptionPane.showMessageDialog(w, msg5, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
			}

		} finally {
			// out is closed before in, and each close failure is ignored so the other stream still
			// gets closed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothingToDo
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothingToDo
				}
			}
		}
	}
}
