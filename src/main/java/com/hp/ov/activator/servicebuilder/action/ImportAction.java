package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

/**
 * Import a PAR file to the current project.
 */
public class ImportAction extends Action
{
    /** File to import. */
    private File f;
    
    
    /**
     * Constructor.
     * @param f  File to import.
     */
    public ImportAction(File f)
    {
        this.f = f;
    }
    
    
    
    /**
     * Import the selected PAR file.
     */
    public void doAction() throws Exception
    {
        JarInputStream jis = null;
        try {
            // A project must be selected. The PAR is registered in it before any files are
            // extracted.
            Project project = mm.getProject(mm.getSelectedProject());
            
            mm.getMessageManager().addMessageInfo(MessageFormat.format(
                MsgHandler.getString("567", "Importing Plug-in Archive in {0}"), f.toString()));
            
            // Reads all the information in the par.xml file
            PAR par = getPAR(f, project.getRootDir());
            if (par == null)
                throw new Exception(MsgHandler.getString("490", "Unable to read Plug-in Archive manifest file"));
            
            // First adds the PAR to the list and then populates it with PARFiles
            project.addPAR(par);
            
            // PAR directory within the selected project
            File parDir = new File(project.getRootDir(), 
                        (par.getNameSpace() != null && !par.getNameSpace().equals("GLOBAL")) ?
                            par.toString() : par.getName());
            
            // Extracts the archive contents
            jis = new JarInputStream(new FileInputStream(f));
            
            // The archive is opened a second time because getPAR has already consumed and closed
            // its own stream. Every entry, manifest included, is extracted.
            JarEntry entry;
            // getNextJarEntry positions the stream at the start of the next entry's data, which
            // _copy then reads.
            while ((entry = jis.getNextJarEntry()) != null) {
                
                // _copy reads the current entry to its end but does not close the shared stream.
                _copy(parDir, entry, jis);
                
                // Adds the resource to the PAR file
                if (entry.getName().startsWith(Project.SRC) && !entry.isDirectory()) {
                 
                    boolean bMainClass = false;
                    // Strips the source folder and one separator, e.g. "src/com/x/Foo.java"
                    // becomes "com/x/Foo.java".
                    String className = entry.getName().substring(Project.SRC.length() + 1);
                    // Marks the main class when the dotted path without ".java" equals package
                    // plus class name. For example, package "com.x" and class "Foo" match
                    // "com/x/Foo.java"; with no package only "Foo.java" matches.
                    if (className.endsWith(".java") && className.substring(0, className.length() - 5).replace('/', '.').equals(
                            ((par.getPackage() == null ? "" : par.getPackage() + '.') + par.getClassName())))
                        bMainClass = true;
                        
                    // The main class is named after the PAR, other ".java" files by their dotted
                    // class name, and non-Java files keep their relative path.
                    PARFile file = new PARFile(
                        bMainClass ? par.getName() : (className.endsWith(".java") ? className.substring(0, className.length() - 5).replace('/', '.') : className), 
                        null, 
                        new File(new File(parDir, Project.SRC), className), 
                        null, 
                        PARComponent.JAVA_SOURCE);
                        
                    if (bMainClass)
                        file.setMainClass(true);
                        
                    par.getPARClasses().add(file);
                }
            }
            
            // Enables notifications again once the PAR components have been added.
            par.setNotify(true);
            
            mm.getMessageManager().addMessageInfo(MessageFormat.format(
                MsgHandler.getString("568", "Plug-in Archive successfully added: {0}"), par.getName()));
            
        } finally {
            
            // Always closes the stream, even if there is an exception
            if (jis != null)
                jis.close();
        }
    }   // doAction
    
    
    
    /**
     * Writes the current entry's bytes under parentDir, keeping the entry's relative path.
     * Existing files are overwritten.
     */
    private void _copy(File parentDir, ZipEntry entry, InputStream jis) throws Exception
    {
        OutputStream out = null;
        try {
            // Rejects entries that would be written outside the target directory
            File target = new File(parentDir, entry.getName());
            // The separator is appended so a sibling such as "parX" cannot pass as being inside
            // "par". Names with ".." that resolve outside parentDir are refused.
            if (!target.getCanonicalPath().startsWith(parentDir.getCanonicalPath() + File.separator))
                throw new IOException("Entry outside of target directory: " + entry.getName());
            
            // Creates intermediate folders for nested names such as "a/b/c.txt". A name without
            // '/' needs none.
            int pos = entry.getName().lastIndexOf("/");
            if (pos > 0 ) {
                new File(parentDir, entry.getName().substring(0, pos)).mkdirs();
            }
            // A folder entry such as "files/" has no content: its folder is made above.
            if (entry.isDirectory())
                return;
            
            pos = entry.getName().indexOf("/");
            
            File f = new File(parentDir, entry.getName());
            
            // Creates parent directories, if necessary, or the OutputStream won't be able to write the content.
            f.getParentFile().mkdirs();
            
            out = new FileOutputStream(f);
            
            int readBytes;
            byte[] buffer = new byte[4096];
            // On an entry stream, read returns -1 at the end of the current entry, not the end of
            // the archive.
            while ((readBytes = jis.read(buffer)) > 0)
                out.write(buffer, 0, readBytes);
            
            out.flush();
            
        } finally {
            
            if (out != null) out.close();   
        }
    }   // _copy
    
    
    
    
    /**
     * Retrieves the PAR file from the JAR file.
     * @param file     File to analyze.
     * @param rootDir  Root directory of the project.
     * @return Plug-in Archive read or null if not found.
     */
    private static PAR getPAR(File file, File rootDir)  throws IOException, Exception
    {
        // Returns the PAR built from the first "par.xml" entry under the manifest folder. The name
        // must match exactly, including case and '/'.
        JarInputStream in = null;
        try {
            in = new JarInputStream(new FileInputStream(file));
            
            JarEntry entry;
            while ((entry = in.getNextJarEntry()) != null) {
                
                // The stream is positioned at the entry's data. The finally block closes it after
                // PAR.getPAR returns.
                if (entry.getName().equals(Project.MANIFEST + "/par.xml"))
                    return PAR.getPAR(in, false, rootDir);
            }
            
        } finally {
            
            // Always closes the stream, even if there is an exception.
            if (in != null) in.close();
        }
        
        // Reached when the archive has no matching manifest entry.
        return null;
    }   // getPAR
}
