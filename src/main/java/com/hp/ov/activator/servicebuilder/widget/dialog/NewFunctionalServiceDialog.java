/*
 * Turns the base form into a working create-or-edit dialog for a compound task, held as a
 * FunctionalService in the model. By default Finish validates the inputs, builds a new
 * FunctionalService and adds it to the project currently selected in the MasterModel passed to
 * setModel(). After changeService() it instead updates only the description of an existing
 * service. An item listener on the first radio button keeps the namespace field enabled only while
 * the private option is chosen.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.ElementAlreadyExistsException;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.Validate;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class NewFunctionalServiceDialog
extends NewFunctionalService 
implements ItemListener {
    /**
     * False means create mode; changeService() switches to edit mode and nothing switches back.
     */
    private boolean changingProperties = false;
    /**
     * The service edited in place; set only by changeService().
     */
    private FunctionalService fsToChange;

    public NewFunctionalServiceDialog(Frame owner) {
        super(owner);
    }

    public void afterConstructor() {
        // Only the first radio button is observed; because both share a ButtonGroup, choosing the
        // second deselects the first and still reaches itemStateChanged().
        jrbPublic.addItemListener(this);
    }

    public boolean finish() {
        String sName;

        if (changingProperties == false) {
            // Check that the user has written the required info.
            sName = jtfFunctionalServiceName.getText().trim();
            // The name is trimmed first, so a name made only of spaces is rejected here.
            if (sName.equals("")) {
                JOptionPane.showMessageDialog(
                        getOwner(),
                        MsgHandler.getString("251","You must introduce a Compound Task name."),
                        MsgHandler.getString("147","Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The public choice stores the literal namespace "GLOBAL"; changeService() compares
            // against the same literal to decide which button to select.
            String sNameSpace = "GLOBAL";
            if (jrbPrivate.isSelected()) {
                sNameSpace = jtfNameSpace.getText().trim();
                if (sNameSpace.equals("")) {
                    JOptionPane.showMessageDialog(
                            getOwner(),
                            MsgHandler.getString("252","Namespace cannot be empty."),
                            MsgHandler.getString("147","Error"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // Each failed check shows an error and returns false, leaving the dialog open with the
            // input intact.
            if (!Validate.isValidString(sName) || !Validate.isValidString(sNameSpace)) {
                JOptionPane.showMessageDialog(
                        getOwner(),
                        MsgHandler.getString("253","You must introduce a valid name and namespace."),
                        MsgHandler.getString("147","Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Create the functional service and add it to the selected project
            FunctionalService fs = new FunctionalService(sName, jtaFunctionalServiceDesc.getText(), sNameSpace);
            // The model must be a MasterModel; the new service is linked to the selected project
            // before being added to it.
            MasterModel m = (MasterModel) model;
            Project project = m.getProject(m.getSelectedProject());
            fs.setProject(project);
            try {
                project.addFunctionalService(fs);
            }
            catch(ElementAlreadyExistsException eaee) {
                // A duplicate service is reported with the exception's text, and the dialog stays
                // open.
                JOptionPane.showMessageDialog(
                        getOwner(),
                        eaee.toString(),
                        MsgHandler.getString("147","Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            String info = MessageFormat.format(
                    MsgHandler.getString("715", " Compound Task successfully added to project: {0}"),
                    new Object[] {project.getName()}
            );
            // On success an info line naming the project goes to the model's message manager.
            m.getMessageManager().addMessageInfo(info);
        }
        else {
            MasterModel m = (MasterModel) model;
            Project project = m.getProject(m.getSelectedProject());
            FunctionalService oldService = (FunctionalService) fsToChange.clone();
            // In edit mode the name and namespace cannot change, so only the description is
            // written back.
            fsToChange.setDescription(jtaFunctionalServiceDesc.getText());
        }

        return super.finish();
    }

    /**
     * Call after construction and before showing the modal dialog; fs and its namespace must be
     * non-null.
     */
    public void changeService(FunctionalService fs) {
        changingProperties = true;
        this.fsToChange   = fs;

        jtfFunctionalServiceName.setText(fs.getName());
        jtfFunctionalServiceName.setEditable(false);
        jtfNameSpace.setEditable(false);

        jtaFunctionalServiceDesc.setText(fs.getDescription());

        if (fs.getNameSpace().equals("GLOBAL")) {
            jrbPublic.setSelected(true);
        } else {
            // Selecting the private button deselects the public one, whose DESELECTED event
            // enables the namespace field; the field was already made non-editable above, so the
            // namespace is shown read-only.
            jrbPrivate.setSelected(true);
            jtfNameSpace.setText(fs.getNameSpace());
        }

        // Both buttons are disabled so the namespace choice cannot change during an edit.
        jrbPublic.setEnabled(false);
        jrbPrivate.setEnabled(false);
    }

    public void itemStateChanged(ItemEvent ie) {
        // SELECTED means the public option is on, so no custom namespace is needed; DESELECTED
        // means private was chosen.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            jtfNameSpace.setEnabled(false);
        } else {
            jtfNameSpace.setEnabled(true);
        }
    }



}
