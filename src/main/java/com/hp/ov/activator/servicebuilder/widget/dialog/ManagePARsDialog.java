/*
 * Lets the user list, download and delete PARs through ListPARsAction, DownloadPARAction and
 * DeletePARAction, using the widgets it inherits. Showing the dialog starts a reload, and
 * selecting a list entry enables Download and Delete. Each button handler passes to a private
 * method that disables the buttons and runs the matching action on a new thread. All three actions
 * share the MasterModel kept in the inherited model field. A delete always ends with a fresh
 * listing, which leaves Download and Delete disabled until the user selects again.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.action.DeletePARAction;
import com.hp.ov.activator.servicebuilder.action.DownloadPARAction;
import com.hp.ov.activator.servicebuilder.action.ListPARsAction;
import com.hp.ov.activator.servicebuilder.action.PARWrapper;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.widget.IAFileFilter;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog listens to its own buttons and list, so one actionPerformed tells the buttons apart
 * by comparing the event source.
 */
public class ManagePARsDialog extends ManagePARs
	implements ActionListener, ListSelectionListener {

	public ManagePARsDialog(final Frame frame) {
		super(frame);
	}

	/**
	 * Download and Delete start disabled because nothing is selected yet. Single selection makes
	 * getSelectedValue name exactly the one PAR that the handlers act on.
	 */
	public void afterConstructor() {
		jbtDelete.setEnabled(false);
		jbtDownload.setEnabled(false);

		jbtDelete.addActionListener(this);
		jbtDownload.addActionListener(this);
		jbtRefresh.addActionListener(this);

		jlPARs.addListSelectionListener(this);
		jlPARs.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setResizable(false);
	}

	/**
	 * A reload starts every time the dialog is shown, so the list matches the server. It runs on
	 * its own thread and is started before super.setVisible, which may not return until a modal
	 * dialog closes.
	 */
	public void setVisible(final boolean visible) {
		if (visible)
			_refresh();
		super.setVisible(visible);
	}

	/**
	 * This method only enables buttons; clearing the selection does not disable them. That is why
	 * each handler checks for a null selection again and _refresh disables the buttons itself.
	 */
	public void valueChanged(final ListSelectionEvent event) {
		if (jlPARs.getSelectedValue() != null) {
			jbtDownload.setEnabled(true);
			jbtDelete.setEnabled(true);
		}
	}

	public void actionPerformed(final ActionEvent event) {
		if (event.getSource() == jbtRefresh) {
			_refresh();
		} else if (event.getSource() == jbtDownload) {
			if (jlPARs.getSelectedValue() == null) {
				return;
			}
			final PAR par = ((PARWrapper) jlPARs.getSelectedValue()).par;
			_download(par.getName(), par.getMajor(), par.getMinor(), par.getRevision());
		} else if (event.getSource() == jbtDelete) {
			if (jlPARs.getSelectedValue() == null) {
				return;
			}
			// Deletion goes ahead only on an explicit Yes. Answering No or closing the prompt
			// returns without contacting the server.
			if (JOptionPane.showConfirmDialog(
				getOwner(),
				MsgHandler.getString("708", "Deleting the PAR from the activation server will prevent execution\n of the Atomic Tasks contained within the PAR and will invalidate\n Compound Tasks that invoke these Atomic Tasks.\nAre you sure you want to proceed?"),
				MsgHandler.getString("152", "Question"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				final PAR par = ((PARWrapper) jlPARs.getSelectedValue()).par;
				_delete(par.getName(), par.getMajor(), par.getMinor(), par.getRevision());
			}
		}
	}

	/**
	 * Every button is disabled while the list reloads, so no action runs against an old list.
	 * Refresh is enabled again whether doAction succeeds or throws; Download and Delete wait for a
	 * new selection event.
	 */
	private void _refresh() {
		jbtRefresh.setEnabled(false);
		jbtDownload.setEnabled(false);
		jbtDelete.setEnabled(false);
		new Thread() {
			public void run() {
				final MasterModel model = (MasterModel) ManagePARsDialog.this.model;
				// ListPARsAction receives the list widget itself and fills it, so the model must
				// be set on the dialog before it is shown.
				final ListPARsAction a = new ListPARsAction(jlPARs, getOwner());
				a.setModel(model);
				try {
					a.doAction();
				} catch (final Exception e) {
				}
				jbtRefresh.setEnabled(true);
			}
		}.start();
	}

	private void _download(
			final String name,
			final int major,
			final int minor,
			final int revision) {
		final String parname = name;
		final MasterModel model = (MasterModel) ManagePARsDialog.this.model;

		final JFileChooser fch = new JFileChooser();
		// The chooser opens on the last browsed directory plus the PAR name; for example,
		// directory /tmp and PAR orders give /tmp/orders.par.
		fch.setSelectedFile(
			new File(model.getHistoryModel().getMostRecentBrowseDir()
				+ File.separator
				+ parname
				+ ".par"));
		fch.setDialogTitle(MsgHandler.getString("369", "Choose the destination filename of the PAR"));
		fch.setDialogType(JFileChooser.SAVE_DIALOG);
		fch.addChoosableFileFilter(
			new IAFileFilter("par", MsgHandler.getString("370", "PAR files")));
		// Directories can be chosen as well, so the check below rejects a directory with an error
		// instead of saving into it.
		fch.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int result = fch.showSaveDialog(getOwner());
		
		if (result == JFileChooser.APPROVE_OPTION) {
			final String filename = fch.getSelectedFile().getAbsolutePath();
			File file = new File(filename);
			if ((file == null) || file.isDirectory()) {
				 JOptionPane.showMessageDialog(getOwner(),
				 MsgHandler.getString("513", "You must specify a valid file name for the downloaded PAR."),
				 MsgHandler.getString("147", "Error"),
				 JOptionPane.ERROR_MESSAGE);
				 return;
			}
			// The browse directory is stored from the chosen path before the extension is added,
			// so the next download opens in the same folder.
			model.getHistoryModel().setMostRecentBrowseDir(file.getParent());
			// The extension is added when missing, so report becomes report.par. The existence
			// check below then tests this final name, not the typed one.
			if (!filename.endsWith(".par"))
				file = new File(filename + ".par");
			if (file.exists()) {
				final String msg = MessageFormat.format(
					MsgHandler.getString("372", "File {0} already exists. Do you want to overwrite it?"),
					new Object[] { file.getName()});
				if (JOptionPane.showConfirmDialog(
					getOwner(),
					msg,
					MsgHandler.getString("152", "Question"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					return;
			}
			
			final int major2 = major;
			final int minor2 = minor;
			final int revision2 = revision;
			final File file2 = file;
			
			// All buttons stay off while the download runs. Afterwards all three are enabled again
			// on success or failure, because no refresh has cleared the selection.
			jbtRefresh.setEnabled(false);
			jbtDownload.setEnabled(false);
			jbtDelete.setEnabled(false);
			new Thread() {
				public void run() {
					DownloadPARAction a;
					try {
						 a = new DownloadPARAction(parname, major2, minor2, revision2, file2, getOwner());
						 a.setModel(model);
						 a.doAction();
					} catch (final Exception e) {
						// A failure is logged to the model's message manager from this worker
						// thread. It is then shown through invokeLater, so the error dialog is
						// built on the event dispatch thread.
						final String msg = MessageFormat.format(
								MsgHandler.getString("709",
									"Error downloading Plug-in Archive: {0}:{1}"),
									new Object[] { parname, e.getMessage()});
						model.getMessageManager().addMessageError(msg);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								final String msg = MessageFormat.format(
									MsgHandler.getString("709",
										"Error downloading Plug-in Archive: {0}:{1}"),
										new Object[] { parname, e.getMessage()});
								JOptionPane.showMessageDialog(
									getOwner(),
									msg,
									MsgHandler.getString("147", "Error"),
									JOptionPane.ERROR_MESSAGE);
							}
						});
					}
					jbtRefresh.setEnabled(true);
					jbtDownload.setEnabled(true);
					jbtDelete.setEnabled(true);
				}
			}.start();
		}
	}

	private void _delete(final String name, final int major, final int minor, final int revision) {
		final String parname = name;
		final int major2 = major;
		final int minor2 = minor;
		final int revision2 = revision;
		jbtRefresh.setEnabled(false);
		jbtDownload.setEnabled(false);
		jbtDelete.setEnabled(false);
		new Thread() {
			public void run() {
				final MasterModel model = (MasterModel) ManagePARsDialog.this.model;
				try {
					final DeletePARAction a =
						new DeletePARAction(parname, major2, minor2, revision2, getOwner());
					a.setModel(model);
					a.doAction();
				} catch (final Exception e) {
					final String msg =
						MessageFormat.format(
							MsgHandler.getString("553", "Error deleting Plug-in Archive: {0}"),
							new Object[] { e.getMessage()});
					model.getMessageManager().addMessageError(msg);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							final String msg =
								MessageFormat.format(
									MsgHandler.getString("553",
										"Error deleting Plug-in Archive: {0}"),
									new Object[] { e.getMessage()});
							JOptionPane.showMessageDialog(
								getOwner(),
								msg,
								MsgHandler.getString("147", "Error"),
								JOptionPane.ERROR_MESSAGE);
						}
					});
				}
				// _refresh runs whether or not the delete failed. The list then shows the server
				// after the attempt, and the buttons return to the no-selection state.
				_refresh();
			}
		}.start();
	}
}
