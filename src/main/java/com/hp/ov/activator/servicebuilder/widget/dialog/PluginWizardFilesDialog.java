/*
 * Adds a file entry to the PAR component selected in the model, or edits an existing entry, using
 * a dialog whose fields come from its superclass. setModel must run first: it picks the component,
 * locks the fields that do not apply to its type and sets the directory a destination must fall
 * under. Browsing for or typing an origin fills in the destination as that directory plus the file
 * name. In add mode, finish checks the paths, adds a new entry and copies the origin file to its
 * destination on a worker thread. After setPARFile, finish instead updates that entry, replacing
 * it when the name changes.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PluginWizardFilesDialog extends PluginWizardFiles implements Constants, ActionListener,
    DocumentListener
{

    /**
     * Directory that a FILE, PREPROV or SCRIPT destination must lie under, and the base that the
     * origin-field listener joins file names onto; it is canonical once setModel has run, unless
     * making it canonical failed.
     */
    private File root;

    /** root as the model names it (the PAR's root dir), before it is made canonical. */
    private File parRoot;

    /**
     * Component selected in the model when setModel ran; new and renamed entries are added to it
     * and replaced ones are removed from it.
     */
    private PARComponent pc;

    /**
     * Entry being edited, set by setPARFile; while it is null, finish runs in add mode.
     */
    private PARFile spf;

    public PluginWizardFilesDialog(Frame frame)
    {
        super(frame);
    }

    @Override
    public void afterConstructor()
    {
        // Both browse buttons share actionPerformed, and edits to the origin text reach the three
        // DocumentListener methods, which all recompute the destination.
        jbtOrigin.addActionListener(this);
        jbtDestPAR.addActionListener(this);
        jtfOrigin.getDocument().addDocumentListener(this);
    }

    /**
     * Advancing from this page runs the full finish logic, so next returns false whenever finish
     * rejects the input.
     */
    public boolean next()
    {
        return finish();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // One handler serves both buttons; the event source tells the destination button apart
        // from the origin one.
        boolean bDestPAR = event.getSource() == jbtDestPAR;
        // The chooser opens at the last directory recorded in the history model.
        JFileChooser fd = new JFileChooser(new File(((MasterModel) model).getHistoryModel()
            .getMostRecentBrowseDir()));
        int res = fd.showOpenDialog(getOwner());
        if (res == JFileChooser.APPROVE_OPTION)
        {
            File f = fd.getSelectedFile();
            // Only a chosen file, not a directory, updates that history, and it records the file's
            // parent.
            if ((f != null) && (!f.isDirectory()))
            {
                ((MasterModel) model).getHistoryModel().setMostRecentBrowseDir(f.getParent());
            }
            // The destination takes only the chooser's current directory, while the origin takes
            // the full chosen path; setting the origin text fires the document listener, which
            // replaces any destination chosen earlier with the root directory plus the file name.
            if (bDestPAR)
                jtfDestPAR.setText(fd.getCurrentDirectory().toString());
            else
                jtfOrigin.setText(f.toString());
        }
    }

    /**
     * Switches finish to edit mode for spf and shows its values; origin and destination become
     * read-only because edit mode never reads them.
     */
    public void setPARFile(PARFile spf)
    {
        this.spf = spf;
        jtfDestPAR.setEditable(false);
        jtfOrigin.setEditable(false);
        jtfSymbolicName.setText(spf.getName());
        // The origin is set before the destination because setting it fires _update, which
        // rewrites the destination field; the next line then puts back the entry's own value.
        // Concatenating with an empty string shows a null origin as the text null.
        jtfOrigin.setText(spf.getFile() + "");
        jtfDestPAR.setText(spf.getInPARFile() + "");
        jtfDestTarget.setText(spf.getDestPath());
        jtfInterpreter.setText(spf.getInterpreter());
        jcbExecutable.setSelected(spf.isExecutable());
        jtaDescription.setText(spf.getDescription());
    }

    @Override
    public void setModel(Object model)
    {
        // The model must be a MasterModel with a selected PAR component, and for the five types in
        // the switch below, a selected PAR as well.
        super.setModel(model);
        MasterModel masterModel = (MasterModel) this.model;
        pc = masterModel.getSelectedPARComponent();
        // Target path and executable apply only to PREPROV, the interpreter only to PREPROV and
        // SCRIPT, and LIB fixes the name and destination.
        if (pc.getType() != PARComponent.PREPROV)
        {
            jtfDestTarget.setEditable(false);
            jcbExecutable.setEnabled(false);
        }
        if ((pc.getType() != PARComponent.PREPROV) && (pc.getType() != PARComponent.SCRIPT))
        {
            jtfInterpreter.setEditable(false);
        }
        if (pc.getType() == PARComponent.LIB)
        {
            jtfSymbolicName.setEditable(false);
            jtfDestPAR.setEditable(false);
            jbtDestPAR.setEnabled(false);
        }
        // Other component types keep the working directory as root.
        root = new File(".");
        PAR par = masterModel.getSelectedPAR();
        // Each listed type maps to its own subdirectory of the PAR's root dir; for example, a
        // SCRIPT component in a PAR rooted at par1 gets par1 joined with Project.SCRIPTS.
        switch (pc.getType())
        {
        case PARComponent.FILE:
            root = new File(par.getRootDir(), Project.FILES);
            break;
        case PARComponent.PREPROV:
            root = new File(par.getRootDir(), Project.PREPROV);
            break;
        case PARComponent.SCRIPT:
            root = new File(par.getRootDir(), Project.SCRIPTS);
            break;
        case PARComponent.LIB:
            root = new File(par.getRootDir(), Project.LIB);
            break;
        case PARComponent.JAVA_SOURCE:
            root = new File(par.getRootDir(), Project.SRC);
            break;
        }
        // parRoot keeps the model's form of the path for building entries, while root is made
        // canonical so it compares directly with the canonical destination in finish; if that
        // fails, root stays equal to parRoot.
        parRoot = root;
        try
        {
            root = root.getCanonicalFile();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean finish()
    {
        // A null spf means a new entry is being added; otherwise the entry set through setPARFile
        // is edited.
        if (spf == null)
        {
            File origin, dest;
            try
            {
                // Canonical paths resolve relative parts, dot-dot steps and links, so the
                // containment check below sees real locations; for example, with root /w/files the
                // destination /w/files/../x.txt becomes /w/x.txt and is rejected.
                origin = new File(jtfOrigin.getText()).getCanonicalFile();
                dest = new File(jtfDestPAR.getText()).getCanonicalFile();
            }
            catch (Exception e)
            {
                String msg = MessageFormat.format(
                    MsgHandler.getString("725", "Error: {0}"), new Object[] { e.getMessage() }); //$NON-NLS-1$ //$NON-NLS-2$
                JOptionPane.showMessageDialog(getOwner(), msg,
                    MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return false;
            }

            // LIB and JAVA_SOURCE only check the destination's extension, case-insensitively (for
            // example "Lib.JAR" passes). They skip the containment and target-path checks.
            if (pc.getType() == PARComponent.LIB)
            {
                String destName = jtfDestPAR.getText().toLowerCase();
                if (!destName.endsWith(".zip") && !destName.endsWith(".jar")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    JOptionPane
                        .showMessageDialog(getOwner(),
                            MsgHandler.getString(
                                "302",
                                "Only JAR or ZIP files are allowed here."), MsgHandler.getString(
                                "147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return false;
                }
            }
            else if (pc.getType() == PARComponent.JAVA_SOURCE)
            {
                String destName = jtfDestPAR.getText().toLowerCase();
                if (!destName.endsWith(".java")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    JOptionPane
                        .showMessageDialog(getOwner(),
                            MsgHandler.getString(
                                "303",
                                "Java files must end in .java."), MsgHandler.getString(
                                "147", "Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            else
            {
                // Appending the separator rejects both the root itself and a sibling that shares
                // its prefix, such as /w/files2/a.txt against root /w/files.
                if (!dest.toString().startsWith(root.toString() + File.separator))
                {
                    String msg = MessageFormat
                        .format(
                            MsgHandler.getString(
                                "304",
                                "The file {0} must be under {1}"), new Object[] { dest, root }); //$NON-NLS-1$ //$NON-NLS-2$
                    JOptionPane.showMessageDialog(getOwner(), msg,
                        MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return false;
                }
                // Of the types reaching this branch, only PREPROV requires a target path; for the
                // others a blank one passes.
                String targetPath = jtfDestTarget.getText().trim();
                if (pc.getType() == PARComponent.PREPROV && targetPath.equals("")) //$NON-NLS-1$
                {
                    JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString(
                        "305", "The target destination path cannot be empty."), MsgHandler.getString(
                        "147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return false;
                }

            }
            try
            {
                // Whatever the component type, the origin must be an existing, readable regular
                // file.
                if (!origin.exists() || !origin.isFile() || !origin.canRead())
                {
                    String msg = MessageFormat.format(
                        MsgHandler.getString("726", "Cannot read from: {0}"), new Object[] { origin //$NON-NLS-1$ //$NON-NLS-2$
                            .toString()
                    });
                    JOptionPane.showMessageDialog(getOwner(), msg,
                        MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return false;
                }
                String name = jtfSymbolicName.getText().trim();
                // The entry keeps the path under the PAR's root dir as the model names it, since
                // the descriptors cut that root off the front of it.
                File inPAR = dest.toString().startsWith(root + File.separator) ? new File(parRoot, dest.toString().substring(root.toString().length() + 1)) : dest;
                // A blank symbolic name falls back to the origin's file name, and the entry takes
                // the component's type.
                PARFile pf = new PARFile(name.equals("") ? origin.getName() : name, origin //$NON-NLS-1$
                    .equals(dest) ? null : origin, inPAR, jtfDestTarget.getText().trim(), pc
                    .getType());
                pf.setExecutable(jcbExecutable.isSelected());
                pf.setDescription(jtaDescription.getText());
                String interpreter = jtfInterpreter.getText().trim();
                // A blank interpreter leaves the entry's interpreter as its constructor set it.
                if (!interpreter.equals(""))
                {
                    pf.setInterpreter(interpreter);
                }
                pc.add(pf);
                // The copy comes after the add, so an entry that already exists keeps its file. When
                // the chosen file already sits at its destination, nothing is copied and the new
                // entry records a null origin. A failed copy takes the entry out again.
                if (!origin.equals(dest) && !_copy(origin, dest))
                {
                    pc.remove(pf);
                    return false;
                }

            }
            catch (Exception e)
            {
                // Any exception from adding the entry ends up here, and each one is reported with
                // the same already-exists message.
                String msg = MessageFormat.format(
                    MsgHandler.getString(
                        "727",
                        "File already exists under this section: {0}"),
                    new Object[] { origin.toString() }); //$NON-NLS-1$ //$NON-NLS-2$
                JOptionPane.showMessageDialog(getOwner(), msg,
                    MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return false;
            }
        }
        else
        {
            // Edit mode applies the same PREPROV target-path rule as adding, but no path checks,
            // since origin and destination cannot be changed here.
            String targetPath = jtfDestTarget.getText().trim();
            if (pc.getType() == PARComponent.PREPROV && targetPath.equals("")) //$NON-NLS-1$
            {
                JOptionPane.showMessageDialog(getOwner(), MsgHandler.getString(
                    "305", "The target destination path cannot be empty."), MsgHandler.getString(
                    "147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return false;
            }
            String name = jtfSymbolicName.getText().trim();
            if (name.equals("")) //$NON-NLS-1$
            {
                // A blank name falls back to the file's own name, as when adding; an entry with
                // no origin uses its file in the PAR.
                name = (spf.getFile() != null ? spf.getFile() : spf.getInPARFile()).getName();
            }
            PARFile pf = spf;
            // With an unchanged name, spf itself is updated in place below.
            if (!spf.getName().equals(name))
            { // The name of the file has changed: remove one file and add
                // the other
                pf = new PARFile(name, spf.getFile(), spf.getInPARFile(), jtfDestTarget.getText(),
                    spf.getType());
                // The old entry still carries its old name, which differs from the new one, so
                // this scan only matches other entries.
                for (int i = 0; i < pc.getSize(); i++)
                {
                    if (((PARFile) pc.get(i)).getName().equals(name))
                    {
                        String msg = MessageFormat
                            .format(
                                MsgHandler
                                    .getString(
                                        "308",
                                        "Cannot update the file information because an element with\nname {0} already exists under this section."),
                                new Object[] { name }); //$NON-NLS-1$ //$NON-NLS-2$
                        JOptionPane.showMessageDialog(getOwner(), msg,
                            MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        return false;
                    }
                }

                try
                {
                    // The replacement is added before the old entry is removed, so a failed add
                    // leaves the component as it was.
                    pc.add(pf);
                }
                catch (Exception e)
                {
                    String msg = MessageFormat.format(
                        MsgHandler.getString("728", "Error updating the file: {0}"),
                        new Object[] { e.getMessage() });
                    JOptionPane.showMessageDialog(getOwner(), msg,
                        MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return false;
                }
                pc.remove(spf);
            }
            // These settings go either to the replacement or to spf itself; a blank interpreter or
            // description is stored as null here, and the target path is stored untrimmed.
            pf.setExecutable(jcbExecutable.isSelected());
            String interpreter = jtfInterpreter.getText().trim();
            pf.setInterpreter(interpreter.equals("") ? null : interpreter); //$NON-NLS-1$
            String description = jtaDescription.getText().trim();
            pf.setDescription(description.equals("") ? null : description); //$NON-NLS-1$
            pf.setDestPath(jtfDestTarget.getText());
            MasterModel masterModel = (MasterModel) model;
            // After an edit, the selected project is marked as changed.
            masterModel.getProject(masterModel.getSelectedProject()).setDirty(true);

        }
        // Every rejection above returns false before this point; otherwise the result is whatever
        // the superclass finish returns.
        return super.finish();
    }

    @Override
    public void removeUpdate(DocumentEvent event)
    {
        _update();
    }

    @Override
    public void changedUpdate(DocumentEvent event)
    {
        _update();
    }

    @Override
    public void insertUpdate(DocumentEvent event)
    {
        _update();
    }

    /**
     * Runs on every insert, removal or attribute change in the origin field and proposes root plus
     * the last name part of the typed path; for example, origin /tmp/run.sh with root
     * /w/par1/scripts gives /w/par1/scripts/run.sh.
     */
    private void _update()
    {
        String name = new File(jtfOrigin.getText()).getName();
        if (name != null)
            jtfDestPAR.setText(new File(root, name).toString());
    }

    /**
     * Copies on its own thread, so the progress monitor can show and cancel, while a secondary
     * loop keeps the dialog's events running until the copy ends.
     * @return whether the copy succeeded
     */
    private boolean _copy(final File origin, final File dest) throws IOException
    {
        // Missing parent directories of the destination are created first, so a path under a new
        // subdirectory of root can be written.
        dest.getParentFile().mkdirs();
        // A one-element array lets the anonymous thread hand back its result, since captured
        // locals must be effectively final.
        final boolean[] copied = new boolean[1];
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        new Thread()
        {
            @Override
            public void run()
            {
                int length = 0;
                byte buff[] = new byte[4096];
                InputStream is = null;
                OutputStream os = null;
                try
                {
                    // Reading goes through ProgressMonitorInputStream; cancelling its monitor
                    // makes the next read throw InterruptedIOException, which the IOException
                    // handler below reports like any other copy failure.
                    String msg = MessageFormat.format(
                        MsgHandler.getString("310", "Copying {0} to {1}"), new Object[] { origin, //$NON-NLS-1$ //$NON-NLS-2$
                            dest });
                    is = new BufferedInputStream(new ProgressMonitorInputStream(PluginWizardFilesDialog.this, msg,
                        new FileInputStream(origin)));
                    os = new BufferedOutputStream(new FileOutputStream(dest));
                    // read returns -1 at end of file, which ends the loop; each pass writes
                    // exactly the bytes read, at most 4096.
                    while ((length = is.read(buff)) > 0)
                        os.write(buff, 0, length);
                    os.flush();
                    // Success is recorded only after every byte has been written and flushed.
                    copied[0] = true;
                }
                catch (IOException e)
                {
                    String msg = MessageFormat.format(
                        MsgHandler.getString(
                            "311",
                            "Error copying file {0} to {1}"),
                        new Object[] { origin, dest }); //$NON-NLS-1$ //$NON-NLS-2$
                    JOptionPane
                        .showMessageDialog(getOwner(), msg,
                            MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                finally
                {
                    try
                    {
                        if (is != null)
                            is.close();
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        if (os != null)
                            os.close();
                    }
                    catch (Exception e)
                    {
                    }
                    // exit runs in finally, so enter returns and _copy ends whether the copy
                    // succeeded or failed.
                    loop.exit();
                }
            }

        }.start();
        loop.enter();
        // The flag is read only after the worker has called exit.
        return copied[0];
    }
}
