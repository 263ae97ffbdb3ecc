/*
 * Makes the project form either create a new project in the MasterModel or, after setProject(),
 * edit the description of an existing one. Typing in the name field fills the file and directory
 * fields from the model's project home, and the Browse buttons open file choosers rooted there.
 * finish() validates the fields, creates the directory, and then updates or creates the project. A
 * caller shows the modal dialog and then reads isCancelled(), which is false only after a
 * successful Finish.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilder.widget.IAFileFilter;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class NewProjectDialog
extends NewProject 
implements ActionListener, Constants{
    /**
     * Runs on every key release and overwrites both path fields, so a path chosen with Browse is
     * replaced when the name is typed again; for project home /work and name demo the fields
     * become /work/demo.iap and /work/demo on a Unix-like system.
     */
    private class ProjectKL extends KeyAdapter {
        public void keyReleased(KeyEvent ke) {
                        MasterModel m = (MasterModel) model;
            jtfProjectFile.setText(m.getHistoryModel().getProjectHome() +	File.separator +
                                   jtfProjectName.getText() + "." + "iap");
            jtfProjectDir.setText(m.getHistoryModel().getProjectHome() + File.separator +
                                   jtfProjectName.getText());
        }
    }

    /** Whether an existing project is modified instead of a new one created */
    private boolean bModify;
    /**
     * The project being edited; set only by setProject().
     */
    private Project p;
    /**
     * Starts true and becomes false only at the end of a successful finish(); Cancel and window
     * closing leave it true.
     */
    private boolean bCancelled = true;

    public NewProjectDialog(Frame owner) {
        super(owner);
    }

    public void afterConstructor() { 


    // Both Browse buttons share actionPerformed(), which tells them apart by event source.
    jbtBrowseProject.addActionListener(this);
    jbtBrowseDir.addActionListener(this);

    // model is read inside the listener, so setModel() must come before the first keystroke.
    jtfProjectName.addKeyListener(new ProjectKL());
}

public boolean isCancelled() {
        return bCancelled;
}

/**
 * Switches to edit mode: the name and path fields are locked and only the description stays
 * editable; string concatenation turns a null file or root dir into the text "null".
 */
public void setProject(Project p) {
        this.p = p;

        jtfProjectName.setText(p.getName());
        jtfProjectName.setEditable(false);


        jtaProjectDesc.setText(p.getDescription());

        jtfProjectFile.setText(p.getFile() + "");
        jtfProjectFile.setEditable(false);
        jtfProjectDir.setText(p.getRootDir() + "");
        jtfProjectDir.setEditable(false);
        bModify = true;
}

public void actionPerformed(ActionEvent ae) {
        // The chooser opens at the model's project home for both buttons.
        JFileChooser jfc = new JFileChooser(
                                new File(((MasterModel) model).getHistoryModel().getProjectHome()));

        // The directory button restricts the chooser to folders, and the project button filters
        // files with IAFileFilter.
        if (ae.getSource() == jbtBrowseDir)
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (ae.getSource() == jbtBrowseProject)
            jfc.setFileFilter(new IAFileFilter());

        int approved = jfc.showOpenDialog(getOwner());

        if (approved == JFileChooser.APPROVE_OPTION) {
            if (ae.getSource() == jbtBrowseDir) {
                if (jfc.getSelectedFile() != null)
                    jtfProjectDir.setText(jfc.getSelectedFile().toString());
            } else {
                if (jfc.getSelectedFile() != null) {
                    String sFile = jfc.getSelectedFile().toString();
                    // The .iap extension is appended when missing, so choosing /work/demo yields
                    // /work/demo.iap.
                    if (!sFile.endsWith(".iap")) {
                        sFile = sFile + ".iap";
                    }
                    jtfProjectFile.setText(sFile);
                    // The directory field is set to the folder the chooser was showing when the
                    // file was approved.
                    jtfProjectDir.setText(jfc.getCurrentDirectory().toString());
                }
            }
        }	
}

public boolean finish() {
        Project project;
        File file;
        File dir;
        MasterModel m;

        // Check that we can save the project (user has written info).
        String sProjectName = jtfProjectName.getText().trim();
        // Each empty field shows an error and returns false, keeping the dialog open and
        // bCancelled true.
        if (sProjectName.equals("")) {
            JOptionPane.showMessageDialog(
                getOwner(),
                MsgHandler.getString("261","You must introduce a project name."),
                MsgHandler.getString("147","Error"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String sProjectFile = jtfProjectFile.getText().trim();
        if (sProjectFile.equals("")) {
            JOptionPane.showMessageDialog(
                getOwner(),
                MsgHandler.getString("262","You must introduce a valid project file."),
                MsgHandler.getString("147","Error"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String sProjectDir = jtfProjectDir.getText().trim();
        if (sProjectDir.equals("")) {
            JOptionPane.showMessageDialog(
                getOwner(),
                MsgHandler.getString("263","You must introduce a valid project directory."),
                MsgHandler.getString("147","Error"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        dir = new File(sProjectDir);
        // Runs before either branch, so the directory is created in edit mode too, and even when
        // creation is rejected below.
        dir.mkdirs();

        if(bModify) {
            // In edit mode only the description changes; the name and paths were locked by
            // setProject().
            p.setDescription(jtaProjectDesc.getText());
        }
        else {
        file = new File(sProjectFile);
        m = (MasterModel) model;
            // An existing file on disk blocks creation, whether or not that project is open.
            if(file.exists()) {
                JOptionPane.showMessageDialog(
                    getOwner(),
                    MsgHandler.getString("264","A project with this name already exists. "),
                    MsgHandler.getString("147","Error"),
                    JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else {
                    project = m.createProject(sProjectName, sProjectFile, sProjectDir, jtaProjectDesc.getText());
                    // createProject() returning null is reported as a project that already exists
                    // and is open.
                    if (project == null){
                        JOptionPane.showMessageDialog(
                            getOwner(),
                            MsgHandler.getString("265","That project already exists and it's opened.  "),
                            MsgHandler.getString("147","Error"),
                            JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    else{
                        String info = MessageFormat.format(MsgHandler.getString("717","Successfully created project: {0}"), new Object[] {sProjectName} );
                        m.getMessageManager().addMessageInfo(info);
                    }
                }
            }   
            // Reached only on success in either mode; super.finish() then hides and disposes the
            // dialog.
            bCancelled = false;
            return super.finish();
    }
}
