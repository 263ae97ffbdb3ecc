/*
 * Manages the central panel of the main window, swapping in a text editor for a PAR file, a
 * FunctionalServiceArea, or a read-only HTML view. Each opened file gets one JTextArea cached in
 * hashDocs under its File, so moving between files keeps unsaved edits; DocListener marks those
 * entries dirty, and _save, saveDirty and the close methods write them back. hashUndo holds the
 * last undoable edit of each document for the Undo menu item. Menu items must be registered with
 * setOptions, and splitters with setSplitters, before files or functional services are shown,
 * because putFile and putFunctionalService use them. The constructor stores itself in a static
 * field that getMainAreaManager returns.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.io.GeneralIO;
import com.hp.ov.activator.servicebuilder.model.Doc2PARSynchronizer;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.undo.UndoableEdit;

/** Singleton class to manage the contents of the Main Area, which can be
  * a File, a Functional Service view, or a Deployment Descriptor
  */

public class MainAreaManager implements ImagesConstants, ActionListener {
  /**
   * Registered by setOptions; they stay null until then, so _enable and _enableUndo need
   * setOptions to have run first.
   */
  private JMenuItem jmiUndo, jmiCut, jmiPaste, jmiCopy, jmiSelectAll;
  /**
   * Replaced by a new FunctionalServiceArea on each putFunctionalService call, and set to null by
   * closeProject when its selected service belongs to the closed project.
   */
  private FunctionalServiceArea currentFSA;
  private JSplitPane jspHor, jspVer;
  /**
   * Maps a Document to the most recent UndoableEdit reported for it, so only one step of undo is
   * kept per document; a new edit overwrites the previous one.
   */
  private HashMap hashUndo;
  private JPanel jpMain;    // Panel where the different components can be drawn
  private JTextField jtfDirty;
  private boolean bFileMode;
  /**
   * The editor currently shown, shared by the menu actions and the save button; null while a
   * functional service is shown, which the menu actions check before acting.
   */
  private JTextArea jtaEditor;
  private Frame frame;
  private CaretListener caretListener;
  private JButton jbtSave;
  private JPanel jpFileTools;
  /**
   * Together with currentDoc, identifies the file the save button writes; both are cleared when
   * that file's view is closed.
   */
  private File currentFile;
  private OpenDocument currentDoc;
  /**
   * Maps each opened File to its OpenDocument, so a file opened again reuses its editor and edits
   * instead of rereading the disk.
   */
  private HashMap hashDocs;
  /**
   * Set by the constructor, so it refers to the most recently constructed manager.
   */
  private static MainAreaManager instance;
  /**
   * The three markers searched by _goToService, in this order, to find a method declared as public
   * ExecutionDescriptor task_<name>.
   */
  private static final String PUBLIC = "public";
  private static final String EXECUTION_DESCRIPTOR = "ExecutionDescriptor";
  private static final String SERVICE = "task_";

  // ====  Inner classes  ==========================
  private class DocListener implements DocumentListener {
    private OpenDocument doc;

    public DocListener(OpenDocument doc) { this.doc = doc; }
    public void removeUpdate(DocumentEvent e) { doc.dirty = true; jtfDirty.setText (MsgHandler.getString ("678","Yes")); }
    public void changedUpdate(DocumentEvent e) { doc.dirty = true; jtfDirty.setText (MsgHandler.getString ("678","Yes")); }
    public void insertUpdate(DocumentEvent e) { doc.dirty = true; jtfDirty.setText (MsgHandler.getString ("678","Yes")); }
  }

  /**
   * Cached state of one opened file: its editor, whether it has unsaved edits, and the time in
   * milliseconds it was last loaded or saved, compared against File.lastModified to detect changes
   * made outside the editor.
   */
  private static class OpenDocument {
    public File file;
    public JTextArea textArea;
    public boolean dirty;
    public long loadTime;

    public OpenDocument (File file, JTextArea textArea, boolean dirty, long loadTime) {
      this.file = file;
      this.textArea = textArea;
      this.dirty = dirty;
      this.loadTime = loadTime;
    }
  }

//=========================================================
  /** Constructor */
  public MainAreaManager(Frame frame, JPanel jpMain) {
    super();
    this.jpMain = jpMain;
    this.frame = frame;
    hashDocs = new HashMap();
    hashUndo = new HashMap();

    // Initialize the components needed to manage a file
    jpFileTools = new JPanel();
    jpFileTools.setLayout (new FlowLayout(FlowLayout.LEFT));
    // The save button reports to this object's actionPerformed, which writes the file currently
    // shown.
    jbtSave = new JButton (new ImageIcon (ClassLoader.getSystemResource (SAVE_FILE)));
    jbtSave.setToolTipText (MsgHandler.getString ("170","Save File"));
    jbtSave.addActionListener(this);
    jpFileTools.add(jbtSave);
    // Final so the caret listener below can update them; they show the caret's row and column,
    // both counted from 1.
    final JTextField jtfRow = new JTextField (3);
    final JTextField jtfCol = new JTextField (3);
    jtfRow.setEditable (false);
    jtfCol.setEditable (false);
    jpFileTools.add (Box.createHorizontalStrut(50));
    jpFileTools.add (new JLabel(MsgHandler.getString("171","Position")));
    jpFileTools.add (Box.createHorizontalStrut(5));
    jpFileTools.add (jtfRow);
    jpFileTools.add (jtfCol);
    jpFileTools.add (Box.createHorizontalStrut(50));
    jpFileTools.add (new JLabel(MsgHandler.getString("172","Modified")));
    jpFileTools.add (Box.createHorizontalStrut(5));
    // The Modified indicator is shared by all editors and is rewritten whenever a file is shown,
    // edited or saved.
    jpFileTools.add (jtfDirty = new JTextField (MsgHandler.getString ("679","No  "),4));
    jtfDirty.setEditable(false);
    this.jpMain.setLayout(new BorderLayout());

    // One listener instance serves every editor and reads the row and column from the editor that
    // fired the event.
    caretListener = new CaretListener() {
      public void caretUpdate(CaretEvent e) {
        JTextArea text = (JTextArea)e.getSource();
        try {
          int row = text.getLineOfOffset (e.getDot());
          jtfRow.setText ("" + (row + 1));

          int offset = e.getDot();
          // getLineEndOffset of the previous row is the start offset of the caret's row, so
          // subtracting it gives the column. For the text ab, newline, cd with the caret at offset
          // 4, row is 1, the previous line ends at 3, and the display is row 2, column 2.
          if (row > 0) offset -= text.getLineEndOffset(row - 1);
          jtfCol.setText ("" + (offset + 1));
        } catch (Exception ex) {}
      }
    };

    // Set last, so getMainAreaManager only returns a manager whose panels and listeners are built.
    instance = this;
  }

//===========================================================================================
  /** Keep a reference to the splitters */
  public void setSplitters (JSplitPane jspHor, JSplitPane jspVer) {
    // Needed by putFunctionalService, which reads and restores both divider locations.
    this.jspHor = jspHor;
    this.jspVer = jspVer;
  }

//===========================================================================================
  /** Display a File in the Main Area -- calls putFile with the checkChange parameter as true.
    */
  public void putFile (PARFile parFile) {
    // With checkChange true, a file modified on disk since it was loaded triggers a reload prompt.
    putFile (parFile, true);
  }

//===========================================================================================
  /** Display a File in the Main Area */
  public void putFile (PARFile parFile, boolean checkChange) {
    // LIB files are not opened in the editor
    if (parFile.getType() == PARComponent.LIB) return;
    
    // The File is the key into hashDocs, so each file has one cached editor however many times it
    // is opened.
    File file = parFile.getInPARFile();
    OpenDocument currentDoc;
    // The local currentDoc is copied into the field of the same name only after the editor is
    // chosen, so a failure while reading leaves the field unchanged.
    try {
      // An open file contains also an editor
      if ((currentDoc = (OpenDocument) hashDocs.get (file)) == null) {
        // A first opening reads the file, caches the new editor before the listeners are attached,
        // and only then listens, so loading the text neither marks it dirty nor records an undo
        // step.
        jtaEditor = new JTextArea();
        jtaEditor.setText(GeneralIO.readUTF8TextFile(file).toString());
        hashDocs.put (file, currentDoc = new OpenDocument (file, jtaEditor, false, System.currentTimeMillis()));
        jtaEditor.getDocument().addDocumentListener (new DocListener(currentDoc));
        jtaEditor.getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened (UndoableEditEvent evt) {
              // Keyed by the edited Document, replacing any earlier edit, so Undo reverts just the
              // latest change.
              hashUndo.put(evt.getSource(), evt.getEdit());
              _enableUndo (true);
            }
        });
        String m = MessageFormat.format (MsgHandler.getString ("680","File successfully opened: {0}"), new Object[] { file.toString() });
        MasterModel.getMasterModel().getMessageManager().addMessageInfo(m);
      } else {
        jtaEditor = currentDoc.textArea;
        // With checkChange false, the reload prompt is skipped. A reload goes through setText,
        // which fires the DocListener and the undo listener like any user edit; the document then
        // matches the file again, so it is marked clean.
        if (checkChange && file.lastModified() > currentDoc.loadTime) {
          String message = MsgHandler.getString ("174","The file {0} has changed since it was loaded.\nDo you want to reload it?");
          String m = MessageFormat.format (message, new Object[] { file });
          if (JOptionPane.showConfirmDialog (frame, m, MsgHandler.getString ("152","Question"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            jtaEditor.setText(GeneralIO.readUTF8TextFile(file).toString());          
            currentDoc.loadTime = System.currentTimeMillis();
            currentDoc.dirty = false;
          }
        }
      }
      // From here on the save button and the Modified field refer to this document.
      this.currentDoc = currentDoc;
      jtfDirty.setText (currentDoc.dirty ? MsgHandler.getString ("678","Yes") : MsgHandler.getString ("683","No"));
      bFileMode = true;

      currentFile = file;
      // The panel is rebuilt each time: file tools on top and the editor in a new scroll pane in
      // the centre.
      jpMain.removeAll();
      jpMain.setLayout(new BorderLayout());
      jpMain.add(jpFileTools, BorderLayout.NORTH);
      jtaEditor.setFont(new Font ("Monospaced",Font.PLAIN,12));
      jpMain.add (new JScrollPane(jtaEditor), BorderLayout.CENTER);
      jpMain.validate();
      jtaEditor.setCaretPosition(0);   // Otherwise the view shows from the end of the file

      // Removed first, so a cached editor shown again keeps a single copy of the listener.
      jtaEditor.removeCaretListener(caretListener);
      jtaEditor.addCaretListener(caretListener);
      jpMain.repaint();

      // Main Java Class -> start Doc2PAR synchronization
      if (parFile.isMainClass() && !parFile.hasDoc2PARSynchronizer()) {
        // Created once per PARFile; the hasDoc2PARSynchronizer check keeps a cached main class
        // shown again from getting a second one, and _closePARComponent removes it when the file
        // is closed.
        Doc2PARSynchronizer synchronizer = new Doc2PARSynchronizer (frame, jtaEditor);
        jtaEditor.getDocument().addDocumentListener (synchronizer);
        synchronizer.reset();
        parFile.setDoc2PARSynchronizer (synchronizer);
      }
      // The main class shown last is the one new atomic tasks are written into.
      if (parFile.isMainClass()) MasterModel.getMasterModel().setMainClassDocument(jtaEditor.getDocument());

      // Turns on cut, copy, paste and select-all, and Undo only if hashUndo already holds an edit
      // for this editor's document.
      _enable (true);
    } catch(Exception exc) {
      // Any failure while reading or showing the file is reported both in the message area and in
      // a dialog, and is not rethrown.
      String m = MessageFormat.format (MsgHandler.getString ("681","Error opening: {0}: {1}"), new Object[] { file.toString(), exc.getMessage() });
      MasterModel.getMasterModel().getMessageManager().addMessageError(m);
      JOptionPane.showMessageDialog(frame, m, MsgHandler.getString ("147","Error"), JOptionPane.ERROR_MESSAGE);
    }
  }

//===========================================================================================
  /** Display a Functional Service in the Main Area */
  public void putFunctionalService () {
    // Divider locations are saved first and restored at the end, because replacing the panel
    // contents and setting a preferred size can move the splitters.
    int posHor = jspHor.getDividerLocation();
    int posVer = jspVer.getDividerLocation();

    bFileMode = false;
    // Cleared before _enable(false), which is safe because _enableUndo only reads jtaEditor when
    // enabling; the menu actions also skip a null editor.
    jtaEditor = null;
    _enable (false);
    currentFile = null;
    jpMain.removeAll();
    jpMain.setLayout(new BorderLayout());
    // The message area's current size is captured and given back as the preferred size of its
    // scroll pane after the swap, so the new content does not take its space.
    Dimension dim = MasterModel.getMasterModel().getMessageManager().getSize();
    jpMain.add (currentFSA = new FunctionalServiceArea (frame, MasterModel.getMasterModel()));
    Dimension dimMain = new Dimension (400, 300);
    jpMain.setPreferredSize(dimMain);
    jpMain.validate();
    MasterModel.getMasterModel().getMessageManager().setSize(dim);

    jspHor.setDividerLocation (posHor);
    jspVer.setDividerLocation (posVer);
  }

//===========================================================================================
  /** Display a Deployment Descriptor in the Main Area */
  public void putDeploymentDescriptor (File parFile) throws Exception {
    // Shows the descriptor in a read-only HTML pane; jtaEditor, currentFile and the menu state are
    // left as they were, and a failure to load the page is thrown to the caller.
    jpMain.removeAll();
    jpMain.setLayout(new BorderLayout());
    JEditorPane jepDep = new JEditorPane();
    jepDep.setEditable(false);
    jepDep.setContentType("text/html; charset=UTF-8");
    jepDep.setPage(parFile.toURI().toURL());
    jepDep.setFont(new Font("Monospaced",Font.PLAIN,12));
    jpMain.add (new JScrollPane(jepDep), BorderLayout.CENTER);
    jpMain.validate();
  }

//===========================================================================================
  /** Display an HTML File in the Main Area */
  public void putHTMLFile (File docFile) {
    try {
      jpMain.removeAll();
      jpMain.setLayout(new BorderLayout());
      JEditorPane jepDoc = new JEditorPane();
      jepDoc.setEditable(false);
      
      // Frame links are handed to the HTMLDocument so only the target frame changes; any other
      // activated link replaces the whole page.
      jepDoc.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource(); 
            if (e instanceof HTMLFrameHyperlinkEvent) {
              HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e; 
              HTMLDocument doc = (HTMLDocument)pane.getDocument();
              doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
              try {
                // A link without a URL is taken as a file path from its description, made absolute
                // against the working directory.
                if (e.getURL() == null) {
                  pane.setPage (new URL ("file:///"+new File(e.getDescription()).getAbsoluteFile()));
                } else
                  pane.setPage (e.getURL());
              } catch (Throwable t) {
                // Link errors are shown only in a dialog, not in the message area.
                String m = MessageFormat.format (MsgHandler.getString ("682","Error reading: {0}: {1}"), new Object[] { e.getDescription(), t.getMessage() });
                JOptionPane.showMessageDialog (frame, m, MsgHandler.getString ("147","Error"), JOptionPane.ERROR_MESSAGE);
              }
            } 
          } 
        }

      });
      
      // The file is opened through an absolute file URL, so a relative path is resolved against
      // the working directory.
      jepDoc.setPage(new URL("file:///" + docFile.getAbsoluteFile()));
      jpMain.add (new JScrollPane(jepDoc), BorderLayout.CENTER);
      jpMain.validate();
    } catch (Exception exc) {
      String m = MessageFormat.format (MsgHandler.getString ("682","Error reading: {0}: {1}"), new Object[] { docFile.toString(), exc.getMessage() });
      JOptionPane.showMessageDialog (frame, m, MsgHandler.getString ("147","Error"), JOptionPane.ERROR_MESSAGE);
    }
  }

//===========================================================================================
  /** Listener for File modifications (save) */
  public void actionPerformed (ActionEvent e) {
    if (e.getSource() == jbtSave) {
      // Saves whatever file and editor were last shown by putFile.
      _save (currentFile, jtaEditor.getText(), currentDoc);
    }
  }

//===========================================================================================
  /** Method which does the real save operation */
  private void _save (File file, String text, OpenDocument doc) {
    try {
      // The file is rewritten entirely with the editor text.
      GeneralIO.writeUTF8TextFile (file, text);
      // Updating loadTime after writing means the file's new modification time is not later than
      // loadTime, so putFile does not offer a reload for this save.
      doc.loadTime = System.currentTimeMillis();
      jtfDirty.setText (MsgHandler.getString ("683","No"));
      String m = MessageFormat.format (MsgHandler.getString ("684","File successfully written: {0}"), new Object[] { file.toString() });
      MasterModel.getMasterModel().getMessageManager().addMessageInfo(m);
      ((OpenDocument) hashDocs.get (file)).dirty = false;
    } catch (Exception exc) {
      String m = MessageFormat.format (MsgHandler.getString ("685","Error saving: {0}: {1}"), new Object[] { file.toString(), exc.getMessage() });
      MasterModel.getMasterModel().getMessageManager().addMessageError(m);
      JOptionPane.showMessageDialog(frame, m, MsgHandler.getString ("147","Error"), JOptionPane.ERROR_MESSAGE);
    }
  }

//===========================================================================================
  /** Return true is there are any dirty file */
  public boolean areThereDirtyFiles () {
    // Scans every cached document, shown or not, and stops at the first dirty one.
    Iterator itDocs = hashDocs.values().iterator();
    while (itDocs.hasNext()) {
      OpenDocument doc = (OpenDocument)itDocs.next();
      if (doc.dirty) return true;
    }
    return false;
  }

//===========================================================================================
  /** Save any dirty file, asking if so.
    *
    * @param bAsk true if we want to be asked before saving any modified file.
    */
  public void saveDirty (boolean bAsk) {
    // With bAsk false every dirty document is written without a prompt; with bAsk true each dirty
    // one gets its own Yes/No dialog. Documents stay cached either way.
    Iterator itDocs = hashDocs.values().iterator();
    while (itDocs.hasNext()) {
      OpenDocument currentDoc = (OpenDocument)itDocs.next();
      String message = MsgHandler.getString ("686","Save: {0}?");
      String m = MessageFormat.format (message, new Object[] { currentDoc.file.toString() });
      // The && puts the dirty check first, so clean documents never show a dialog even though the
      // message is built for each.
      if (currentDoc.dirty && (!bAsk || JOptionPane.showConfirmDialog (frame, m, MsgHandler.getString ("152","Question"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
        _save(currentDoc.file, currentDoc.textArea.getText(), currentDoc);
    }
  }

//===========================================================================================
  /** Static singleton method to get the instance to this class */
   public static MainAreaManager getMainAreaManager() {
    return instance;
  }

//===========================================================================================
  /** Enable/disable undo operation on the main JTextArea */
  private void _enableUndo (boolean bEnable) {
    // Undo is enabled only when asked for and an edit is recorded for the shown editor's document;
    // otherwise it is disabled.
    if (bEnable && hashUndo.containsKey(jtaEditor.getDocument()))
      jmiUndo.setEnabled(true);
    else
      jmiUndo.setEnabled(false);
  }

//===========================================================================================
  /** Enable/disable the edition operations (cut, paste, copy) */
  private void _enable (boolean bEnable) {
    // Called with true when a file is shown and false for a functional service.
    _enableUndo (bEnable);
    jmiCut.setEnabled(bEnable);
    jmiCopy.setEnabled(bEnable);
    jmiPaste.setEnabled(bEnable);
    jmiSelectAll.setEnabled(bEnable);
  }

//===========================================================================================
  /** Register options or modification in the menu */
  public void setOptions (JMenuItem jmiUndo, JMenuItem jmiCut,
                          JMenuItem jmiCopy, JMenuItem jmiPaste, JMenuItem jmiSelectAll) {
    this.jmiUndo = jmiUndo;
    this.jmiCut = jmiCut;
    this.jmiCopy = jmiCopy;
    this.jmiPaste = jmiPaste;
    this.jmiSelectAll = jmiSelectAll;

    // Each action checks jtaEditor, so it does nothing while no file editor is shown.
    jmiUndo.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jtaEditor != null) {
          // Reverts only the one stored edit, then forgets it and disables Undo until the next
          // edit is recorded.
          UndoableEdit undo = (UndoableEdit)hashUndo.get(jtaEditor.getDocument());
          if (undo != null) {
            undo.undo();
            hashUndo.remove(jtaEditor.getDocument());
            _enableUndo (false);
          }
        }
      }
    });

    jmiCut.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jtaEditor != null) jtaEditor.cut();
      }
    });

    jmiCopy.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jtaEditor != null) jtaEditor.copy();
      }
    });

    jmiPaste.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jtaEditor != null) jtaEditor.paste();
      }
    });

    jmiSelectAll.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jtaEditor != null) {
          jtaEditor.selectAll();
          // Keeps the selection highlighted even if the editor does not have focus.
          jtaEditor.getCaret().setSelectionVisible(true);
        }
      }
    });
  }

//===========================================================================================
  /** Show the code which implements an atomic service.
    *
    * @param taskName Name of the Atomic Service
    */
  public void goToAtomicService (String taskName) {
    // Nothing happens when no PAR is selected.
    PAR par = MasterModel.getMasterModel().getSelectedPAR();
    if (par != null) {
      PARFile parFile = null;
      PARComponent classes = par.getPARClasses();
      // Stops at the first main class; if none is marked as main, parFile is left at the last
      // class, and it stays null only when the PAR has no classes.
      for (int i = 0; i < classes.getSize(); i++) {
        parFile = (PARFile)classes.get(i);
        if (parFile.isMainClass()) break;
      }

      // Look for the service code
      if (parFile != null) {
        // Opened with the reload prompt enabled, like any other putFile call.
        putFile (parFile);
        // currentFile is the main class only if putFile could open it; then currentDoc is its
        // document.
        if (parFile.getInPARFile().equals(currentFile)) _goToService (currentDoc.textArea, taskName);
      }
    }
  }

//===========================================================================================
  /** Move the cursor to the first occurrence of the service, to start the execution descriptor
    * selection from that point
    */
  private void _goToService (JTextArea jta, String taskName) {

    // Identify the 'taskName' function at the PAR
    String code = jta.getText();
    // Searches the raw text; pub is the candidate position of public and only moves forward, so
    // the loop ends when no public is left.
    int maxLength = code.length();
    int pos, end, pub = 0;
    String str;
    while (pub < maxLength) {
      // Find a public function
      pub = code.indexOf (PUBLIC, pub);
      if (pub < 0) return;

      // Check there is one group of white spaces between 'public' and '[ExecutionDescriptor]'
      end = code.indexOf(EXECUTION_DESCRIPTOR, pub + PUBLIC.length());
      if (end < 0) {
        pub += PUBLIC.length();
        continue;
      }
      str = code.substring (pub + PUBLIC.length(), end);
      if (str.length() <= 0 || !str.trim().equals("")) {
        pub += PUBLIC.length();
        continue;
      }

      // Find the task
      pos = code.indexOf (SERVICE + taskName, end + EXECUTION_DESCRIPTOR.length());
      if (pos <= 0) {
        pub += PUBLIC.length();
        continue;
      }

      // Check there is one group of white spaces between '[ExecutionDescriptor]' and 'taskName'
      str = code.substring (end + EXECUTION_DESCRIPTOR.length(), pos);
      if (str.length() > 0 && str.trim().equals("")) {
        // Setting then moving the caret creates a selection from the start of public to the end of
        // the task name.
        jta.setCaretPosition (pub);
        jta.moveCaretPosition (pos + (SERVICE + taskName).length());
        jta.getCaret().setSelectionVisible(true);
        break;
      } else 
        pub = end + EXECUTION_DESCRIPTOR.length();
    }
  }

//===========================================================================================
  /** Return the current Functional Service Area */
  public FunctionalServiceArea getCurrentFSA() { return currentFSA; }

//===========================================================================================
  /** Close any opened view of a file in the given project */
  public void closeProject (Project project) {
    // The panel is cleared up front, whatever it showed.
    _clearArea();
    // PARs 
    List pars = project.getPARs();
    // Each PAR of the project is closed, which offers to save its dirty files and drops them from
    // the cache.
    if (pars != null) for (int i = 0; i < pars.size(); i++) closePAR ((PAR)pars.get(i));

    // Functional Services
    List fss = project.getFunctionalServices();
    if (fss != null && getCurrentFSA() != null) {
      for (int i = 0; i < fss.size(); i++)
        if ((FunctionalService)fss.get(i) == getCurrentFSA().getSelectedFunctionalService()) {
          _clearArea();
          currentFSA = null;
          break;
        }      
    }
  }
  
//===========================================================================================
  /** Close any opened view of a file in the given PAR */
  public void closePAR (PAR par) {
    // The four components are closed in this order, so save prompts appear for classes first, then
    // scripts, files and preprovisioner files.
    _closePARComponent (par.getPARClasses());  // Classes
    _closePARComponent (par.getPARScripts());  // Scripts
    _closePARComponent (par.getPARFiles());    // Files
    _closePARComponent (par.getPARPreprov());  // Preprovisioner
  
  }

//===========================================================================================
  /** Close any opened view of a file in the given PAr component */
  private void _closePARComponent (PARComponent pc) {
    // Only files with a cached editor are touched; files never opened are skipped.
    for (int i = 0; i < pc.getSize(); i++) {
      PARFile parFile = (PARFile) pc.get(i);
      File file = parFile.getInPARFile();
      OpenDocument doc = (OpenDocument) hashDocs.get (file);
      if (doc != null) {
        String message = MsgHandler.getString ("686","Save: {0}?");
        String m = MessageFormat.format (message, new Object[] { doc.file.toString() });
        // A dirty file gets one Yes/No prompt; answering No drops its edits, since the cache entry
        // is removed below regardless.
        if (doc.dirty && JOptionPane.showConfirmDialog (frame, m, MsgHandler.getString ("152","Question"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
          _save(doc.file, doc.textArea.getText(), doc);
        parFile.removeDoc2PARSynchronizer();
        // After removal, a later putFile rereads the file from disk into a new editor.
        hashDocs.remove(file);
        // The area is cleared only when the closed file is the one shown, and the save button's
        // targets are reset with it.
        if (jtaEditor == doc.textArea) {
          _clearArea();
          currentFile = null;
          currentDoc = null;
        }
        // The recorded edit is dropped along with the document so nothing stays keyed by a closed
        // editor.
        hashUndo.remove(doc.textArea.getDocument()); 
      }
    }
  } 

//===========================================================================================
  /** Set the main panel empty */
  private void _clearArea() {
    // An empty label is added so the panel has a placeholder instead of no child.
    jpMain.removeAll();
    jpMain.setLayout(new BorderLayout());
    jpMain.add(new JLabel());
    jpMain.validate();
  }

}
