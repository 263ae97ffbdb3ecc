/*
 * Drives the project jobs through the same dialogs and actions the menus use, with each test on a
 * fresh JobFixture built in a JUnit temporary folder and disposed afterwards. Tests find a
 * dialog's text fields by type and order, press buttons by their label, and set option-pane
 * answers ahead of time with JobFixture.answer, whose returned list holds the messages those panes
 * showed. Results are checked on the master model and on the project objects, and by reading the
 * written .iap files back with Project.read.
 */
package com.hp.ov.activator.servicebuilder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.dialog.ActivationServerSettingsDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.NewProjectDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.ServiceBuilderSettingsDialog;
import com.hp.ov.activator.util.ActivatorVersion;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs B1-B5 and B7-B10: projects, the Edit menu, settings and About, through the code the menu
 * items call. Exit (B6) is in ExitJobTest. */
public class ProjectJobsTest {
    /**
     * A new folder is made for each test and deleted after it, so project files from one test
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Rebuilt for each test in setUp; gives the frame, the master model fx.mm and a project home
     * under the temporary folder.
     */
    JobFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new JobFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // An @After method runs whether the test passed or failed, so the fixture is released
        // every time.
        fx.dispose();
    }

    /** B1: the dialog's Finish creates and selects the project; the window then writes it. */
    @Test
    public void newProjectDialogCreatesProject() throws Exception {
        NewProjectDialog d = new NewProjectDialog(fx.frame);
        d.setModel(fx.mm);
        // The fields are taken in order: project name, .iap file, project folder.
        List<JTextField> f = JobFixture.find(d.getContentPane(), JTextField.class);
        f.get(0).setText("beta");
        f.get(1).setText(fx.home() + "/beta.iap");
        f.get(2).setText(fx.home() + "/beta");
        // The name and file are both new here, so no option pane is expected and the click can run
        // on the test thread.
        JobFixture.button(d.getContentPane(), "Finish").doClick();
        assertFalse(d.isCancelled());
        assertEquals("beta", fx.mm.getSelectedProject());
        fx.mm.getProject("beta").writeProject();
        assertEquals("beta", Project.read(new File(fx.home(), "beta.iap")).getName());
        // a second project on the same file is refused and the dialog stays open
        d = new NewProjectDialog(fx.frame);
        d.setModel(fx.mm);
        f = JobFixture.find(d.getContentPane(), JTextField.class);
        f.get(0).setText("beta2");
        f.get(1).setText(fx.home() + "/beta.iap");
        f.get(2).setText(fx.home() + "/beta");
        List<String> msg = JobFixture.answer("OK");
        // The refusal shows a modal option pane, so the click runs on the event thread; the "OK"
        // answer set up just before closes the pane so that invokeAndWait can return.
        SwingUtilities.invokeAndWait(JobFixture.button(d.getContentPane(), "Finish")::doClick);
        // A refused Finish leaves isCancelled true, which is the reverse of the accepted Finish
        // above.
        assertTrue(d.isCancelled());
        assertTrue(msg.toString(), msg.get(0).startsWith("A project with this name already exists"));
    }

    /** B4 then B2: Save writes the .iap and one XML per compound task; Open reads all back. */
    @Test
    public void saveAndOpenKeepPARsFilesAndCompoundTasks() throws Exception {
        Project p = fx.alpha();
        p.writeProject();
        assertFalse(p.isDirty());
        // One XML file per compound task, named by namespace and name: fin.Billing and
        // GLOBAL.OrderFlow for the fixture's two tasks.
        assertTrue(new File(fx.home(), "alpha/fin.Billing.xml").isFile());
        assertTrue(new File(fx.home(), "alpha/GLOBAL.OrderFlow.xml").isFile());
        fx.mm.removeProject("alpha");
        Project q = Project.read(new File(fx.home(), "alpha.iap"));
        // addProject takes a project once: the re-read alpha gives true, and a second copy of the
        // same file gives false.
        assertTrue(fx.mm.addProject(q));
        assertFalse(fx.mm.addProject(Project.read(new File(fx.home(), "alpha.iap"))));
        assertEquals(2, q.getPARs().size());
        PAR billing = (PAR) q.getPARs().get(1);
        assertEquals("fin.billing", billing.toString());
        assertEquals("charge", ((AtomicService) billing.getAtomicServices().get(0)).getName());
        assertEquals(Arrays.asList("account", "amount"), Arrays.asList(((AtomicService) billing.getAtomicServices().get(0)).getArgs()));
        assertEquals("billing.properties", ((PARFile) billing.getPARFiles().get(0)).getName());
        assertTrue(((PARFile) billing.getPARClasses().get(0)).isMainClass());
        FunctionalService of = (FunctionalService) q.getFunctionalServices().get(1);
        assertEquals("GLOBAL.OrderFlow", of.toString());
        assertEquals("fin.Billing", of.getCalledService(1).toString());
        // Parameters come back as pipe-separated strings that keep their empty fields:
        // customer|cust| ends in an empty third field, and amount||10 has an empty middle one.
        assertEquals("customer|cust|", of.getCalledService(0).getParams()[0]);
        assertEquals("amount||10", ((FunctionalService) q.getFunctionalServices().get(0)).getCalledService(0).getParams()[1]);
        assertEquals(Arrays.asList("cust", "item", "acct", "account"), Arrays.asList(of.getService().getParams()));
        assertFalse(q.isDirty());
    }

    /** B3: the Reopen submenu lists the newest project first, each file once, at most
     * MAX_HISTORY entries, and its item's path reads the project back. */
    @Test
    public void recentListKeepsNewestFirstOnceEach() throws Exception {
        HistoryModel hm = fx.mm.getHistoryModel();
        // i runs from 0 to MAX_HISTORY inclusive, which makes one project more than the list may
        // hold, so the oldest must drop out.
        for (int i = 0; i <= HistoryModel.MAX_HISTORY; i++) {
            fx.mm.createProject("p" + i, fx.home() + "/p" + i + ".iap", fx.home() + "/p" + i, null).writeProject();
        }
        // Removing p2 and adding it again makes p2 the newest entry without listing its file
        // twice.
        fx.mm.removeProject("p2");
        fx.mm.addProject(Project.read(new File(fx.home(), "p2.iap")));
        // With MAX_HISTORY of 5, p0..p5 are written in order and p2 then moves to the front,
        // giving p2, p5, p4, p3, p1; p0 drops out.
        String[] recent = hm.getRecentProjectFiles();
        assertEquals(HistoryModel.MAX_HISTORY, recent.length);
        assertEquals(fx.home() + "/p2.iap", recent[0]);
        assertEquals(fx.home() + "/p5.iap", recent[1]);
        assertEquals(fx.home() + "/p1.iap", recent[4]);
        assertEquals("p5", Project.read(new File(recent[1])).getName());
    }

    /** B5: the popup's Close Project asks for a dirty project, saves it and closes it. */
    @Test
    public void closeProjectSavesDirtyProjectOnYes() throws Exception {
        Project p = fx.alpha();
        p.setDescription("changed");
        fx.mm.setSelectedProject("alpha");
        List<String> msg = JobFixture.answer("Yes");
        // The "Yes" answer to the changed-project question is what makes the close save alpha
        // before closing it.
        fx.action(Constants.CLOSE_PROJECT);
        assertTrue(msg.get(0).contains("alpha has changed"));
        assertTrue(fx.mm.getSelectedProject() == null);
        assertEquals("changed", Project.read(new File(fx.home(), "alpha.iap")).getDescription());
    }

    /** B7: the Edit items act on the file open in the editor; Clean empties the messages. */
    @Test
    public void editMenuActsOnOpenFile() throws Exception {
        Project p = fx.alpha();
        // The first file of the first PAR, which the fixture fills with key=orders.
        final PARFile file = (PARFile) ((PAR) p.getPARs().get(0)).getPARFiles().get(0);
        // putFile changes Swing components, so it runs on the event thread and the editor is
        // looked up only after it returns.
        SwingUtilities.invokeAndWait(() -> fx.mam.putFile(file));
        final JTextArea ed = JobFixture.find(fx.main, JTextArea.class).get(0);
        assertEquals("key=orders\n", ed.getText());
        // The texts are carried out of the lambda in an array, because the lambda cannot assign
        // local variables.
        final String[] step = new String[3];
        // All the edit steps run in one event-thread task, so no other event can change the
        // selection or the clipboard between them.
        SwingUtilities.invokeAndWait(() -> {
            fx.edit[4].doClick(); // Select All
            fx.edit[2].doClick(); // Copy
            fx.edit[1].doClick(); // Cut
            step[0] = ed.getText();
            fx.edit[0].doClick(); // Undo
            step[1] = ed.getText();
            // With the caret at the start, Paste inserts the copied text before the restored text,
            // which doubles it.
            ed.setCaretPosition(0);
            fx.edit[3].doClick(); // Paste
            step[2] = ed.getText();
        });
        assertEquals("", step[0]);
        assertEquals("key=orders\n", step[1]);
        assertEquals("key=orders\nkey=orders\n", step[2]);
        JTextPane jtp = new JTextPane();
        MessageManager m = new MessageManager(jtp);
        m.addMessageInfo("something");
        m.clean();
        assertEquals(0, jtp.getDocument().getLength());
    }

    /** B8: both settings dialogs store what the later jobs read; a bad value is refused. */
    @Test
    public void settingsDialogsStoreValues() throws Exception {
        File home2 = tmp.newFolder("home2");
        ServiceBuilderSettingsDialog sb = new ServiceBuilderSettingsDialog(fx.frame);
        sb.setModel(fx.mm);
        List<JTextField> f = JobFixture.find(sb.getContentPane(), JTextField.class);
        // Field 0 is the project home and field 1 the XML functional-service home, as the asserts
        // read them back.
        f.get(0).setText(home2.getPath());
        f.get(1).setText(fx.dir.getPath());
        JobFixture.button(sb.getContentPane(), "Finish").doClick();
        assertEquals(home2.getPath(), fx.mm.getHistoryModel().getProjectHome());
        assertEquals(fx.dir.getPath(), fx.mm.getHistoryModel().getXMLFunctionalServiceHome());
        ActivationServerSettingsDialog as = new ActivationServerSettingsDialog(fx.frame);
        as.setModel(fx.mm);
        f = JobFixture.find(as.getContentPane(), JTextField.class);
        // Field 1 of the server dialog is the port; the non-number x9 must be refused with the
        // message checked below.
        f.get(1).setText("x9");
        List<String> msg = JobFixture.answer("OK");
        SwingUtilities.invokeAndWait(JobFixture.button(as.getContentPane(), "Finish")::doClick);
        assertEquals("Invalid port value: x9", msg.get(0));
        f.get(1).setText("9999");
        // The same dialog then accepts 9999; no proxy field is set, so the proxy host stays null.
        JobFixture.button(as.getContentPane(), "Finish").doClick();
        assertEquals(9999, fx.mm.getHistoryModel().getActivationServerPort());
        assertNull(fx.mm.getHistoryModel().getProxyHost());
    }

    /** B9: Help > About shows the title with the version. */
    @Test
    public void aboutShowsVersion() throws Exception {
        List<String> msg = JobFixture.answer("OK");
        fx.action(Constants.ABOUT);
        assertTrue(msg.get(0), msg.get(0).startsWith("Service Builder " + ActivatorVersion.getVersion()));
    }

    /** B10: Project Properties changes only the description and marks the project dirty. */
    @Test
    public void projectPropertiesSetsDescription() throws Exception {
        Project p = fx.mm.createProject("gamma", fx.home() + "/gamma.iap", fx.home() + "/gamma", "old");
        p.writeProject();
        fx.mm.setSelectedProject("gamma");
        // The handler is set up before the action opens the dialog; it types the new description
        // and presses Finish.
        JobFixture.onDialog(JTextArea.class, null, d -> {
            JobFixture.find(d, JTextArea.class).get(0).setText("new text");
            JobFixture.button(d, "Finish").doClick();
        });
        fx.action(Constants.PROJECT_PROPERTIES);
        assertEquals("new text", p.getDescription());
        assertEquals("gamma", p.getName());
        // Dirty here means the new description is held in memory only and has not been written.
        assertTrue(p.isDirty());
    }

    /** The project tree, as the main window builds it, gives assistive tools each node's place
     * under its parent, down to the tasks and files of each plug-in. */
    @Test
    public void projectTreeGivesEachNodeItsIndex() throws Exception {
        fx.alpha();
        // The walk starts at the tree's first accessible child, so every node below it, down to
        // the files, is checked.
        assertIndices(new JTree(fx.mm.getAtomicServicesModel()).getAccessibleContext().getAccessibleChild(0).getAccessibleContext());
    }

    /**
     * Depth-first: at every level, the child at position i must report i as its index in its
     * parent.
     */
    private static void assertIndices(AccessibleContext parent) {
        for (int i = 0; i < parent.getAccessibleChildrenCount(); i++) {
            AccessibleContext child = parent.getAccessibleChild(i).getAccessibleContext();
            assertEquals(i, child.getAccessibleIndexInParent());
            assertIndices(child);
        }
    }
}
