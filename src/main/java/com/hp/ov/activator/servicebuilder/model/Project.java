/*
 * Keeps an in-memory project made of plug-in archives (PARs) and compound tasks, saves it to disk
 * as XML, and rebuilds it from that XML. The add and remove methods update the two lists, mark the
 * project dirty and, while notification is on, report each change to the master model's
 * atomic-services model. writeProject produces a project file holding one plug-in element per PAR,
 * with its version, lock, configuration and file sections, and writes each compound task to its
 * own XML file under the root directory. read parses that same layout back through getPAR and
 * _getSFP, with notifications off while it builds the objects. The element names and the
 * relative-path rules on the write side have to match the read side, or a save followed by a load
 * loses data.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilder.io.GeneralIO;
import com.hp.ov.activator.servicebuilder.widget.MainAreaManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.AttributeValue;
import com.hp.ov.activator.util.XMLHelper;
import com.hp.ov.activator.util.XMLItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serializable project model; equality and hashing use only the name, so two projects with the
 * same name and different contents are equal.
 */
public class Project implements Serializable {
    /**
     * Project name; the only field used by equals, hashCode and toString.
     */
    private String name;
    /**
     * Path of the project descriptor file; the constructor and setFile make sure it ends in "iap".
     */
    private String file;
    private String desc;
    /**
     * Raw list of PAR objects in insertion order; the position of a PAR in this list is the index
     * passed in PARAdded and PARRemoved events.
     */
    private List lPARs;
    /**
     * Raw list of FunctionalService (compound task) objects; list positions are the indexes passed
     * in the model's functional-service events.
     */
    private List lFSs;
    /**
     * Root directory of the project; each PAR gets a subdirectory below it, and compound task XML
     * files are written directly into it.
     */
    private File dir;
    /**
     * Set by every mutator and cleared only by setDirty(false), which writeProject and read call
     * when they succeed; being transient, it comes back false after deserialization.
     */
    private transient boolean bDirty;
    /**
     * When false, addPAR and addFunctionalService skip their model notifications, and addPAR also
     * skips changing the selected PAR; being transient, it is false after deserialization until
     * setNotify(true) is called.
     */
    private transient boolean bNotify;

    // constants to reflect the src elements of an IAP project
    public static String CLASSES  = "classes";
    public static String SCRIPTS  = "scripts";
    public static String FILES    = "files";
    public static String LIB      = "lib";
    public static String PREPROV  = "preprov";
    public static String MANIFEST = "MANIFEST";
    public static String SRC      = "src";
    public static String DOC      = "doc";

    /**
     * Deployment model names; read turns the DeploymentModel text into its position in this array
     * with _getEntry, so NO_DEPLOYMENT gives 0, ON_DEMAND gives 1 and any other text gives -1.
     */
    public static final String [] DEP_STR = {
        "NO_DEPLOYMENT",
        "ON_DEMAND"
    };

    /**
     * Section element names, matched by position with STR_NODES and chosen by the index passed to
     * _getSFP: 0 Scripts, 1 Files, 2 PreProvisioning, 3 LIBs, 4 Source. They match the headers
     * used by the writer.
     */
    public static final String [] STR_CODES = {
        "Scripts",
        "Files",
        "PreProvisioning",
        "LIBs",
        "Source"
    };

    /**
     * Child element names for each section in STR_CODES, at the same positions; for example index
     * 2 reads Program elements inside PreProvisioning.
     */
    public static final String [] STR_NODES = {
        "Script",  "File", "Program", "LIB", "Source"
    };

    /**
     * Builds a project with notification on and empty lists; a null path leaves the root directory
     * null, and any later addPAR then fails in createDirStructure.
     */
    public Project(String name, String file, String path, String desc) {
        this.name = name;
        this.file = file;

        // A null file name is kept as null; otherwise "proj" becomes "proj.iap", while "proj.iap"
        // and "myiap" are left as they are, because only the ending "iap" is checked.
        if (file != null) {
            if (!this.file.endsWith("iap")) this.file += ".iap";
        }

        this.desc = desc;
        lPARs = new LinkedList();
        lFSs = new LinkedList();

        if (path != null)
            dir = new File(path);

        bNotify = true;
    }

    /**
     * read switches this off while it loads and back on at the end, so loading does not produce
     * selection changes or add events.
     */
    public void setNotify(boolean b) {
        bNotify = b;
    }

    public File getRootDir() {
        return dir;
    }

    /**
     * Creates root/nameDir and its fixed set of source subdirectories; mkdirs and mkdir return
     * false without throwing when a directory already exists, so calling this again for an
     * existing PAR does no harm.
     */
    private void createDirStructure(String nameDir) {
        // Where is the code going to live?
        File rootDir = getRootDir();

        // Without a root directory no location can be built, so this throws
        // IllegalArgumentException with the file name in the message.
        if (rootDir == null) {
            String s = MessageFormat.format (MsgHandler.getString("619", "Invalid name file name: {0}"), new Object[] {file});
            throw new IllegalArgumentException(s);
        }

        // Creates every missing parent first, so the root may be a path that does not exist yet.
        rootDir.mkdirs();

        File parDir = new File(rootDir, nameDir);
        parDir.mkdirs();

        // create the: classes, scripts, files and MANIFEST subdirectories
        new File(parDir, CLASSES).mkdir();
        // Only CLASSES through SRC are created; there is no DOC subdirectory even though a
        // constant exists for it.
        new File(parDir, SCRIPTS).mkdir();
        new File(parDir, FILES).mkdir();
        new File(parDir, LIB).mkdir();
        new File(parDir, PREPROV).mkdir();
        new File(parDir, MANIFEST).mkdir();
        new File(parDir, SRC).mkdir();
    }
    //*** Acessors ***
    public String getName() {return name; }
    /**
     * Rejects null or whitespace-only names; because equals and hashCode depend on the name,
     * renaming a project stored in a hash-based collection breaks lookup of that entry.
     */
    public void setName(String name) {
        if (name == null || name.trim().equals("")) {
            String s = MessageFormat.format (MsgHandler.getString("620", "Invalid value for name: {0}"), new Object[] {name});
            throw new IllegalArgumentException(s);
        }

        this.name = name;
        bDirty = true;
    }

    /**
     * Returns the path with backslashes turned into forward slashes, for example "C:\work\p.iap"
     * becomes "C:/work/p.iap"; writeProject uses this form both to open the file and for the file
     * element.
     */
    public String getFile() { 
        String out = file;
        out = out.replace('\\', '/');
        // Normalize path separators to '/'
        return out;
    }

    /**
     * Same blank check as setName, followed by the same "iap" suffix rule as the constructor; both
     * set the dirty flag.
     */
    public void setFile(String file) {
        if (file == null || file.trim().equals("")) {
            String s = MessageFormat.format (MsgHandler.getString("620", "Invalid value for name: {0}"), new Object[] {file});
            throw new IllegalArgumentException(s);
        }

        // add the extension if missing
        if (!file.endsWith("iap")) { file += ".iap"; }

        this.file = file;
        bDirty = true;
    }

    /**
     * Checks for a duplicate, records the PAR, links it to this project, creates its directory
     * tree and then fires the add event; a duplicate throws ElementAlreadyExistsException before
     * anything changes.
     */
    public void addPAR(PAR par) throws ElementAlreadyExistsException {
        // A PAR with no namespace is checked with List.contains, which relies on PAR.equals; a PAR
        // with a namespace counts as a duplicate when both the name and the namespace match an
        // existing entry.
        if (par.getNameSpace() == null) {
            if (lPARs.contains(par)) {
                String s = MessageFormat.format (MsgHandler.getString("621", "Plug-in Archive already exists within project: {0}"), new Object[] {par.toString()});
                throw new ElementAlreadyExistsException(s);
            }
        } else {
            Iterator it = lPARs.iterator();

            while (it.hasNext()) {
                PAR entry = (PAR) it.next();

                if (par.getName().equals(entry.getName()) && par.getNameSpace().equals(entry.getNameSpace())) {
                    String s = MessageFormat.format (MsgHandler.getString("621", "Plug-in Archive already exists within project: {0}"), new Object[] {par.toString()});
                    throw new ElementAlreadyExistsException(s);
                }
            }
        }

        // The PAR is appended, so the index reported below is always size-1.
        lPARs.add(par);
        par.setProject(this);

        // The new PAR becomes the selected PAR only while notification is on, so loading a project
        // does not change the selection.
        if (bNotify)
            MasterModel.getMasterModel().setSelectedPAR(par);

        //add the directory structure
        createDirStructure(par.getNameSpace() != "GLOBAL" ? par.getNameSpace() + "." + par.getName() : par.getName());

        // Runs after createDirStructure, so listeners receive the event only once the PAR's
        // directories exist.
        if (bNotify)
            MasterModel.getMasterModel().getAtomicServicesModel().PARAdded(this, par, lPARs.size() - 1);

        bDirty = true;
    }

    /**
     * Removes the PAR found by indexOf and returns the stored entry, or null when indexOf finds
     * nothing; the removal event and the closing of the PAR's editor happen even when notification
     * is off.
     */
    public PAR removePAR(PAR par) {
        int i;
        PAR entry;

        // indexOf relies on PAR.equals; the loop only leaves with an entry whose namespace equals
        // the namespace of the argument.
        do {
            i = lPARs.indexOf(par);

            if (i < 0)
                return null;

            entry = (PAR) lPARs.get(i);
        } while (!entry.getNameSpace().equals(par.getNameSpace()));

        // Marked dirty before the list changes; the event below reports the index the entry had
        // before removal.
        bDirty = true;

        lPARs.remove(i);

        MasterModel.getMasterModel().getAtomicServicesModel().PARRemoved(this, entry, i);
        MainAreaManager.getMainAreaManager().closePAR(entry);

        return entry;
    }

    /**
     * Returns the live list itself, so changes made by callers bypass the dirty flag and the
     * events.
     */
    public List getPARs() {return lPARs; }

    /**
     * Rejects a compound task whose name and namespace both match an existing one by throwing
     * ElementAlreadyExistsException, then appends it; unlike addPAR, the event fires before
     * setProject.
     */
    public void addFunctionalService(FunctionalService fs) throws ElementAlreadyExistsException {
        Iterator it = lFSs.iterator();

        while (it.hasNext()) {
            FunctionalService entry = (FunctionalService) it.next();

            if (fs.getName().equals(entry.getName()) && fs.getNameSpace().equals(entry.getNameSpace())) {
                String s = MessageFormat.format (MsgHandler.getString("622", "Compound Task already exists within project: {0}"), new Object[] {fs.toString()});

                throw new ElementAlreadyExistsException(s);
            }
        }

        lFSs.add(fs);

        if (bNotify)
            MasterModel.getMasterModel().getAtomicServicesModel().functionalServiceAdded(this, fs, lFSs.size() - 1);

        // The task is linked to this project only after the add event; listeners that read fs's
        // project during the event will not yet see this project.
        fs.setProject(this);

        bDirty = true;
    }

    /**
     * Replaces fsCheck in place with fsns at the same index and fires a removal event for fsCheck;
     * it returns false and changes nothing when fsCheck is not in the list, which is checked with
     * FunctionalService.equals.
     */
    public boolean substituteFunctionalService(FunctionalService fsCheck, FunctionalService fsns) {
        int i = lFSs.indexOf(fsCheck);

        if (i > -1) {
            bDirty = true;
            lFSs.set(i, fsns);
            MasterModel.getMasterModel().getAtomicServicesModel().functionalServiceRemoved(this, fsCheck, i);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes by equals lookup, fires the removal event with the old index and returns the removed
     * object, or returns null with no event and no dirty flag.
     */
    public FunctionalService removeFunctionalService(FunctionalService fs) {
        int i = lFSs.indexOf(fs);

        if (i > -1) {
            bDirty = true;
            lFSs.remove(i);

            MasterModel.getMasterModel().getAtomicServicesModel().functionalServiceRemoved(this, fs, i);

            return fs;
        } else {
            return null;
        }
    }

    /**
     * Finds the first task whose name and namespace match exactly and removes it as above; when
     * none matches, fs stays null and indexOf(null) gives -1, so the method returns null.
     */
    public FunctionalService removeFunctionalService(String sName, String sNameSpace) {
        int i;
        FunctionalService fs = null;
        Iterator it = lFSs.iterator();

        while (it.hasNext()) {
            FunctionalService entry = (FunctionalService) it.next();

            if (entry.getName().equals(sName) && entry.getNameSpace().equals(sNameSpace)) {
                fs = entry;

                break;
            }
        }

        // Looking the index up again with indexOf uses equals, so when several entries are equal
        // the first of them is removed, which need not be the one found by name.
        i = lFSs.indexOf(fs);

        if (i > -1) {
            bDirty = true;
            lFSs.remove(i);

            MasterModel.getMasterModel().getAtomicServicesModel().functionalServiceRemoved(this, fs, i);

            return fs;
        } else {
            return null;
        }
    }

    public List getFunctionalServices() {return lFSs; }

    /**
     * Two projects are equal when their names are equal; the name must not be null, or equals and
     * hashCode throw NullPointerException.
     */
    public boolean equals(Object o) {
        if (o instanceof Project) {
            Project p = (Project) o;

            return (name.equals(p.name));
        } else {
            return false;
        }
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return MessageFormat.format(MsgHandler.getString("623", "Project {0}"), new Object[] { name });
    }

    /**
     * The dirty flag is read and written under the object's lock here, while the other setters
     * assign it directly.
     */
    public synchronized boolean isDirty() {
        return bDirty;
    }

    public synchronized void setDirty(boolean b) {
        bDirty = b;
    }

    //get the project's description
    public String getDescription() 
    {
        return desc;
    }

    //set the project's description
    public void setDescription(String description) 
    {
        desc = description;
        bDirty = true;
    }

    /*
     * Writes the project descriptor into the project's file
     * and each compound Task into its own XML file.
     */
    public void writeProject() throws IOException, Exception
    {
        // Builds the whole descriptor as a DOM tree and serializes it only at the end, so a
        // failure while building leaves the file truncated but not half written as XML.
        PrintWriter writer = null;
        // The descriptor goes to getFile() with forward slashes; on Java this path still resolves
        // on Windows.
        File file = new File(getFile());
        FileOutputStream fos = new FileOutputStream(file);

        // The writer is always closed in finally; if an exception escapes, setDirty(false) is not
        // reached and the project stays dirty.
        try {
            writer = new PrintWriter(new OutputStreamWriter(fos, "UTF8"));

            Document doc = XMLHelper.newDocument();
            Node project = null;
            Node name = null;
            Node fileNode = null;
            Node dir = null;
            Element plugin = null;
            //copyright
            doc.appendChild(doc.createComment("Copyright (c) 2003 Example Vendor Inc. All Rights Reserved"));
            //root
            project = doc.createElement("Project");
            doc.appendChild(project);
            //name
            name = doc.createElement("name");
            name.appendChild(doc.createTextNode(getName()));
            project.appendChild(name);
            //file
            fileNode = doc.createElement("file");
            fileNode.appendChild(doc.createTextNode(getFile()));
            project.appendChild(fileNode);

            //description could be null or ""
            String desc = getDescription();
            if (null != desc && !desc.equals("")) {
                Node descNode = doc.createElement("desc");
                descNode.appendChild(doc.createTextNode(getDescription()));
                project.appendChild(descNode);
            }

            //dir
            File  f = getRootDir();
            dir = doc.createElement("dir");
            String dirStr = f.toString();
            // Normalize path separators to '/'
            dirStr = dirStr.replace('\\', '/');
            dir.appendChild(doc.createTextNode(dirStr));
            project.appendChild(dir);

            // Each PAR becomes one plug-in element whose children are written in a fixed order:
            // basic info, Source, AtomicTasks, Scripts, Files, PreProvisioning and LIBs.
            Element parParent = doc.createElement("PARs");
            project.appendChild(parParent);

            // The read side looks sections up by tag name, so the order here affects only how the
            // file looks, not whether it loads.
            for (int i = 0; i < lPARs.size(); i++) {
                PAR par = (PAR) lPARs.get(i);

                plugin = doc.createElement("plug-in");
                parParent.appendChild(plugin);
                _addPlugin(par, doc, plugin);
                _addSource(par, doc, plugin);
                _addAtomicServices(par, doc, plugin);
                _addScripts(par, doc, plugin);
                _addFiles(par, doc, plugin);
                _addPreprov(par, doc, plugin);
                _addLIBs(par, doc, plugin);
            }

            // This is where we'll dump the Tasks data....

            Element fsParent = doc.createElement("CompoundTasks");

            project.appendChild(fsParent);

            // Each compound task is listed by its "namespace.name" key, and read uses that key to
            // find the task's XML file.
            for (int i = 0; i < lFSs.size(); i++) {
                FunctionalService fs = (FunctionalService) lFSs.get(i);

                // The element is called name, the same as the project's own name element; only the
                // text is stored.
                Element fsChild = doc.createElement("name");    // reuse for name (only)

                fsChild.appendChild(doc.createTextNode(fs.getNameSpace() + "." + fs.getName()));
                fsParent.appendChild(fsChild);

                try {
                    // A missing root directory is created here, but only one level deep, because
                    // this uses mkdir rather than mkdirs.
                    File destDir = new File(getRootDir().getAbsolutePath());

                    if (!destDir.exists() && !destDir.mkdir()) {
                        String s = MessageFormat.format (MsgHandler.getString("624", "Error exporting service to XML: Unable to create directory: {0}"), new Object[] {destDir.toString()});

                        MasterModel.getMasterModel().getMessageManager().addMessageError(s);
                    } else {
                        // For example, root /p, namespace acme and name Order give
                        // /p/acme.Order.xml, which is the same path read rebuilds from the key.
                        File f2 = new File(destDir.getAbsolutePath() + File.separator + fs.getNameSpace() + "." + fs.getName() + ".xml");

                        GeneralIO.writeUTF8TextFile(f2, fs.toXML());
                    }
                } catch (Exception ue) {
                    String s = MessageFormat.format (MsgHandler.getString("562", "Error exporting Task to XML: {0}"), new Object[] {ue.getMessage()});

                    MasterModel.getMasterModel().getMessageManager().addMessageError(s);
                }
            }

            // An error writing one task file is reported to the message manager and does not stop
            // the save; the descriptor is still written here, listing that task.
            XMLHelper.write(doc, writer, false);
            writer.flush();
        } finally {
            if (writer != null)
                writer.close();
        }

        // Cleared only after a complete save with no exception.
        setDirty(false);
    }

    /**
     * Writes the PAR's identity and runtime settings: Name, Version attributes, optional
     * Description, qualified ClassName, NameSpace, DeploymentModel, Lock and optional
     * Configuration.
     */
    private void _addPlugin(PAR par, Document doc, Element fupBase) {
        // Generates the plugin subtree.
        Element elem = doc.createElement("Name");

        fupBase.appendChild(elem);
        elem.appendChild(doc.createTextNode(par.getName()));

        elem = doc.createElement("Version");
        // Version numbers are written as attributes, and getPAR reads them back with the
        // "Version|major" style paths.
        elem.setAttribute("major", "" + par.getMajor());
        elem.setAttribute("minor", "" + par.getMinor());
        elem.setAttribute("revision", "" + par.getRevision());
        fupBase.appendChild(elem);

        String desc = par.getDescription();

        if (desc != null && !desc.equals("")) {
            elem = doc.createElement("Description");
            elem.appendChild(doc.createTextNode(desc));
            fupBase.appendChild(elem);
        }

        // The package and the class name are joined with a dot, for example package com.acme and
        // class Net give "com.acme.Net"; with no package only the class name is written.
        elem = doc.createElement("ClassName");
        elem.appendChild(doc.createTextNode((par.getPackage() == null ? "" : (par.getPackage() + ".")) + par.getClassName()));
        fupBase.appendChild(elem);

        // The type attribute is GLOBAL only when ns is the same object as the GLOBAL literal, and
        // the text holds the namespace itself; getPAR uses the type attribute to restore the
        // namespace as GLOBAL.
        String ns = par.getNameSpace();

        elem = doc.createElement("NameSpace");
        elem.setAttribute("type", ns == "GLOBAL" ? "GLOBAL" : "PRIVATE");

        if (ns != null)
            elem.appendChild(doc.createTextNode(ns));

        fupBase.appendChild(elem);

        elem = doc.createElement("DeploymentModel");

        // Maps the deployment code to its name; both names are also in DEP_STR, so read turns them
        // back into the same position in that array.
        int i = par.getDeployment();
        String s = null;

        switch (i) {
        case PAR.NO_DEPLOYMENT:
            s = "NO_DEPLOYMENT";

            break;

        case PAR.ON_DEMAND:
            s = "ON_DEMAND";

            break;
        }

        elem.appendChild(doc.createTextNode(s));
        fupBase.appendChild(elem);

        // A PAR without locking gets an empty Lock element; getPAR reads a Lock with no child
        // nodes as "no lock", so this round trip depends on the element having no children.
        if (par.getNoLock()) {
            fupBase.appendChild(doc.createElement("Lock"));
        } else {
            elem = doc.createElement("Lock");

            // The locking arguments are optional, but Count is always written in the locking case,
            // which makes the Lock element non-empty and tells getPAR that locking is on.
            int[] args = par.getLockingArgs();

            if (args != null) {
                for (int j = 0; j < args.length; j++) {
                    Element child = doc.createElement("Argument");

                    elem.appendChild(child);
                    child.appendChild(doc.createTextNode("" + args[j]));
                }
            }

            // getPAR uses 1 when Count is missing; writing it here keeps the actual count,
            // including 0 or negative values.
            Element count = doc.createElement("Count");

            elem.appendChild(count);
            count.appendChild(doc.createTextNode("" + par.getLockCount()));
            fupBase.appendChild(elem);
        }

        // Configuration is left out when the array is null; an empty array still produces an empty
        // Configuration element.
        AttributeValue[] avs = par.getConfigParams();

        if (avs != null) {
            elem = doc.createElement("Configuration");

            for (int j = 0; j < avs.length; j++) {
                Element child = doc.createElement("Param");

                elem.appendChild(child);
                // Names and values are trimmed, so leading or trailing spaces are not kept; a null
                // value is written as the empty string, and getPAR reads it back as "" rather than
                // null.
                child.setAttribute("name", avs[j].attribute.trim());

                if (avs[j].value == null) {
                    child.setAttribute("value", "");
                } else {
                    child.setAttribute("value", avs[j].value.trim());
                }
            }

            fupBase.appendChild(elem);
        }
    }

    /**
     * Writes a Scripts section only when the PAR has at least one script; each Script element
     * records the name, the path relative to the scripts directory, the optional original
     * location, the interpreter and the description.
     */
    private void _addScripts(PAR par, Document doc, Element fupBase) {
        // Scripts
        PARComponent pCs = par.getPARScripts();

        if (pCs.getSize() > 0) {
            fupBase.appendChild(doc.createComment("Scripts section"));

            Element elem = doc.createElement("Scripts");

            fupBase.appendChild(elem);

            // The base is root/scripts as a platform path, and its length is used below to cut the
            // prefix off each script's archive path.
            String scriptsBase = new File(par.getRootDir(), SCRIPTS).toString();

            for (int j = 0; j < pCs.getSize(); j++) {
                Element child = doc.createElement("Script");
                PARFile pF = (PARFile) pCs.get(j);

                child.setAttribute("name", pF.getName());

                /* Path relative to the scripts directory, with '/' as separator */
                String scArchFile = pF.getInPARFile().toString();
                scArchFile = scArchFile.substring(scriptsBase.length() + 1);
                scArchFile = scArchFile.replace('\\', '/');

                child.setAttribute("file", scArchFile);

                // file_origin is written only when the original file differs from the copy inside
                // the archive; on reading, a missing attribute comes back as "" and is turned into
                // a null origin.
                if (null != pF.getFile())
                    if (!pF.getInPARFile().equals(pF.getFile()))
                        child.setAttribute("file_origin", pF.getFile().toString());

                String interpreter = pF.getInterpreter();

                if (interpreter != null)
                    child.setAttribute("interpreter", interpreter);

                elem.appendChild(child);

                String desc = pF.getDescription();

                if (desc != null && desc.length() > 0) {
                    Element elem2 = doc.createElement("Description");

                    elem2.appendChild(doc.createTextNode(desc));
                    child.appendChild(elem2);
                }
            }
        }
    }

    /**
     * Writes each atomic task with its exported and execution attributes, its Name, one Argument
     * element per argument and an optional Description.
     */
    private void _addAtomicServices(PAR par, Document doc, Element fupBase) {
        // Atomic Services
        PARComponent paCs = par.getAtomicServices();

        // The comment is added even when there are no atomic tasks; the AtomicTasks element itself
        // is left out in that case.
        fupBase.appendChild(doc.createComment("Atomic Tasks"));

        if (paCs.getSize() > 0) {
            Element elem = doc.createElement("AtomicTasks");

            fupBase.appendChild(elem);

            for (int j = 0; j < paCs.getSize(); j++) {
                Element child = doc.createElement("Task");
                AtomicService aS = (AtomicService) paCs.get(j);

                child.setAttribute("exported", "" + aS.isExportable());
                // Any mode other than ON_LINE is written as DEFERRED; getPAR turns the text back
                // into a mode with _getEntry against AtomicService.MODES_STR.
                child.setAttribute("execution", aS.getMode() == AtomicService.ON_LINE ? "ON_LINE" : "DEFERRED");
                elem.appendChild(child);

                Element elem2 = doc.createElement("Name");

                elem2.appendChild(doc.createTextNode(aS.getName()));
                child.appendChild(elem2);

                for (int k = 0; k < aS.getArgs().length; k++) {
                    elem2 = doc.createElement("Argument");
                    elem2.appendChild(doc.createTextNode(aS.getArgs()[k]));
                    child.appendChild(elem2);
                }

                String desc = aS.getDescription();

                if (desc != null && desc.length() > 0) {
                    elem2 = doc.createElement("Description");
                    elem2.appendChild(doc.createTextNode(desc));
                    child.appendChild(elem2);
                }
            }
        }
    }

    /**
     * The source section uses the generic writer with header Source and child Source, the names
     * that _getSFP index 4 expects.
     */
    private void _addSource(PAR par, Document doc, Element fupBase) {
        // Source
        PARComponent pCs = par.getPARClasses();

        _addFiles(par, doc, fupBase, pCs, SRC, "Source", "Source");
    }

    private void _addFiles(PAR par, Document doc, Element fupBase) {
        // Files
        PARComponent pCs = par.getPARFiles();

        _addFiles(par, doc, fupBase, pCs, FILES, "Files", "File");
    }

    private void _addPreprov(PAR par, Document doc, Element fupBase) {
        // PreProvisioning
        PARComponent pCs = par.getPARPreprov();

        _addFiles(par, doc, fupBase, pCs, PREPROV, "PreProvisioning", "Program");
    }

    private void _addLIBs(PAR par, Document doc, Element fupBase) {
        // LIBs
        PARComponent pCs = par.getPARJARs();

        _addFiles(par, doc, fupBase, pCs, LIB, "LIBs", "LIB");
    }

    /**
     * Writes one section of PAR files: sHeader names the section element, sDest names each child,
     * and s picks which path attributes are written; for LIB only the name and the description are
     * written, and _getSFP rebuilds the path from the name.
     */
    private void _addFiles(
        PAR par, Document doc, Element fupBase, PARComponent pCs, String s, String sHeader, String sDest) {
        // Files
        if (pCs.getSize() > 0) {
            // Empty components produce no comment and no section element, and the reader treats a
            // missing section as no files.
            fupBase.appendChild(doc.createComment(sHeader + " section"));

            Element elem = doc.createElement(sHeader);

            fupBase.appendChild(elem);

            for (int j = 0; j < pCs.getSize(); j++) {
                Element child = doc.createElement(sDest);
                PARFile pF = (PARFile) pCs.get(j);


                elem.appendChild(child);
                child.setAttribute("name", pF.getName());

                // Preprovisioning entries store their path relative to root/preprov in origin,
                // together with the install destination, the executable flag and an optional
                // interpreter.
                if (s.equals(PREPROV)) {
                    String s2 = new File(par.getRootDir(), PREPROV).toString();
                    // Path relative to the preprov directory, with '/' as separator

                    String tmp = pF.getInPARFile().toString().substring(s2.length() + 1);
                    // For example /p/acme.Net/preprov/bin/setup.sh becomes bin/setup.sh; _getSFP
                    // index 2 joins it back onto root/preprov.
                    tmp = tmp.replace('\\', '/');
                    child.setAttribute("origin", tmp);

                    if (null != pF.getFile())
                        if (!pF.getInPARFile().equals(pF.getFile()))
                            child.setAttribute("file_origin", pF.getFile().toString());

                    // The destination is written without a null check, so every preprovisioning
                    // file is expected to have one.
                    child.setAttribute("destination", pF.getDestPath());
                    child.setAttribute("executable", "" + pF.isExecutable());

                    String interpreter = pF.getInterpreter();

                    if (interpreter != null)
                        child.setAttribute("interpreter", interpreter);
                } else if (s.equals(FILES)) {
                    // Regular files are stored relative to root/files, just like scripts, and must
                    // lie under that directory.
                    String s2 = new File(par.getRootDir(), FILES).toString();

                    child.setAttribute("file", pF.getInPARFile().toString().substring(s2.length() + 1).replace('\\', '/'));

                    if (null != pF.getFile())
                        if (!pF.getInPARFile().equals(pF.getFile()))
                            child.setAttribute("file_origin", pF.getFile().toString());
                } else if (s.equals(SRC)) {
                    new File(par.getRootDir().toString() + File.separator + SRC + File.separator + (par.getPackage() == null ? "" : (par.getPackage().replace('.', File.separatorChar) + File.separator))).toString();

                    // The source file keeps its full path, with '/' as separator
                    child.setAttribute("file", new String(pF.getInPARFile().toString()).replace('\\', '/'));

                    // Source entries keep their full archive path in file, unlike the other
                    // sections, and _getSFP index 4 uses that value directly as the file.
                    if (null != pF.getFile())
                        if (!pF.getInPARFile().equals(pF.getFile()))
                            child.setAttribute("file_origin", pF.getFile().toString());
                    //we also need to write the main flag.
                    if (pF.isMainClass())
                        child.setAttribute("isMainClass", "true");
                }

                // Every kind of section shares the same optional Description child, which _getSFP
                // reads without regard to kind.
                String desc = pF.getDescription();

                if (desc != null && desc.length() > 0) {
                    Element elem2 = doc.createElement("Description");

                    elem2.appendChild(doc.createTextNode(desc));
                    child.appendChild(elem2);
                }
            }
        }
    }

    /**
     * Parses a project descriptor, builds the Project with notification off, adds each parsed PAR
     * and loads each compound task from its XML file, then returns a clean project with
     * notification on.
     */
    public static Project read(File file) throws Exception {

        // The XML is parsed into a DOM; the four basic values go straight to the constructor, so a
        // missing dir leaves the root null and the first addPAR then throws.
        Document doc = XMLHelper.parse(file,false, null, null);
        String name = XMLItem.getItem(doc, "name");
        String sFile = XMLItem.getItem(doc, "file");
        String desc = XMLItem.getItem(doc, "desc");
        String sDir = XMLItem.getItem(doc, "dir");
        // The constructor adds ".iap" when needed, so a descriptor whose file value lacks that
        // ending is returned with a different file name.
        Project pro = new Project(name, sFile, sDir, desc);

        // With notification off, addPAR below still creates each PAR's directories, but neither
        // selects the PAR nor fires add events.
        pro.setNotify(false);

        // Get PARs
        Element elRoot = (Element) doc.getElementsByTagName("PARs").item(0);
        // Assumes a PARs element exists; a descriptor without one throws NullPointerException
        // here.
        NodeList ndPARs = elRoot.getElementsByTagName("plug-in");

        for (int i = 0; i < ndPARs.getLength(); i++) {
            PAR par = getPAR((Element) ndPARs.item(i), pro);

            // We now turn on notifications on the lists (but not the PAR itself)
            par.getAtomicServices().setNotify(true);
            par.getPARClasses().setNotify(true);
            par.getPARScripts().setNotify(true);
            par.getPARFiles().setNotify(true);
            par.getPARJARs().setNotify(true);
            par.getPARPreprov().setNotify(true);
            // addPAR can throw ElementAlreadyExistsException when two plug-in entries share a name
            // and namespace, which aborts the whole read.
            pro.addPAR(par);
        }

        // Get compound Tasks
        Element elFSRoot =
            (Element) doc.getElementsByTagName("CompoundTasks").item(0);
        // Every name element under CompoundTasks is a "namespace.name" key, the same key
        // writeProject used for the task file name.
        NodeList ndFSs = elFSRoot.getElementsByTagName("name");

        for (int i = 0; i < ndFSs.getLength(); i++) {
            // Assumes each name element has text; an empty element gives a null first child and
            // throws.
            String sFSFile = ndFSs.item(i).getFirstChild().getNodeValue();

            try {
                // A task that cannot be read or is a duplicate is reported to the message manager
                // and skipped, so the project still loads without it.
                pro.addFunctionalService(FunctionalService.getConfiguration(new File(pro.getRootDir().getAbsolutePath() + File.separator + sFSFile + ".xml")));
            } catch (Exception ue) {
                String s = MessageFormat.format (MsgHandler.getString("625", "Error importing Task from XML: {0}"), new Object[] {ue.getMessage()});

                MasterModel.getMasterModel().getMessageManager().addMessageError(s);
            }
        }

        // Loading called mutators that set the dirty flag, so it is cleared before notification is
        // switched back on.
        pro.setDirty(false);
        pro.setNotify(true);

        return pro;
    }

    /**
     * Builds one PAR from a plug-in element: basic fields and version, lock settings,
     * configuration, atomic tasks and then the five file sections, with notifications on the PAR
     * and its component lists off until everything is added.
     */
    private static PAR getPAR(Element elem, Project pro) throws Exception {
        // Basic Info
        String name = XMLItem.getItem(elem, "Name");
        String className = XMLItem.getItem(elem, "ClassName");
        String desc = XMLItem.getItem(elem, "Description");
        String major = XMLItem.getItem(elem, "Version|major");
        String minor = XMLItem.getItem(elem, "Version|minor");
        String revision = XMLItem.getItem(elem, "Version|revision");
        // A GLOBAL type gives the literal GLOBAL, the same object the writer compares against; any
        // other type takes the namespace text.
        String sNameSpace = XMLItem.getItem(elem, "NameSpace|type").equals("GLOBAL") ? "GLOBAL" : XMLItem.getItem(elem, "NameSpace");
        String model = XMLItem.getItem(elem, "DeploymentModel");
        // Lock
        Element elemLock = (Element) elem.getElementsByTagName("Lock").item(0);
        int[] locks = null;
        int lockCount = -1;
        boolean noLock = false;

        // A Lock with children means locking; missing Argument elements leave locks null, and a
        // missing Count falls back to 1.
        if (elemLock.hasChildNodes()) {

            // We have a locking section
            NodeList lockArgs = elemLock.getElementsByTagName("Argument");

            if (lockArgs.getLength() > 0) {
                locks = new int[lockArgs.getLength()];
                for (int i=0; i<lockArgs.getLength();i++){
                  locks[i] = _parseInt(lockArgs.item(i).getFirstChild().getNodeValue(), "Locking argument");
                }
            }

            // Count must be a valid integer; text such as "x" makes _parseInt throw a
            // RuntimeException naming the Count field.
            NodeList lockCountE = elemLock.getElementsByTagName("Count");
            if (lockCountE.getLength() > 0) {
                lockCount = _parseInt(lockCountE.item(0).getFirstChild().getNodeValue(), "Count");
            } else {
                // Defaults to 1
                lockCount = 1;
            }
        } else {
            // Only an empty Lock element selects the constructor without locking; the Lock element
            // itself must be present or the call above throws.
            noLock = true;
        }

        // Configuration
        Element elemConfig = (Element) elem.getElementsByTagName("Configuration").item(0);
        // Configuration is optional; when it is present, each Param's name and value attributes
        // are read, and a missing attribute comes back as "".
        NodeList lConf = elemConfig == null ? null : ((Element) elem.getElementsByTagName("Configuration").item(0)).getElementsByTagName("Param");
        AttributeValue[] confVals = null;

        // An empty Configuration element leaves confVals null, so setConfigParams is not called
        // and the PAR keeps its own default.
        if (lConf != null && lConf.getLength() > 0) {
            confVals = new AttributeValue[lConf.getLength()];

            for (int i = 0; i < confVals.length; i++) {
                String n = ((Element) lConf.item(i)).getAttribute("name");
                String v = ((Element) lConf.item(i)).getAttribute("value");

                confVals[i] = new AttributeValue(n, v);
            }
        }

        PAR par = null;
        // Both constructors parse the version numbers, so a non-numeric major, minor or revision
        // aborts the read; an unknown deployment name is passed as -1.
        if (noLock)
            par = new PAR(name, desc, className, _parseInt(major, "Major version"), _parseInt(minor, "Minor version"), _parseInt(revision, "Revision"), sNameSpace, _getEntry(model, DEP_STR));
        else
            par = new PAR(name, desc, className, _parseInt(major, "Major version"), _parseInt(minor, "Minor version"), _parseInt(revision, "Revision"), sNameSpace, _getEntry(model, DEP_STR), locks, lockCount);
        // Parameters are set only when at least one Param was found.
        if (confVals != null)
          par.setConfigParams(confVals);

        // We deactivate notifications here, they are turned on after the Atomic Tasks are added
        par.setNotify(false);
        par.getAtomicServices().setNotify(false);
        par.getPARClasses().setNotify(false);
        par.getPARScripts().setNotify(false);
        par.getPARFiles().setNotify(false);
        par.getPARJARs().setNotify(false);
        par.getPARPreprov().setNotify(false);

        // We now set the project (this allows us to add/remove elements)
        par.setProject(pro);

        // We read the Atomic Tasks
        NodeList lASs = elem.getElementsByTagName("AtomicTasks");

        // Every AtomicTasks element below this plug-in is visited, and each of its Task children
        // becomes one AtomicService.
        if (lASs.getLength() > 0) {
            for (int i = 0; i < lASs.getLength(); i++) {
                NodeList lAStask = ((Element) lASs.item(i)).getElementsByTagName("Task");
                        
                for (int j = 0; j < lAStask.getLength(); j++) {
                    NodeList aS = ((Element) ((Element) lAStask.item(j)).getElementsByTagName("Name").item(0)).getChildNodes();
                    String taskName = aS.item(0).getNodeValue();
                    // Missing execution or exported attributes come back as ""; "" maps to -1 in
                    // _getEntry, and exported is true only for the exact text "true".
                    String execution = ((Element) lAStask.item(j)).getAttribute("execution");
                    String exported = ((Element) lAStask.item(j)).getAttribute("exported");
                    NodeList arguments = ((Element) lAStask.item(j)).getElementsByTagName("Argument");
                    String sArgs[] = null;

                    // A task needs at least one Argument; otherwise a RuntimeException stops the
                    // whole project read, unlike a bad compound task, which is only reported.
                    if (arguments.getLength() == 0) {
                        String s = MessageFormat.format (MsgHandler.getString("626", "No arguments specified for atomic Task: {0}"), new Object[] {taskName});

                        throw new RuntimeException(s);
                    }

                    // Each argument's text node is required; an empty Argument element gives a
                    // null first child and throws.
                    sArgs = new String[arguments.getLength()];

                    for (int k = 0; k < arguments.getLength(); k++) {
                        sArgs[k] =
                                arguments.item(k).getFirstChild().getNodeValue();
                    }

                    // optional Description Node

                    String taskDesc = null;
                    NodeList ndList = ((Element) lAStask.item(j)).getElementsByTagName("Description");
                    // The description is used only when an element with a text child exists;
                    // otherwise it stays null.
                    if (ndList != null && ndList.item(0) != null && ndList.item(0).getFirstChild() != null)
                        taskDesc = ((Element) ndList.item(0)).getFirstChild().getNodeValue();

                    // Notification is switched off again before each add.
                    par.getAtomicServices().setNotify(false);

                    // The execution text is turned into a mode index by its position in
                    // AtomicService.MODES_STR.
                    AtomicService as = new AtomicService(taskName, _getEntry(execution, AtomicService.MODES_STR), sArgs, taskDesc);

                    par.getAtomicServices().add(as);
                    as.setExportable(exported.equals("true"));
                }
            }
        }

        // Indexes 0 to 4 load Scripts, Files, PreProvisioning, LIBs and Source in that order,
        // always with a null base directory, so paths are rebuilt under the PAR's root.
        _getSFP(par, elem, 0, null);
        _getSFP(par, elem, 1, null);
        _getSFP(par, elem, 2, null); // Note: this is PreProvisioning
        _getSFP(par, elem, 3, null);
        _getSFP(par, elem, 4, null);

        // This is to calculate the values of some fields
        par.check(false);

        // Finally turn on notifications and we will return
        par.setNotify(true);
        par.getAtomicServices().setNotify(true);
        par.getPARClasses().setNotify(true);
        par.getPARScripts().setNotify(true);
        par.getPARFiles().setNotify(true);
        par.getPARJARs().setNotify(true);
        par.getPARPreprov().setNotify(true);

        return par;
    }

    /**
     * Reads section STR_CODES[i], turns each STR_NODES[i] child into a PARFile of the matching
     * kind and adds it to that PAR component; baseDir, when not null, relocates the archive file
     * under baseDir/<subdir>.
     */
    static private void _getSFP(PAR par, Element elem, int i, File baseDir)
                         throws Exception {
        // getElementsByTagName searches all descendants, so every section with this name anywhere
        // under the plug-in is read.
        NodeList liPs = elem.getElementsByTagName(STR_CODES[i]);

        if (liPs.getLength() > 0) {
            for (int j = 0; j < liPs.getLength(); j++) {
                NodeList liP = ((Element) liPs.item(j)).getElementsByTagName(STR_NODES[i]);

                for (int k = 0; k < liP.getLength(); k++) {
                    PARFile obj = null;
                    // Index 0 is scripts; a missing or blank file_origin becomes a null origin,
                    // and a blank interpreter becomes null.
                    if (i == 0) {
                        File ori  = new File(((Element) liP.item(k)).getAttribute("file_origin"));
                        // For example root /p/acme.Net with file sub/run.sh gives
                        // /p/acme.Net/scripts/sub/run.sh, the reverse of the cut made in
                        // _addScripts.
                        File foP = new File(par.getRootDir().toString() + File.separator + SCRIPTS + File.separator + ((Element) liP.item(k)).getAttribute("file"));
                        obj =
                                new PARFile(((Element) liP.item(k)).getAttribute("name"), ori.toString().trim().equals("") ? null : ori, baseDir == null ? foP : new File(new File(baseDir, SCRIPTS), foP.toString()), null, PARComponent.SCRIPT);

                        String interpreter = ((Element) liP.item(k)).getAttribute("interpreter");

                        obj.setInterpreter(interpreter.trim().equals("") ? null : interpreter.trim());
                        par.getPARScripts().setNotify(false);
                        par.getPARScripts().add(obj);
                    } else if (i == 1) {
                        // Index 1 is plain files, rebuilt under root/files in the same way as
                        // scripts, without interpreter handling.
                        File ori = new File(((Element) liP.item(k)).getAttribute("file_origin"));
                        File foP = new File(par.getRootDir().toString() +
                                            File.separator + FILES +
                                            File.separator +
                                            ((Element) liP.item(k)).getAttribute("file"));

                        obj =
                                new PARFile(((Element) liP.item(k)).getAttribute("name"), ori.toString().trim().equals("") ? null : ori, baseDir == null ? foP : new File(new File(baseDir, FILES), foP.toString()), null, PARComponent.FILE);
                        par.getPARFiles().setNotify(false);
                        par.getPARFiles().add(obj);
                    } else if (i == 3) {
                        File ori = new File(((Element) liP.item(k)).getAttribute("file_origin"));
                        String name = ((Element) liP.item(k)).getAttribute("name");
                        // Index 3 is libraries; the path comes from the name attribute alone,
                        // because the writer stores no file attribute for LIB entries.
                        File foP = new File(par.getRootDir().toString() + File.separator + LIB + File.separator + name);

                        obj = new PARFile(name, ori.toString().trim().equals("") ? null : ori, baseDir == null ? foP : new File(new File(baseDir, LIB), name), null, PARComponent.LIB);
                        par.getPARJARs().setNotify(false);
                        par.getPARJARs().add(obj);
                    } else if (i == 2) {
                        File ori = new File(((Element) liP.item(k)).getAttribute("file_origin"));
                        // Index 2 is preprovisioning; the relative origin goes under root/preprov,
                        // and the destination is passed to the constructor.
                        File foP =
                                    new File(par.getRootDir().toString() + File.separator + PREPROV + File.separator + ((Element) liP.item(k)).getAttribute("origin"));

                        obj =
                                new PARFile(((Element) liP.item(k)).getAttribute("name"), ori.toString().trim().equals("") ? null : ori, baseDir == null ? foP : new File(new File(baseDir, PREPROV), foP.toString()), ((Element) liP.item(k)).getAttribute("destination"), PARComponent.PREPROV);
                        // The entry is executable only when the attribute is exactly "true"; a
                        // missing attribute gives false.
                        obj.setExecutable(((Element) liP.item(k)).getAttribute("executable").equals("true"));

                        String interpreter = ((Element) liP.item(k)).getAttribute("interpreter");

                        obj.setInterpreter(interpreter.trim().equals("") ? null : interpreter.trim());
                        par.getPARPreprov().setNotify(false);
                        par.getPARPreprov().add(obj);
                    } else if (i == 4) {
                        File ori  = new File(((Element) liP.item(k)).getAttribute("file_origin"));
                        // Index 4 is source; the stored full path is used as it is, and
                        // isMainClass is true only for the exact text "true".
                        File foP = new File(((Element) liP.item(k)).getAttribute("file"));
                        obj = new PARFile(((Element) liP.item(k)).getAttribute("name"),
                                ori.toString().trim().equals("") ? null : ori,
                                foP,
                                null,
                                PARComponent.JAVA_SOURCE);
                        if (((Element) liP.item(k)).getAttribute("isMainClass").equals("true"))
                                obj.setMainClass(true);
                        else
                                obj.setMainClass(false);

                        par.getPARClasses().setNotify(false);
                        par.getPARClasses().add(obj);
                    }

                    // optional Description Node
                    Element elDesc = (Element) ((Element) liP.item(k)).getElementsByTagName("Description").item(0);

                    // The description is optional, but if the element is present it must contain
                    // text; an empty Description element gives a null first child and throws.
                    if (elDesc != null)
                        obj.setDescription(elDesc.getFirstChild().getNodeValue());
                }
            }
        }
    }

    /**
     * Returns the position of the first entry equal to s, or -1 when none matches, including when
     * s is null.
     */
    static private int _getEntry(String s, String[] st) {
        for (int i = 0; i < st.length; i++)
            if (st[i].equals(s))
                return i;

        return -1;
    }

    /**
     * Throws a RuntimeException naming the field when s is null or contains only whitespace;
     * otherwise does nothing.
     */
    public void _checkEmpty(String s, String sName) throws Exception {
        if (s == null || s.trim().equals("")) {
            String str = MessageFormat.format (MsgHandler.getString("627", "Error parsing deployment descriptor, field cannot be empty: {0}"), new Object[] {sName});

            throw new RuntimeException(str);
        }
    }

    /**
     * Parses a decimal int and turns any failure, including null or "1a", into a RuntimeException
     * whose message gives the field name and the raw text.
     */
    static private int _parseInt(String s, String name) throws RuntimeException {
        try {
            return Integer.parseInt(s);
        } catch (Exception ue) {
            String st = MessageFormat.format (MsgHandler.getString("617", "Error parsing field in deployment descriptor, invalid number: {0} : {1}"), new Object[] {name, s});

            throw new RuntimeException(st);
        }
    }
}
