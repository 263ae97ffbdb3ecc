package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.AtomicServicesModel;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Class used for mouse listener on JTrees
 */
public class TreeMouseListener extends MouseAdapter implements
		Constants {
	/**Plugin Wizard*/
	private PluginWizard pluginWizard;
	/**Main area manager*/
	private MainAreaManager mam;
	/**Last popup menu*/
	private JPopupMenu currentMenu;

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent event) {
		// The cast assumes this listener is only added to JTree components.
		JTree jtree = (JTree)event.getSource();
		int selectedRow = jtree.getRowForLocation(event.getX(), event.getY());
		// The path is null when the press is not over a row, and then selectedRow is -1, so every
		// later use of the path is inside the row check.
		TreePath selectedTreePath = jtree.getPathForLocation(event.getX(), event.getY());
		// The selection is replaced rather than extended, so any menu or view always acts on the
		// single row under the pointer.
		jtree.clearSelection();
		jtree.addSelectionPath(selectedTreePath);
		if (selectedRow != -1) {
			if (event.getClickCount() == 1) {
				// The context menu opens on a right-button press, not on release.
				if (SwingUtilities.isRightMouseButton(event)) {
					_popup(event.getComponent(), event.getX(), event.getY(), selectedTreePath);
				} else {
					// Path length counts every node from the tree root, so length 6 means the
					// clicked node is at index 5.
					if (selectedTreePath.getPath().length == 6) {
						if (selectedTreePath.getPath()[5] instanceof PARFile) {
							mam.putFile((PARFile)selectedTreePath.getPath()[5]);
						} else if (selectedTreePath.getPath()[5] instanceof AtomicService) {
							mam.goToAtomicService(((AtomicService)selectedTreePath.getPath()[5]).getName());
						}
					} else if (selectedTreePath.getPath().length == 4) {
						if (selectedTreePath.getPath()[3] instanceof FunctionalService) {
							mam.putFunctionalService();
						}
					}
				}
			}
		}
	}

	/**
	 * Dispatches to one of th _xxxMenu methods depending on the number of elements in the TreePath
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @param selected The TreePath selected
	 * @see #_projectMenu(Component, int, int)
	 * @see #_pluginMenu(Component, int, int)
	 * @see #_fsMenu(Component, int, int)
	 * @see #_fileMenu(Component, int, int)
	 * @see #_finalFileMenu(Component, int, int)
	 * @see #_asMenu(Component, int, int)
	 * @see #_PARMenu(Component, int, int)
	 * @see #_functionalServiceMenu(Component, int, int)
	 */
	private void _popup(Component source, int x, int y, TreePath selected) {	
		// Dispatch is by depth: 2 is a project, 3 the plugin root or the functional service root,
		// 4 a PAR or a functional service, 5 a PAR component and 6 a file or an atomic service. A
		// press on the root (length 1) shows no menu.
		switch (selected.getPath().length) {
		case 2: // Project
			_projectMenu(source, x, y);
			break;
		case 3:
			// The plugin root is recognised by its display text, so changing its toString changes
			// which menu is shown.
			if (selected.getPath()[2].toString().equals(AtomicServicesModel.PAR_ROOT)) { // Plugin
				_pluginMenu(source, x, y);
			} else { // FS
				_fsMenu(source, x, y);
			}			
			break;
		case 4:
			if (selected.getPath()[3] instanceof PAR) { // PAR
				_PARMenu(source, x, y);
			} else {
				_functionalServiceMenu(source, x, y);
			}
			break;
		case 5:
			Object o = selected.getPath()[4];
			// A node at depth 5 that is not a PARComponent gets no menu at all.
			if (o instanceof PARComponent) {
				_fileMenu(source, x, y);
			}
			break;						
		case 6:
			// Every depth 6 node that is not an AtomicService is treated as a file.
			if (selected.getPath()[5] instanceof AtomicService) {
				_asMenu(source, x, y);
			} else {
				_finalFileMenu(source, x, y);
			}
			break;			
		}
	}
	
	/**
	 * Constructor
	 * @param pluginWizard Plugin Wizard
	 * @param mam Main area manager
	 */
	public TreeMouseListener(PluginWizard pluginWizard, MainAreaManager mam) {
		this.pluginWizard = pluginWizard;
		this.mam = mam;
		// The wizard gets a back reference to this listener, so pluginWizard must not be null.
		pluginWizard.setTreeMouseListener(this);
	}
	
	/**
	 * Shows the menu related to a Project
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _projectMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		// This forces a heavyweight popup window so the menu is not drawn beneath heavyweight
		// components.
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(PROJECT_PROPERTIES));
		// All plain items go to the wizard, which receives the item's action command; by default
		// that is the label text.
		newMenu.addActionListener(pluginWizard);
		// The documentation item is offered only while browser control is on. The listener checks
		// the setting again when the item is clicked.
		if (MasterModel.getMasterModel().getHistoryModel().isBrowserControl()) {
			popup.add(newMenu = new JMenuItem(DOCUMENTATION));
			MasterModel masterModel = MasterModel.getMasterModel();
			Project actualProject = masterModel.getProject(masterModel.getSelectedProject());
			// The path is fixed when the menu is built, from the selected project: a root dir of
			// /work/p gives /work/p/doc/index.html on Unix.
			newMenu.addActionListener(new DocumentationListener(actualProject.getRootDir()+File.separator+"doc"+File.separator+"index.html"));
		}
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(CLOSE_PROJECT));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		// The last menu shown is kept so that hideMenu can close it later.
		this.currentMenu = popup;
	}

	/**
	 * Shows the menu related to a Plug-in element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _pluginMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(NEW_PLUG_IN));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(IMPORT_PAR));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		this.currentMenu = popup;
	}
		
	/**
	 * Shows the menu related to a Functional Service element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _fsMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(NEW_FUNCTIONAL_SERVICE));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(IMPORT_FUNCTIONAL_SERVICE));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		this.currentMenu = popup;
	}
	
	/**
	 * Shows the menu related to a PAR File element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _fileMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(NEW_ELEMENT));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		this.currentMenu = popup;
	}

	/**
	 * Shows the menu related to a Final File element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _finalFileMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(PROPERTIES));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(REMOVE_FROM_PAR));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		this.currentMenu = popup;
	}
	
	/**
	 * Shows the menu related to a Atomic Service element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _asMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(PROPERTIES));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(TEST));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		this.currentMenu = popup;
	}
	
	/**
	 * Shows the menu related to a PAR element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _PARMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(GENERAL));
		newMenu.addActionListener(pluginWizard);
		popup.add(newMenu = new JMenuItem(CONFIGURATION_PARAMETERS));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(UPDATE));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(SEE_DEPLOYMENT_DESCRIPTOR));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(DOCUMENTATION));
		// The selected PAR is read from the model when the menu is built, not from the clicked
		// tree path.
		PAR par = MasterModel.getMasterModel().getSelectedPAR();
		// With package a.b and class C the file is <root>/doc/Plugin_a.b.C.html. With a null
		// package it is Plugin_C.html.
		newMenu.addActionListener(
				new DocumentationListener(
						par.getRootDir()+File.separator+"doc"+File.separator+"Plugin_"+
						(par.getPackage() == null ? "" : par.getPackage()+".")+par.getClassName()+".html"));
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(REMOVE_FROM_PROJECT));
		newMenu.addActionListener(pluginWizard);
		
		popup.show(source, x, y);
		currentMenu = popup;
	}
	
	/**
	 * Shows the menu related to a Functional Service element
	 * @param source The component in which the popup menu should be shown
	 * @param x The x coordinate of the popup menu
	 * @param y The y coordinate of the popup menu
	 * @see #_popup(Component, int, int, TreePath)
	 */
	private void _functionalServiceMenu(Component source, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		JMenuItem newMenu;
		popup.add(newMenu = new JMenuItem(PROPERTIES));
		newMenu.addActionListener(pluginWizard);
		popup.add(newMenu = new JMenuItem(EXPORT_FUNCTIONAL_SERVICE));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();		
		popup.add(newMenu = new JMenuItem(TEST));
		newMenu.addActionListener(pluginWizard);
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(DOCUMENTATION));
		MasterModel masterModel = MasterModel.getMasterModel();
		Project actualProject = masterModel.getProject(masterModel.getSelectedProject());
		FunctionalService actualFS = masterModel.getSelectedFunctionalService();
		// With namespace ns and name Svc the file is <project root>/doc/CT_ns.Svc.html.
		newMenu.addActionListener(new DocumentationListener(actualProject.getRootDir()+File.separator+"doc"+
				File.separator+"CT_"+actualFS.getNameSpace()+"."+actualFS.getName()+".html"));
		popup.addSeparator();
		popup.add(newMenu = new JMenuItem(REMOVE_FROM_PROJECT));
		newMenu.addActionListener(pluginWizard);
		popup.show(source, x, y);
		this.currentMenu = popup;
	}
	
	/**
	 * Hides the current menu
	 * 
	 */
	void hideMenu() {
		// currentMenu is null until the first popup has been shown.
		if (currentMenu != null) {
			currentMenu.setVisible(false);
		}
	}
	
	/**
	 * Inner class for controlling the Documentation option in menu.
	 *
	 */
	class DocumentationListener implements ActionListener {
		/** Absolute path of the documentation file */
		public String file;

		/**
		 * Constructor
		 * @param file Absolute path of the documentation file
		 */
		public DocumentationListener(String file) {
			this.file = file;
		}
		
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			MasterModel masterModel = MasterModel.getMasterModel();
			File documentationFile = new File(this.file);
			// Browser or built-in viewer is chosen at click time, so a setting changed after the
			// menu was built still applies.
			if (masterModel.getHistoryModel().isBrowserControl()) {
				BrowserControl.displayURL("file:///"+documentationFile.getAbsoluteFile(), masterModel.getMessageManager());
			} else {
				mam.putHTMLFile(documentationFile);
			}
		}
	}	
}
