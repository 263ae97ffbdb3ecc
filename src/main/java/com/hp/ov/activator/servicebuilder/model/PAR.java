/*
 * Models a PAR package descriptor: its name, namespace, version, deployment mode, locking settings
 * and configuration parameters, plus six PARComponent lists for classes, scripts, files,
 * pre-provisioning files, libraries and atomic tasks. The static getPAR methods parse a deployment
 * descriptor XML stream and validate its fields. They build the PAR through one of two
 * constructors, depending on whether the Lock element has children, then fill the task and file
 * components and finish with check(). The version, description, namespace, deployment, locking
 * argument and config setters mark the owning Project dirty, but only once setProject has attached
 * one.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;

public class PAR extends com.hp.ov.activator.util.XMLItem implements
		Serializable, Comparable {

	/**
	 * Namespace marker: getPAR uses it when the NameSpace type attribute equals it, and
	 * getFullName leaves it out of the full name.
	 */
	public static final String GLOBAL = "GLOBAL";

	/**
	 * Indices into DEP_STR; setDeployment rejects anything outside 0..1.
	 */
	public static final int ON_DEMAND = 1;
	public static final int NO_DEPLOYMENT = 0;

	/**
	 * Indices into STR_CODES and STR_NODES used by _getSFP; for example PREPROV (2) reads
	 * "PreProvisioning" sections and their "Program" children. This numbering differs from
	 * PARComponent's type constants, where SCRIPT is 3.
	 */
	public static final int SCRIPT = 0;
	public static final int FILE = 1;
	public static final int PREPROV = 2;
	public static final int LIB = 3;

	/**
	 * Position matches the deployment constants; _getEntry maps the DeploymentModel text to its
	 * index, or to -1 when nothing matches.
	 */
	public static final String[] DEP_STR = { "NO_DEPLOYMENT", "ON_DEMAND" };

	public static final String[] STR_CODES = { "Scripts", "Files",
			"PreProvisioning", "LIBs" };
	public static final String[] STR_NODES = { "Script", "File", "Program",
			"LIB" };

	/**
	 * Each list is created in the constructor with a localized label, a back reference to this PAR
	 * and a PARComponent type.
	 */
	private PARComponent parClasses;
	private PARComponent parScripts;
	private PARComponent parFiles;
	private PARComponent parPreprov;
	private PARComponent parJARs;
	private PARComponent parServices;

	private String name;
	private String description;
	/**
	 * Holds only the part after the last dot of the given class name; packageName holds the part
	 * before it, or null.
	 */
	private String className;
	private String nameSpace;
	private String packageName;

	/**
	 * Version parts; compareTo compares them as text, not as numbers.
	 */
	private int major;
	private int minor;
	private int revision;
	private int deployment;

	private java.util.List lServices;
	private int[] lockingArgs;
	private int lockCount;
	/**
	 * Flag to indicate whether locking is disabled for this PAR.
	 */
	private boolean noLock;

	/**
	 * Name/value pairs from Configuration/Param elements; null when the descriptor has none.
	 */
	private com.hp.ov.activator.util.AttributeValue[] configParams;

	private Project project;

	/**
	 * Opaque plugin bytes and a timestamp, read and written only through synchronized accessors.
	 */
	private byte[] pluginData;

	private long lastModifiedTime;

	/**
	 * Locked variant: noLock is false, so check() requires lockingArgs to be non-null.
	 */
	public PAR(String name, String description, String className, int major,
			int minor, int revision, String nameSpace, int deployment,
			int[] lockingArgs, int lockCount) {
		super();

		this.name = name;
		this.description = description;
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.nameSpace = nameSpace;
		this.deployment = deployment;
		this.lockingArgs = lockingArgs;
		this.lockCount = lockCount;
		noLock = false;

		// Splits at the last dot: "a.b.Foo" gives packageName "a.b" and className "Foo"; "Foo"
		// gives a null package. A null class name leaves both null, which check() later rejects as
		// empty.
		if (className != null) {
			int index = className.lastIndexOf(".");
			if (index < 0) {
				packageName = null;
				this.className = className;
			} else {
				this.className = className.substring(index + 1);
				packageName = className.substring(0, index);
			}
		}

		parClasses = new PARComponent(MsgHandler.getString("45",
				"Java Classes"), this, PARComponent.JAVA_SOURCE);
		parScripts = new PARComponent(MsgHandler.getString("46", "Scripts"),
				this, PARComponent.SCRIPT);
		// The two-argument constructor defaults the component type to PARComponent.FILE.
		parFiles = new PARComponent(MsgHandler.getString("47", "Files"), this);
		parPreprov = new PARComponent(MsgHandler.getString("48",
				"Pre-provisioning"), this, PARComponent.PREPROV);
		parJARs = new PARComponent(MsgHandler.getString("49", "LIB"), this,
				PARComponent.LIB);
		parServices = new PARComponent(MsgHandler.getString("50",
				"Atomic Tasks"), this, PARComponent.ATOMIC_SERVICE);
	}

	/**
	 * Unlocked variant: noLock true, lockCount -1 and lockingArgs null, so check() skips the
	 * locking test.
	 */
	public PAR(String name, String description, String className, int major,
			int minor, int revision, String nameSpace, int deployment) {
		super();

		this.name = name;
		this.description = description;
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.nameSpace = nameSpace;
		this.deployment = deployment;
		noLock = true;
		lockCount = -1;
		lockingArgs = null;

		if (className != null) {
			int index = className.lastIndexOf(".");
			if (index < 0) {
				packageName = null;
				this.className = className;
			} else {
				this.className = className.substring(index + 1);
				packageName = className.substring(0, index);
			}
		}

		parClasses = new PARComponent(MsgHandler.getString("45",
				"Java Classes"), this, PARComponent.JAVA_SOURCE);
		parScripts = new PARComponent(MsgHandler.getString("46", "Scripts"),
				this, PARComponent.SCRIPT);
		parFiles = new PARComponent(MsgHandler.getString("47", "Files"), this);
		parPreprov = new PARComponent(MsgHandler.getString("48",
				"Pre-provisioning"), this, PARComponent.PREPROV);
		parJARs = new PARComponent(MsgHandler.getString("49", "LIB"), this,
				PARComponent.LIB);
		parServices = new PARComponent(MsgHandler.getString("50",
				"Atomic Tasks"), this, PARComponent.ATOMIC_SERVICE);
	}

	public String getName() {
		return name;
	}

	public PARComponent getPARClasses() {
		return parClasses;
	}

	public PARComponent getPARScripts() {
		return parScripts;
	}

	public PARComponent getPARFiles() {
		return parFiles;
	}

	public PARComponent getPARPreprov() {
		return parPreprov;
	}

	public PARComponent getPARJARs() {
		return parJARs;
	}

	public PARComponent getAtomicServices() {
		return parServices;
	}

	public void setProject(Project pro) {
		project = pro;
	}

	public Project getProject() {
		return project;
	}

	public void setLockingArgs(int[] lar) {
		lockingArgs = lar;
		if (project != null)
			project.setDirty(true);
	}

	public int[] getLockingArgs() {
		return lockingArgs;
	}

	public String toString() {
		return nameSpace + "." + name;
	}

	/**
	 * With a null namespace on this side, only names are compared; otherwise namespace and name
	 * must both match. hashCode uses the name alone, so equal PARs share a hash.
	 */
	public boolean equals(Object par2) {
		if (par2 instanceof PAR) {
			PAR pa = (PAR) par2;
			if (nameSpace == null) {
				return name.equals(pa.name);
			} else {
				if (nameSpace.equals(pa.nameSpace) && name.equals(pa.name))
					return true;
				else
					return false;
			}
		} else {
			return false;
		}
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String getClassName() {
		return className;
	}

	public String getPackage() {
		return packageName;
	}

	/**
	 * Needs a project to be set; the folder is named by getFullName under the project root.
	 */
	public File getRootDir() {
		return new File(project.getRootDir(), getFullName());
	}

	/**
	 * For example namespace "acme" and name "P" give "acme.P"; a null or GLOBAL namespace gives
	 * just "P".
	 */
	public String getFullName() {
		if ((nameSpace != null) && (!nameSpace.equals(PAR.GLOBAL))) {
			return nameSpace + "." + name;
		} else {
			return name;
		}
	}

	public void setMajor(int maj) {
		major = maj;
		if (project != null)
			project.setDirty(true);
	}

	public int getMajor() {
		return major;
	}

	public void setMinor(int min) {
		minor = min;
		if (project != null)
			project.setDirty(true);
	}

	public int getMinor() {
		return minor;
	}

	public void setRevision(int rev) {
		revision = rev;
		if (project != null)
			project.setDirty(true);
	}

	public int getRevision() {
		return revision;
	}

	public void setDescription(String des) {
		description = des;
		if (project != null)
			project.setDirty(true);
	}

	public String getDescription() {
		return description;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nsp) {
		nameSpace = nsp;
		if (project != null)
			project.setDirty(true);
	}

	public void setDeployment(int dep) {
		// Bounds come from DEP_STR, so only NO_DEPLOYMENT (0) and ON_DEMAND (1) are accepted.
		if ((dep >= DEP_STR.length) || (dep < 0))
			throw new IllegalArgumentException(MsgHandler.getString("51",
					"Illegal value for deployment in PAR"));

		deployment = dep;
		if (project != null)
			project.setDirty(true);
	}

	public int getDeployment() {
		return deployment;
	}

	/**
	 * Indexes DEP_STR directly; for example 1 gives "ON_DEMAND".
	 */
	public String getDeploymentString() {
		return DEP_STR[deployment];
	}

	public void setConfigParams(
			com.hp.ov.activator.util.AttributeValue[] params) {
		configParams = params;
		if (project != null)
			project.setDirty(true);
	}

	public com.hp.ov.activator.util.AttributeValue[] getConfigParams() {
		return configParams;
	}

	/**
	 * Called by PARComponent after each notified add or removal.
	 */
	public void setDirty() {
		if (project != null) {
			project.setDirty(true);
		}
	}

	/**
	 * These overloads default notify to true, unzippedDir to null, pluginData to null and the time
	 * to 0.
	 */
	public static PAR getPAR(InputStream is) throws Exception {
		return getPAR(is, true, null, null, 0);
	}
	
	public static PAR getPAR(InputStream is, byte[] pluginData, long lastModifiedTime) throws Exception {
		return getPAR(is, true, null, pluginData, lastModifiedTime);
	}

	public static PAR getPAR(InputStream is, boolean notify, File unzippedDir)
			throws Exception {
		return getPAR(is, notify, unzippedDir, null, 0);
	}

	/**
	 * Parses the descriptor, picks a constructor from the Lock element, then adds tasks and files.
	 * When notify is false, those adds neither reach MasterModel nor mark anything dirty. When
	 * unzippedDir is given, file paths are resolved inside it and must not escape it.
	 */
	public static PAR getPAR(InputStream is, boolean notify, File unzippedDir,
			byte[] pluginData, long lastModifiedTime) throws Exception {
		// Parse input xml into a document
		org.w3c.dom.Document pardoc = com.hp.ov.activator.util.XMLHelper.parse(
				is, false, null, null);

		// Name
		String name = getItem(pardoc, "Name");
		// The name is validated before any other field is read, so an invalid name fails fast.
		if (!com.hp.ov.activator.util.Validate.isValidString(name)) {
			String msg = MessageFormat.format(MsgHandler.getString("612",
					"PAR name ''{0}'' is not valid."), new Object[] { name });
			throw new RuntimeException(msg);
		}

		// Class name
		String className = getItem(pardoc, "ClassName");

		// Description
		String description = getItem(pardoc, "Description");

		// Version
		String major = getItem(pardoc, "Version|major");
		String minor = getItem(pardoc, "Version|minor");
		String revision = getItem(pardoc, "Version|revision");

		// Namespace
		String nsType = getItem(pardoc, "NameSpace|type");
		// When the NameSpace type attribute is GLOBAL, any namespace text is ignored.
		String nameSpace = nsType.equals(PAR.GLOBAL) ? PAR.GLOBAL
				: getItem(pardoc, "NameSpace");
		if (!com.hp.ov.activator.util.Validate.isValidString(nameSpace)) {
			String msg = MessageFormat.format(MsgHandler.getString("613",
					"PAR name space '{0}' is not valid."),
					new Object[] { nameSpace });
			throw new RuntimeException(msg);
		}

		// Deployment model
		String depModel = getItem(pardoc, "DeploymentModel");

		org.w3c.dom.Element lockElement = (org.w3c.dom.Element) pardoc
				.getElementsByTagName("Lock").item(0);

		String newVal = null;
		int[] argument = null;
		int count = -1;
		int noLock = 0;

		// A Lock element with no child nodes selects the unlocked constructor; argument and count
		// then stay unused.
		if (lockElement.hasChildNodes() == false) {
			noLock = 1;

		} else {

			// Collect the arguments
			org.w3c.dom.NodeList argsNL = lockElement
					.getElementsByTagName("Argument");
			// Each Argument text must parse as an int, or _parseInt throws naming "Locking
			// argument".
			if (argsNL.getLength() > 0) {
				argument = new int[argsNL.getLength()];
				for (int i = 0; i < argsNL.getLength(); i++) {
					argument[i] = _parseInt(argsNL.item(i).getFirstChild()
							.getNodeValue(), "Locking argument");
				}
			}

			// Collect the lock count
			org.w3c.dom.NodeList countNL = lockElement
					.getElementsByTagName("Count");
			if (countNL.getLength() > 0) {
				newVal = countNL.item(0).getFirstChild().getNodeValue();
				count = _parseInt(newVal, "Count");
			} else {
				// A Lock with children but no Count element defaults to a count of 1.
				count = 1;
			}
		}

		// Configuration parameters.
		org.w3c.dom.Element configElement = (org.w3c.dom.Element) pardoc
				.getElementsByTagName("Configuration").item(0);
		// Configuration is optional; params stays null when the element is absent or has no Param
		// children.
		org.w3c.dom.NodeList paramsNL = configElement == null ? null : ((org.w3c.dom.Element) pardoc
				.getElementsByTagName("Configuration").item(0))
				.getElementsByTagName("Param");
		com.hp.ov.activator.util.AttributeValue[] params = null;
		if ((paramsNL != null) && (paramsNL.getLength() > 0)) {
			// Parameter name value pairs.
			params = new com.hp.ov.activator.util.AttributeValue[paramsNL
					.getLength()];
			for (int i = 0; i < params.length; i++) {
				String pname = ((org.w3c.dom.Element) paramsNL.item(i))
						.getAttribute("name");
				String pvalue = ((org.w3c.dom.Element) paramsNL.item(i))
						.getAttribute("value");
				// Save the name, value pair.
				params[i] = new com.hp.ov.activator.util.AttributeValue(pname,
						pvalue);
			}
		}

		PAR par = null;
		if (noLock == 1) {
			par = new PAR(name, description, className, _parseInt(major,
					"Major version"), _parseInt(minor, "Minor version"),
					_parseInt(revision, "Revision"), nameSpace,
					_getEntry(depModel, DEP_STR));
		} else {
			par = new PAR(name, description, className, _parseInt(major,
					"Major version"), _parseInt(minor, "Minor version"),
					_parseInt(revision, "Revision"), nameSpace,
					_getEntry(depModel, DEP_STR), argument, count);
		}

		// No project is attached yet, so this does not mark anything dirty.
		if (params != null) {
			par.setConfigParams(params);
		}

		// Must precede the adds below so that they honour the notify flag.
		par.setNotify(notify);

		// Services
		org.w3c.dom.NodeList services = pardoc
				.getElementsByTagName("AtomicTasks");
		String exportedS = null;
		String executionS = null;

		// Every Task under every AtomicTasks element becomes an AtomicService. The name must pass
		// Validate.isValidString, "deferred" execution is rejected regardless of case, and at
		// least one Argument is required.
		if (services.getLength() > 0) {
			for (int i = 0; i < services.getLength(); i++) {

				org.w3c.dom.NodeList sList = ((org.w3c.dom.Element) services
						.item(i)).getElementsByTagName("Task");

				for (int j = 0; j < sList.getLength(); j++) {
					org.w3c.dom.Element sTask = (org.w3c.dom.Element) sList
							.item(j);
					String taskName = ((org.w3c.dom.Element) sTask
							.getElementsByTagName("Name").item(0))
							.getFirstChild().getNodeValue();
					if (com.hp.ov.activator.util.Validate.isValidString(taskName) == false) {
						throw new RuntimeException(MessageFormat.format(
								MsgHandler.getString("614",
										"PAR service name '{0}' is not valid."),
								new Object[] { taskName }));
					}

					exportedS = ((org.w3c.dom.Element) sList.item(j))
							.getAttribute("exported");
					executionS = ((org.w3c.dom.Element) sList.item(j))
							.getAttribute("execution");

					// throw exception for "deferred" execution.
					if (executionS.equalsIgnoreCase("deferred")) {
						throw new RuntimeException(MsgHandler.getString("52",
								"Deferred mode is not supported for Atomic Task execution."));
					}

					org.w3c.dom.NodeList sArg = sTask
							.getElementsByTagName("Argument");

					if (sArg.getLength() == 0) {
						String msg = MessageFormat.format(MsgHandler.getString(
								"615",
								"No arguments specified for atomic task '{0}'"),
								new Object[] { taskName });
						throw new RuntimeException(msg);
					}
					String[] arg = new String[sArg.getLength()];

					for (int k = 0; k < arg.length; k++) {
						arg[k] = sArg.item(k).getFirstChild().getNodeValue();
					}

					// Description is optional and becomes null when absent.
					String taskDescription = ((org.w3c.dom.Element) sTask
							.getElementsByTagName("Description").item(0)) == null ? null
							: ((org.w3c.dom.Element) sTask.getElementsByTagName(
									"Description").item(0)).getFirstChild()
									.getNodeValue();

					// add throws ElementAlreadyExistsException if an equal task is already in the
					// list.
					AtomicService service = null;
					par.getAtomicServices().add(
							service = new AtomicService(taskName, nameSpace,
									_getEntry(executionS, AtomicService.MODES_STR),
									arg, taskDescription));
					// Only the exact text "true" marks the task exportable; a missing attribute
					// yields "" and so false.
					service.setExportable(exportedS.equals("true"));
				}

			}
		}

		// Narrows the extraction root to this PAR's own folder, for example base/acme.P.
		if (unzippedDir != null) {
			unzippedDir = new File(unzippedDir, par.getFullName());
		}

		// File elements
		_getSFP(par, pardoc, SCRIPT, unzippedDir);
		_getSFP(par, pardoc, FILE, unzippedDir);
		_getSFP(par, pardoc, PREPROV, unzippedDir);
		_getSFP(par, pardoc, LIB, unzippedDir);

		par.setPluginData(pluginData);
		
		par.setLastModifiedTime(lastModifiedTime);

		// Perform consistency checks
		par.check();

		return par;
	}

	/**
	 * Reads each STR_CODES[type] section and its STR_NODES[type] children into PARFile entries of
	 * the matching component. With an unzippedDir, paths are resolved under its Scripts, Files,
	 * LIB or PreProv subfolder through _resolveInDir; without one, the raw attribute paths are
	 * kept.
	 */
	private static void _getSFP(PAR par, org.w3c.dom.Document pardoc, int type,
			File unzippedDir) throws Exception
 {
		org.w3c.dom.NodeList nl = pardoc.getElementsByTagName(STR_CODES[type]);
		org.w3c.dom.NodeList elList;
		String interpreter;
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				elList = ((org.w3c.dom.Element) nl.item(i))
						.getElementsByTagName(STR_NODES[type]);
				for (int j = 0; j < elList.getLength(); j++) {
					PARFile file = null;
					if (type == SCRIPT) {

						File script = new File(((org.w3c.dom.Element) elList
								.item(j)).getAttribute("file"));
						file = new PARFile(((org.w3c.dom.Element) elList.item(
								j)).getAttribute("name"), null,
								unzippedDir == null ? script : _resolveInDir(
										new File(unzippedDir, Project.SCRIPTS),
										script.toString()), null, PARComponent.SCRIPT);
						interpreter = ((org.w3c.dom.Element) elList.item(j))
								.getAttribute("interpreter");
						// A blank or missing interpreter attribute is stored as null.
						file.setInterpreter(interpreter.trim().equals("") ? null
								: interpreter.trim());
						par.getPARScripts().add(file);

					} else if (type == FILE) {

						File origin = new File(((org.w3c.dom.Element) elList
								.item(j)).getAttribute("file"));
						file = new PARFile(((org.w3c.dom.Element) elList.item(
								j)).getAttribute("name"), null,
								unzippedDir == null ? origin : _resolveInDir(
										new File(unzippedDir, Project.FILES),
										origin.toString()), null,
								PARComponent.FILE);
						par.getPARFiles().add(file);

					} else if (type == LIB) {

						String orig = ((org.w3c.dom.Element) elList.item(j))
								.getAttribute("name");
						// For libraries the name attribute serves as both the entry name and the
						// relative path.
						file = new PARFile(orig, null,
								unzippedDir == null ? new File(orig) : _resolveInDir(
										new File(unzippedDir, Project.LIB),
										orig), null, PARComponent.LIB);
						par.getPARJARs().add(file);

					} else if (type == PREPROV) {

						File orig = new File(((org.w3c.dom.Element) elList
								.item(j)).getAttribute("origin"));

						// Pre-provisioning entries also keep the raw origin, the destination
						// attribute and an executable flag that is set only by "true".
						file = new PARFile(((org.w3c.dom.Element) elList.item(
								j)).getAttribute("name"), orig,
								unzippedDir == null ? orig : _resolveInDir(
										new File(unzippedDir, Project.PREPROV),
										orig.toString()), ((org.w3c.dom.Element) elList
										.item(j)).getAttribute("destination"),
								PARComponent.PREPROV);
						file.setExecutable(((org.w3c.dom.Element) elList.item(j))
								.getAttribute("executable").equals("true"));
						interpreter = ((org.w3c.dom.Element) elList.item(j))
								.getAttribute("interpreter");
						file.setInterpreter(interpreter.trim().equals("") ? null
								: interpreter.trim());
						par.getPARPreprov().add(file);

					}
					// Applies to every type: an optional Description child sets the file's
					// description.
					org.w3c.dom.Element descEl = (org.w3c.dom.Element) ((org.w3c.dom.Element) elList
							.item(j)).getElementsByTagName("Description").item(0);
					if (descEl != null) {
						file.setDescription(descEl.getFirstChild()
								.getNodeValue());
					}
				}
			}

		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. For example,
	 * base /x/Scripts and child "../a.sh" resolve to /x/a.sh, which does not start with
	 * "/x/Scripts/" and so throws. Adding the separator keeps a sibling such as /x/ScriptsOld from
	 * matching.
	 */
	private static File _resolveInDir(File baseDir, String child)
			throws Exception {
		File resolved = new File(baseDir, child);
		String basePath = baseDir.getCanonicalPath();
		String path = resolved.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new RuntimeException(
					"Error parsing deployment descriptor, file path outside of PAR directory: "
							+ child);
		}
		return resolved;
	}

	/**
	 * Linear exact-match search; returns -1 when the text matches no entry, including when the
	 * text is null.
	 */
	private static int _getEntry(String text, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(text)) {
				return i;
			}
		}
		return -1;
	}

	public void check() throws Exception {
		check(true);
	}

	/**
	 * Checks run in order: name, class name, at least one atomic task (unless disabled), then
	 * locking arguments when locking is on. The first failure throws.
	 */
	public void check(boolean areServicesRequired) throws Exception {

		_checkEmpty(name, "Name");

		_checkEmpty(className, "ClassName");

		if (areServicesRequired && getAtomicServices().getSize() == 0) {
			throw new RuntimeException(MsgHandler.getString("54",
					"No atomic tasks available"));
		}

		if ((!noLock) && (lockingArgs == null)) {
			throw new RuntimeException(MsgHandler.getString("55",
					"Invalid locking arguments"));
		}

	}

	/**
	 * Null, empty or whitespace-only values throw with the field id in the message.
	 */
	public void _checkEmpty(String value, String id) throws Exception {
		if (value == null || value.trim().equals("")) {
			String msg = MessageFormat
					.format(
							MsgHandler
									.getString("616",
											"Error parsing deployment descriptor, field cannot be empty : {0}"),
							new Object[] { id });
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Any parse failure, including null input, becomes a RuntimeException naming the field; for
	 * example "1a" for "Major version".
	 */
	private static int _parseInt(String value, String tag)
			throws RuntimeException {
		int ret = 0;
		try {
			ret = Integer.parseInt(value);
		} catch (Exception e) {
			String msg = MessageFormat
					.format(
							MsgHandler
									.getString("617",
											"Error parsing field in deployment descriptor, invalid number: {0} : {1}"),
							new Object[] { tag, value });
			throw new RuntimeException(msg);
		}
		return ret;
	}

	/**
	 * Applies the same flag to all six components.
	 */
	public void setNotify(boolean value) {
		parClasses.setNotify(value);
		parScripts.setNotify(value);
		parFiles.setNotify(value);
		parJARs.setNotify(value);
		parPreprov.setNotify(value);
		parServices.setNotify(value);
	}

	/**
	 * Compares "ns.name major.minor.revision" strings character by character, so for the same name
	 * version 1.10.0 sorts before 1.9.0, and a null namespace compares as "null".
	 */
	public int compareTo(Object itemb) {
		PAR item = (PAR) itemb;
		String thisPAR = nameSpace + "." + name + " " + major + "." + minor
				+ "." + revision;
		String thatPAR = item.nameSpace + "." + item.name + " " + item.major
				+ "." + item.minor + "." + item.revision;

		return thisPAR.compareTo(thatPAR);
	}

	/**
	 * get PARPluginData stored in PAR
	 * 
	 * @return array of bytes
	 */
	public synchronized byte[] getPluginData() {
		return pluginData;
	}

	/**
	 * set PARPluginData store in PAR
	 * 
	 * @param pluginData
	 */
	public synchronized void setPluginData(byte[] pluginData) {
		this.pluginData = pluginData;
	}

	public synchronized long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public synchronized void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setNoLock(boolean noLock) {
		this.noLock = noLock;
	}

	public void setLockCount(int lockCount) {
		this.lockCount = lockCount;
	}

	public boolean getNoLock() {
		return this.noLock;
	}

	public int getLockCount() {
		return this.lockCount;
	}

}
