/*
 * Extends the base settings dialog to load, browse for and save the project home, the
 * compound-task home and the documentation-viewer choice in the master model's history model.
 * setModel must be called before the dialog is used, because it fills the fields and both
 * actionPerformed and finish cast the stored model. Each Browse button opens a directory-only
 * chooser and puts the chosen path into its own row.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class implements a dialog for changing service builder properties.
 */
public class ServiceBuilderSettingsDialog extends ServiceBuilderSettings implements Constants, ActionListener {
	
    public ServiceBuilderSettingsDialog(Frame owner) {
    	super(owner);
	}

    /**
     * Runs from the base constructor, after both Browse buttons have been created.
     */
    public void afterConstructor() {
        jbtBrowseProject.addActionListener(this);
        jbtBrowseFS.addActionListener(this);
	}
	
    public void actionPerformed(ActionEvent ae) {
    	JButton sou = (JButton) ae.getSource();
		MasterModel model = (MasterModel) this.model;
    	// The chooser starts at the stored project home for both buttons.
    	JFileChooser fc = new JFileChooser(model.getHistoryModel().getProjectHome());

		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
        int returnVal = fc.showOpenDialog(getOwner());
			
		File f = null;
		
        // Cancelling the chooser leaves both fields unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			if (f != null) {
				String s = f.toString();
		    	if (sou == jbtBrowseProject) jtfHome.setText(s); else if (sou == jbtBrowseFS) jtfFS.setText(s);
			}
        }        	
    }
    
    public void setModel(Object model) {
    	super.setModel(model);
    	
    	String home = ((MasterModel) model).getHistoryModel().getProjectHome();
    	String xmlHome = ((MasterModel) model).getHistoryModel().getXMLFunctionalServiceHome();
    	jtfHome.setText((home == null) ? "" : home);
    	jtfFS.setText((xmlHome == null) ? "" : xmlHome);
    	
    	// A true browser-control flag selects Default Browser; otherwise the Service Builder
    	// option is selected.
    	if (((MasterModel) model).getHistoryModel().isBrowserControl()) jrbBrowser.setSelected(true);
    	else jrbStd.setSelected(true);
    }

    public boolean finish() {
		String home = jtfHome.getText().trim();
		// The path must name an existing directory; an empty path, a plain file or a missing path
		// is refused.
		if (home.equals("") || !(new File(home)).isDirectory()) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("224", "You must introduce a valid project home."), 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String homeFS = jtfFS.getText().trim();
		if (homeFS.equals("") || !(new File(homeFS)).isDirectory()) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("225", "You must introduce a valid directory for the XML compound task descriptor."), 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
       	MasterModel model = (MasterModel) this.model;
		// Both directories are checked before anything is written, so a failed check leaves all
		// three settings unchanged.
		model.getHistoryModel().setProjectHome(home);
		model.getHistoryModel().setXMLFunctionalServiceHome(homeFS);
		model.getHistoryModel().setBrowserControl(jrbBrowser.isSelected());

       	String message = MessageFormat.format(MsgHandler.getString("735", "Project home successfully changed to {0}"), home);
		model.getMessageManager().addMessageInfo(message);

		message = MessageFormat.format(MsgHandler.getString("736", "XML compound task directory successfully changed to {0}"), homeFS);
		model.getMessageManager().addMessageInfo(message);
       	
        return super.finish();
    }
	
}
