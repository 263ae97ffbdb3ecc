/*
 * Adds behaviour to the task dialog. Deployed tasks are listed through ListFSsAction, and the
 * selected ServiceDescriptor decides which buttons apply. Delete and Enable/Disable run
 * DeleteFSAction or EnableFSAction on a worker thread and then reload the list. Export and Add to
 * Project run on the event thread; both build a FunctionalService from the descriptor, either to
 * export as XML or to add to the selected project. Each action reads a MasterModel from the
 * inherited model field, and each failure is logged to the model's message manager and also shown
 * in a dialog.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.deployment.repository.ServiceDescriptor;
import com.hp.ov.activator.servicebuilder.action.DeleteFSAction;
import com.hp.ov.activator.servicebuilder.action.EnableFSAction;
import com.hp.ov.activator.servicebuilder.action.ExportFSAction;
import com.hp.ov.activator.servicebuilder.action.ListFSsAction;
import com.hp.ov.activator.servicebuilder.action.ServiceBasicDataWrapper;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ManageServicesDialog extends ManageServices implements ActionListener,
		ListSelectionListener {
	public ManageServicesDialog(final Frame frame) {
		super(frame);
	}

	/**
	 * Only Refresh starts enabled; the other buttons wait for valueChanged to inspect a selection.
	 * Single selection makes each handler act on exactly one descriptor.
	 */
	public void afterConstructor() {
		jbtDelete.setEnabled(false);
		jbtEnable.setEnabled(false);
		jbtExport.setEnabled(false);
		jbtAddToProject.setEnabled(false);

		jbtDelete.addActionListener(this);
		jbtEnable.addActionListener(this);
		jbtRefresh.addActionListener(this);
		jbtExport.addActionListener(this);
		jbtAddToProject.addActionListener(this);

		jlServices.addListSelectionListener(this);
		jlServices.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);

		setResizable(false);
	}

	public void setVisible(final boolean visible) {
		if (visible)
			_refresh();
		super.setVisible(visible);
	}

	/**
	 * If the selected descriptor has serviceCalls, Delete, export and Add to Project are enabled;
	 * Add to Project needs a selected project in the model. Enable/Disable is off when
	 * status.value is 2. Without serviceCalls, only Enable/Disable is offered. Clearing the
	 * selection changes nothing here.
	 */
	public void valueChanged(final ListSelectionEvent event) {
		if (jlServices.getSelectedValue() != null) {
			final ServiceDescriptor sn = ((ServiceBasicDataWrapper) jlServices
					.getSelectedValue()).service;
			if (sn.serviceCalls != null) {
				jbtDelete.setEnabled(true);
				jbtExport.setEnabled(true);
				jbtAddToProject
						.setEnabled(((MasterModel) model).getSelectedProject() != null);
				if (sn.status.value == 2)
					jbtEnable.setEnabled(false);
				else
					jbtEnable.setEnabled(true);
			} else {
				jbtEnable.setEnabled(true);
				jbtDelete.setEnabled(false);
				jbtExport.setEnabled(false);
				jbtAddToProject.setEnabled(false);
			}
		}
	}

	public void actionPerformed(final ActionEvent e) {
		final String actionCommand = e.getActionCommand();
		if (e.getSource() == jbtRefresh) {
			_refresh();
		} else if (e.getSource() == jbtEnable) {
			if (jlServices.getSelectedValue() == null) {
				return;
			}
			final ServiceDescriptor sd = ((ServiceBasicDataWrapper) jlServices
					.getSelectedValue()).service;
			// The third argument is true only when status.value is 1, and EnableFSAction receives
			// it as its boolean flag.
			_enable(sd.name, sd.namespace, (sd.status.value == 1));
		} else if (e.getSource() == jbtDelete) {
			if (jlServices.getSelectedValue() == null) {
				return;
			}
			final ServiceDescriptor sn = ((ServiceBasicDataWrapper) jlServices
					.getSelectedValue()).service;
			final String msg = MessageFormat.format(
					MsgHandler.getString("710", "Do you really want to delete Task: {0}.{1}"),
					new Object[] { sn.namespace, sn.name });
			// Delete goes ahead only on Yes. The prompt shows namespace.name, so namespace billing
			// with name invoice appears as billing.invoice.
			if (JOptionPane.showConfirmDialog(getOwner(), msg,
					MsgHandler.getString("152", "Question"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				_delete(sn.name, sn.namespace);
		} else if (e.getSource() == jbtExport) {
			if (jlServices.getSelectedValue() == null)
				return;
			final MasterModel model = (MasterModel) this.model;
			try {
				final ServiceDescriptor sd = ((ServiceBasicDataWrapper) jlServices
						.getSelectedValue()).service;
				// Export runs synchronously on the event thread. The descriptor is turned into a
				// FunctionalService, and its XML is passed to ExportFSAction.
				final ExportFSAction a = new ExportFSAction(getOwner(), sd.name, new FunctionalService(sd).toXML(), null);
				a.setModel(model);
				a.doAction();
			} catch (final Exception ex) {
				final String msg = MessageFormat.format(
						MsgHandler.getString("562", "Error exporting Task to XML: {0}"),
						new Object[] { ex.getMessage() });
				model.getMessageManager().addMessageError(msg);
				JOptionPane.showMessageDialog(getOwner(), msg, MsgHandler
						.getString("147", "Error"), JOptionPane.WARNING_MESSAGE);
			}
		} else if (actionCommand.equals(MsgHandler.getString("377", "Add to Project"))) {
			final MasterModel model = (MasterModel) this.model;
			try {
				final ServiceDescriptor sd = ((ServiceBasicDataWrapper) jlServices
						.getSelectedValue()).service;
				model.getProject(model.getSelectedProject()).addFunctionalService(
						new FunctionalService(sd));
			} catch (final Exception ex) {
				final String msg =
					MessageFormat.format(MsgHandler.getString("711", "Error adding Task to project: {0}"),
						new Object[] { ex.getMessage() });
				model.getMessageManager().addMessageError(msg);
				JOptionPane.showMessageDialog(getOwner(), msg,
						MsgHandler.getString("147", "Error"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * All five buttons go off during the listing. Only Refresh comes back, after success or
	 * failure, while the others wait for a new selection event.
	 */
	private void _refresh() {
		jbtRefresh.setEnabled(false);
		jbtEnable.setEnabled(false);
		jbtDelete.setEnabled(false);
		jbtExport.setEnabled(false);
		jbtAddToProject.setEnabled(false);
		new Thread() {
			public void run() {
				final MasterModel model = (MasterModel) ManageServicesDialog.this.model;
				try {
					final ListFSsAction a = new ListFSsAction(jlServices,
							getOwner());
					a.setModel(model);
					a.doAction();
				} catch (final Exception e) {
					final String msg = MessageFormat.format(
							MsgHandler.getString("712", "Error retrieving Tasks: {0}"),
							new Object[] { e.getMessage() });
					model.getMessageManager().addMessageError(msg);
					// The error is logged from the worker thread, but the dialog is built inside
					// invokeLater so Swing shows it on the event dispatch thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							final String msg = MessageFormat.format(MsgHandler
									.getString("712", "Error retrieving Tasks: {0}"),
									new Object[] { e.getMessage() });
							JOptionPane.showMessageDialog(getOwner(), msg,
									MsgHandler.getString("147", "Error"),
									JOptionPane.ERROR_MESSAGE);
						}
					});
				}
				jbtRefresh.setEnabled(true);
			}
		}.start();
	}

	/**
	 * Disables the action buttons, runs EnableFSAction on a worker thread and always ends with
	 * _refresh. The list then shows the server after the attempt, and that reload also turns off
	 * Add to Project.
	 */
	private void _enable(final String name, final String namespace, final boolean enable) {
		final String serviceName = name;
		final String serviceNamespace = namespace;
		final boolean enabled = enable;
		jbtRefresh.setEnabled(false);
		jbtEnable.setEnabled(false);
		jbtDelete.setEnabled(false);
		jbtDelete.setEnabled(false);
		jbtExport.setEnabled(false);
		new Thread() {
			public void run() {
				final MasterModel model = (MasterModel) ManageServicesDialog.this.model;
				try {
					final EnableFSAction a = new EnableFSAction(getOwner(), serviceName, serviceNamespace, enabled);
					a.setModel(model);
					a.doAction();
				} catch (final Exception e) {
					final String msg = MessageFormat.format(
							MsgHandler.getString("713",
									"Error changing Task state for: {0}:{1} {2}"),
							new Object[] { serviceNamespace, serviceName,
									e.getMessage() });
					model.getMessageManager().addMessageError(msg);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							final String msg = MessageFormat
									.format(
											MsgHandler.getString("713",
													"Error changing Task state for: {0}:{1} {2}"),
											new Object[] { serviceNamespace,
													serviceName,
													e.getMessage() });
							JOptionPane.showMessageDialog(getOwner(), msg,
									MsgHandler.getString("147", "Error"),
									JOptionPane.ERROR_MESSAGE);
						}
					});
				}
				jbtRefresh.setEnabled(true);
				_refresh();
			}
		}.start();

	}

	/**
	 * This follows the same flow as _enable, using DeleteFSAction: a failure is logged and shown
	 * through invokeLater, and the list reloads either way.
	 */
	private void _delete(final String name, final String namespace) {
		final String serviceName = name;
		final String serviceNamespace = namespace;
		jbtRefresh.setEnabled(false);
		jbtEnable.setEnabled(false);
		jbtDelete.setEnabled(false);
		jbtDelete.setEnabled(false);
		jbtExport.setEnabled(false);
		new Thread() {
			public void run() {
				final MasterModel model = (MasterModel) ManageServicesDialog.this.model;
				try {
					final DeleteFSAction a = new DeleteFSAction(getOwner(), serviceName, serviceNamespace);
					a.setModel(model);
					a.doAction();
				} catch (final Exception e) {
					final String msg = MessageFormat.format(
							MsgHandler.getString("714", "Error removing Task: {0}.{1} {2}"),
							new Object[] { serviceNamespace, serviceName,
									e.getMessage() });
					model.getMessageManager().addMessageError(msg);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							final String msg = MessageFormat.format(MsgHandler
									.getString("714", "Error removing Task: {0}.{1} {2}"),
									new Object[] { serviceNamespace, serviceName, e.getMessage() });
							JOptionPane.showMessageDialog(getOwner(), msg,
									MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
						}
					});
				}
				jbtRefresh.setEnabled(true);
				_refresh();
			}
		}.start();
	}
}
