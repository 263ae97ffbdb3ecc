package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Generates a JAR PAR file for a PAR object.
 */
public class GenerateJARAction extends Action
{
    /** Directory where generated files for PAR object are found. */
    private File dir;
    /** File to write */
    private File f;
    /** Include the source code inside the JAR. */
    private boolean bSrc;
    /** Include the documentation inside the JAR. */
    private boolean bDoc;
    
    
    /**
     * Constructor.
     * @param dir   Directory where generated files for PAR object are found.
     * @param f     File to write
     * @param bSrc  Include the source code inside the JAR.
     * @param bDoc  Include the documentation inside the JAR.
     */
    public GenerateJARAction(File dir, File f, boolean bSrc, boolean bDoc)
    {
        // Used as given when no PAR is selected at the time doAction runs; a selected PAR replaces
        // both values.
        this.dir = dir;
        this.f   = f;
        this.bSrc = bSrc;
        this.bDoc = bDoc;
    }
    
    
    /**
     * Constructor.
     * @param bSrc  Include the source code inside the JAR.
     * @param bDoc  Include the documentation inside the JAR.
     */
    public GenerateJARAction(boolean bSrc, boolean bDoc)
    {
        // Leaves dir and f null, so this form only works when a PAR is selected when doAction
        // runs.
        this.bSrc = bSrc;
        this.bDoc = bDoc;
    }
    
    
    /**
     * Getter.
     * @return The JAR file created.
     */
    public File getFile() { return f; }
    
    
    
    /**
     * Generates a JAR PAR file for the selected PAR object.
     */
    public void doAction() throws Exception
    {
        // If a PAR is selected, the parameters are taken from the model.
        PAR par = mm.getSelectedPAR();
        
        // A selected PAR takes precedence over the directory and file passed to the constructor.
        if (par != null) {
            
            // Generates the Deployment Descriptor before generating the JAR file.
            Action genDD = new GenerateDeploymentDescriptor();
            genDD.setModel(mm);
            // Must finish before the directories below are listed, or its output would be missing
            // from the archive.
            genDD.doAction();
            
            Project project = mm.getProject(mm.getSelectedProject());
            // "GLOBAL" keeps its bare name; otherwise the namespace is prefixed, e.g. namespace
            // "net" and name "vpn" give "net.vpn.par".
            f = new File(project.getRootDir(), 
                         (par.getName().equals("GLOBAL") ? par.getName() : par.getNameSpace() + "." + par.getName()) + ".par");
            // After doAction, getFile returns this computed file rather than any constructor
            // argument.
            this.dir = par.getRootDir();
        }
        
        mm.getMessageManager().addMessageInfo(
            MessageFormat.format(MsgHandler.getString("565", "Reading directory structure from: {0}"), dir.toString()));
        mm.getMessageManager().addMessageInfo(
            MessageFormat.format(MsgHandler.getString("566", "Writing PAR file to: {0}"), f.toString()));
        
        JarOutputStream jos = null;
        try {
            // f contains the output file's name
            jos = new JarOutputStream(new FileOutputStream(f));
            
            // JAR file contents:
            //
            // - manifest
            // - pre-provisioning
            // - files
            // - scripts
            // - Java classes
            // - lib
            // - src (optional)
            // - doc (optional)
            
            _addFiles(jos, new File(dir, Project.MANIFEST), Project.MANIFEST, ".xml");
            // Folders with no filter contribute every regular file, at any depth.
            _addFiles(jos, new File(dir, Project.PREPROV),  Project.PREPROV, null);
            _addFiles(jos, new File(dir, Project.FILES),    Project.FILES, null);
            // Scripts are copied as text so their line endings can be rewritten; the other folders
            // are copied byte for byte.
            _addScripts(jos, new File(dir, Project.SCRIPTS),Project.SCRIPTS, null);
            // Only files ending in ".class" are taken from the classes folder; other files there
            // are left out.
            _addFiles(jos, new File(dir, Project.CLASSES),  Project.CLASSES, ".class");
            _addFiles(jos, new File(dir, Project.LIB),      Project.LIB, null);
            // Sources are limited to ".java" files and added only on request.
            if (bSrc)
                _addFiles(jos, new File(dir, Project.SRC),  Project.SRC, ".java");
            if (bDoc)
                _addFiles(jos, new File(dir, Project.DOC),  Project.DOC, null);
            // Closing writes the archive's index; a failure there must not pass as done.
            jos.close();
            
            mm.getMessageManager().addMessageInfo("Done");
            
        } finally {
            
            try { if (jos != null) jos.close(); } catch (Exception e) { }
        }
    }   // doAction
    
    
    
    
    
    /**
     * Adds the script files to the JAR file, rewriting each line with a '\n' line ending.
     */
    private void _addScripts(JarOutputStream out, File file, String parentFolder, String extensionFilter) throws IOException
    {
        // listFiles returns null for a missing path or a non-directory, so a missing folder adds
        // nothing and raises no error.
        File[] files = file.listFiles();
        if (files != null) {
            
            int i;
            // Adds script files
            for (i = 0; i < files.length; ++i) {
                // The filter is a case-sensitive suffix match on the full path. Files are written
                // before subfolders, so a folder's own files come before its subfolders' entries.
                if (files[i].isFile() && (extensionFilter == null || files[i].toString().endsWith(extensionFilter))) {
                    
                    // Generates a new entry in the JAR file
                    JarEntry entry = new JarEntry((parentFolder + '/' + files[i].getName()).replace('\\', '/'));
                    // Every entry must be closed before the next putNextEntry, which is why
                    // closeEntry sits in the finally block.
                    out.putNextEntry(entry);
                    
                    // Copies the script line by line.
                    BufferedReader reader = null;
                    try {
                        // readLine drops "\r\n", "\r" or "\n", and each line is written back with
                        // "\n". For example "a\r\nb" becomes "a\nb\n"; the last line always gains
                        // a newline. Reading and writing both use the platform default charset.
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(files[i])));
                        
                        String line;
                        while ((line = reader.readLine()) != null) {
                            byte[] b = (line + "\n").getBytes();
                            out.write(b, 0, b.length);
                        }
                    }
                    finally {
                        
                        // Closes the streams even if there was an exception
                        if (reader != null)
                            reader.close();
                        
                        // Runs even when reading fails, so the entry is never left open.
                        out.closeEntry();
                    }
                }
            }   // Adds script files
            
            // Adds folders
            for (i = 0; i < files.length; ++i) {
                // The path is joined with File.separator and then normalized, so nested names
                // always use '/', e.g. "scripts/sub".
                if (files[i].isDirectory())
                    _addScripts(out, files[i], (parentFolder + File.separator + files[i].getName()).replace('\\', '/'), extensionFilter);
            }
        }   // files != null
    }   // _addScripts
    
    
    
    
    
    /**
     * Adds files to the JAR file prepending the specified directory to each file in the JAR file.
     */
    private void _addFiles(JarOutputStream out, File file, String parentFolder, String extensionFilter) throws IOException
    {
        // A missing or non-directory path adds nothing.
        File[] files = file.listFiles();
        if (files != null) {
            
            int i;
            // Adds files
            for (i = 0; i < files.length; ++i) {
                // If there is a filter for the extension, then applies it
                if (files[i].isFile() && (extensionFilter == null || files[i].toString().endsWith(extensionFilter))) {
                    
                    // JAR entry names use '/', so Windows separators are converted. Any backslash
                    // inside a file name is converted too.
                    JarEntry entry = new JarEntry((parentFolder + '/' + files[i].getName()).replace('\\', '/'));
                    out.putNextEntry(entry);
                    
                    InputStream in = null;
                    try {
                        in = new BufferedInputStream(new FileInputStream(files[i]));
                        
                        int size;
                        // read returns -1 at end of file, which ends the loop. The file is copied
                        // unchanged.
                        byte[] buffer = new byte[4096];
                        while ((size = in.read(buffer)) > 0)
                            out.write(buffer, 0, size);
                        
                    } finally {
                        
                        if (in != null)
                            in.close();
                        
                        out.closeEntry();
                    }
                }
            }   // Adds files
            
            // Adds nested folders
            for (i = 0; i < files.length; ++i) {
                // Recurses with the same filter, so the filter applies at every depth.
                if (files[i].isDirectory())
                    _addFiles(out, files[i], (parentFolder + File.separator + files[i].getName()).replace('\\', '/'), extensionFilter);
            }
        }   // files != null
    }   // _addFiles
}
