/*
 * Writes a compound task's XML text to a file as UTF-8 and reports the outcome. With a window, the
 * user picks the target in a save dialog that starts at the last browse directory. A directory
 * choice is refused, a missing ".xml" suffix is added, and overwriting an existing file needs
 * confirmation. Without a window, the file given to the constructor is used as is, with no
 * prompts. Success is logged and, with a window, confirmed in a dialog queued on the Swing event
 * thread, while write failures are logged and shown.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.GeneralIO;
import com.hp.ov.activator.servicebuilder.widget.IAFileFilter;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Exports a compound task to an XML file.
 * 
 */
public class ExportFSAction extends Action {

	private String xml;
	private File f;
	private String name;
	private java.awt.Window w;

	/**
	 * f is the target used when w is null; with a window it is replaced by the user's choice.
	 */
	public ExportFSAction(java.awt.Window w, String name, String xml, File f) {
		this.w = w;
		this.xml = xml;
		this.name = name;
		this.f = f;
	}

	public void doAction() throws Exception {
		if (w != null) {
			JFileChooser fc = new JFileChooser();

			// The proposed file sits in an "ExportCTs" folder under the most recent browse
			// directory and is named after the task, e.g. ".../ExportCTs/MyTask.xml".
			fc.setSelectedFile(new File(mm.getHistoryModel().getMostRecentBrowseDir() + File.separator + "ExportCTs" + File.separator + name + ".xml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			fc.setDialogTitle(MsgHandler.getString("419", "Choose the destination filename of the Compound Task")); //$NON-NLS-1$ //$NON-NLS-2$
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fc.setFileFilter(new IAFileFilter("xml", "XML Files")); //$NON-NLS-1$ //$NON-NLS-2$

			if (fc.showSaveDialog(w) != JFileChooser.APPROVE_OPTION) {
				// Cancelling or closing the chooser ends the action without writing anything.
				return;
			}
			String fileName;
			fileName = fc.getSelectedFile().getAbsolutePath();
			f = new File(fileName);

			// The browse directory is remembered before validation, so a rejected directory choice
			// still updates it to that directory's parent.
			mm.getHistoryModel().setMostRecentBrowseDir(f.getParent());

			if (f == null || f.isDirectory()) {
				JOptionPane.showMessageDialog(w, MsgHandler.getString("371", "You must provide the filename in which to save the Compound Task."), //$NON-NLS-1$ //$NON-NLS-2$
						MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			// The suffix test is case-sensitive: "out" becomes "out.xml", but "out.XML" becomes
			// "out.XML.xml".
			if (!fileName.endsWith(".xml")) { //$NON-NLS-1$
				f = new File(fileName + ".xml"); //$NON-NLS-1$
			}

			// This runs after the suffix is added, so the overwrite question concerns the file
			// that will actually be written.
			if (f.exists()) {
				String msg = MessageFormat.format(MsgHandler.getString("561", "File already exists. Do you want to overwrite it? {0}"), f.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				int result = JOptionPane.showConfirmDialog(w, msg, MsgHandler.getString("152", "Question"), JOptionPane.YES_NO_OPTION, //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.WARNING_MESSAGE);

				if (result != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		try {
			// When w is null this is reached directly, without any chooser or confirmation.
			GeneralIO.writeUTF8TextFile(f, xml);
			Object args[] = new Object[2];
			args[0] = name;
			args[1] = f.getName();
			String msg2 = MessageFormat.format(MsgHandler.getString("421", "Compound task {0} successfully downloaded to {1}"), args); //$NON-NLS-1$ //$NON-NLS-2$
			mm.getMessageManager().addMessageInfo(msg2);
			if (w != null) {

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Object args[] = new Object[2];
						args[0] = name;
						args[1] = f.getName();
						String msg3 = MessageFormat.format(MsgHandler.getString("421", "Compound task {0} successfully downloaded to {1}"), args); //$NON-NLS-1$ //$NON-NLS-2$

						JOptionPane.showMessageDialog(w, msg3, MsgHandler.getString("410", "Information"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
			}
		} catch (Exception e) {
			String msgh1 = MessageFormat.format(MsgHandler.getString("562", "Error exporting Task to XML: {0}"), e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			mm.getMessageManager().addMessageError(msgh1);
			// Shown at once rather than queued through invokeLater as the success dialog is, and
			// with the warning icon.
			JOptionPane.showMessageDialog(w, msgh1, MsgHandler.getString("147", "Error"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
}
