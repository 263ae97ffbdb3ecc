/*
 * Exercises plug-in archive handling end to end, through the command line in StartTest and through
 * the Swing actions and tree popup. Each test builds the same hand-made plug-in folder with parDir
 * under a per-test temporary root. It packs that folder with -packPAR or with pack, then checks
 * archive entries, exit status and logged message text. Fault tests copy a good archive entry by
 * entry and change one entry, so exactly one of the four consistency tests fails. The GUI test
 * finds the popup item and the file chooser by polling open windows, so it needs a display.
 */
package com.hp.ov.activator.servicebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ov.activator.servicebuilder.action.GenerateJARAction;
import com.hp.ov.activator.servicebuilder.action.ImportAction;
import com.hp.ov.activator.servicebuilder.action.TestAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilder.widget.MessageManager;
import com.hp.ov.activator.servicebuilder.widget.PluginWizard;
import com.hp.ov.activator.servicebuilder.widget.TreeMouseListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plug-in archives: -packPAR, -verifyPAR, -listPARVersion on the command line, the four
 * consistency tests through TestAction, Check Consistency and Add Plug-in Archive on a project.
 */
public class PARArchiveTest {

    static final String CONFIG = StartTest.CONFIG;
    /**
     * MAIN serves both as a path inside the plug-in folder and as the expected archive entry name,
     * so the archive keeps the folder layout.
     */
    static final String MAIN = "src/com/acme/vpn/VpnPlugin.java";
    /**
     * Every file parDir creates is named here: the script under scripts, sub/tmpl.txt under files,
     * setup.sh under preprov and helper.jar under lib. Version 1.2.3 and namespace net are what
     * listPARVersion and the import assertions expect, as net.vpn.
     */
    static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Plugin version=\"1.0\">\n"
            + "<Name>vpn</Name><Version major=\"1\" minor=\"2\" revision=\"3\"/>\n"
            + "<ClassName>com.acme.vpn.VpnPlugin</ClassName><NameSpace type=\"PRIVATE\">net</NameSpace>\n"
            + "<DeploymentModel>ON_DEMAND</DeploymentModel><Lock/>\n"
            + "<Configuration><Param name=\"host\" value=\"h\"/><Param name=\"port\" value=\"1\"/></Configuration>\n"
            + "<AtomicTasks><Task exported=\"true\" execution=\"ON_LINE\"><Name>createSite</Name><Argument>site</Argument></Task></AtomicTasks>\n"
            + "<Scripts><Script name=\"do_createSite_script\" file=\"do_createSite.sh\"/></Scripts>\n"
            + "<Files><File name=\"tmpl\" file=\"sub/tmpl.txt\"/></Files>\n"
            + "<PreProvisioning><Program name=\"setup\" origin=\"setup.sh\" destination=\"/opt/x\" executable=\"true\"/></PreProvisioning>\n"
            + "<LIBs><LIB name=\"helper.jar\"/></LIBs>\n</Plugin>\n";

    /**
     * Each test gets a fresh root, and every archive, config copy and project folder below is
     * created under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PAR folder made by hand, laid out as the New Plug-in wizard lays it out. */
    File parDir() throws Exception {
        // The folder name is namespace.name, the same net.vpn that import later reports as the
        // plug-in's full name.
        File dir = new File(tmp.getRoot(), "src-par/net.vpn");
        write(new File(dir, "MANIFEST/par.xml"), DESCRIPTOR);
        write(new File(dir, "scripts/do_createSite.sh"), "echo site\r\n");
        write(new File(dir, "files/sub/tmpl.txt"), "template");
        write(new File(dir, "preprov/setup.sh"), "echo setup");
        write(new File(dir, "lib/helper.jar"), "jar");
        // The class declares task_createSite taking an int and one String, matching the exported
        // createSite task with its single site argument.
        write(new File(dir, MAIN), "package com.acme.vpn;\npublic class VpnPlugin {\n"
                + "    public Object task_createSite (int op, String site) { return null; }\n}\n");
        // A ready-made doc page lets packing with docs include it without running javadoc; the
        // first test checks it is present, then absent with noDocs.
        write(new File(dir, "doc/Plugin_com.acme.vpn.VpnPlugin.html"), "<html/>");
        return dir;
    }

    static void write(File f, String text) throws Exception {
        // Parents are created so nested paths such as files/sub/tmpl.txt can be written directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static List<String> entries(File archive) throws Exception {
        List<String> names = new ArrayList<String>();
        // Names are collected in archive order, which lets the first test check that
        // MANIFEST/par.xml comes first.
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                names.add(e.nextElement().getName());
            }
        }
        return names;
    }

    static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so a match at the very end still counts, and
        // quote makes the part literal: count("a--b--", "--") splits to a, b and an empty string,
        // giving 3 - 1 = 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void packPARWritesArchiveWithAndWithoutSourceAndDocs() throws Exception {
        File dir = parDir();
        File par = new File(tmp.getRoot(), "vpn.par");
        // r[0] is the exit status as text and r[1] the printed output, which each assertion uses
        // as its message so failures show the log.
        String[] r = StartTest.run(CONFIG, "-packPAR", dir.getPath(), par.getPath());
        assertEquals(r[1], "0", r[0]);
        // Four successes mean all four consistency tests ran and passed.
        assertEquals(r[1], 4, count(r[1], "Test SUCCEEDED"));
        List<String> names = entries(par);
        assertEquals("MANIFEST/par.xml", names.get(0));
        assertTrue(names.toString(), names.contains(MAIN) && names.contains("doc/Plugin_com.acme.vpn.VpnPlugin.html"));

        // Without the source and with nothing compiled the main class is missing.
        r = StartTest.run(CONFIG, "-packPAR", dir.getPath(), par.getPath(), "noSource", "noDocs");
        // Exit status 2 comes with the instance test failing, since no source and no class file
        // are packed.
        assertEquals(r[1], "2", r[0]);
        assertTrue(r[1], r[1].contains("Test FAILED: com.hp.ov.activator.deployment.repository.test.InstancePARTest"));

        // Once compiled, the class file stands for it.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", new File(dir, "classes").getPath(), new File(dir, MAIN).getPath()));
        // Upper-case NOSOURCE behaves like noSource, as the last assertion shows: the source and
        // doc page are left out while the compiled class is kept.
        r = StartTest.run(CONFIG, "-packPAR", dir.getPath(), par.getPath(), "NOSOURCE", "noDocs");
        assertEquals(r[1], "0", r[0]);
        names = entries(par);
        assertTrue(names.toString(), names.contains("classes/com/acme/vpn/VpnPlugin.class"));
        assertFalse(names.toString(), names.contains(MAIN) || names.contains("doc/Plugin_com.acme.vpn.VpnPlugin.html"));
    }

    @Test
    public void verifyPARPassesOnGoodArchiveAndFailsOnMissingFile() throws Exception {
        File par = new File(tmp.getRoot(), "vpn.par");
        // The archive is packed through GenerateJARAction, not the command line, and the returned
        // model is not needed here.
        pack(parDir(), par);
        String[] r = StartTest.run(CONFIG, "-verifyPAR", par.getPath());
        assertEquals(r[1], "0", r[0]);
        assertEquals(r[1], 4, count(r[1], "Test SUCCEEDED"));
        // A missing archive also gives status 2, and the output names the file.
        r = StartTest.run(CONFIG, "-verifyPAR", new File(tmp.getRoot(), "none.par").getPath());
        assertEquals(r[1], "2", r[0]);
        assertTrue(r[1], r[1].contains("none.par"));
    }

    @Test
    public void listPARVersionPrintsNameAndVersion() throws Exception {
        File par = new File(tmp.getRoot(), "vpn.par");
        pack(parDir(), par);
        String[] r = StartTest.run(CONFIG, "-listPARVersion", par.getPath());
        assertEquals(r[1], "0", r[0]);
        // The expected text is matched exactly, including the column padding and newline line
        // ends.
        assertTrue(r[1], r[1].contains("Version of the Plug-in Archive {net.vpn} is:\nMajor version:     1\n"
                + "Minor version:     2\nRevision version:  3"));
    }

    /** Each fault fails exactly its own test; the other three still pass. */
    @Test
    public void verifyPARReportsEachFault() throws Exception {
        File good = new File(tmp.getRoot(), "vpn.par");
        MasterModel mm = pack(parDir(), good);
        // Each row gives the test name prefix, the entry to change, the text to replace and its
        // replacement. Instance points ClassName at a class not in the archive, and Configuration
        // renames port to host. With a null replacement the entry is held back: Contain drops
        // helper.jar although the descriptor still lists it, and Ordering writes par.xml last
        // instead of first.
        String[][] faults = {
            { "Instance", "MANIFEST/par.xml", "com.acme.vpn.VpnPlugin", "com.acme.vpn.Missing" },
            { "Configuration", "MANIFEST/par.xml", "name=\"port\"", "name=\"host\"" },
            { "Ordering", "MANIFEST/par.xml", null, null },
            { "Contain", "lib/helper.jar", null, null },
        };
        for (String[] fault : faults) {
            File bad = new File(tmp.getRoot(), fault[0] + ".par");
            // Entries are copied in their original order, each under a fresh ZipEntry carrying
            // only the name, so the stream works out sizes for the possibly changed data.
            try (ZipFile in = new ZipFile(good); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad))) {
                byte[] moved = null;
                for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
                    ZipEntry entry = e.nextElement();
                    byte[] data = in.getInputStream(entry).readAllBytes();
                    if (entry.getName().equals(fault[1])) {
                        if (fault[2] == null) {
                            moved = data;       // dropped, or written last for Ordering
                            continue;
                        }
                        data = new String(data, StandardCharsets.UTF_8).replace(fault[2], fault[3]).getBytes(StandardCharsets.UTF_8);
                    }
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(data);
                }
                // Only Ordering writes the held-back entry; for Contain it is never written.
                if (fault[0].equals("Ordering")) {
                    out.putNextEntry(new ZipEntry(fault[1]));
                    out.write(moved);
                }
            }
            JTextPane messages = new JTextPane();
            // A fresh pane per fault means its text holds only messages logged from this run on.
            mm.addMessageManager(new MessageManager(messages));
            TestAction test = new TestAction(bad, null);
            test.setModel(mm);
            test.doAction();
            assertTrue(fault[0], test.isFailed());
            String text = messages.getText();
            assertTrue(text, text.contains("Test FAILED: com.hp.ov.activator.deployment.repository.test." + fault[0] + "PARTest"));
            // The other three tests must still succeed, so each fault is shown to fail exactly its
            // own test.
            assertEquals(text, 3, count(text, "Test SUCCEEDED"));
        }
    }

    /**
     * The Plug-in Archives popup's Add Plug-in Archive… imports the chosen archive into the project;
     * Check Consistency then builds and tests it there.
     */
    @Test
    public void addPlugInArchiveThenCheckConsistency() throws Exception {
        File archive = new File(tmp.getRoot(), "vpn.par");
        MasterModel mm = pack(parDir(), archive);
        JTextPane messages = new JTextPane();
        mm.addMessageManager(new MessageManager(messages));
        File projectDir = tmp.newFolder("demo");
        // The project file and root are placed in a new demo folder under the temporary root.
        Project project = new Project("demo", new File(projectDir, "demo.iap").getPath(), projectDir.getPath(), null);
        mm.addProject(project);
        mm.getHistoryModel().setMostRecentBrowseDir(tmp.getRoot().getPath());

        PluginWizard wizard = new PluginWizard(null, mm);
        JTree tree = new JTree(mm.getAtomicServicesModel());
        tree.addMouseListener(new TreeMouseListener(wizard, null));
        JFrame frame = new JFrame();
        frame.add(tree);
        try {
            // Showing the frame and expanding run on the event thread and complete before row
            // bounds are read, so row 2 exists and has a size.
            SwingUtilities.invokeAndWait(() -> {
                frame.pack();
                frame.setVisible(true);
                tree.expandRow(1);
                Rectangle row = tree.getRowBounds(2);      // Projects / demo / Plug-in Archives
                // A right-button press flagged as a popup trigger, 5 pixels inside the row, lets
                // TreeMouseListener open the Plug-in Archives popup.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                        row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
            });
            JMenuItem add = (JMenuItem) find(JMenuItem.class, Constants.IMPORT_PAR);
            // invokeLater is used because the click opens a modal chooser, and invokeAndWait would
            // not return until that chooser closed.
            SwingUtilities.invokeLater(add::doClick);
            JFileChooser chooser = (JFileChooser) find(JFileChooser.class, null);
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(archive);
                chooser.approveSelection();
            });
            // This empty task runs only after the events queued by the approval, so the import has
            // finished before the assertions.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            // The frame is disposed even when a step fails, so later tests do not find its
            // components.
            frame.dispose();
        }
        PAR par = (PAR) project.getPARs().get(0);
        assertEquals("net.vpn", par.toString());
        assertTrue(new File(projectDir, "net.vpn/files/sub/tmpl.txt").isFile());
        assertTrue(new File(projectDir, "net.vpn/" + MAIN).isFile());
        assertTrue(((PARFile) par.getPARClasses().get(0)).isMainClass());
        assertEquals(1, par.getPARScripts().getSize());

        mm.setSelectedPAR(par);
        // Check Consistency acts on the selected plug-in, so selection comes first, and the
        // command is sent straight to the wizard.
        wizard.actionPerformed(new ActionEvent(this, 0, Constants.CHECK_CONSISTENCY));
        String text = messages.getText();
        // Check Consistency builds the archive as net.vpn.par in the project root before testing
        // it.
        assertTrue(new File(projectDir, "net.vpn.par").isFile());
        assertEquals(text, 4, count(text, "Test SUCCEEDED"));
        assertFalse(text, text.contains("FAILED"));
        mm.removeProject("demo");
    }

    /** Waits for a showing component of the class (with the text, for a menu item) in any window. */
    static Component find(Class<?> type, String text) throws Exception {
        // This allows up to 100 tries 100 ms apart, about ten seconds, before the component is
        // reported as not shown.
        for (int tries = 0; tries < 100; tries++) {
            for (Window w : Window.getWindows()) {
                // Only showing windows are searched, so hidden or disposed windows from earlier
                // steps are skipped.
                Component c = w.isShowing() ? find(w, type, text) : null;
                if (c != null) {
                    return c;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown: " + type.getSimpleName() + " " + text);
    }

    static Component find(Container in, Class<?> type, String text) {
        for (Component c : in.getComponents()) {
            // A text is passed only when searching for menu items, which makes the cast safe for
            // those calls.
            if (type.isInstance(c) && (text == null || text.equals(((JMenuItem) c).getText()))) {
                return c;
            }
            // The search is depth-first, and the first match in component order wins.
            Component found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A model on a temp config, and the archive packed by the action -packPAR runs. */
    MasterModel pack(File dir, File archive) throws Exception {
        // Pointing work/ at a folder under the temporary root keeps build output out of the shared
        // working folder.
        String config = new String(Files.readAllBytes(new File(CONFIG).toPath()), StandardCharsets.UTF_8)
                .replace("work/", new File(tmp.getRoot(), "work").getPath() + "/");
        File cfg = new File(tmp.getRoot(), "servicebuilder.xml");
        write(cfg, config);
        MasterModel mm = new MasterModel(cfg.getPath());
        mm.addMessageManager(new MessageManager(new JTextPane()));
        GenerateJARAction action = new GenerateJARAction(dir, archive, true, true);
        action.setModel(mm);
        action.doAction();
        return mm;
    }

    /** Import takes an archive with folder entries, and names a missing par.xml as the fault. */
    @Test
    public void importTakesFolderEntriesAndNamesAMissingDescriptor() throws Exception {
        File good = new File(tmp.getRoot(), "vpn.par");
        MasterModel mm = pack(parDir(), good);
        File dirs = new File(tmp.getRoot(), "dirs.par");
        File bare = new File(tmp.getRoot(), "bare.par");
        try (ZipFile in = new ZipFile(good); ZipOutputStream withDirs = new ZipOutputStream(new FileOutputStream(dirs));
                ZipOutputStream noDescriptor = new ZipOutputStream(new FileOutputStream(bare))) {
            // Folder entries come before any file, including one for MANIFEST/ ahead of par.xml.
            for (String d : new String[] { "MANIFEST/", "files/", "files/sub/", "src/", "src/com/acme/vpn/" }) {
                withDirs.putNextEntry(new ZipEntry(d));
            }
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                byte[] data = in.getInputStream(entry).readAllBytes();
                withDirs.putNextEntry(new ZipEntry(entry.getName()));
                withDirs.write(data);
                // Everything under MANIFEST/ is skipped, so the bare archive has no par.xml.
                if (!entry.getName().startsWith("MANIFEST/")) {
                    noDescriptor.putNextEntry(new ZipEntry(entry.getName()));
                    noDescriptor.write(data);
                }
            }
        }
        File projectDir = tmp.newFolder("demo");
        Project project = new Project("demo", new File(projectDir, "demo.iap").getPath(), projectDir.getPath(), null);
        mm.addProject(project);
        mm.setSelectedProject("demo");
        try {
            ImportAction action = new ImportAction(dirs);
            action.setModel(mm);
            action.doAction();
            PAR par = (PAR) project.getPARs().get(0);
            assertTrue(new File(projectDir, "net.vpn/files/sub/tmpl.txt").isFile());
            assertEquals(1, par.getPARClasses().getSize());
            assertTrue(((PARFile) par.getPARClasses().get(0)).isMainClass());
            // The second import is expected to throw. fail raises an AssertionError, which this
            // catch of Exception does not take.
            action = new ImportAction(bare);
            action.setModel(mm);
            action.doAction();
            fail("imported without par.xml");
        } catch (Exception e) {
            // An exception from the first import would also land here and show up as a message
            // mismatch.
            assertEquals("Unable to read Plug-in Archive manifest file", e.getMessage());
        } finally {
            mm.removeProject("demo");
        }
    }

    /** An archive whose end cannot be written, here on a full disk, fails rather than being "Done". */
    @Test(expected = IOException.class)
    public void packingFailsWhenTheArchiveCannotBeClosed() throws Exception {
        // /dev/full opens but every write fails for lack of space, so finishing the archive
        // throws; the test relies on that device existing.
        pack(tmp.newFolder("empty"), new File("/dev/full"));
    }
}
