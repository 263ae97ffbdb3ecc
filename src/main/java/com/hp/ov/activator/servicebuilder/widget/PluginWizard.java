/*
 * Handles the builder's menu and button actions. actionPerformed first hides the tree popup
 * through the TreeMouseListener, then matches the action command against the Constants names. It
 * then opens a dialog, runs an action object or edits the MasterModel. Most branches read the
 * current selection (project, PAR, PAR component, functional service or object) from the
 * MasterModel, so each command relies on the tree having selected the matching kind of item.
 * setTreeMouseListener must be called before the first event. Failures are caught per branch and
 * shown in option panes, some also logged to the model's message manager.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.action.ExportFSAction;
import com.hp.ov.activator.servicebuilder.action.GenerateDeploymentDescriptor;
import com.hp.ov.activator.servicebuilder.action.GenerateJARAction;
import com.hp.ov.activator.servicebuilder.action.ImportAction;
import com.hp.ov.activator.servicebuilder.action.TestAction;
import com.hp.ov.activator.servicebuilder.cg.CodeGenerator;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.widget.dialog.DeployFSDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.NewFunctionalServiceDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.NewProjectDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.PluginWizardAtomicServiceDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.PluginWizardConfigurationParametersDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.PluginWizardDeployDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.PluginWizardFilesDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.PluginWizardGeneralDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.TestDialog;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** To process events coming from the menu and buttons.
 *  Listens to menu item actions (complex).
 *  Built-in assumption that menuItems are activated depending on what
 *  is selected in the tree.
 */
public class PluginWizard implements ActionListener, Constants {

    /**
     * Owner frame for every dialog and option pane opened by this handler.
     */
    private Frame f;
    private MasterModel mm;
    /**
     * Null until setTreeMouseListener is called, yet actionPerformed dereferences it on every
     * event.
     */
    private TreeMouseListener tml;

    public PluginWizard(Frame f,MasterModel mm) {
      this.f = f;
      this.mm = mm;
    }

    public void setTreeMouseListener(TreeMouseListener tml) {

        this.tml = tml;
    }

    /** 
     * Dispatches the action to the appropriate handler.
     */
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        // Runs for every command before dispatch, including commands no branch matches.
        tml.hideMenu();
        // NEW_PLUG_IN is tested with its own if, outside the else-if chain below. Its general
        // dialog gets no PAR, whereas GENERAL passes the selected PAR for editing.
        if (command.equals(NEW_PLUG_IN)) {
            PluginWizardGeneralDialog config = new PluginWizardGeneralDialog(f);
            config.setModel(mm);
            config.setVisible(true);
        }
        if (command.equals(GENERAL)) {
            PluginWizardGeneralDialog config = new PluginWizardGeneralDialog(f);
            config.setPAR(mm.getSelectedPAR());
            config.setModel(mm);
            config.setVisible(true);
        } else if (command.equals(NEW_FUNCTIONAL_SERVICE)) {
            NewFunctionalServiceDialog config = new NewFunctionalServiceDialog(f);
            config.setModel(mm);
            config.setVisible(true);
        } else if (command.equals(CONFIGURATION_PARAMETERS)) {
            PluginWizardConfigurationParametersDialog config = new PluginWizardConfigurationParametersDialog(f);
            config.setModel(mm);
            config.setVisible(true);
        } else if (command.equals(NEW_ELEMENT)) {
            PARComponent selected = mm.getSelectedPARComponent();
            if (selected != null) {
                if (selected.getType() == PARComponent.ATOMIC_SERVICE) {
                    PluginWizardAtomicServiceDialog dialog = new PluginWizardAtomicServiceDialog(f);
                    dialog.setModel(mm);
                    dialog.setVisible(true);
                    if (!dialog.isCancel()) {
                        generate();                        
                    }
                } else {
                    PluginWizardFilesDialog dialog = new PluginWizardFilesDialog(f);
                    dialog.setModel(mm);
                    dialog.setVisible(true);
                }
            }
        } else if (command.equals(PROPERTIES)) {
            FunctionalService selFs = mm.getSelectedFunctionalService();
            Object obj = mm.getSelectedObject();
            if (obj != null && selFs == null) {
                if (obj instanceof AtomicService) {
                    PluginWizardAtomicServiceDialog config = new PluginWizardAtomicServiceDialog(f);
                    config.setAtomicService ((AtomicService) obj);
                    config.setModel(mm);
                    config.setVisible(true);
                } else {
                    PARFile file = (PARFile) obj;
                    // Java source files get a read-only summary instead of the editable files
                    // dialog.
                    if (file.getType() == PARComponent.JAVA_SOURCE) {
                        String fileInPAR = MessageFormat.format(MsgHandler.getString("687","File in PAR: {0}.\n"), new Object[] {file.getInPARFile()});
                        String fileDescription = MessageFormat.format(MsgHandler.getString("688","Description: {0}.\n"),new Object[] {file.getDescription()});
                        String fileDestPath = MessageFormat.format(MsgHandler.getString("689", "Destination Path: {0}.\n"), new Object[] {file.getDestPath()});
                        // Optional lines drop out when their value is missing. For example, a file
                        // with no in-PAR file, an empty destination path and a null description
                        // yields only the name and original-file lines. A null original file shows
                        // the not-available text instead of a path.
                        String s = MessageFormat.format(MsgHandler.getString("690", "Name: {0}.\nOriginal file: {1}.\n{2}{3}{4}" ), new Object[] {file.getName(), (file.getFile() == null ? MsgHandler.getString("187", "<Not available>") : file.getFile().toString()), (file.getInPARFile() == null ? "" : fileInPAR), (file.getDestPath() == null || file.getDestPath().equals("")) ? "" : fileDestPath, (file.getDescription() == null) ? "" : fileDescription});
                        JOptionPane.showMessageDialog(f, s,MsgHandler.getString("191", "File Properties"),JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        PluginWizardFilesDialog config = new PluginWizardFilesDialog(f);
                        config.setModel(mm);
                        config.setPARFile(file);
                        config.setVisible(true);
                    }
                }
            } else if (null != selFs) {
                NewFunctionalServiceDialog config = new NewFunctionalServiceDialog(f);
                config.changeService(selFs);
                config.setModel(mm);
                config.setVisible(true);
            }
        } else if (command.equals(PROJECT_PROPERTIES)) {
            // Reuses the new-project dialog to edit the selected project. Both browse buttons are
            // disabled so its directory and file cannot be changed here.
            Project proj = mm.getProject(mm.getSelectedProject());
            NewProjectDialog dialog = new NewProjectDialog(f);
            dialog.setTitle(MsgHandler.getString("111", "Project Properties"));
            dialog.setProject(proj);
            dialog.setModel(mm);
            dialog.jbtBrowseDir.setEnabled(false);
            dialog.jbtBrowseProject.setEnabled(false);
            dialog.setVisible(true);
        } else if (command.equals(ABOUT)) {
            String version = Constants.TITLE_WITH_VERSION;
            String productName = "Acme Service Activator";
            // Combines the title-with-version constant and the product name into localized message
            // 750, shown with the splash image as icon.
            String msg = MessageFormat.format(MsgHandler.getString("750","{0}\n\nPart of {1}.\n\n(c) Copyright 2010 Acme Development Company." ), new Object[] {version, productName});
            JOptionPane.showMessageDialog(f, msg,
                    MsgHandler.getString("93", "About"),
                    JOptionPane.INFORMATION_MESSAGE,
                    new ImageIcon(ClassLoader.getSystemResource(ImagesConstants.SPLASH_IMAGE)));
        } else if (command.equals(DEPLOYMENT_PAR)) {
            PluginWizardDeployDialog dialog = new PluginWizardDeployDialog(f);
            dialog.setModel(mm);
            dialog.setVisible(true);
        } else if (command.equals(DEPLOYMENT_FS)) { 
            // Unlike DEPLOYMENT_PAR, which gives its dialog only the model, this branch also hands
            // over the selected functional service.
            FunctionalService fs = mm.getSelectedFunctionalService();
            DeployFSDialog dialog = new DeployFSDialog(f);
            dialog.setModel(mm);
            dialog.setFunctionalService(fs);
            dialog.setVisible(true);
        } else if (command.equals(SEE_DEPLOYMENT_DESCRIPTOR)) {
            // The descriptor is regenerated first, then opened as par.xml in the manifest
            // directory under the selected PAR's root. A failure in either step shows one error
            // dialog.
            try {
                GenerateDeploymentDescriptor gdd = new GenerateDeploymentDescriptor();
                gdd.setModel(mm);
                gdd.doAction();
                MainAreaManager mam = MainAreaManager.getMainAreaManager();
                mam.putDeploymentDescriptor(new File(new File(mm.getSelectedPAR().getRootDir(), Project.MANIFEST), "par.xml"));
            } catch (Exception ex) {
                String msg = MessageFormat.format(MsgHandler.getString("692", "Error showing deployment descriptor: {0}"), new Object[] { ex.getMessage() });
                JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (command.equals(CLOSE_PROJECT)) {
            String projectName = mm.getSelectedProject();
            if (projectName != null) {
                Project proj = mm.getProject(projectName);
                try {
                    // Saving is offered only for a dirty project; answering No closes it and
                    // discards the changes.
                    if (proj.isDirty()) {
                        String msg = MessageFormat.format(MsgHandler.getString("194", "Project {0} has changed.  Do you want to save it?"), new Object[] {projectName});
                        int ans = JOptionPane.showConfirmDialog(f, msg, MsgHandler.getString("152", "Question"), JOptionPane.YES_NO_OPTION);
                        if (ans == JOptionPane.YES_OPTION) {
                            proj.writeProject();
                            msg = MessageFormat.format(MsgHandler.getString("153", "{0} was successfully written to file {1}"), new Object[] {proj,proj.getFile()});
                            mm.getMessageManager().addMessageInfo(msg);
                        }
                    }
                    // Reached only if any write succeeded. An exception from writeProject jumps to
                    // the catch, so the project stays in the model and open in the main area.
                    mm.removeProject(projectName);
                    MainAreaManager mam = MainAreaManager.getMainAreaManager();
                    mam.closeProject(proj);
                    String msg = MessageFormat.format(MsgHandler.getString("693", "Project closed: {0}"), new Object[] {projectName});
                    mm.getMessageManager().addMessageInfo(msg);
                } catch (Exception err) {
                    String msg = MessageFormat.format(MsgHandler.getString("694", "Error writing project ''{0}'': {1}"), new Object[] {proj.getName(),err.getMessage()});
                    JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(f, MsgHandler.getString("156", "Nothing selected"), MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (command.equals(REMOVE_FROM_PROJECT)) {
            int choice = JOptionPane.showConfirmDialog(f, MsgHandler.getString("197", "Are you sure?"), MsgHandler.getString("152", "Question"), JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION) {
                // After confirmation, a selected PAR is removed in preference to a selected
                // functional service, and the matching selection in the model is cleared.
                Project proj = mm.getProject(mm.getSelectedProject());
                FunctionalService fs = mm.getSelectedFunctionalService();
                PAR par = mm.getSelectedPAR();
                if (null != par) {
                    proj.removePAR(par);
                    mm.setSelectedPAR(null);
                } else if (null != fs) {
                    proj.removeFunctionalService(fs);
                    mm.setSelectedFunctionalService(null);
                }
            }

        } else if (command.equals(REMOVE_FROM_PAR)) {
            Object selected = mm.getSelectedObject();
            PARComponent components = mm.getSelectedPARComponent();
            // The selected object is treated as a PARFile, and the plug-in's main class is
            // refused.
            PARFile parFile = (PARFile) selected;
            if (parFile.isMainClass()) {
                JOptionPane.showMessageDialog(f, MsgHandler.getString("198", "You cannot delete the plug-in's main class."), MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
            } else {
                int choice = JOptionPane.showConfirmDialog(f, MsgHandler.getString("197", "Are you sure?"), MsgHandler.getString("152", "Question"), JOptionPane.YES_NO_OPTION);
                if (choice == JOptionPane.YES_OPTION) {
                    // Removes the entry from the selected component and deletes its copy inside
                    // the PAR from disk; the original file is not touched.
                    components.remove(selected);
                    parFile.getInPARFile().delete();
                }
            }
        } else if (command.equals(UPDATE)) {
            PAR par = mm.getSelectedPAR();    
            Vector files = new Vector();
            Vector dests = new Vector();
            // Gathers, from scripts, files, preprov and JARs, every PAR file whose original is
            // newer than its recorded timestamp. Entry i of files is the source for entry i of
            // dests.
            _fillVector(files,dests,par.getPARScripts());
            _fillVector(files,dests,par.getPARFiles());
            _fillVector(files,dests,par.getPARPreprov());
            _fillVector(files,dests,par.getPARJARs());
            String msg = MessageFormat.format(MsgHandler.getString("695", "Updating Plug-in files for: {0}"), new Object[] { par.getName() });
            mm.getMessageManager().addMessageInfo( msg );
            // When nothing is newer, only the no-files message is logged and no CopyThread is
            // created.
            if (files.size() > 0) {
                File[] srcList = new File[files.size()];
                File[] destList = new File[files.size()];
                files.copyInto(srcList);
                dests.copyInto(destList);
                msg = MessageFormat.format(MsgHandler.getString("695", "Updating Plug-in files for: {0}"), new Object[] { par.getName() });
                // srcList[i] is copied onto destList[i]. Both arrays have files.size() entries
                // because _fillVector always adds to both vectors together.
                CopyThread thread = new CopyThread(f,mm.getMessageManager(),msg, srcList, destList);
                thread.start();
            } else {
                msg = MessageFormat.format(MsgHandler.getString("696", "No files to update for plug-in: {0}"), new Object[] { par.getName() });
                mm.getMessageManager().addMessageInfo( msg );
            }
        } else if (command.equals(IMPORT_PAR)) {
            // Opens at the last browsed directory and stores the chosen archive's parent back, so
            // the next browse starts there.
            JFileChooser fc = new JFileChooser(mm.getHistoryModel().getMostRecentBrowseDir());
            fc.setDialogTitle(MsgHandler.getString("201", "Choose Plug-in Archive to import"));
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
            fc.setFileFilter(new IAFileFilter(false));
            int returnValue = fc.showOpenDialog(f);
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                File archive = fc.getSelectedFile();
                mm.getHistoryModel().setMostRecentBrowseDir(archive.getAbsoluteFile().getParent());
                try {
                    ImportAction importAction = new ImportAction(archive);
                    importAction.setModel(mm);
                    // Import failures are both logged to the message manager and shown in an error
                    // dialog.
                    importAction.doAction();
                } catch (Exception ex) {
                    String msg = MessageFormat.format(MsgHandler.getString("697","Error importing Plug-in Archive: {0}"),new Object[] {ex.getMessage()});
                    mm.getMessageManager().addMessageInfo(msg);
                    JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (command.equals(CHECK_CONSISTENCY)) {
            _runChecks();
        } else if (command.equals(IMPORT_FUNCTIONAL_SERVICE)) {
            _importService();
        } else if (command.equals(EXPORT_FUNCTIONAL_SERVICE)) {
            _exportService();
        } else if (command.equals(TEST)) {
            TestDialog dialog = new TestDialog(f);
            dialog.setModel(mm);
            FunctionalService fs = mm.getSelectedFunctionalService();
            // A lone atomic service is tested with its PAR's namespace, falling back to GLOBAL
            // when the PAR has none. This overwrites the namespace on the AtomicService held in
            // the model.
            if (fs == null) {
                PAR par = mm.getSelectedPAR();
                AtomicService as = (AtomicService) mm.getSelectedObject();
                if (par.getNameSpace() != null) {
                    as.setNameSpace(par.getNameSpace());
                } else {
                    as.setNameSpace("GLOBAL");
                }
                dialog.setAtomicService(as);
            } else {
                // If the dialog rejects the functional service, the handler returns without
                // showing it.
                if (!dialog.setFunctionalService(fs) ) {
                    return;
                }
            }
            dialog.setVisible(true);
        }
    }


    /**
     * Runs the code generator over the whole MasterModel. It is called after an atomic service is
     * added through the NEW_ELEMENT dialog.
     */
    public void generate() {
      CodeGenerator generator = new CodeGenerator(mm);
      generator.generate();
    }

    /**
     * A file is queued only when its original is set and has a later modification time than the
     * one stored on the PARFile. For example, an original at 2000 ms against a stored 1500 ms is
     * queued. The stored value becomes 2000 at once, before any copy runs, so a repeated UPDATE
     * does not queue it again.
     */
    private void _fillVector(Vector src,Vector dest,PARComponent parComponent) {

        if (parComponent.getSize() > 0) {
            for (int i = 0; i < parComponent.getSize(); i ++) {
                PARFile file = (PARFile) parComponent.get(i) ;
                File origFile = file.getFile();
                if (origFile != null && origFile.lastModified() > file.lastModified()) {
                    File parFile = file.getInPARFile();
                    src.addElement(origFile);
                    dest.addElement(parFile);
                    file.setLastModified(origFile.lastModified());
                }
            }
        }
    }

    /**
     * Builds the selected PAR's archive in the project and runs the consistency checks on it. Any
     * exception is shown in an error dialog rather than escaping the event handler.
     */
    private void _runChecks() {

        try {
            // Archive generation must finish before TestAction runs. If it throws, the checks are
            // skipped and only the error dialog appears.
            GenerateJARAction jarAction = new GenerateJARAction(true, true);
            jarAction.setModel(mm);
            jarAction.doAction();
            TestAction testAction = new TestAction(null,f);
            testAction.setModel(mm);
            testAction.doAction();
        } catch (Exception ex) {
            String msg = MessageFormat.format(MsgHandler.getString("698","Unexpected error running checks: {0}"),new Object[] {ex.getMessage()});
            JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void _importService() {

        HistoryModel hm = mm.getHistoryModel();
        // Import depends on the server cache. Without cached functional services, the user is
        // asked to synchronize and nothing else happens.
        if (hm.getCachedFSs() == null) {
            JOptionPane.showMessageDialog(f, MsgHandler.getString("204", "Please synchronize with server first."), MsgHandler.getString("147", "Error"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        JFileChooser fc = new JFileChooser(hm.getXMLFunctionalServiceHome());
        fc.setDialogTitle(MsgHandler.getString("205", "Choose Compound Task to import"));
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileFilter(new IAFileFilter("xml",MsgHandler.getString("206","XML Compound Task description")));
        int returnValue = fc.showOpenDialog(f);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The chosen file's directory becomes both the general browse directory and the
            // compound-task home, so the next import chooser opens there.
            mm.getHistoryModel().setMostRecentBrowseDir(file.getAbsoluteFile().getParent());
            if (file.getParent() != null) {
                hm.setXMLFunctionalServiceHome(file.getParent());
            }
            try {
                FunctionalService fs = FunctionalService.getConfiguration(file);
                Vector services = fs.getCalledServices();
                if (services != null) {
                    Enumeration en = services.elements();
                    while (en.hasMoreElements()) {
                        ServiceInfo si = (ServiceInfo) en.nextElement();
                        // Each called service must be cached, either as a functional or as an
                        // atomic service, matching name, namespace and params. The first miss
                        // aborts the import before the project is touched.
                        if (!hm.isFSCached(si.getName(),si.getNameSpace(),si.getParams()) &&
                                !hm.isASCached(si.getName(),si.getNameSpace(),si.getParams())) {
                            String msg = MessageFormat.format(MsgHandler.getString("699","Service {0} not in cache.\n Please synchronize with server."), new Object[] {si.getName()});
                            // Caught below, so the cache-miss text appears inside the
                            // parsing-error message in a warning dialog.
                            throw new Exception(msg);
                        }
                    }
                }
                Project prj = mm.getProject(mm.getSelectedProject());
                // The service is bound to the currently selected project before being added to
                // that project.
                fs.setProject(prj);
                prj.addFunctionalService(fs);
                String msg = MessageFormat.format(MsgHandler.getString("700","{0}.{1} compound task successfully added to project {2}"),new Object[] {fs.getNameSpace(),fs.getName(),prj.getName()});
                mm.getMessageManager().addMessageInfo(msg);
            } catch (Exception ex) {
                String msg = MessageFormat.format(MsgHandler.getString("701","Error while parsing the XML compound task description file: {0}"),new Object[] {ex.getMessage()});
                JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private void _exportService() {
        try {
            // Exports the selected functional service's name and XML form. Any exception is logged
            // as an error in the message manager and also shown in a warning dialog.
            ExportFSAction exportFSAction = new ExportFSAction(f,mm.getSelectedFunctionalService().getName(),mm.getSelectedFunctionalService().toXML(),null);
            exportFSAction.setModel(mm);
            exportFSAction.doAction();
        } catch (Exception ex) {
            String msg = MessageFormat.format(MsgHandler.getString("702","Error exporting service to XML: {0}"),new Object[] {ex.getMessage()});
            mm.getMessageManager().addMessageError(msg);
            JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.WARNING_MESSAGE);
        }
    }
}
