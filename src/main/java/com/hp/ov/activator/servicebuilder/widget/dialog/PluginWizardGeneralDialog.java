/*
 * Collects the properties of a plug-in archive (PAR) and either edits an existing archive or
 * creates a new one in the selected project. The constructor path wires listeners and default
 * values, and calling setPAR switches the dialog into modify mode by filling the fields from the
 * given PAR and locking its identity fields. finish validates the fields in order and stops at the
 * first failure with an error box and a false result. Once every field passes, it either updates
 * that same PAR or builds a new one, adds it to the project, generates its code and opens the
 * resulting file. bModify and par are shared between setPAR and finish, so setPAR must come before
 * finish for an edit to be applied rather than a new archive created.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.cg.CodeGenerator;
import com.hp.ov.activator.servicebuilder.model.ElementAlreadyExistsException;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilder.widget.MainAreaManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.Validate;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class PluginWizardGeneralDialog extends PluginWizardGeneral implements Constants, ItemListener {

	/**
	 * Set only by setPAR; finish reads it to choose between updating par and creating a new
	 * archive.
	 */
	private boolean bModify;
	private PAR par;

	/**
	 * Derives the class name from the typed archive name on every key release by replacing spaces
	 * and tabs with underscores, so "My Plugin" becomes "My_Plugin"; any manual edit to the class
	 * field is overwritten by the next keystroke in the name field.
	 */
	private class KL extends KeyAdapter {
		
		public void keyReleased(KeyEvent e) {
			MasterModel model = (MasterModel) PluginWizardGeneralDialog.this.model;
			jtfClassName.setText(jtfName.getText().replace(' ', '_').replace('\t', '_'));
		}
		
	}
	 
    public PluginWizardGeneralDialog(Frame owner) {
    	super(owner);
	}

    /**
     * Registers the radio-button and key listeners and seeds a default version of 1.0.0 and a
     * locking argument and count of 1.
     */
    public void afterConstructor() {
    	jrbPublic.addItemListener(this);
        jrbArguments.addItemListener(this);
    	jtfName.addKeyListener(new KL());
    	
    	jtfLocking.setText("1");
    	jtfCount.setText("1");
    	jtfMajor.setText("1");
    	jtfMinor.setText("0");
    	jtfRevision.setText("0");
	}
    
    /**
     * In modify mode the name, class, package and name space are shown read-only, so only the
     * description, version, deployment and locking settings can change; a name space of "GLOBAL"
     * maps to the public radio button.
     */
    public void setPAR(PAR par) {
    	bModify = true;
    	this.par = par;
    	jtfName.setText(par.getName());
    	jtfName.setEditable(false);
    	jtaDescription.setText(par.getDescription());
    	jtfClassName.setText(par.getClassName());
    	jtfClassName.setEditable(false);
    	jtfPackageName.setText(par.getPackage() == null ? "" : par.getPackage());
    	jtfPackageName.setEditable(false);
    	jtfMajor.setText("" + par.getMajor());
    	jtfMinor.setText("" + par.getMinor());
    	jtfRevision.setText("" + par.getRevision());
    	if (par.getNameSpace().equals("GLOBAL")) jrbPublic.setSelected(true); else {
    		jrbPrivate.setSelected(true);
    		jtfNameSpace.setText(par.getNameSpace());
    	}
    	jrbPublic.setEnabled(false);
    	jrbPrivate.setEnabled(false);
    	jtfNameSpace.setEditable(false);
    	jcbDeployment.setSelectedIndex(par.getDeployment());
    	
    	if (par.getNoLock()) jrbNone.setSelected(true); else {
    		jrbArguments.setSelected(true);
    		// Locking arguments are joined with trailing spaces, so {2, 5} becomes "2 5 ", a form
    		// that finish splits again on spaces, tabs and commas.
    		int[] args = par.getLockingArgs();
    		String s = "";
    		for (int i = 0; i < args.length; i++) s = s + args[i] + " ";
    		jtfLocking.setText(s);
    		jtfCount.setText(String.valueOf(par.getLockCount()));
    	}
    }
    
    /**
     * The arguments radio button enables or disables the count and locking fields together; for
     * any other source, such as jrbPublic, selection disables the name-space field and deselection
     * enables it.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == jrbArguments) {
         	if (e.getStateChange() == ItemEvent.SELECTED) {
            	jtfCount.setEnabled(true);
               	jtfLocking.setEnabled(true);
           	} else {
          		jtfCount.setEnabled(false);
               	jtfLocking.setEnabled(false);
           	}
        } else {
         	if (e.getStateChange() == ItemEvent.SELECTED) jtfNameSpace.setEnabled(false); else jtfNameSpace.setEnabled(true);
        }
    }

    /**
     * Moving to the next step applies the same validation and changes as finish.
     */
    public boolean next() {
    	return finish();
    }

    public boolean finish() {
        int major = 0;
        int minor = 0;
        int revision = 0;
   		
		// Fields are checked in this order: name, class, package, versions, name space, locking;
		// the first invalid one shows an error and returns false with the model untouched.
		String name = jtfName.getText().trim();
		if (name.equals("") || !Validate.isValidString(name)) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("320", "You must introduce a valid name for the plug-in archive."), 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String className = jtfClassName.getText().trim();
		if (className.equals("") || !Validate.isValidString(className)) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("321", "You must introduce a valid Java class name without its package."), 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String packageName = jtfPackageName.getText().trim();
		// An empty package is allowed: the class then has none (see the PAR built below).
		if (packageName.indexOf(" ") >= 0 || packageName.indexOf("\\") >= 0 || packageName.indexOf("/") >= 0) {
			JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("322", "You must introduce a valid package name."), 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The major version is required, because an empty string fails to parse, while an empty
		// minor or revision defaults to 0.
		String sv = jtfMajor.getText().trim();
		
		try {
			major = Integer.parseInt(sv);
		} catch (Exception ex) {
			String message = MessageFormat.format(MsgHandler.getString("729", "Invalid major version number: {0}"), sv);
			
			JOptionPane.showMessageDialog(getOwner(), message, 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		sv = jtfMinor.getText().trim();
		
		try {
			if (sv.equals("")) minor = 0; else minor = Integer.parseInt(sv);
		} catch (Exception ex) {
			String message = MessageFormat.format(MsgHandler.getString("730", "Invalid minor version number: {0}"), sv);
			
			JOptionPane.showMessageDialog(getOwner(), message, 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
	
		sv = jtfRevision.getText().trim();
		
		try {
			if (sv.equals("")) revision = 0; else revision = Integer.parseInt(sv);
		} catch (Exception ex) {
			String message = MessageFormat.format(MsgHandler.getString("731", "Invalid revision number: {0}"), sv);
			
			JOptionPane.showMessageDialog(getOwner(), message, 
				MsgHandler.getString("147", "Error"),
	    		JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// A public archive is stored under the fixed name space "GLOBAL"; a private one needs a
		// non-empty name.
		String nameSpace = "GLOBAL";
		
		if (jrbPrivate.isSelected()) {
	    	nameSpace = jtfNameSpace.getText().trim();
	    	if (nameSpace.equals("")) {
	    		JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("326", "Name space cannot be empty."), 
					MsgHandler.getString("147", "Error"),
		    		JOptionPane.ERROR_MESSAGE);
	    		return false;
	    	}
		}

		String sa = "";
	    	
	    // -1 marks an unparsable lock count, so a count typed as -1 is also refused with the same
	    // message.
	    int lockCount = -1;
	    int[] lockingArgs = null;
	    boolean useLocking = false;
		    
		if (jrbArguments.isSelected()) {
			sa = jtfLocking.getText().trim();
			try {
				lockCount = Integer.parseInt(jtfCount.getText().trim());
			} catch (NumberFormatException ex) {
				// lockCount stays -1, which is refused below.
			}
			
			
			if (sa.equals("")) {
				JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("327", "Locking parameters field must contain at least\none numerical value.  Separate more than one by commas or spaces."), 
					MsgHandler.getString("147", "Error"),
		    		JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (lockCount == -1){
				JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString("749", "Lock Count parameters field must contain a numerical value"), 
						MsgHandler.getString("147", "Error"),
			    		JOptionPane.ERROR_MESSAGE);
				return false;
		    }
			// Spaces, tabs and commas all separate arguments, so "1, 2 3" yields {1, 2, 3}; a
			// field holding only separators, such as ",,", passes the empty check and yields an
			// empty array.
			StringTokenizer st = new StringTokenizer(sa, " \t,");
			Vector v = new Vector();
			while (st.hasMoreTokens()) {
				sa = st.nextToken();
				int arg;
				try {
					arg = Integer.parseInt(sa);
				} catch (Exception ex) {
					String message = MessageFormat.format(MsgHandler.getString("732", "Incorrect integer value: {0}"), sa);
					
					JOptionPane.showMessageDialog(getOwner(), message, 
						MsgHandler.getString("147", "Error"),
			    		JOptionPane.ERROR_MESSAGE);
					return false;
				}
				v.addElement(new Integer(arg));
			}
			lockingArgs = new int[v.size()];
			for (int i = 0; i < v.size(); i++) lockingArgs[i] = ((Integer) v.elementAt(i)).intValue();
			useLocking = true;
		}
	    	
    	int deployment = jcbDeployment.getSelectedIndex();
    	
    	MasterModel model = (MasterModel) this.model;
    	
    	// In modify mode, turning locking off only sets the no-lock flag and leaves the earlier
    	// arguments and count on the PAR.
    	if (bModify) {
    		if (useLocking) {
    			par.setLockingArgs(lockingArgs);
    			par.setLockCount(lockCount);
    			par.setNoLock(false);
    		} else {
    			par.setNoLock(true);
    		}
    		par.setDescription(jtaDescription.getText());
    		par.setMajor(major);
    		par.setMinor(minor);
    		par.setRevision(revision);
    		par.setNameSpace(nameSpace);
    		par.setDeployment(deployment);
    		
    		String message = MessageFormat.format(MsgHandler.getString("733", "{0}.{1} plug-in properties successfully updated"), 
    			nameSpace, name);
    		
    		model.getMessageManager().addMessageInfo(message);
    	} else {
	    	Project project = model.getProject(model.getSelectedProject());
	    	PAR par = null;
	    	// The stored class name is package-qualified: package "com.x" with class "Foo" gives
	    	// "com.x.Foo", while an empty package gives just "Foo".
	    	if (useLocking) par = new PAR(name, jtaDescription.getText(), (packageName.equals("") ? "" : packageName + ".") + className, 
				major, minor, revision, nameSpace, deployment, lockingArgs, lockCount); else 
				par = new PAR(name, jtaDescription.getText(), (packageName.equals("") ? "" : packageName + ".") + className, 
					major, minor, revision, nameSpace, deployment);
				
			try {
				// A duplicate archive is refused here, before any message or code generation, and
				// the dialog stays open.
				project.addPAR(par);
			} catch (ElementAlreadyExistsException ex) {
				JOptionPane.showMessageDialog(getOwner(), ex.toString(), 
					MsgHandler.getString("147", "Error"),
		    		JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			String message = MessageFormat.format(MsgHandler.getString("734", "{0}.{1} plug-in archive successfully added to project {2}"), 
				nameSpace, name, project.getName());
			
			model.getMessageManager().addMessageInfo(message);
		    // Code is generated only for a new archive, after it has been added to the project.
		    // The resulting file is opened in the main area, if it could be written.
		    PARFile parFile = new CodeGenerator(model).generate();
			
			if (parFile != null)
				MainAreaManager.getMainAreaManager().putFile(parFile);
    	}
        
        // Reached only after the model has been updated, so the superclass finish runs with the
        // changes already applied.
        return super.finish();
        
    }
    
}
