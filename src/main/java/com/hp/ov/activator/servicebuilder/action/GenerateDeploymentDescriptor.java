package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.AttributeValue;
import com.hp.ov.activator.util.XMLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generate an XML Deployment descriptor describing the PAR
 */
public class GenerateDeploymentDescriptor extends Action {
	private Project p; // project
	private PAR par; // contains the PAR

	/**
	 * The archive and project are given explicitly here. With the no-argument constructor,
	 * doAction takes the selected archive and project from the main model instead.
	 */
	public GenerateDeploymentDescriptor(Project p, PAR par) {
		this.p = p;
		this.par = par;
	}

	public GenerateDeploymentDescriptor() {
	}

	/**
	 * creates the plugin XML document and writes it to the manifest directory of the PAR
	 */
	public void doAction() throws Exception {
		// An explicit archive is kept as is. Otherwise the current selection is used, and an empty
		// selection aborts with a RuntimeException.
		if (par == null) {
			par = mm.getSelectedPAR();
			if (par == null) {
				throw new RuntimeException(MsgHandler.getString("388", "No plug-in archive selected")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			p = mm.getProject(mm.getSelectedProject());
		}

		Document d;
		Element el;

		PrintWriter wr = null;
		// The output is always <root>/<Project.MANIFEST>/par.xml.
		File f = new File(new File(par.getRootDir(), Project.MANIFEST), "par.xml"); //$NON-NLS-1$

		// An existing read-only descriptor is left as is and reported as info, not as an error. A
		// missing file passes this check and is created below.
		if (f.exists() && !f.canWrite()) {
			String msg = MessageFormat.format(MsgHandler.getString("563", "Changes to associated PAR have not been saved. Unable to write file: {0}"), f //$NON-NLS-1$
					.toString());
			mm.getMessageManager().addMessageInfo(msg);
			return;
		}

		String msg = MessageFormat.format(MsgHandler.getString("564", "Writing deployment descriptor to {0}"), f.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		mm.getMessageManager().addMessageInfo(msg);

		try {
			d = XMLHelper.newDocument();
			d.appendChild(d.createComment("(c) Copyright 2010 Sample Vendor Inc.")); //$NON-NLS-1$
			el = d.createElement("Plugin"); //$NON-NLS-1$
			el.setAttribute("version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			// Sections go under <Plugin> in a fixed order: general, atomic tasks, scripts, files,
			// pre-provisioning, JARs. This order is the element order in par.xml.
			d.appendChild(el);

			// General section
			_addPlugin(par, d, el);

			// atomic services section
			_addAtomicServices(par, d, el);

			// scripts section
			_addScripts(par, d, el);

			// PAR Files
			_addFiles(par, d, el);

			// PAR Preprov files
			_addPreprov(par, d, el);

			// JAR files
			_addJARs(par, d, el);

			// par.xml is opened, and so truncated, only once the document is built. An exception
			// while building, such as an archive with no atomic tasks, leaves the file as it was.
			FileOutputStream fs = new FileOutputStream(f);
			wr = new PrintWriter(new OutputStreamWriter(fs, "UTF-8")); //$NON-NLS-1$
			XMLHelper.write(d, f, false);
			wr.flush();
		} finally {
			if (wr != null) {
				wr.close();
			}
		}
	}

	/**
	 * creates the plugin node
	 * 
	 * @param par
	 * @param d
	 * @param p
	 */
	private void _addPlugin(PAR par, Document d, Element p) {
		Element el, el1;
		p.appendChild(d.createComment("\n\t***********************************************\n\t" + //$NON-NLS-1$
				"Plugin Archive Manifest File.\n\tSample Vendor Service Activator.\n\t" + //$NON-NLS-1$
				"***********************************************\n")); //$NON-NLS-1$

		el = d.createElement("Name"); //$NON-NLS-1$
		el.appendChild(d.createTextNode(par.getName()));
		p.appendChild(el);

		el = d.createElement("Version"); //$NON-NLS-1$
		el.setAttribute("major", "" + par.getMajor());
		el.setAttribute("minor", "" + par.getMinor());
		el.setAttribute("revision", "" + par.getRevision());
		p.appendChild(el);

		String str = par.getDescription();
		if ((str != null) && (!str.equals(""))) {
			el = d.createElement("Description"); //$NON-NLS-1$
			el.appendChild(d.createTextNode(str));
			p.appendChild(el);
		}

		el = d.createElement("ClassName"); //$NON-NLS-1$
		String packg = par.getPackage();
		// The class name is qualified with the package when one is set, so package a.b and class C
		// give a.b.C. A null package gives just C.
		el.appendChild(d.createTextNode((packg == null ? "" : packg + ".") + par.getClassName())); //$NON-NLS-1$ //$NON-NLS-2$
		p.appendChild(el);

		str = par.getNameSpace();
		el = d.createElement("NameSpace"); //$NON-NLS-1$
		// A null namespace or "GLOBAL" gives type GLOBAL with no text. Anything else gives
		// PRIVATE, with the namespace as text.
		if (str != null && !str.equals("GLOBAL")) { //$NON-NLS-1$
			el.setAttribute("type", "PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$
			el.appendChild(d.createTextNode(str));
		} else {
			el.setAttribute("type", "GLOBAL"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		p.appendChild(el);

		// Deployment
		el = d.createElement("DeploymentModel"); //$NON-NLS-1$
		int deployement = par.getDeployment();
		String strDeploy = null;

		// Only deployment values 0 (NO_DEPLOYMENT) and 1 (ON_DEMAND) are mapped to a name.
		switch (deployement) {
		case PAR.NO_DEPLOYMENT:
			strDeploy = "NO_DEPLOYMENT"; //$NON-NLS-1$
			break;
		case PAR.ON_DEMAND:
			strDeploy = "ON_DEMAND"; //$NON-NLS-1$
			break;
		}
		el.appendChild(d.createTextNode(strDeploy));
		p.appendChild(el);

		// Lock
		if (par.getNoLock()) {
			// With no locking, Lock is written empty. Otherwise it holds one Argument per locking
			// argument, followed by Count.
			p.appendChild(d.createElement("Lock")); //$NON-NLS-1$
		} else {
			el = d.createElement("Lock"); //$NON-NLS-1$
			int[] args = par.getLockingArgs();
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					el1 = d.createElement("Argument"); //$NON-NLS-1$
					el.appendChild(el1);
					el1.appendChild(d.createTextNode("" + args[i])); //$NON-NLS-1$
				}
			}
			el1 = d.createElement("Count"); //$NON-NLS-1$
			el.appendChild(el1);
			el1.appendChild(d.createTextNode("" + par.getLockCount())); //$NON-NLS-1$
			p.appendChild(el);
		}

		// Configuration parameters
		AttributeValue[] pars = par.getConfigParams();
		if (pars != null) {
			el = d.createElement("Configuration"); //$NON-NLS-1$
			for (int i = 0; i < pars.length; i++) {
				el1 = d.createElement("Param"); //$NON-NLS-1$
				el.appendChild(el1);
				// Each name and value is trimmed; a value left empty in the table is null and is
				// written as "", as the project file does.
				el1.setAttribute("name", pars[i].attribute.trim()); //$NON-NLS-1$
				el1.setAttribute("value", pars[i].value == null ? "" : pars[i].value.trim()); //$NON-NLS-1$
			}
			p.appendChild(el);
		}
	}

	/**
	 * adds the scripts section into the document
	 * 
	 * @param par
	 * @param d
	 * @param p
	 */
	private void _addScripts(PAR par, Document d, Element p) {
		PARFile pF;
		PARComponent pc = par.getPARScripts();
		if (pc.getSize() > 0) {
			p.appendChild(d.createComment("Scripts section")); //$NON-NLS-1$
			Element scripts = d.createElement("Scripts"); //$NON-NLS-1$
			p.appendChild(scripts);
			Element el;
			String scripsPath = new File(par.getRootDir(), Project.SCRIPTS).toString();

			for (int i = 0; i < pc.getSize(); i++) {
				el = d.createElement("Script"); //$NON-NLS-1$
				pF = (PARFile) pc.get(i);
				el.setAttribute("name", pF.getName()); //$NON-NLS-1$

				// The path is made relative to <root>/<Project.SCRIPTS>: the prefix plus one
				// separator is cut and backslashes become slashes. With prefix C:\p\scripts,
				// C:\p\scripts\sub\run.sh gives sub/run.sh. The file must lie under that
				// directory.
				el.setAttribute("file", pF.getInPARFile().toString().substring(scripsPath.length() + 1).replace('\\', '/')); //$NON-NLS-1$

				if (pF.getInterpreter() != null) {
					el.setAttribute("interpreter", pF.getInterpreter()); //$NON-NLS-1$
				}

				scripts.appendChild(el);

				String desc = pF.getDescription();
				if ((desc != null) && (desc.length() > 0)) {
					Element desc1 = d.createElement("Description"); //$NON-NLS-1$
					desc1.appendChild(d.createTextNode(desc));
					el.appendChild(desc1);
				}
			}
		}
	}

	/**
	 * add a the atomic services section into the document
	 * 
	 * @param par
	 * @param d
	 * @param p
	 */
	private void _addAtomicServices(PAR par, Document d, Element p) {
		PARComponent atServ = par.getAtomicServices();

		// An archive must define at least one atomic task, otherwise generating the whole
		// descriptor fails.
		if (atServ.getSize() > 0) {
			AtomicService serv;
			p.appendChild(d.createComment("Atomic tasks")); //$NON-NLS-1$
			Element atomicServ = d.createElement("AtomicTasks"); //$NON-NLS-1$
			p.appendChild(atomicServ);
			Element el;
			Element el1;
			for (int i = 0; i < atServ.getSize(); i++) {
				el = d.createElement("Task"); //$NON-NLS-1$
				serv = (AtomicService) atServ.get(i);
				// exported is written as "true" or "false". execution is always ON_LINE.
				el.setAttribute("exported", serv.isExportable() + ""); //$NON-NLS-1$
				el.setAttribute("execution", "ON_LINE"); //$NON-NLS-1$ //$NON-NLS-2$
				atomicServ.appendChild(el);
				el1 = d.createElement("Name"); //$NON-NLS-1$
				el1.appendChild(d.createTextNode(serv.getName()));
				el.appendChild(el1);

				// One Argument element is written per service argument, in order.
				for (int i1 = 0; i1 < serv.getArgs().length; i1++) {
					el1 = d.createElement("Argument"); //$NON-NLS-1$
					el1.appendChild(d.createTextNode(serv.getArgs()[i1]));
					el.appendChild(el1);
				}
				String desc = serv.getDescription();
				if ((desc != null) && (desc.length() > 0)) {
					Element desc1 = d.createElement("Description"); //$NON-NLS-1$
					desc1.appendChild(d.createTextNode(desc));
					el.appendChild(desc1);
				}
			}
		} else {
			throw new RuntimeException(MsgHandler.getString("54", "No atomic tasks available")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * adds the files section into the document
	 * 
	 * @param par
	 * @param d
	 * @param p
	 */
	private void _addFiles(PAR par, Document d, Element p) {
		_addFiles(par, d, p, par.getPARFiles(), Project.FILES, "Files", "File"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * adds the preprov section into the document
	 * 
	 * @param par
	 * @param d
	 * @param p
	 */
	private void _addPreprov(PAR par, Document d, Element p) {
		_addFiles(par, d, p, par.getPARPreprov(), Project.PREPROV, "PreProvisioning", "Program"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * adds the jar section into the document
	 * 
	 * @param par
	 * @param d
	 * @param p
	 */
	private void _addJARs(PAR par, Document d, Element p) {
		_addFiles(par, d, p, par.getPARJARs(), Project.LIB, "LIBs", "LIB"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * adds a section into a the plugin DOM document
	 * 
	 * @param par
	 * @param d
	 * @param p
	 * @param pc
	 * @param dirConstant
	 * @param docTag
	 * @param fileTag
	 */
	private void _addFiles(PAR par, Document d, Element p, PARComponent pc, String dirConstant, String docTag, String fileTag) {
		// Shared writer for Files, PreProvisioning and LIBs: one docTag element holding a fileTag
		// element per entry. The section is skipped entirely when the component is empty.
		PARFile pF;
		if (pc.getSize() > 0) {
			p.appendChild(d.createComment(docTag + " section")); //$NON-NLS-1$
			Element files = d.createElement(docTag);
			p.appendChild(files);
			Element el;
			for (int i = 0; i < pc.getSize(); i++) {
				el = d.createElement(fileTag);
				pF = (PARFile) pc.get(i);
				files.appendChild(el);
				el.setAttribute("name", pF.getName()); //$NON-NLS-1$

				// Pre-provisioning entries record origin relative to PREPROV, plus destination,
				// executable and an optional interpreter. File entries record a path relative to
				// FILES. JAR entries carry only the name and description.
				if (dirConstant.equals(Project.PREPROV)) {
					String preprovPath = new File(par.getRootDir(), Project.PREPROV).toString();
					el.setAttribute("origin", pF.getInPARFile().toString().substring(preprovPath.length() + 1).replace( //$NON-NLS-1$
							'\\', '/'));
					el.setAttribute("destination", pF.getDestPath()); //$NON-NLS-1$
					el.setAttribute("executable", "" + pF.isExecutable()); //$NON-NLS-1$
					if (pF.getInterpreter() != null) {
						el.setAttribute("interpreter", pF.getInterpreter()); //$NON-NLS-1$
					}
				} else if (dirConstant.equals(Project.FILES)) {
					String filesPath = new File(par.getRootDir(), Project.FILES).toString();
					el.setAttribute("file", pF.getInPARFile().toString().substring(filesPath.length() + 1).replace( //$NON-NLS-1$
							'\\', '/'));
				}

				String desc = pF.getDescription();
				if ((desc != null) && (desc.length() > 0)) {
					Element desc1 = d.createElement("Description"); //$NON-NLS-1$
					desc1.appendChild(d.createTextNode(desc));
					el.appendChild(desc1);
				}
			}
		}
	}

}
