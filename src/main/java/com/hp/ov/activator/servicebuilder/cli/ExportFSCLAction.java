/*
 * Exports one compound task definition, named on the command line, to an XML file. doAction first
 * runs a SynchronizeAction on the model to fetch the task definitions. It then splits the argument
 * into namespace and name, scans the fetched services for an exact match, and hands the match's
 * XML to an ExportFSAction along with the target file. A failed sync or an unknown task ends the
 * process with status 1. An exception is reported on the model's message manager before exiting
 * with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.ExportFSAction;
import com.hp.ov.activator.servicebuilder.action.SynchronizeAction;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

/**
 * Exports a Compound Task to an XML file
 */
public class ExportFSCLAction extends CLAction {
	

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "-exportCT";
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getParameters() {
		return MsgHandler.getString("492","<task> [<destination>]"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return MsgHandler.getString("493","Exports the definition of the Compound Task to the specified XML file."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean areArgsOk(String[] args) {
		// Accepts the task name alone or followed by a destination path; any other count is
		// rejected.
		return (args != null && (args.length == 1 || args.length == 2));
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAction(final String[] args, final MasterModel model) {		
		try {
			// fetch existing task definitions
			final SynchronizeAction syncAction = new SynchronizeAction(null);
			syncAction.setModel(model);
			syncAction.doAction();
			if (syncAction.isError()) {				
				System.exit(1);
			}
			// Splitting at the last dot lets namespaces contain dots: "a.b.Task" gives namespace
			// "a.b" and name "Task", while "Task" with no dot goes into the GLOBAL namespace.
			final int i = args[0].lastIndexOf("."); //$NON-NLS-1$
			String 	  name = null;
			String 	  nameSpace = null;
			if (i >= 0) {
				nameSpace = args[0].substring(0, i);
				name      = args[0].substring(i+1);
			} else {
				nameSpace = "GLOBAL"; //$NON-NLS-1$
				name      = args[0];
			}
			// now search for the right task and export it
			final FunctionalService[] fss = syncAction.getServices();
			FunctionalService 		  fs = null;
			if (fss != null) {
				for (int j=0; j<fss.length; ++j) {
					// Both parts must match exactly, case included, and the first match ends the
					// scan.
					if (fss[j].getNameSpace().equals(nameSpace) && fss[j].getName().equals(name)) {
						fs = fss[j];
						break;
					}
				}
			}
			if (fs == null) {
				final String msg = MessageFormat.format(MsgHandler.getString("595","Unable to find compound task  {0}"), args[0]); //$NON-NLS-1$ //$NON-NLS-2$
				model.getMessageManager().addMessageError(msg);
				System.exit(1);
			}
			// Without a destination the XML goes to ct.xml, resolved against the working
			// directory.
			final ExportFSAction action = new ExportFSAction(null, nameSpace+"."+name, fs.toXML(), new File(args.length==1?"ct.xml":args[1])); //$NON-NLS-1$ //$NON-NLS-2$
			action.setModel(model);
			action.doAction();
		} catch (Exception e) {
			final String msg = MessageFormat.format(MsgHandler.getString("596","Unexpected error exporting CT: {0}"), e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			model.getMessageManager().addMessageError(msg);
			exit(2);
		}		
	}

}
