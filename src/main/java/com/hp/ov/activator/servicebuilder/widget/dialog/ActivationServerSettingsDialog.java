/*
 * Connects the settings dialog to the HistoryModel of a MasterModel. setModel copies the stored
 * host, port, proxy, username and password into the fields. On Finish, finish() checks the host,
 * port and proxy port in order, shows an error box and keeps the dialog open at the first failure.
 * When every check passes, it writes all values back and posts an info message before closing.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Implementation of Activation Server Settings dialog
 */
public class ActivationServerSettingsDialog extends ActivationServerSettings implements Constants {

	/**
	 * Constructor
	 * @param frame Frame
	 */
	public ActivationServerSettingsDialog(Frame frame) {
		super(frame);
	}

	/**
	 * after constructor operations
	 */
	public void afterConstructor() {
	}

	/**
	 * set model object
	 */
	public void setModel(Object model) {
		super.setModel(model);

		// The model must be a MasterModel; the cast throws ClassCastException otherwise.
		this.jtfHost.setText(((MasterModel)model).getHistoryModel().getActivationServerHost());
		this.jtfPort.setText(""+((MasterModel)model).getHistoryModel().getActivationServerPort()); //$NON-NLS-1$

		// Proxy fields stay empty when no proxy host is stored.
		if (((MasterModel)model).getHistoryModel().getProxyHost()!=null) {
			this.jtfProxyHost.setText(((MasterModel)model).getHistoryModel().getProxyHost());
			this.jtfProxyPort.setText(""+((MasterModel)model).getHistoryModel().getProxyPort()); //$NON-NLS-1$
		}

		this.jtfUsername.setText(((MasterModel)model).getHistoryModel().getUsername());
		this.jpfPassword.setText(((MasterModel)model).getHistoryModel().getPassword());
	}

	/**
	 * Finish method of the dialog
	 */
	public boolean finish() {

		// Zero until parsed; proxyPort keeps zero when no proxy host is entered.
		int serverPort = 0;

		int proxyPort = 0;

		String sHost = jtfHost.getText().trim();
		if (sHost.equals("")) { //$NON-NLS-1$
			JOptionPane.showMessageDialog(this.getOwner(), 
					MsgHandler.getString("228","You must introduce a host name."),  //$NON-NLS-1$ //$NON-NLS-2$
					MsgHandler.getString("147","Error"), //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
			// Returning false leaves the dialog open for correction.
			return false;
		}

		try {
			// The name must resolve, which may need a DNS lookup; any exception rejects it.
			InetAddress.getByName(sHost);
		} catch (Exception e) {			
			String errMess = MessageFormat.format(MsgHandler.getString("704","Invalid host name: {0}: {1}"),new Object[]{sHost, e.getMessage()}); //$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this.getOwner(), 
					errMess, 
					MsgHandler.getString("147","Error"), //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String sPort = jtfPort.getText().trim();
		try {
			// Only the number format is checked; any int that parses is accepted.
			serverPort = Integer.parseInt(sPort);
		} catch (Exception e) {
			String errMess = MessageFormat.format(MsgHandler.getString("705","Invalid port value: {0}"),new Object[]{sPort}); //$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this.getOwner(), 
					errMess, 
					MsgHandler.getString("147","Error"), //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
			return false;

		}

		String pHost = jtfProxyHost.getText().trim();
		// the proxy port is only read when a proxy host is given
		if (pHost.length()>0) {
			sPort = jtfProxyPort.getText().trim();
			try {
				proxyPort = Integer.parseInt(sPort);
			} catch (Exception e) {
				String errMess = MessageFormat.format(MsgHandler.getString("706","Invalid proxy port value: {0}"),new Object[]{sPort}); //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.showMessageDialog(this.getOwner(), 
						errMess, 
						MsgHandler.getString("147","Error"), //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.ERROR_MESSAGE);
				return false;

			}
		}

		// Nothing is written until every check has passed, so a rejected input leaves the model
		// unchanged.
		MasterModel masterModel = (MasterModel)this.model;
		HistoryModel aHistoryModel = masterModel.getHistoryModel();
		
		aHistoryModel.setActivationServerHost(sHost);
		aHistoryModel.setActivationServerPort(serverPort);
		
		if (pHost.length()>0) {
			aHistoryModel.setProxyPort(proxyPort);
			aHistoryModel.setProxyHost(pHost);			
		} else {
			// An empty proxy host clears the proxy setting and leaves the stored proxy port as it
			// was.
			aHistoryModel.setProxyHost(null);
		}
		// Unlike the host and port fields, the username is stored untrimmed.
		aHistoryModel.setUsername(this.jtfUsername.getText());
		aHistoryModel.setPassword(new String(this.jpfPassword.getPassword()));

		((MasterModel)this.model).getMessageManager().addMessageInfo(MsgHandler.getString("232","Activation server settings successfully changed.")); //$NON-NLS-1$ //$NON-NLS-2$
		// The base finish() hides and disposes the dialog and returns true.
		return super.finish();
	}
}
