/*
 * Validates the Atomic Task input and, on Finish, adds the task to the PAR component selected in
 * the MasterModel given through setModel. setModel must be called before Finish, because finish
 * casts the stored model to MasterModel. setAtomicService switches the dialog to modify mode. In
 * that mode the name and parameters are locked, the old entry is removed before the new one is
 * added, and code generation is skipped. isCancel tells the caller afterwards whether the dialog
 * ended through cancel.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.cg.CodeGenerator;
import com.hp.ov.activator.servicebuilder.cg.Synchronizer;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilder.widget.MainAreaManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.Validate;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class PluginWizardAtomicServiceDialog extends PluginWizardAtomicService implements Constants {

	/**
	 * bModify is set only by setAtomicService. isCancel becomes true after cancel and false after
	 * a successful finish, and is false before either.
	 */
	private boolean bModify;
	private boolean isCancel;
	public PluginWizardAtomicServiceDialog(Frame frame) {
		super(frame);
	}

	public void afterConstructor() {

	}

	public boolean next() {
		return finish();
	}

	/**
	 * Joins the args with a trailing space, so ["a", "b"] shows as "a b ". Name and parameters are
	 * locked, leaving only the description editable.
	 */
	public void setAtomicService(AtomicService service)	{
		jtfName.setText(service.getName());
		jtfName.setEditable(false);
		jtaDescription.setText(service.getDescription());
		String parameters = "";
		String[] params = service.getArgs();
		for(int i = 0; i < params.length; i++)
			parameters += params[i] + " ";
		jtaParameters.setText(parameters);
		jtaParameters.setEnabled(false);
		bModify = true;
	}

	public boolean cancel() {
		isCancel = true;
		return super.cancel();
	}
	public boolean isCancel() {
		return isCancel;
	}
	public boolean finish() {

		// Each failed check below shows an error and returns false, which leaves the dialog open
		// for correction.
		String serviceName = jtfName.getText().trim();

		// Sanity check - serviceName
		if( serviceName.equals("") || !Validate.isValidString(serviceName) ) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("270","You must provide a valid name for the new Atomic Task."), MsgHandler.getString("147","Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Sanity Check - parameters (must have at least one parameter)
		String p = jtaParameters.getText().trim();
		if(p.equals("")) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("271","You must provide at least one parameter for the new Atomic Task.\nSeparate parameters with spaces or commas."), MsgHandler.getString("147","Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {

			MasterModel masterModel = (MasterModel)model;
			PARComponent parcomp = masterModel.getSelectedPARComponent();
			PAR par = parcomp.getPAR(); 
			String namespace = "GLOBAL";
			if(par.getNameSpace() != null) {
				namespace = par.getNameSpace(); 
			}
			// The namespace is the PAR's own, or "GLOBAL" when the PAR has none.
			AtomicService service = new AtomicService(serviceName, 0, p, jtaDescription.getText());
			service.setNameSpace(namespace);
			if (!Synchronizer.isValidIdentifier(serviceName))
			{
				JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("272","Invalid name for the Atomic Task."), MsgHandler.getString("147","Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Synchronizer.checkParams(service.getArgs()))
			{
				JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("273","Invalid parameters for the Atomic Task.\nThey may be invalid Java identifiers or be duplicated."), MsgHandler.getString("147","Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// In modify mode the existing entry is removed first, so the edited task replaces it
			// instead of being added a second time.
			if (bModify)
			{
				parcomp.remove(service);
			}
			parcomp.add(service);
			PARComponent parfiles = masterModel.getSelectedPAR().getPARClasses();
			PARFile mainClassFile = null;
			// Keeps the last file marked as main class; if none is marked, putFile receives null.
			for (int i = 0 ; i < parfiles.getSize(); i++) {
				PARFile file = (PARFile) parfiles.get(i);
				if (file.isMainClass()) {
					mainClassFile = (PARFile)parfiles.get(i);
				}
			}
			MainAreaManager.getMainAreaManager().putFile(mainClassFile, false);
			Object[] msgargs = {serviceName, parcomp.getPAR().getName()};
			String logMsg = MessageFormat.format(MsgHandler.getString("274","Atomic Task {0} added to plug-in archive {1}"),msgargs);
			masterModel.getMessageManager().addMessageInfo(logMsg);

			// Code is generated only for new tasks; an edited task keeps its existing code.
			if (!bModify)
			{
				CodeGenerator cg = new CodeGenerator(masterModel);
				cg.generate(MasterModel.getMasterModel().getMainClassDocument(), service);
			}
		} catch (Exception exc) {
			// An exception from any step is shown by its message and returns false, keeping the
			// dialog open; steps that ran before the failure keep their effect.
			JOptionPane.showMessageDialog(getOwner(), exc.getMessage(), MsgHandler.getString("147","Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Reached only when every check and step has succeeded.
		isCancel = false;
		return super.finish();
	}

}
