/*
 * Builds the selected plug-in archive or its documentation by running an external compiler or
 * javadoc command taken from the history model. The selection-based generic reads project, plug-in
 * and compound task from the MasterModel, saves dirty editors and calls the full generic, which
 * builds a classpath, picks the sources and assembles the command. generalExecutor runs it through
 * execCommand and waitForCommand, which fill the caller's two-slot outputs array and log both
 * streams. Results are 0 on success, -1 for errors found here, -2 with no project selected,
 * otherwise the process exit code.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.action.GenerateDeploymentDescriptor;
import com.hp.ov.activator.servicebuilder.doclet.FSDoclet;
import com.hp.ov.activator.servicebuilder.doclet.ProjectDoclet;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JButton;

/**
 * Manages compilation and generation of the documentation
 */
public class CompilationManager implements ActionListener {
    /**
     * Supplies the selection, the tool paths and the base classpath, and receives the messages
     * logged by the instance methods.
     */
    private MasterModel mm;
    /**
     * Compared by identity with the event source in actionPerformed, so a click on this button
     * always means compile.
     */
    private JButton jbtCompile;
    private JButton jbtDoc;

    /**
     * Accepts only names ending in lower-case ".java", and listFiles with this filter does not
     * descend into subdirectories, so only sources directly in the package directory are compiled.
     */
    class JavaSrcFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(".java");
        }
    }

    public CompilationManager(MasterModel mm) {
        this.mm = mm;
    }

    /**
     * Compiles the selected plug-in without debug information (-g:none); outputs must have room
     * for two entries, stdout then stderr.
     */
    public int compile(String[] outputs) {
        return generic(outputs, false, false);
    }

    /**
     * Documents the selection: the compound task if one is selected, else the plug-in through the
     * javadoc tool, else the whole project.
     */
    public int javadoc(String[] outputs) {
        return generic(outputs, true, false);
    }

    public int generic(String[] outputs, boolean javadoc, boolean debug) {
        String projectName = mm.getSelectedProject();

        // Nothing is saved or logged when no project is selected.
        if (projectName == null) {
            return -2;
        }

        // Unsaved editor contents are written first so the external tool reads what the user sees
        // rather than stale files on disk.
        if (MainAreaManager.getMainAreaManager().areThereDirtyFiles()) {
            MainAreaManager.getMainAreaManager().saveDirty(true);
        }

        return generic(outputs, javadoc, projectName, mm.getSelectedPAR(),
                mm.getSelectedFunctionalService(), debug);
    }

    public int generic(String[] outputs, boolean javadoc, String projectName, PAR par,
            FunctionalService fs) {
        // Same as the full overload with debug information turned off.
        return generic(outputs, javadoc, projectName, par, fs, false);
    }

    public int generic(String[] outputs, boolean javadoc, String projectName, PAR par,
            FunctionalService fs, boolean debug) {
        //Get the rootDir of the selected par
        File parDir = (par == null) ? mm.getProject(projectName).getRootDir() : par.getRootDir();

        if (javadoc) {
            if (par != null) {
                String msg = MessageFormat
                        .format(MsgHandler.getString("631", "Generating documentation for plug-in: {0}"),
                                par.getName());
                mm.getMessageManager().addMessageInfo(msg);

                //Generate the deployment descriptor before generating the documentation
                if (projectName != null) {
                    // The deployment descriptor is generated before the doclet runs, and the
                    // javadoc command later passes the plug-in's par.xml through -dd; any
                    // exception aborts with -1 before an external tool starts.
                    try {
                        GenerateDeploymentDescriptor gdd = new GenerateDeploymentDescriptor(mm
                                .getProject(projectName), par);
                        gdd.setModel(mm);
                        gdd.doAction();
                    }
                    catch (Exception e) {
                        msg = MessageFormat.format(MsgHandler.getString("632",
                                "Error generating deployment descriptor: {0}"), e.getMessage());
                        mm.getMessageManager().addMessageError(msg);
                        return -1;
                    }
                }
            }
        }
        else if (par == null) {
            // Compiling needs a plug-in, so with none selected the call fails with -1.
            mm.getMessageManager().addMessageError(MsgHandler.getString("388", "No plug-in archive selected"));
            return -1;
        }
        else {
            String msg = MessageFormat.format(MsgHandler.getString("633", "Compiling plug-in: {0}"),
                    par.getName());
            mm.getMessageManager().addMessageInfo(msg);
        }

        String classPath;
        String pathSep = System.getProperty("path.separator");
        // A plug-in appends every .zip or .jar in its lib directory (extension checked
        // case-insensitively), then its classes and src directories. E.g. base "base.jar",
        // separator ":", lib holding X.JAR and notes.txt gives
        // "base.jar:<lib>/X.JAR:<par>/<classes>:<par>/<src>".
        classPath = mm.getHistoryModel().getCompileClassPath();

        if (par != null) {
            //Add the JAR or ZIP files inside 'lib' directory to the classpath
            File libDir = new File(parDir, Project.LIB);
            File[] files = libDir.listFiles();

            // listFiles returns null when lib is missing or unreadable, and the classpath then
            // gets no library entries.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String from = files[i].toString();

                    if (from.toLowerCase().endsWith(".zip") || from.toLowerCase().endsWith(".jar")) {
                        classPath = classPath + pathSep + files[i].toString();
                    }
                }
            }

            classPath += pathSep + parDir + File.separator + Project.CLASSES;
            classPath += pathSep + parDir + File.separator + Project.SRC;
        }

        if (javadoc) {
            // A selected compound task takes priority over the plug-in: FSDoclet writes its
            // documentation into the DOC directory of parDir and the method returns without any
            // external tool.
            if (fs != null) {
                try {
                    String msg = MessageFormat.format(MsgHandler.getString("634",
                            "Generating documentation for Compound Task: {0}"), fs.toString());
                    mm.getMessageManager().addMessageInfo(msg);
                    (new FSDoclet(fs, new File(parDir, Project.DOC))).generateDoc();
                    mm.getMessageManager().addMessageInfo(MsgHandler.getString("216", "Done"));

                    return 0;
                }
                catch (IOException e) {
                    String msg = MessageFormat.format(MsgHandler.getString("635",
                            "Error generating documentation for Compound Task: {0} : {1}"),
                            fs.toString(), e.toString());
                    mm.getMessageManager().addMessageError(msg);

                    return -1;
                }
            }
            else if (par == null) {
                // With neither task nor plug-in the whole project is documented in-process by
                // ProjectDoclet, which receives this manager.
                Project project = mm.getProject(projectName);

                String msg = MessageFormat.format(MsgHandler.getString("636",
                        "Generating documentation for project: {0}"), projectName);
                mm.getMessageManager().addMessageInfo(msg);
                try {
                    (new ProjectDoclet(project, this)).generateDoc();
                    mm.getMessageManager().addMessageInfo(MsgHandler.getString("216", "Done"));

                    return 0;
                }
                catch (IOException e) {
                    msg = MessageFormat.format(MsgHandler.getString("637",
                            "Error generating documentation for project: {0} : {1}"), project
                            .toString(), e.toString());
                    mm.getMessageManager().addMessageError(msg);

                    return -1;
                }
            }
        }

        //check if is there any .java file in the directory
        File dirToCompile = new File(parDir + File.separator + Project.SRC + File.separator +
                                     ((par.getPackage() == null) ? ""
                                      : (par.getPackage().replace('.', File.separatorChar) + File.separatorChar)));
        File[] files = dirToCompile.listFiles(new JavaSrcFilter());

        // A missing directory (null listing) and an empty one both end in the error at the bottom.
        if ((files != null) && (files.length != 0)) {
            String[] src = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                src[i] = files[i].toString();
            }

        //Perform the javadoc/javac command...
        File sourceFile = new File(parDir + File.separator + Project.SRC + File.separator +
                                   ((par.getPackage() == null) ? ""
                                    : (par.getPackage().replace('.', File.separatorChar) + File.separatorChar)) +
                                   par.getClassName() + ".java");
        File outputFile = new File(parDir + File.separator + Project.CLASSES);
        String[] command = null;

        //Calculate the locking.
        String locking = "";

        // Each locking argument is followed by a space, e.g. {"x","y"} gives "x y "; when
        // getNoLock() is true the string stays empty.
        if (!par.getNoLock()) {
            for (int i = 0; i < par.getLockingArgs().length; i++) {
                locking += par.getLockingArgs()[i] + " ";
            }
        }

        if (javadoc) {
            String dest = parDir + File.separator + Project.DOC;

            // The doclet receives the namespace, defaulting to GLOBAL, the deployment string, the
            // locking arguments and the par.xml path, and documents only sourceFile.
            command = new String[] {
                        mm.getHistoryModel().getJavaDoc(), "-J-DACTIVATOR_ETC=" +
                        System.getProperty("ACTIVATOR_ETC"), "-encoding", "utf-8", "-classpath",
                        classPath, "-docletpath", mm.getHistoryModel().getJavadocDocletPath(),
                        "-doclet", "com.hp.ov.activator.servicebuilder.doclet.ASDoclet", "-output",
                        dest, "-namespace",
                        "\"" + ((par.getNameSpace() == null) ? "GLOBAL" : par.getNameSpace()) + "\"",
                        "-deployment", par.getDeploymentString() + "", "-locking", "\"" + locking +
                        "\"", "-dd",
                        (new File(new File(par.getRootDir(), Project.MANIFEST), "par.xml")).toString(),
                        sourceFile.toString()
                    };
        }
        else {
            //Compile
            String debugFlag = "-g:none";

            // -g keeps full debug information; the default -g:none strips it.
            if (debug) {
                debugFlag = "-g";
            }

            String[] options = new String[] {
                        mm.getHistoryModel().getJavaCompilation(), debugFlag, "-encoding", "utf-8",
                        "-classpath", classPath, "-d", outputFile.toString()
                    };
            //Append the source files after the compiler options
            command = new String[options.length + src.length];

            for (int i = 0; i < options.length; i++) {
                command[i] = options[i];
            }

            for (int i = 0; i < src.length; i++) {
                command[options.length + i] = src[i];
            }
        }

        return generalExecutor(command, outputs);
        }
        else {
            String msg = MessageFormat.format(MsgHandler.getString("638",
                    "Cannot find any files in directory: {0}\nPlease check the directory manually"),
                    dirToCompile.getPath());
            mm.getMessageManager().addMessageError(msg);

            return -1;
        }
    }

    /**
     * Performs the command and returns the exit code
     * @param command array containing the command to perform
     * @param outputs array receiving the stdout and stderr of the command
     * @return returns the exit code of the command.
     */
    public static int generalExecutor(String[] command, String[] outputs) {
        // The full command line is logged before the process starts.
        String cmdButPath = MessageFormat.format(MsgHandler.getString("504", "Executing command: {0}"),
                getCmdString(command));
        MasterModel.getMasterModel().getMessageManager().addMessageInfo(cmdButPath);

        int code = execCommand(command, outputs);

        // On a zero exit both streams and the code are logged as information, otherwise through
        // the output channel; a null stream entry, as left by a failed launch, yields only the
        // bare label.
        if (code == 0) {
            MasterModel.getMasterModel().getMessageManager().addMessageInfo(getStdoutMsg(outputs[0])); //stdout
            MasterModel.getMasterModel().getMessageManager().addMessageInfo(getStderrMsg(outputs[1])); //stderr
            MasterModel.getMasterModel().getMessageManager().addMessageInfo(getResultMsg(code)); //command return
        }
        else {
            MasterModel.getMasterModel().getMessageManager().addMessageOutput(getStdoutMsg(outputs[0])); //stdout
            MasterModel.getMasterModel().getMessageManager().addMessageOutput(getStderrMsg(outputs[1])); //stderr
            MasterModel.getMasterModel().getMessageManager().addMessageOutput(getResultMsg(code)); //command return
        }

        return code;
    }

    /**
     * Returns the command string
     * @param command array containing the command to perform
     * @return returns a String containing the command to perform.
     */
    private static String getCmdString(String[] command) {
        StringBuffer msg = new StringBuffer();

        // Every element is followed by a space, so the logged line ends with one.
        for (int i = 0; i < command.length; i++) {
            msg.append(command[i] + " ");
        }

        return msg.toString();
    }

    /**
     * Return the msg for stdout
     * @param stdout stdout of the command.
     * @return returns a String with stdout.
     */
    private static String getStdoutMsg(final String stdout) {
        // Null or whitespace-only output gives the bare label without a line break.
        if ((stdout == null) || (stdout.trim().length() == 0)) {
            return MsgHandler.getString("505", "Stdout: ");
        }
        else {
            return MessageFormat.format(MsgHandler.getString("506", "Stdout:\n{0}"), stdout);
        }
    }

    /**
     * Return the msg for stderr
     * @param stderr stderr of the command.
     * @return Returns a String with stderr
     */
    private static String getStderrMsg(final String stderr) {
        if ((stderr == null) || (stderr.trim().length() == 0)) {
            return MsgHandler.getString("507", "Stderr: ");
        }
        else {
            return MessageFormat.format(MsgHandler.getString("508", "Stderr:\n{0}"), stderr);
        }
    }

    /**
     * Return the msg for the result code
     * @param code result code of the command.
     * @return Returns a String with the result code of the command
     */
    private static String getResultMsg(final int code) {
        return MessageFormat.format(MsgHandler.getString("509", "Command returned: {0}"),
                new Integer(code));
    }

    /**
     * Executes a command using a runtime and waits for its completion.
     * @param command Command and parameters to execute.
     * @return Exit value of the Runtime if it was executed correctly.
     */
    private static int execCommand(String[] command, String[] outputs) {
        Process process = null;

        try {
            // The array form of exec passes each element as one argument without shell parsing; a
            // launch failure is logged and reported as -1.
            process = Runtime.getRuntime().exec(command);
        }
        catch (IOException e) {
            String msg = MessageFormat.format(MsgHandler.getString("639", "Error executing command: {0}"),
                    e.toString());
            MasterModel.getMasterModel().getMessageManager().addMessageError(msg);

            return -1;
        }

        return waitForCommand(process, outputs);
    }

    /**
     * Wait for the output streams operations to finish
     * @param process the runnable command.
     * @return Returns the exit status code of the command.
     */
    private static int waitForCommand(Process process, String[] outputs) {
        int code = 0;

        // Both pipes are drained on their own threads while the process runs, so output in one
        // pipe cannot stall the child; both readers are joined before the exit code is read, so
        // the buffers are complete when copied.
        StreamReaderRunnable stdout = new StreamReaderRunnable(process.getInputStream());
        Thread outThread = new Thread(stdout);
        outThread.start();

        StreamReaderRunnable stderr = new StreamReaderRunnable(process.getErrorStream());
        Thread errThread = new Thread(stderr);
        errThread.start();

        try {
            outThread.join();
            errThread.join();
            code = process.waitFor();
        }
        catch (InterruptedException e) {
            String msg = MessageFormat.format(MsgHandler.getString("640", "Error waiting for process: {0}"),
                    e.toString());
            MasterModel.getMasterModel().getMessageManager().addMessageError(msg);

            // An interruption returns -1 and leaves outputs untouched.
            return -1;
        }

        // outputs needs at least two slots: stdout goes to index 0, stderr to index 1.
        outputs[0] = stdout.getBuffer(); //sets stdout
        outputs[1] = stderr.getBuffer(); //sets stderr

        return code;
    }

    /**
     * Invoked when some of the concrete widgets for one specific action perform an actionPerformed
     * event.
     * It might be that <code>ActionEvent</code> its compilation or generation of the javadoc.
     * @param ae the ActionEvent
     */
    public void actionPerformed(final ActionEvent ae) {
        // The work runs on a new thread so a long external command does not block the Swing event
        // dispatch thread.
        Thread t = new Thread() {
            public void run() {
                // Any event whose source is not the compile button and whose action command is not
                // the localized COMPILE label starts documentation generation.
                if ((jbtCompile == ae.getSource()) ||
                        ae.getActionCommand().equals(Constants.COMPILE)) {
                    // The captured streams are discarded afterwards; results reach the user only
                    // through the message manager.
                    String[] outputs = new String[2];
                    compile(outputs);
                }
                else {
                    String[] outputs = new String[2];
                    javadoc(outputs);
                }
            }
        };
        t.start();
    }

    /**
     * Sets the JButton of the compilation.
     * @param jbtCompile <code>JButton</code> of the compilation.
     */
    public void setCompile(JButton jbtCompile) {
        // Needed for clicks on that button to be recognised by identity; other sources fall back
        // to the action command.
        this.jbtCompile = jbtCompile;
    }

    /**
     * Sets the JButton of the generation of the documentation
     * @param jbtDoc <code>JButton</code>
     */
    public void setDoc(JButton jbtDoc) {
        this.jbtDoc = jbtDoc;
    }
}
