/*
 * Builds the application's main frame: a menu bar and toolbar whose entries open dialogs or
 * forward events to a plug-in wizard and a compilation manager, a tree of atomic services beside a
 * main editing area, and a message pane underneath. The shared MasterModel is the hub: toolbar
 * fields and menu items subscribe as project listeners and enable, disable or relabel themselves
 * as it reports project, PAR and functional-service changes. The constructor must create
 * pluginWizard, compilationManager and the MainAreaManager before the menus are built, because the
 * menu builders register the first two as listeners and hand edit items to the third. Closing the
 * window or choosing Exit stores the history, offers to save dirty files and projects, and then
 * ends the JVM.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.action.SynchronizeAction;
import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.TreeToMasterModelAdapter;
import com.hp.ov.activator.servicebuilder.model.event.ProjectAdapter;
import com.hp.ov.activator.servicebuilder.model.event.ProjectEvent;
import com.hp.ov.activator.servicebuilder.model.event.ProjectListener;
import com.hp.ov.activator.servicebuilder.widget.dialog.ActivationServerSettingsDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.ManagePARsDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.ManageServicesDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.NewProjectDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.ServiceBuilderSettingsDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.TestDialog;
import com.hp.ov.activator.servicebuilder.widget.renderer.TreeRenderer;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Main window for the Service Builder/HP Activator integration.
 */
public class HPIAServiceBuilderWindow extends JFrame implements Constants, ImagesConstants
{
	/** Width of the tree */
	static final int TREE_WIDTH = 200;
	
	/** Height of the tree */
	static final int TREE_HEIGHT = 450;
	
	// Main area manager
	private MainAreaManager mam;
	
	// Tree of available atomic services
	private JTree jTreeAtomic;
	
	// Tree of available functional services
	private JTree jTreeFunctional;
	
	// Text area for the messages being sent out
	private JTextPane jtpMessage;
	
	// Main area
	private JPanel jpMain;
	
	// Horizontal split pane
	private JSplitPane jspHor;
	
	// Vertical split pane
	private JSplitPane jspVer;
	
	// Tabbed pane
	private JTabbedPane jTabbedPane;
	
	// Model used as background.
	private MasterModel mm;
	
	// Message manager
	private MessageManager msgm;
	
	// Toolbar icons
	
	// New
	private Icon icNew;
	
	//Load
	private Icon icLoad;
	
	// Save
	private Icon icSave;
	
	// Plug-in wizard
	private PluginWizard pluginWizard;
	
	// Compilation manager
	private CompilationManager compilationManager;
	
	/**
	 * Main application constructor.
	 * @param mm Master Model, containing all model information from which the
	 * driver was launched.
	 * @param wdw The window from which the driver was launched.
	 */
	public HPIAServiceBuilderWindow(MasterModel mm, final Window wdw)
	{
		super(TITLE);
		this.mm = mm;
		setIconImage(new ImageIcon(ClassLoader.getSystemResource(APP_ICON)).getImage());
		
		// Start the wizard to create plugins and services
		pluginWizard = new PluginWizard(this, mm);
		
		// Start the compilation manager to compile plugins.
		compilationManager = new CompilationManager(mm);
		
		// Main area
		jpMain = new JPanel();
		// The manager must exist before _addMenuBar runs, because _addEdit passes the edit menu
		// items to it through setOptions.
		mam = new MainAreaManager(this, jpMain);
		
		// Add menu
		JToolBar jtbToolbar = new JToolBar();
		// The menu builders also fill this toolbar with the New, Open, Save, Compile and
		// Documentation buttons, so the project and plug-in fields appended below end up to the
		// right of those buttons.
		_addMenuBar(jtbToolbar);
		
		final Container contentPane = getContentPane();
		
		contentPane.setLayout(new BorderLayout());
		contentPane.add(jtbToolbar, BorderLayout.NORTH);
		
		jtbToolbar.add(Box.createHorizontalStrut(5));
		jtbToolbar.add(new JLabel(Constants.CURRENT_PROJECT));
		jtbToolbar.add(Box.createHorizontalStrut(5));
		// A read-only display of the active project's name, kept current by the project listener
		// below.
		final JTextField jtfCurrentProject = new JTextField(10);
		jtbToolbar.add(jtfCurrentProject);
		jtfCurrentProject.setEditable(false);
		jtbToolbar.add(Box.createHorizontalStrut(10));
		
		final JLabel currentPluginLabel = new JLabel(Constants.CURRENT_PLUGIN);
		jtbToolbar.add(currentPluginLabel);
		
		jtbToolbar.add(Box.createHorizontalStrut(5));
		// This single field shows either the selected PAR or the selected functional service, and
		// the label before it is switched to say which one.
		final JTextField jtfCurrentPAR = new JTextField(10);
		jtbToolbar.add(jtfCurrentPAR);
		jtfCurrentPAR.setEditable(false);
		
		// The listener keeps the two toolbar fields in step with the events the master model
		// fires.
		mm.addProjectListener(new ProjectListener()
		{
			// The two flags record whether a PAR or a functional service is currently selected, so
			// that deselecting one does not blank the field while the other is still selected.
			// Example: select PAR "a", then functional service "f"; the field shows "f".
			// Deselecting the PAR sets bPAR to false, but bFS is still true, so "f" stays.
			boolean bPAR;
			boolean bFS;
			
			public void projectChanged(ProjectEvent pe)
			{
				// NO_ACTIVE empties both the project field and the PAR/service field, but it does
				// not reset bPAR or bFS.
				jtfCurrentProject.setText(pe.getAction() == ProjectEvent.NO_ACTIVE ? "" : pe.getName());
				if (pe.getAction() == ProjectEvent.NO_ACTIVE)
					jtfCurrentPAR.setText("");
			}
			
			// Any action other than SELECTED counts as a deselection.
			public void PARChanged(ProjectEvent pe)
			{
				if (pe.getAction() == ProjectEvent.SELECTED)
				{
					bPAR = true;
					jtfCurrentPAR.setText(pe.getName());
					currentPluginLabel.setText(Constants.CURRENT_PLUGIN);
				}
				else
				{
					bPAR = false;
					if (!bFS)
						jtfCurrentPAR.setText("");
				}
			}
			
			public void functionalServiceChanged(ProjectEvent pe)
			{
				if (pe.getAction() == ProjectEvent.SELECTED)
				{
					bFS = true;
					jtfCurrentPAR.setText(pe.getName());
					currentPluginLabel.setText(Constants.CURRENT_FUNCTIONAL_SERVICE);
				}
				else
				{
					bFS = false;
					if (!bPAR)
						jtfCurrentPAR.setText("");
				}
			}
		}
		);
		
		// Output text area
		jtpMessage = new JTextPane();
		// msgm is assigned and registered with the model in one step. The menu actions built
		// earlier only read msgm when they are invoked, which happens after this point.
		mm.addMessageManager(msgm = new MessageManager(jtpMessage));
		// MsgHandler.getString takes a message key and a default text, and {0} is filled with the
		// window title.
		String sWelcome = MessageFormat.format(MsgHandler.getString("666", "Welcome to  {0}"), TITLE);
		msgm.addMessage(MessageManager.INFO, sWelcome);
		
		// Tree of atomic services.
		jTreeAtomic = new JTree(mm.getAtomicServicesModel());
		jTreeAtomic.setCellRenderer(new TreeRenderer());
		// Mouse clicks on the tree go to a listener that holds the plug-in wizard and the main
		// area manager. Selections are forwarded to the master model by the adapter.
		jTreeAtomic.addMouseListener(new TreeMouseListener(pluginWizard, mam));
		jTreeAtomic.addTreeSelectionListener(new TreeToMasterModelAdapter(mm));
		
		// Split panes for the tree, the main area and the messages.
		JScrollPane jspTree;
		// The tree sits beside the main area in a horizontal split, and that pair sits above the
		// scrolled message pane in a vertical split.
		jspHor = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT,
			jspTree = new JScrollPane(jTreeAtomic),
			jpMain);
		jspVer = new JSplitPane(
			JSplitPane.VERTICAL_SPLIT,
			jspHor,
			new JScrollPane(jtpMessage));
		
		jspTree.setPreferredSize(new Dimension(TREE_WIDTH, TREE_HEIGHT));
		jspVer.getRightComponent().setPreferredSize(new Dimension(400, 200));
		// These minimum sizes limit how far each divider can be dragged. The upper area and the
		// message pane each keep at least 100x50 pixels.
		Dimension dimensionMin = new Dimension(100, 50);
		jspHor.setMinimumSize(dimensionMin);
		jspVer.getRightComponent().setMinimumSize(dimensionMin);
		jspVer.setDividerLocation(500);
		jspVer.resetToPreferredSizes();
		
		contentPane.add(jspVer, BorderLayout.CENTER);
		// The main area manager receives both splitters, so it can change the layout later.
		mam.setSplitters(jspHor, jspVer);
		
		// Both the window's close box and the Exit menu item end up in _close.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent winE)
			{
				_close();
			}
		}
		);
		
		setSize(900, 650);
		setVisible(true);
		// The launching window is brought in front of the new frame, so wdw must not be null.
		wdw.toFront();
	}
	
	/**
	 * The builders run in this order, which fixes the menu order. It also fixes the toolbar order:
	 * New, Open and Save come first, then the Compile and Documentation buttons. The Edit,
	 * Deployment, Settings and Help builders add no toolbar buttons.
	 */
	private void _addMenuBar(JToolBar menuBar)
	{
		JMenuBar jmb = new JMenuBar();
		_addFile(jmb, menuBar);
		_addEdit(jmb, menuBar);
		_addWizards(jmb, menuBar);
		_addDeployment(jmb, menuBar);
		_addSettings(jmb, menuBar);
		_addHelp(jmb, menuBar);
		setJMenuBar(jmb);
	}
	
	private void _addFile(JMenuBar jmb, JToolBar menuBar)
	{
		JMenu jm = new JMenu(MsgHandler.getString("143", "File"));
		jm.setMnemonic('F');
		jmb.add(jm);
		
		JMenuItem jmiNew = new JMenuItem(NEW_PROJECT, KeyEvent.VK_N);
		JMenuItem jmiOpen = new JMenuItem(OPEN_PROJECT, KeyEvent.VK_O);
		jmiOpen.setIcon(icLoad = new ImageIcon(ClassLoader.getSystemResource(OPEN_FILE)));
		JMenu jmiReOpen = new JMenu(REOPEN_PROJECT);
		jmiReOpen.setMnemonic('R');
		JMenuItem jmiSave = new JMenuItem(SAVE, 'v');
		jmiSave.setIcon(icSave = new ImageIcon(ClassLoader.getSystemResource(SAVE_FILE)));
		JMenuItem jmiClose = new JMenuItem(CLOSE_PROJECT, KeyEvent.VK_C);
		JMenuItem jmiExit = new JMenuItem(EXIT, 'x');
		JMenuItem jmiManagePARs = new JMenuItem(MANAGE_PARS, KeyEvent.VK_M);
		JMenuItem jmiManageServices = new JMenuItem(MANAGE_SERVICES, KeyEvent.VK_S);
		
		// Disable some entries
		jmiSave.setEnabled(false);
		jmiClose.setEnabled(false);
		
		jm.add(jmiNew);
		jm.add(jmiOpen);
		jm.add(jmiReOpen);
		jm.addSeparator();
		jm.add(jmiSave);
		jm.add(jmiClose);
		jm.addSeparator();
		jm.add(jmiManagePARs);
		jm.add(jmiManageServices);
		jm.addSeparator();
		jm.add(jmiExit);
		
		// Save writes the selected project whether or not it is marked dirty.
		final ActionListener alSave = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_saveProject(true);
			}
		}
		;
		
		ActionListener alNew;
		// After the dialog closes, _saveProject receives true unless the dialog reports a
		// cancellation, so the project that is then selected gets written.
		jmiNew.addActionListener(
			alNew = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					NewProjectDialog dlg = new NewProjectDialog(HPIAServiceBuilderWindow.this);
					dlg.setModel(mm);
					dlg.setVisible(true);
					_saveProject(!dlg.isCancelled());
				}
			}
		);
		JButton jbNew;
		// The toolbar icons are loaded from the system class path, Open's and Save's with their menu
		// items, New's as its button is built.
		menuBar.add(jbNew = new JButton(icNew = new ImageIcon(ClassLoader.getSystemResource(NEW_FILE))));
		// The toolbar button and the menu item share one listener, so they behave the same.
		jbNew.addActionListener(alNew);
		jbNew.setToolTipText(MsgHandler.getString("102", "New Project"));
		
		ActionListener alLoad = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The file chooser opens in the project home directory held by the history model.
				JFileChooser jfc = new JFileChooser(
					new File(
						mm.getHistoryModel().getProjectHome()));
				jfc.setFileFilter(new IAFileFilter());
				int iReturn = jfc.showOpenDialog(HPIAServiceBuilderWindow.this);
				if (iReturn == JFileChooser.APPROVE_OPTION)
				{
					File fileSelected = jfc.getSelectedFile();
					try
					{
						Project pr;
						// addProject returns false when a project with the same name is already
						// open. In that case the project just read is not added, and only a
						// warning is shown.
						if (mm.addProject(pr = Project.read(fileSelected)) == false)
						{
							String sMessage = MessageFormat.format(MsgHandler.getString("144",
									"A project with name {0} is already open."), new Object[] {pr.getName()});
							JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
								sMessage,
								MsgHandler.getString("147", "Error"),
								JOptionPane.WARNING_MESSAGE);
						}
						else
						{
							String sMessage = MessageFormat.format(MsgHandler.getString("145",
									"Project {0} successfully loaded from {1}"),
								new Object[] {pr.getName(), fileSelected.getName()});
							msgm.addMessageInfo(sMessage);
						}
					}
					catch (Exception exc)
					{
						// Any exception from reading or adding the project is shown in a dialog
						// and also logged in the message pane.
						String sErrorReading = MessageFormat.format(MsgHandler.getString("667",
									"Error reading project in file {0}: {1}"), fileSelected.toString(),
							exc.getMessage());
						JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
							sErrorReading,
							MsgHandler.getString("147", "Error"),
							JOptionPane.ERROR_MESSAGE);
						msgm.addMessageError(sErrorReading);
					}
				}
			}
		}
		;
		jmiOpen.addActionListener(alLoad);
		JButton jbOpen;
		menuBar.add(jbOpen = new JButton(icLoad));
		jbOpen.addActionListener(alLoad);
		jbOpen.setToolTipText(MsgHandler.getString("103", "Open Project"));
		
		// Each recent-file item has no explicit action command, so Swing uses its text, which is
		// the file path; the listener rebuilds the File from that string.
		final ActionListener recentProjectAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				String sFileFound = actionEvent.getActionCommand();
				File fileRecentProject = new File(sFileFound);
				try
				{
					Project pr;
					if (mm.addProject(pr = Project.read(fileRecentProject)) == false)
					{
						String sMessage = MessageFormat.format(MsgHandler.getString("144",
								"A project with name {0} is already open."), new Object[] {pr.getName()});
						JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
							sMessage,
							MsgHandler.getString("147", "Error"),
							JOptionPane.WARNING_MESSAGE);
					}
					else
					{
						String sMessage = MessageFormat.format(MsgHandler.getString("148",
								"Project {0} successfully read from {1}"), new Object[] {pr.getName(), sFileFound});
						msgm.addMessageInfo(sMessage);
					}
				}
				catch (Exception ex)
				{
					// The dialog includes the exception itself, while the message pane gets only
					// the file name.
					String sMessage = MessageFormat.format(MsgHandler.getString("149",
								"Error reading file {0} : {1}"), new Object[] {sFileFound, ex});
					JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
						sMessage,
						MsgHandler.getString("147", "Error"),
						JOptionPane.ERROR_MESSAGE);
					sMessage = MessageFormat.format(MsgHandler.getString("668",
								"Error reading file: {0}"), sFileFound);
					msgm.addMessageError(sMessage);
				}
			}
		}
		;
		HistoryModel hm = mm.getHistoryModel();
		String[] sLastFiles = hm.getRecentProjectFiles();
		
		// A null history adds a disabled placeholder item. An empty array leaves the Reopen
		// submenu empty.
		if (sLastFiles != null)
		{
			JMenuItem jmiLastFile;
			for (int iCount = 0; iCount < sLastFiles.length; iCount++)
			{
				jmiLastFile = new JMenuItem(sLastFiles[iCount]);
				jmiReOpen.add(jmiLastFile);
				jmiLastFile.addActionListener(recentProjectAction);
			}
		}
		else
		{
			JMenuItem jmiNoFiles = new JMenuItem(MsgHandler.getString("669", "<< No files >>"));
			jmiNoFiles.setEnabled(false);
			jmiReOpen.add(jmiNoFiles);
		}
		
		// The Reopen submenu is rebuilt each time the history model reports a project change,
		// using the HistoryModel captured above.
		mm.getHistoryModel().addProjectListener(
			new ProjectAdapter()
			{
				public void projectChanged(ProjectEvent pe)
				{
					// The submenu is cleared first, so the rebuilt list does not pile up on top of
					// the old entries.
					jmiReOpen.removeAll();
					
					String[] sLastFiles = hm.getRecentProjectFiles();
					
					if (sLastFiles != null)
					{
						JMenuItem jmiLastFile;
						for (int iCount = 0; iCount < sLastFiles.length; iCount++)
						{
							jmiReOpen.add(jmiLastFile = new JMenuItem(sLastFiles[iCount]));
							jmiLastFile.addActionListener(recentProjectAction);
						}
					}
					else
					{
						JMenuItem jmiNoFiles = new JMenuItem(MsgHandler.getString("669", "<< No files >>"));
						jmiNoFiles.setEnabled(false);
						jmiReOpen.add(jmiNoFiles);
					}
				}
			}
		);
		
		jmiSave.addActionListener(alSave);
		JButton jbSave;
		menuBar.add(jbSave = new JButton(icSave));
		jbSave.addActionListener(alSave);
		jbSave.setToolTipText(MsgHandler.getString("107", "Save Project"));
		menuBar.addSeparator();
		
		// Close asks whether to save a dirty project, then removes it from the model and the main
		// area. Answering No closes it without writing. If the write throws, the catch block skips
		// the removal, so the project stays open and an error is shown.
		jmiClose.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String sCurrentProject = mm.getSelectedProject();
					if (sCurrentProject != null)
					{
						Project pr = mm.getProject(sCurrentProject);
						
						try
						{
							if (pr.isDirty() == true)
							{
								String sMessage = MessageFormat.format(MsgHandler.getString("151",
											"Project {0} has changed. Do you want to save it?"), new Object[] {sCurrentProject});
								int iResp = JOptionPane.showConfirmDialog(HPIAServiceBuilderWindow.this,
										sMessage,
										MsgHandler.getString("152", "Question"),
										JOptionPane.YES_NO_OPTION);
								if (iResp == JOptionPane.YES_OPTION)
								{
									// Save project
									pr.writeProject();
									String sMessageSaved = MessageFormat.format(MsgHandler.getString("153",
												"{0} was successfully written to file {1}"), new Object[] {pr,
										pr.getFile()});
									msgm.addMessageInfo(sMessageSaved);
								}
							}
							// The project is removed from the model before the main area manager
							// closes its views.
							mm.removeProject(sCurrentProject);
							mam.closeProject(pr);
							
							String sClosed = MessageFormat.format(MsgHandler.getString("670", "Closed project: {0}"),
									sCurrentProject);
							msgm.addMessageInfo(sClosed);
						}
						catch (Exception exc)
						{
							String sErrorWriting = MessageFormat.format(MsgHandler.getString("671",
										"Error writing project {0}: {1}"), pr.getName(),
									exc.getMessage());
							JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
								sErrorWriting,
								MsgHandler.getString("147", "Error"),
								JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						// This message appears when the model has no selected project.
						JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
							MsgHandler.getString("156", "Nothing selected"),
							MsgHandler.getString("147", "Error"),
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		jmiExit.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					_close();
				}
			}
		);
		
		jmiManagePARs.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ManagePARsDialog pcd = new ManagePARsDialog(HPIAServiceBuilderWindow.this);
					pcd.setModel(mm);
					pcd.setVisible(true);
				}
			}
		);
		
		jmiManageServices.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ManageServicesDialog msd = new ManageServicesDialog(HPIAServiceBuilderWindow.this);
					msd.setModel(mm);
					msd.setVisible(true);
				}
			}
		);
		
		// Save and Close are enabled for any project event except NO_ACTIVE.
		mm.addProjectListener(
			new ProjectAdapter()
			{
				public void projectChanged(ProjectEvent pe)
				{
					if (pe.getAction() == ProjectEvent.NO_ACTIVE)
					{
						jmiSave.setEnabled(false);
						jmiClose.setEnabled(false);
					}
					else
					{
						jmiSave.setEnabled(true);
						jmiClose.setEnabled(true);
					}
				}
			}
		);
	}
	
	/**
	 * Undo, Cut, Copy, Paste and Select All start disabled and are handed to the main area
	 * manager. Clean is the only item handled here; it clears the message pane.
	 */
	public void _addEdit(JMenuBar jmb, JToolBar menuBar)
	{
		JMenu jmEdit = new JMenu(MsgHandler.getString("157", "Edit"));
		jmEdit.setMnemonic('E');
		jmb.add(jmEdit);
		
		JMenuItem jmiUndo = new JMenuItem(EDIT_UNDO, KeyEvent.VK_U);
		JMenuItem jmiCut = new JMenuItem(EDIT_CUT, 't');
		JMenuItem jmiCopy = new JMenuItem(EDIT_COPY, KeyEvent.VK_C);
		JMenuItem jmiPaste = new JMenuItem(EDIT_PASTE, KeyEvent.VK_P);
		JMenuItem jmiSelectAll = new JMenuItem(EDIT_SELECT_ALL, KeyEvent.VK_A);
		JMenuItem jmiClean = new JMenuItem(EDIT_CLEAN, KeyEvent.VK_M);
		
		jmiUndo.setEnabled(false);
		jmiCut.setEnabled(false);
		jmiCopy.setEnabled(false);
		jmiPaste.setEnabled(false);
		jmiSelectAll.setEnabled(false);
		
		jmEdit.add(jmiUndo);
		jmEdit.addSeparator();
		jmEdit.add(jmiCut);
		jmEdit.add(jmiCopy);
		jmEdit.add(jmiPaste);
		jmEdit.addSeparator();
		jmEdit.add(jmiSelectAll);
		jmEdit.addSeparator();
		jmEdit.add(jmiClean);
		jmiClean.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					msgm.clean();
				}
			}
		);
		
		// From here on, the main area manager controls these items.
		mam.setOptions(jmiUndo, jmiCut, jmiCopy, jmiPaste, jmiSelectAll);
	}
	
	/**
	 * Each settings item opens its own dialog, which receives the master model before it is shown.
	 */
	public void _addSettings(JMenuBar jmb, JToolBar menuBar)
	{
		JMenu jmSettings = new JMenu(MsgHandler.getString("158", "Settings"));
		jmSettings.setMnemonic('S');
		jmb.add(jmSettings);
		
		JMenuItem jmiServiceBuilder = new JMenuItem(MsgHandler.getString("672", "Service Builder..."));
		jmiServiceBuilder.setMnemonic('B');
		JMenuItem jmiActivationServer = new JMenuItem(MsgHandler.getString("673", "Activation Server..."));
		jmiActivationServer.setMnemonic('S');
		
		jmSettings.add(jmiServiceBuilder);
		jmSettings.add(jmiActivationServer);
		
		jmiServiceBuilder.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					ServiceBuilderSettingsDialog sbsd = new ServiceBuilderSettingsDialog(HPIAServiceBuilderWindow.this);
					sbsd.setModel(mm);
					sbsd.setVisible(true);
				}
			}
		);
		
		jmiActivationServer.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					ActivationServerSettingsDialog assd = new ActivationServerSettingsDialog(HPIAServiceBuilderWindow.this);
					assd.setModel(mm);
					assd.setVisible(true);
				}
			}
		);
	}
	
	/**
	 * Project-level items follow projectChanged events, and PAR-level items follow PARChanged
	 * events. pluginWizard and compilationManager are each registered on several items, so each
	 * one receives events from all of them.
	 */
	public void _addWizards(JMenuBar jmb, JToolBar menuBar)
	{
		JMenu jmWizard = new JMenu(WIZARDS);
		jmWizard.setMnemonic('T');
		jmb.add(jmWizard);
		
		final JMenuItem jmiPlugIn = new JMenuItem(NEW_PLUG_IN);
		jmiPlugIn.setEnabled(false);
		final JMenuItem jmiFunctionalService = new JMenuItem(NEW_FUNCTIONAL_SERVICE);
		jmiFunctionalService.setEnabled(false);
		jmiFunctionalService.setMnemonic('F');
		final JMenuItem jmiReversal = new JMenuItem(GENERATE_DOCUMENTATION);
		jmiReversal.setEnabled(false);
		jmiReversal.setMnemonic('D');
		final JMenuItem jmiCheckConsistency = new JMenuItem(CHECK_CONSISTENCY);
		jmiCheckConsistency.setEnabled(false);
		jmiCheckConsistency.setMnemonic('C');
		JMenuItem jmiTestService = new JMenuItem(TEST_SERVICE);
		jmiTestService.setMnemonic('T');
		final JMenuItem jmiCompile = new JMenuItem(COMPILE);
		jmiCompile.setEnabled(false);
		jmiCompile.setMnemonic('p');
		
		final JButton jbCompile;
		menuBar.add(jbCompile = new JButton(new ImageIcon(ClassLoader.getSystemResource(
							COMPILE_ICON))));
		jbCompile.setToolTipText(MsgHandler.getString("161", "Compile Plug-in Main Class"));
		jbCompile.setEnabled(false);
		final JButton jbDoc;
		menuBar.add(jbDoc = new JButton(new ImageIcon(ClassLoader.getSystemResource(DOCUMENTATION_ICON))));
		jbDoc.setToolTipText(MsgHandler.getString("100", "Generate Documentation"));
		jbDoc.setEnabled(false);
		
		menuBar.addSeparator();
		
		jmWizard.add(jmiPlugIn);
		jmWizard.add(jmiFunctionalService);
		jmWizard.addSeparator();
		jmWizard.add(jmiReversal);
		jmWizard.add(jmiCheckConsistency);
		jmWizard.addSeparator();
		jmWizard.add(jmiCompile);
		jmWizard.addSeparator();
		jmWizard.add(jmiTestService);
		
		mm.addProjectListener(
			new ProjectListener()
			{
				public void projectChanged(ProjectEvent pe)
				{
					// The plug-in, functional-service and documentation entries are enabled for
					// every project event except NO_ACTIVE.
					jmiPlugIn.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
					jmiFunctionalService.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
					jmiReversal.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
					jbDoc.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
				}
				
				public void PARChanged(ProjectEvent pe)
				{
					// Any PAR event whose action is not NO_ACTIVE enables Check Consistency and
					// both Compile controls.
					jmiCheckConsistency.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
					jmiCompile.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
					jbCompile.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
				}
				
				// Functional-service events do not affect the wizard menu.
				public void functionalServiceChanged(ProjectEvent pe)
				{
				}
			}
		);
		
		jmiPlugIn.addActionListener(pluginWizard);
		jmiFunctionalService.addActionListener(pluginWizard);
		// Generate Documentation goes to the compilation manager, not to the plug-in wizard.
		jmiReversal.addActionListener(compilationManager);
		jmiCheckConsistency.addActionListener(pluginWizard);
		jmiTestService.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					TestDialog tsd = new TestDialog(HPIAServiceBuilderWindow.this);
					tsd.setModel(mm);
					tsd.setVisible(true);
				}
			}
		);
		
		jmiCompile.addActionListener(compilationManager);
		
		// Pass buttons to the manager
		compilationManager.setCompile(jbCompile);
		// The manager gets the Compile and Documentation buttons first, then is registered as
		// their listener, so it holds references to the same buttons whose clicks it receives.
		compilationManager.setDoc(jbDoc);
		jbCompile.addActionListener(compilationManager);
		jbDoc.addActionListener(compilationManager);
	}
	
	/**
	 * Deploy PAR follows PAR events, and Deploy Functional Service follows functional-service
	 * events. Synchronize is always enabled and runs RefreshListener.
	 */
	public void _addDeployment(JMenuBar jmb, JToolBar menuBar)
	{
		JMenu jmDeployment = new JMenu(DEPLOYMENT);
		jmDeployment.setMnemonic('D');
		jmb.add(jmDeployment);
		
		final JMenuItem jmiDeployPAR = new JMenuItem(DEPLOYMENT_PAR);
		jmiDeployPAR.setMnemonic('A');
		jmiDeployPAR.setEnabled(false);
		final JMenuItem jmiDeployFS = new JMenuItem(DEPLOYMENT_FS);
		jmiDeployFS.setMnemonic('S');
		jmiDeployFS.setEnabled(false);
		JMenuItem jmiSynchronizeFSPARs = new JMenuItem(SYNCHRONIZE_FS_PARS);
		jmiSynchronizeFSPARs.setMnemonic('z');
		
		jmDeployment.add(jmiDeployPAR);
		jmDeployment.add(jmiDeployFS);
		jmDeployment.addSeparator();
		jmDeployment.add(jmiSynchronizeFSPARs);
		
		jmiDeployPAR.addActionListener(pluginWizard);
		jmiDeployFS.addActionListener(pluginWizard);
		// A new RefreshListener is attached here; each click on it starts its own background
		// thread.
		jmiSynchronizeFSPARs.addActionListener(new RefreshListener());
		
		mm.addProjectListener(
			new ProjectListener()
			{
				public void projectChanged(ProjectEvent pe)
				{
				}
				
				public void PARChanged(ProjectEvent pe)
				{
					jmiDeployPAR.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
				}
				
				public void functionalServiceChanged(ProjectEvent pe)
				{
					jmiDeployFS.setEnabled(pe.getAction() == ProjectEvent.NO_ACTIVE ? false : true);
				}
			}
		);
	}
	
	/**
	 * Help holds only About, and its event is forwarded to pluginWizard like the wizard items.
	 */
	public void _addHelp(JMenuBar jmb, JToolBar menuBar)
	{
		JMenu jmHelp = new JMenu(MsgHandler.getString("98", "Help"));
		jmHelp.setMnemonic('H');
		jmb.add(jmHelp);
		JMenuItem jmiAbout = new JMenuItem(ABOUT);
		jmiAbout.setMnemonic('A');
		jmHelp.add(jmiAbout);
		
		jmiAbout.addActionListener(pluginWizard);		
	}
	
	/**
	 * Exits the driver.
	 */
	private void _close()
	{
		// The history is stored first. If storing fails, the error is shown but the exit
		// continues.
		try
		{
			mm.getHistoryModel().store();
		}
		catch (Exception exc)
		{
			JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
				MessageFormat.format(MsgHandler.getString("674",
						"Error writing servicebuilder configuration: {0}"), exc.toString()),
				MsgHandler.getString("147", "Error"),
				JOptionPane.ERROR_MESSAGE);
		}
		
		// Check if there are any dirty files
		if (MainAreaManager.getMainAreaManager().areThereDirtyFiles())
			MainAreaManager.getMainAreaManager().saveDirty(true);
		
		// Check if there are projects open which have changed.
		Project[] prArray = mm.getDirtyProjects();
		
		// A null array means the model has no dirty projects.
		if (prArray != null)
		{
			// The user is asked separately about each dirty project. If one write fails, the error
			// is shown and the loop goes on to the next project.
			for (int i = 0; i < prArray.length; i++)
			{
				try
				{
					// Save project
					if (JOptionPane.showConfirmDialog(HPIAServiceBuilderWindow.this,
							MessageFormat.format(MsgHandler.getString("675",
										"Save project: {0}?"), prArray[i].getName()),
							MsgHandler.getString("152", "Question"), JOptionPane.YES_NO_OPTION) ==
						JOptionPane.YES_OPTION)
					{
						prArray[i].writeProject();
						String sMessage = MessageFormat.format(MsgHandler.getString("165",
									"{0} was successfully written to {1}"), new Object[] {prArray[i],
								prArray[i].getFile()});
						msgm.addMessageInfo(sMessage);
					}
				}
				catch (Exception exc)
				{
					JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
						MessageFormat.format(MsgHandler.getString("676",
									"Error writing project: {0}: {1}"), prArray[i].getName(),
							exc.getMessage()),
						MsgHandler.getString("147", "Error"),
						JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		// The user cannot cancel closing: after the save prompts, the frame is hidden, disposed
		// and the JVM exits with status 0.
		setVisible(false);
		dispose();
		System.exit(0);
	}
	
	/**
	 * Nothing happens when bSave is false or no project is selected. A successful write clears the
	 * project's dirty flag and logs a message.
	 */
	private void _saveProject(boolean bSave)
	{
		Project pr = null;
		try
		{
			// Save current projects
			if ((mm.getSelectedProject() != null) && (bSave == true))
			{
				pr = mm.getProject(mm.getSelectedProject());
				pr.writeProject();
				String sMessage = MessageFormat.format(MsgHandler.getString("165",
							"{0} was successfully written to {1}"), new Object[] {pr,
						pr.getFile()});
				msgm.addMessageInfo(sMessage);
				pr.setDirty(false);
			}
		}
		catch (Exception exc)
		{
			// A failed write prints the stack trace, shows a dialog and also logs the error in the
			// message pane.
			exc.printStackTrace();
			
			String sMessage = MessageFormat.format(MsgHandler.getString("676",
						"Error writing project: {0}: {1}"), pr.getName(), exc.getMessage());
			JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this,
				sMessage,
				MsgHandler.getString("147", "Error"),
				JOptionPane.ERROR_MESSAGE);
			msgm.addMessageError(sMessage);
		}
	}
	
	/**
	 * Action listener that synchronizes functional services and PARs.
	 */
	private class RefreshListener implements ActionListener
	{
		/**
		 * Runs the synchronization in a background thread.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			// The synchronization runs on a new thread, so the Swing event thread is not blocked
			// while it works.
			new Thread()
			{
				public void run()
				{
					try
					{
						SynchronizeAction sa = new SynchronizeAction(HPIAServiceBuilderWindow.this);
						sa.setModel(mm);
						sa.doAction();
					}
					catch (Exception exc)
					{
						String sMessage = MessageFormat.format(MsgHandler.getString("677",
									"Error retrieving compound tasks: {0}"), exc.getMessage());
						// The error is logged through the model's message manager directly from
						// the worker thread.
						mm.getMessageManager().addMessageError(sMessage);
						// The error dialog is handed to the event thread with invokeLater, because
						// Swing components should be shown from that thread. Its parent is this
						// frame's owner, not the frame itself.
						SwingUtilities.invokeLater(
							new Runnable()
							{
								public void run()
								{
									String sMessage = MessageFormat.format(MsgHandler.getString("677",
												"Error retrieving compound tasks: {0}"), exc.getMessage());
									JOptionPane.showMessageDialog(HPIAServiceBuilderWindow.this.getOwner(),
										sMessage,
										MsgHandler.getString("147", "Error"),
										JOptionPane.ERROR_MESSAGE);
								}
							}
						);
					}
				}
			}.start();
		}
	}
}
