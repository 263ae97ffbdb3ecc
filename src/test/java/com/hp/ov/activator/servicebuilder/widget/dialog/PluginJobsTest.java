/*
 * Runs the plug-in jobs against one main window and one project that every test shares. setUp
 * copies the config with its work/ paths moved into a temp folder, builds MasterModel and
 * HPIAServiceBuilderWindow on the event thread, creates the demo project on a folder given
 * relative to the working directory, and adds plug-ins alpha and beta through the New Plug-in
 * dialog. Tests keep changing that shared state, so each later check looks for names its own test
 * added. Helpers drive the UI: edt runs code on the event thread while the test thread answers
 * every option pane, press and popup send mouse presses and menu clicks to tree rows, and find
 * walks the showing components. Work that completes in the background, such as file copies and the
 * editor's task sync, is waited for by polling with short sleeps.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.servicebuilder.action.GenerateDeploymentDescriptor;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.Doc2PARSynchronizer;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilder.widget.HPIAServiceBuilderWindow;
import com.hp.ov.activator.servicebuilder.widget.JobFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs B11-B15: the New Plug-in wizard, the PAR popup items, atomic tasks, plug-in files and the
 * file editor, run through the dialogs and actions the menu and popup items call, in a main window
 * on a project with a relative folder.
 */
public class PluginJobsTest implements Constants {

    /**
     * Static and set up once for the class, so each test sees the plug-ins and files left by the
     * tests run before it.
     */
    static File tmp;
    static MasterModel mm;
    static HPIAServiceBuilderWindow win;
    static Project project;
    static PAR alpha, beta;

    @BeforeClass
    public static void setUp() throws Exception {
        tmp = Files.createTempDirectory("sb#jobs").toFile();
        // The shipped config is read from etc/ relative to the working directory, and each work/
        // in it is prefixed with the temp folder, so every project file is written under tmp.
        String cfg = new String(Files.readAllBytes(new File("etc/servicebuilder.xml").toPath()), StandardCharsets.UTF_8)
                .replace("work/", tmp + "/work/");
        File cfgFile = new File(tmp, "config.xml");
        Files.write(cfgFile.toPath(), cfg.getBytes(StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> {
            mm = new MasterModel(cfgFile.getPath());
            win = new HPIAServiceBuilderWindow(mm, new JWindow());
        });
        // A relative folder, as the shipped config's relative project_home gives; the '#' in the
        // temp name needs a proper file URL wherever a file of the project is shown.
        String dir = new File("").getAbsoluteFile().toPath().relativize(new File(tmp, "work/projects/demo").toPath()).toString();
        // The .iap path is absolute while the project folder is relative; later tests compare
        // canonical files for that reason.
        project = mm.createProject("demo", tmp + "/work/projects/demo.iap", dir, "Demo");
        // alpha gets the namespace acme, so its root folder is acme.alpha; beta passes null, which
        // leaves the private option off.
        alpha = newPAR("alpha", "com.example.alpha", "acme");
        beta = newPAR("beta", "com.example.beta", null);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> win.dispose());
        // Reverse order puts every file before the folder that holds it, so each folder is already
        // empty when it is deleted.
        Files.walk(tmp.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }

    /** Runs r on the event thread, answering each option pane it shows; returns their messages. */
    static List<String> edt(Runnable r, int answer) throws Exception {
        // shown keeps the messages in the order they appeared; answered stops one pane, which
        // stays visible until it closes, from being counted or answered twice.
        List<String> shown = new ArrayList<String>();
        List<JOptionPane> answered = new ArrayList<JOptionPane>();
        // Holds whatever r threw on the event thread so the test thread can throw it again below.
        Throwable[] failed = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater rather than invokeAndWait: the test thread must stay free to poll for modal
        // panes that r opens, and r cannot return while such a pane waits.
        SwingUtilities.invokeLater(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failed[0] = t;
            } finally {
                done.countDown();
            }
        });
        // Every 50 ms until r has finished, each visible window is searched for an option pane not
        // yet answered.
        while (!done.await(50, TimeUnit.MILLISECONDS)) {
            for (Window w : Window.getWindows()) {
                JOptionPane op = w.isVisible() ? find(w, JOptionPane.class) : null;
                if (op != null && !answered.contains(op)) {
                    answered.add(op);
                    shown.add(String.valueOf(op.getMessage()));
                    // Setting the value on the event thread is what closes the pane's dialog and
                    // lets the call that showed it return with that answer.
                    SwingUtilities.invokeLater(() -> op.setValue(answer));
                }
            }
        }
        // Errors, including failed assertions inside r, are thrown again as they are so JUnit
        // reports them; other throwables are wrapped.
        if (failed[0] instanceof Error) throw (Error) failed[0];
        if (failed[0] != null) throw new RuntimeException(failed[0]);
        // An empty list means no pane appeared, which the tests check as "[]".
        return shown;
    }

    /** The main area: right of the tree, above the messages. */
    static Container mainArea() {
        // The first showing split pane found depth-first is the outer one; its top is a second
        // split whose right side holds the main area.
        JSplitPane ver = find(win.getContentPane(), JSplitPane.class);
        return (Container) ((JSplitPane) ver.getTopComponent()).getRightComponent();
    }

    /** The editor's Modified field, last on its tool bar (after the Save button). */
    static String modified() {
        // The first showing button in the main area is the Save button, so its parent is the tool
        // bar, and the last component there is the Modified field.
        Container tools = find(mainArea(), JButton.class).getParent();
        return ((JTextField) tools.getComponent(tools.getComponentCount() - 1)).getText().trim();
    }

    /**
     * Depth-first: a matching child is returned before its own children are searched, components
     * not showing are skipped, and null means no match.
     */
    static <T> T find(Container c, Class<T> k) {
        for (Component child : c.getComponents()) {
            if (k.isInstance(child) && child.isShowing()) return k.cast(child);
            T t = child instanceof Container ? find((Container) child, k) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Tools > New Plug-in... as PluginWizard opens it, filled in and finished. */
    static PAR newPAR(String name, String pkg, String ns) throws Exception {
        edt(() -> {
            // The project is selected first, so the wizard adds the plug-in to demo.
            mm.setSelectedProject("demo");
            PluginWizardGeneralDialog d = new PluginWizardGeneralDialog(win);
            d.setModel(mm);
            d.jtfName.setText(name);
            d.jtfClassName.setText(name);
            d.jtfPackageName.setText(pkg);
            // Minor 2 is what produces the @version 1.2.0 checked in the generated main class.
            d.jtfMinor.setText("2");
            d.jrbPrivate.setSelected(ns != null);
            d.jtfNameSpace.setText(ns);
            d.jrbArguments.setSelected(true);
            d.jtfLocking.setText("1, 2");
            d.jtfCount.setText("2");
            // A false finish throws an AssertionError on the event thread, which edt throws again
            // on the test thread.
            assertTrue(d.finish());
        }, JOptionPane.OK_OPTION);
        // The new plug-in is taken as the last entry in the project's list.
        return (PAR) project.getPARs().get(project.getPARs().size() - 1);
    }

    /** A mouse press on node's row in the project tree (all rows expanded). */
    static void press(Object node, int button) {
        JTree tree = find(win.getContentPane(), JTree.class);
        // getRowCount is read again on each pass, so rows that appear as their parents expand are
        // expanded in turn.
        for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent() == node) {
                Rectangle r = tree.getRowBounds(i);
                // The modifier mask is chosen to match the button, so the tree sees a left press
                // or a right press as one.
                int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
                // The press is placed 5 pixels inside the row's bounds; dispatchEvent delivers it
                // before it returns, so the popup is already open when popup reads it.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, mask, r.x + 5, r.y + 5, 1, true, button));
            }
        }
    }

    /** A right press on node, then a click on the popup's item. */
    static List<String> popup(Object node, String item, int answer) throws Exception {
        return edt(() -> {
            press(node, MouseEvent.BUTTON3);
            // The popup that the right press opened is the first element of the current menu
            // selection path.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            for (Component c : menu.getComponents()) {
                // Each item whose text matches is clicked; if no text matches, nothing is clicked.
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) ((JMenuItem) c).doClick();
            }
        }, answer);
    }

    /** A left click on node. */
    static void click(Object node) throws Exception {
        edt(() -> press(node, MouseEvent.BUTTON1), JOptionPane.OK_OPTION);
    }

    /**
     * Sets what a tree click would select, in order: project, plug-in, component and object; the
     * dialogs below read these selections.
     */
    static void select(PAR par, PARComponent pc, Object o) {
        mm.setSelectedProject("demo");
        mm.setSelectedPAR(par);
        mm.setSelectedPARComponent(pc);
        mm.setSelectedObject(o);
    }

    static PARFile mainClass(PAR par) {
        // The main class is taken as the first class entry of the plug-in.
        return (PARFile) par.getPARClasses().get(0);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newPlugInWizardWritesFoldersAndMainClass() throws Exception {
        assertEquals("acme", alpha.getNameSpace());
        for (String d : new String[] { "classes", "scripts", "files", "lib", "preprov", "MANIFEST", "src" }) {
            // The namespace acme goes in front of the plug-in name, which gives the root folder
            // acme.alpha.
            assertTrue(d, new File(tmp, "work/projects/demo/acme.alpha/" + d).isDirectory());
        }
        String src = read(new File(tmp, "work/projects/demo/acme.alpha/src/com/example/alpha/alpha.java"));
        assertTrue(src.startsWith("package com.example.alpha;"));
        assertTrue(src.contains("@version  1.2.0") && src.contains("public class alpha extends PARPlugin"));
        assertTrue(mainClass(alpha).isMainClass());
        // A bad package or a lock count that is no number is refused with its message.
        List<String> shown = edt(() -> {
            PluginWizardGeneralDialog d = new PluginWizardGeneralDialog(win);
            d.setModel(mm);
            d.jtfName.setText("delta");
            d.jtfClassName.setText("delta");
            d.jtfPackageName.setText("bad package");
            assertFalse(d.finish());
            d.jtfPackageName.setText("ok.pkg");
            d.jrbArguments.setSelected(true);
            d.jtfCount.setText("x");
            assertFalse(d.finish());
            d.dispose();
        }, JOptionPane.OK_OPTION);
        assertEquals("[You must introduce a valid package name., Lock Count parameters field must contain a numerical value]",
                shown.toString());
        // The probe PAR carries the name delta; neither refused finish may have added it.
        assertFalse(project.getPARs().contains(new PAR("delta", null, "delta", 1, 0, 0, PAR.GLOBAL, 0)));
    }

    @Test
    public void parPopupItemsEditAndShowTheDescriptor() throws Exception {
        PAR gamma = newPAR("gamma", "g", null);
        select(gamma, null, null);
        // setPAR makes the dialog edit gamma in place: revision 7 and lock count 3.
        edt(() -> {
            PluginWizardGeneralDialog d = new PluginWizardGeneralDialog(win);
            d.setPAR(gamma);
            d.setModel(mm);
            d.jtfRevision.setText("7");
            d.jtfCount.setText("3");
            assertTrue(d.finish());
            PluginWizardConfigurationParametersDialog c = new PluginWizardConfigurationParametersDialog(win);
            c.setModel(mm);
            c.jtConfParams.setValueAt("timeout", 0, 0);
            c.jtConfParams.setValueAt("30", 0, 1);
            // Row 1 gets a name but no value, and the descriptor writes it with value="".
            c.jtConfParams.setValueAt("flag", 1, 0);
            assertTrue(c.finish());
        }, JOptionPane.OK_OPTION);
        assertEquals(7, gamma.getRevision());
        assertEquals(3, gamma.getLockCount());
        assertEquals(2, gamma.getConfigParams().length);
        // Deployment Descriptor needs a task; it writes par.xml and shows it as text.
        gamma.getAtomicServices().add(new AtomicService("run", 0, "host", null));
        // "[]" shows that no option pane appeared.
        assertEquals("[]", popup(gamma, SEE_DEPLOYMENT_DESCRIPTOR, JOptionPane.OK_OPTION).toString());
        String xml = read(new File(gamma.getRootDir(), "MANIFEST/par.xml"));
        assertTrue(xml, xml.contains("<Version major=\"1\" minor=\"2\" revision=\"7\"/>")
                && xml.contains("<Param name=\"flag\" value=\"\"/>") && xml.contains("<Name>run</Name>"));
        JEditorPane shown = find(mainArea(), JEditorPane.class);
        // The editor pane is filled after the popup returns, so its text is polled up to 100
        // times, 50 ms apart.
        for (int i = 0; i < 100 && !shown.getText().contains("<Name>gamma</Name>"); i++) Thread.sleep(50);
        assertTrue(shown.getText().contains("<Name>gamma</Name>"));
        // Update copies a file whose original is newer.
        File orig = new File(tmp, "g.txt");
        Files.write(orig.toPath(), "v1".getBytes());
        File inPAR = new File(gamma.getRootDir(), "files/g.txt");
        Files.write(inPAR.toPath(), "v0".getBytes());
        gamma.getPARFiles().add(new PARFile("g.txt", orig, inPAR, null, PARComponent.FILE));
        // The origin is moved 5 s ahead so it is newer than the copy written just after it; this
        // is what makes Update copy it.
        orig.setLastModified(orig.lastModified() + 5000);
        popup(gamma, UPDATE, JOptionPane.OK_OPTION);
        // The copy also happens after the popup returns, so the file's content is polled for.
        for (int i = 0; i < 100 && !read(inPAR).equals("v1"); i++) Thread.sleep(50);
        assertEquals("v1", read(inPAR));
        // Remove From Project asks "Are you sure?", and YES removes gamma.
        assertEquals("[Are you sure?]", popup(gamma, REMOVE_FROM_PROJECT, JOptionPane.YES_OPTION).toString());
        assertFalse(project.getPARs().contains(gamma));
    }

    @Test
    public void newAtomicTaskGoesIntoTheSelectedParsMainClass() throws Exception {
        // Showing beta's main class last makes betaDoc the document shown in the editor.
        click(mainClass(alpha));
        click(mainClass(beta));
        Document betaDoc = mm.getMainClassDocument();
        // The task goes into alpha's main class, the one selected, even though beta's document is
        // the one shown.
        select(alpha, alpha.getAtomicServices(), null);
        List<String> shown = popupNewTask("addUser", "host, user");
        assertEquals("[]", shown.toString());
        Document alphaDoc = mm.getMainClassDocument();
        // The generated signature takes int op before the typed parameters.
        assertTrue(alphaDoc.getText(0, alphaDoc.getLength()).contains("public ExecutionDescriptor task_addUser (int op, String host, String user)"));
        assertFalse(betaDoc.getText(0, betaDoc.getLength()).contains("task_addUser"));
        assertEquals("[Element already exists: addUser]", popupNewTask("addUser", "host").toString());
        // op is refused because every generated signature already starts with int op, which makes
        // it a duplicate.
        assertEquals("[Invalid parameters for the Atomic Task.\nThey may be invalid Java identifiers or be duplicated.]",
                popupNewTask("other", "op").toString());
        // Properties... changes the description only.
        AtomicService as = (AtomicService) alpha.getAtomicServices().get(new AtomicService("addUser"));
        select(alpha, alpha.getAtomicServices(), as);
        edt(() -> {
            PluginWizardAtomicServiceDialog d = new PluginWizardAtomicServiceDialog(win);
            d.setAtomicService(as);
            d.setModel(mm);
            d.jtaDescription.setText("Adds a user");
            assertTrue(d.finish());
        }, JOptionPane.OK_OPTION);
        AtomicService changed = (AtomicService) alpha.getAtomicServices().get(as);
        assertEquals("Adds a user", changed.getDescription());
        // split().length - 1 counts the occurrences of task_addUser: one means Properties did not
        // add a second method.
        assertEquals(1, alphaDoc.getText(0, alphaDoc.getLength()).split("task_addUser").length - 1);
    }

    /** Atomic Tasks popup > New Element... as PluginWizard opens it, filled in and finished. */
    static List<String> popupNewTask(String name, String params) throws Exception {
        // The result of finish is not used; the test sees a refusal only through the messages that
        // edt collects.
        return edt(() -> {
            PluginWizardAtomicServiceDialog d = new PluginWizardAtomicServiceDialog(win);
            d.setModel(mm);
            d.jtfName.setText(name);
            d.jtaParameters.setText(params);
            d.finish();
            d.dispose();
        }, JOptionPane.OK_OPTION);
    }

    @Test
    public void filesAreAddedUnderTheParRootAndWrittenRelativeToIt() throws Exception {
        File orig = new File(tmp, "run.sh");
        Files.write(orig.toPath(), "echo run".getBytes());
        // With beta's scripts selected, the Files dialog adds the script there.
        select(beta, beta.getPARScripts(), null);
        edt(() -> {
            PluginWizardFilesDialog d = new PluginWizardFilesDialog(win);
            d.setModel(mm);
            d.jtfOrigin.setText(orig.getPath());
            d.jtfInterpreter.setText("/bin/sh");
            assertTrue(d.finish());
        }, JOptionPane.OK_OPTION);
        PARFile pf = (PARFile) beta.getPARScripts().get(0);
        // The copy goes into scripts/ under the plug-in root, keeping the origin's file name.
        assertEquals(new File(beta.getRootDir(), "scripts/run.sh"), pf.getInPARFile());
        // The copy is written in the background, so the test waits until the file is no longer
        // empty.
        for (int i = 0; i < 100 && pf.getInPARFile().length() == 0; i++) Thread.sleep(50);
        assertEquals("echo run", read(pf.getInPARFile()));
        // Properties... renames the entry.
        select(beta, beta.getPARScripts(), pf);
        edt(() -> {
            PluginWizardFilesDialog d = new PluginWizardFilesDialog(win);
            d.setModel(mm);
            d.setPARFile(pf);
            // setPARFile makes the dialog edit the existing entry; the new symbolic name becomes
            // its name attribute.
            d.jtfSymbolicName.setText("runner");
            assertTrue(d.finish());
        }, JOptionPane.OK_OPTION);
        project.writeProject();
        String iap = read(new File(project.getFile()));
        // The .iap keeps file_origin, while the par.xml below leaves it out.
        assertTrue(iap, iap.contains("<Script file=\"run.sh\" file_origin=\"" + orig + "\" interpreter=\"/bin/sh\" name=\"runner\"/>"));
        List<?> read = Project.read(new File(project.getFile())).getPARs();
        // The re-read beta is found with indexOf, so it must equal the beta in memory.
        PARFile back = (PARFile) ((PAR) read.get(read.indexOf(beta))).getPARScripts().get(0);
        // Compared as canonical files because the relative project folder can make the two paths
        // read differently.
        assertEquals(pf.getInPARFile().getCanonicalFile(), back.getInPARFile().getCanonicalFile());
        beta.getAtomicServices().add(new AtomicService("ping", 0, "host", null));
        // The descriptor is generated directly; the ping task is added first because the
        // descriptor needs one.
        GenerateDeploymentDescriptor gdd = new GenerateDeploymentDescriptor(project, beta);
        gdd.setModel(mm);
        gdd.doAction();
        assertTrue(read(new File(beta.getRootDir(), "MANIFEST/par.xml")).contains("<Script file=\"run.sh\" interpreter=\"/bin/sh\" name=\"runner\"/>"));
        // Remove From Plug-in deletes the copy; the main class is refused.
        PARFile runner = (PARFile) beta.getPARScripts().get(0);
        // After YES, the entry is removed and its copy inside the plug-in is deleted.
        assertEquals("[Are you sure?]", popup(runner, REMOVE_FROM_PAR, JOptionPane.YES_OPTION).toString());
        assertEquals(0, beta.getPARScripts().getSize());
        assertFalse(runner.getInPARFile().exists());
        // The main class is refused with a message that only needs OK.
        assertEquals("[You cannot delete the plug-in's main class.]", popup(mainClass(beta), REMOVE_FROM_PAR, JOptionPane.OK_OPTION).toString());
    }

    @Test
    public void editorKeepsTasksInStepJumpsToThemAndSaves() throws Exception {
        // SYNC_TIME is static: it is lowered so editor changes reach the plug-in quickly, and the
        // finally block restores it for the other tests.
        int syncTime = Doc2PARSynchronizer.SYNC_TIME;
        Doc2PARSynchronizer.SYNC_TIME = 100;
        try {
            click(mainClass(beta));
            Document doc = mm.getMainClassDocument();
            // The method is inserted into the document as if it were typed, and the editor's sync
            // must find it.
            edt(() -> addMethods(doc, "public ExecutionDescriptor task_edited (int op, String a, String b) { return null; }\n"),
                    JOptionPane.OK_OPTION);
            AtomicService edited = null;
            // The sleep sits in the loop update, so each failed lookup waits 50 ms, up to 100
            // times.
            for (int i = 0; i < 100 && edited == null; i++, Thread.sleep(50)) {
                edited = (AtomicService) beta.getAtomicServices().get(new AtomicService("edited"));
            }
            assertNotNull(edited);
            assertEquals(2, edited.getArgs().length);
            // A left click on the task selects its method in the editor.
            click(edited);
            JTextArea ta = find(mainArea(), JTextArea.class);
            // Clicking a task selects its signature up to the method name.
            assertEquals("public ExecutionDescriptor task_edited", ta.getSelectedText());
            // The editor's Save button writes the file.
            edt(() -> find(mainArea(), JButton.class).doClick(), JOptionPane.OK_OPTION);
            assertTrue(read(mainClass(beta).getInPARFile()).contains("task_edited (int op, String a, String b)"));
            // Each file shows its own Modified state when it is shown again.
            click(mainClass(alpha));
            Document alphaDoc = mm.getMainClassDocument();
            edt(() -> {
                try {
                    alphaDoc.insertString(0, "// edited\n", null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }, JOptionPane.OK_OPTION);
            click(mainClass(beta));
            // beta was saved above and alpha's edit must not carry over to it, so beta shows No.
            assertEquals("No", modified());
        } finally {
            Doc2PARSynchronizer.SYNC_TIME = syncTime;
        }
    }

    /** Update reports a copy whose last write fails, as on a full disk, as an error. */
    @Test
    public void updateReportsAFailedWrite() throws Exception {
        PAR delta = newPAR("delta", "d", null);
        File orig = new File(tmp, "d.txt");
        Files.write(orig.toPath(), "v1".getBytes());
        File inPAR = new File(delta.getRootDir(), "files/d.txt");
        // Through this link the file opens but every write fails, because writes to /dev/full
        // report no space; this needs a system with /dev/full and symbolic links.
        Files.createSymbolicLink(inPAR.toPath(), new File("/dev/full").toPath());
        delta.getPARFiles().add(new PARFile("d.txt", orig, inPAR, null, PARComponent.FILE));
        orig.setLastModified(orig.lastModified() + 5000);
        // The error is shown after the popup call has returned, so it is collected through
        // JobFixture.answer and polled for.
        List<String> shown = JobFixture.answer("OK");
        popup(delta, UPDATE, JOptionPane.OK_OPTION);
        for (int i = 0; i < 100 && shown.isEmpty(); i++) Thread.sleep(50);
        assertTrue(shown.toString(), shown.toString().contains("Error copying file"));
    }

    @Test
    public void clearedParamNamesAreSkippedAndFilesAreAddedOnlyWhenCopied() throws Exception {
        select(alpha, alpha.getPARFiles(), null);
        File orig = new File(tmp, "a.txt");
        Files.write(orig.toPath(), "original".getBytes());
        File sub = new File(alpha.getRootDir(), "files/sub");
        sub.mkdirs();
        List<String> shown = edt(() -> {
            PluginWizardConfigurationParametersDialog c = new PluginWizardConfigurationParametersDialog(win);
            c.setModel(mm);
            c.jtConfParams.setValueAt("timeout", 0, 0);
            // Rows 1 and 2 have their names cleared and are skipped, so only timeout is kept.
            c.jtConfParams.setValueAt("", 1, 0);
            c.jtConfParams.setValueAt("", 2, 0);
            assertTrue(c.finish());
            // Added in the same event-thread task, into alpha's files section that was selected
            // above.
            assertTrue(files(orig, null).finish());
        }, JOptionPane.OK_OPTION);
        assertEquals("[]", shown.toString());
        assertEquals(1, alpha.getConfigParams().length);
        // Adding the same file again keeps the copy in the PAR; a folder as destination adds nothing.
        File inPAR = new File(alpha.getRootDir(), "files/a.txt");
        // The copy is given new content, so a second add that copied again would show up in the
        // check below.
        Files.write(inPAR.toPath(), "edited".getBytes());
        shown = edt(() -> {
            assertFalse(files(orig, null).finish());
            // An existing folder as destination makes the copy fail.
            assertFalse(files(orig, sub).finish());
        }, JOptionPane.OK_OPTION);
        assertEquals("[File already exists under this section: " + orig.getCanonicalFile() + ", Error copying file "
                + orig.getCanonicalFile() + " to " + sub.getCanonicalFile() + "]", shown.toString());
        assertEquals("edited", read(inPAR));
        // Still one entry: neither refused add created one.
        assertEquals(1, alpha.getPARFiles().getSize());
    }

    /** The Files dialog as New Element opens it, with origin and, unless null, destination set. */
    static PluginWizardFilesDialog files(File origin, File dest) {
        PluginWizardFilesDialog d = new PluginWizardFilesDialog(win);
        d.setModel(mm);
        d.jtfOrigin.setText(origin.getPath());
        if (dest != null) {
            // The symbolic name is set only together with a destination.
            d.jtfSymbolicName.setText("other");
            d.jtfDestPAR.setText(dest.getPath());
        }
        return d;
    }

    /** A space before a signature's ')' ends its arguments; the task after it is still read. */
    @Test
    public void editorReadsTasksWithASpaceBeforeTheClosingParenthesis() throws Exception {
        int syncTime = Doc2PARSynchronizer.SYNC_TIME;
        Doc2PARSynchronizer.SYNC_TIME = 100;
        try {
            PAR eps = newPAR("eps", "e", null);
            click(mainClass(eps));
            Document doc = mm.getMainClassDocument();
            // The space before ')' in task_spaced must still end its arguments, and task_later,
            // which follows it, must still be read.
            edt(() -> addMethods(doc, "public ExecutionDescriptor task_spaced (int op, String a, String b ) { return null; }\n"
                    + "public ExecutionDescriptor task_later (int op, String c) { return null; }\n"), JOptionPane.OK_OPTION);
            AtomicService later = null;
            for (int i = 0; i < 100 && later == null; i++, Thread.sleep(50)) {
                later = (AtomicService) eps.getAtomicServices().get(new AtomicService("later"));
            }
            assertNotNull(later);
            // The spaced task keeps its two arguments, a and b.
            assertEquals(2, ((AtomicService) eps.getAtomicServices().get(new AtomicService("spaced"))).getArgs().length);
        } finally {
            Doc2PARSynchronizer.SYNC_TIME = syncTime;
        }
    }

    /** A task typed while the editor's tasks are being read into the plug-in is read in too. */
    @Test
    public void editorReadsTaskTypedWhileReadingTasks() throws Exception {
        int syncTime = Doc2PARSynchronizer.SYNC_TIME;
        Doc2PARSynchronizer.SYNC_TIME = 100;
        click(mainClass(alpha));
        Document doc = mm.getMainClassDocument();
        boolean[] typed = new boolean[1];
        TreeModelListener typing = new TreeModelListener() {
            public void treeNodesInserted(TreeModelEvent e) {
                // The typed flag makes the listener add task_second only once, at the moment
                // task_first is being inserted into the tree.
                if (!typed[0] && new AtomicService("first").equals(e.getChildren()[0])) {
                    typed[0] = true;
                    addMethods(doc, "public ExecutionDescriptor task_second (int op, String a) { return null; }\n");
                }
            }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeNodesChanged(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { }
        };
        // The listener is removed in finally so later tests do not add tasks.
        mm.getAtomicServicesModel().addTreeModelListener(typing);
        try {
            edt(() -> addMethods(doc, "public ExecutionDescriptor task_first (int op, String a) { return null; }\n"), JOptionPane.OK_OPTION);
            Object second = null;
            for (int i = 0; i < 100 && second == null; i++, Thread.sleep(50)) {
                second = alpha.getAtomicServices().get(new AtomicService("second"));
            }
            assertTrue(typed[0]);
            assertNotNull(second);
        } finally {
            mm.getAtomicServicesModel().removeTreeModelListener(typing);
            Doc2PARSynchronizer.SYNC_TIME = syncTime;
        }
    }

    /** New Plug-in whose class file cannot be written makes no main-class entry for it. */
    @Test
    public void newPlugInMakesNoEntryForAClassFileItCannotWrite() throws Exception {
        // A plain file sits where the package folder zz must go, so the class file cannot be
        // written.
        File blocked = new File(tmp, "work/projects/demo/zeta/src/zz");
        blocked.getParentFile().mkdirs();
        Files.write(blocked.toPath(), "a file where the package folder goes".getBytes());
        PAR zeta = newPAR("zeta", "zz.pkg", null);
        // No main-class entry is made for the class that could not be written.
        assertEquals(0, zeta.getPARClasses().getSize());
    }

    /** Types methods into the main class, before its last '}'. */
    static void addMethods(Document doc, String methods) {
        try {
            // Inserted at the last '}', so the methods land inside the class body.
            doc.insertString(doc.getText(0, doc.getLength()).lastIndexOf('}'), methods, null);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }
}
