package com.hp.ov.activator.servicebuilder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.servicebuilder.HPIAServiceBuilder;
import com.hp.ov.activator.servicebuilder.StartTest;
import com.hp.ov.activator.servicebuilder.action.GenerateDeploymentDescriptor;
import com.hp.ov.activator.servicebuilder.cg.CodeGenerator;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compile and documentation (E1-E5) on a project made with the New Plug-in wizard's code: two
 * PARs with tasks, a script and a file, and a compound task, run with the shipped java/home.
 */
public class CompileDocTest {

    /** A folder relative to the working directory, as the shipped config's folders are. */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

    /**
     * Path of the rewritten config copy, as write returns it; the command-line runs and the child
     * JVM are given it too.
     */
    private String config;
    private MasterModel mm;
    private Project project;
    /**
     * Plug-in with a packaged class in namespace GLOBAL, whose root folder is plain "vpn" in the
     * index links.
     */
    private PAR vpn;
    /**
     * Plug-in whose class sits in the default package; its namespace prefixes its root folder, so
     * its pages lie under "acme.dns".
     */
    private PAR dns;
    /**
     * Compound task calling one task of each plug-in.
     */
    private FunctionalService ct;

    /**
     * Order matters: vpn's code is generated before its source is patched, and generation runs
     * again once dns is added so that DnsPlugin.java exists for breakDnsSource.
     */
    @Before
    public void makeProject() throws Exception {
        // The shipped config, with its folders in the temp folder and the freshly built classes
        // as class and doclet path (the jar is made after the tests).
        config = write(tmp.newFile("servicebuilder.xml"), read(new File("etc/servicebuilder.xml"))
                .replace("work/", tmp.getRoot() + "/work/")
                .replace("target/servicebuilder.jar", new File("target/classes").getAbsolutePath()));
        mm = new MasterModel(config);
        mm.addMessageManager(new MessageManager());
        // Built only for what its constructor does; the instance is not kept.
        new MainAreaManager(null, new JPanel());

        File root = new File(tmp.getRoot(), "demo");
        project = mm.createProject("demo", new File(root, "demo.iap").getPath(), root.getPath(), "Demo");
        vpn = new PAR("vpn", "VPN plug-in", "com.acme.VpnPlugin", 1, 2, 3, "GLOBAL", 0, new int[] { 1 }, 1);
        project.addPAR(vpn);
        // Its arguments come out on the documentation page as "create (host, size)".
        vpn.getAtomicServices().add(new AtomicService("create", 0, "host, size", "Creates a VPN."));
        new CodeGenerator(mm).generate();
        File src = new File(vpn.getRootDir(), "src/com/acme/VpnPlugin.java");
        // Turns the bare size tag into a two-line description; the doc test expects the doclet to
        // join it as "the VPN size in MB".
        write(src, read(src).replace("@param size\n", "@param size the VPN size\n\t *   in MB\n"));
        // The script's description and the file's name are each expected as anchored entries on
        // vpn's documentation page.
        PARFile script = new PARFile("setup.sh", null, new File(vpn.getRootDir(), "scripts/setup.sh"), "", PARComponent.SCRIPT);
        script.setDescription("Sets the VPN up");
        vpn.getPARScripts().add(script);
        vpn.getPARFiles().add(new PARFile("vpn.conf", null, new File(vpn.getRootDir(), "files/vpn.conf"), "/etc", PARComponent.FILE));

        dns = new PAR("dns", "DNS plug-in", "DnsPlugin", 1, 0, 0, "acme", 0);
        project.addPAR(dns);
        dns.getAtomicServices().add(new AtomicService("add", 0, "zone, name", "Adds a record."));
        new CodeGenerator(mm).generate();

        ct = new FunctionalService("provision", "Provisions a VPN", "acme");
        // "size||10" fills size with a constant, which the compound-task page shows in bold and
        // quotes as "10".
        ct.addCalledService(new ServiceInfo("create", "GLOBAL", false, ct, new String[] { "host", "size||10" }));
        // "name|host|" feeds name from the compound task's host, so the page lists the call's
        // arguments as "zone, host".
        ct.addCalledService(new ServiceInfo("add", "acme", false, ct, new String[] { "zone", "name|host|" }));
        project.addFunctionalService(ct);
        // Descriptors are written last, once both PARs, the script, the file and the compound task
        // are in the project.
        for (PAR par : new PAR[] { vpn, dns }) {
            GenerateDeploymentDescriptor gdd = new GenerateDeploymentDescriptor(project, par);
            gdd.setModel(mm);
            gdd.doAction();
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the path so that a call can write the file and keep its path in one expression, as
     * the config setup does.
     */
    private static String write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /** javac writes the LineNumberTable attribute with -g, never with -g:none. */
    private static boolean debugInfo(File classFile) throws Exception {
        // ISO-8859-1 maps every byte to one char, so the binary class file can be searched for the
        // attribute name without decoding errors.
        return new String(Files.readAllBytes(classFile.toPath()), StandardCharsets.ISO_8859_1).contains("LineNumberTable");
    }

    private void breakDnsSource() throws Exception {
        File src = new File(dns.getRootDir(), "src/DnsPlugin.java");
        // Dropping the semicolon makes javac and javadoc both report "';' expected" for
        // DnsPlugin.java.
        write(src, read(src).replace("return null;", "return null"));
    }

    @Test
    public void compileWritesClassesIntoThePAR() throws Exception {
        // In process, compiling the selected PAR writes no debug info; the command line's Debug
        // variant writes it for dns.
        mm.setSelectedPAR(vpn);
        // Zero means success; the two-slot array receives the tool's output.
        assertEquals(0, new CompilationManager(mm).compile(new String[2]));
        assertFalse(debugInfo(new File(vpn.getRootDir(), "classes/com/acme/VpnPlugin.class")));

        // run gives the exit code as text in slot 0 and the output in slot 1, which each assertion
        // uses as its message.
        String[] r = StartTest.run(config, "-compilePARDebug", dns.getRootDir().getPath());
        assertEquals(r[1], "0", r[0]);
        assertTrue(debugInfo(new File(dns.getRootDir(), "classes/DnsPlugin.class")));
    }

    @Test
    public void compileWithoutPluginFailsWithAMessage() throws Exception {
        mm.setSelectedProject("demo");
        // With no PAR selected the compile has nothing to build and returns -1.
        mm.setSelectedPAR(null);
        assertEquals(-1, new CompilationManager(mm).compile(new String[2]));
    }

    @Test
    public void syntaxErrorFailsWithTheToolsOutput() throws Exception {
        breakDnsSource();
        String[] r = StartTest.run(config, "-compilePAR", dns.getRootDir().getPath());
        assertEquals(r[1], "1", r[0]);
        // The tool's own diagnostic is passed through, with the file name in front.
        assertTrue(r[1], r[1].contains("DnsPlugin.java:") && r[1].contains("error: ';' expected"));
        r = StartTest.run(config, "-docPAR", dns.getRootDir().getPath());
        assertEquals(r[1], "1", r[0]);
        assertTrue(r[1], r[1].contains("error: ';' expected"));
    }

    @Test
    public void missingManifestFails() throws Exception {
        // A folder with no manifest fails with code 2 and the generic archive error.
        String[] r = StartTest.run(config, "-docPAR", tmp.newFolder("empty").getPath());
        assertEquals(r[1], "2", r[0]);
        assertTrue(r[1], r[1].contains("Error compiling Plug-in Archive"));

        // Without a project name the manifest is not written again; the doclet cannot read it and
        // javadoc fails.
        assertTrue(new File(vpn.getRootDir(), "MANIFEST/par.xml").delete());
        String[] out = new String[2];
        // generic with a null project name runs javadoc without rewriting the manifest; it returns
        // 1 and puts the doclet's complaint in out[0].
        assertEquals(1, new CompilationManager(mm).generic(out, true, null, vpn, null));
        assertTrue(out[0], out[0].contains("cannot read manifest"));
        // No page is left behind when the doclet fails.
        assertFalse(new File(vpn.getRootDir(), "doc/Plugin_com.acme.VpnPlugin.html").exists());
    }

    @Test
    public void documentationOfAPARListsTasksScriptsAndFiles() throws Exception {
        mm.setSelectedPAR(vpn);
        // The page name is Plugin_ followed by the PAR's class name, in the PAR's own doc folder.
        assertEquals(0, new CompilationManager(mm).javadoc(new String[2]));
        String page = read(new File(vpn.getRootDir(), "doc/Plugin_com.acme.VpnPlugin.html"));
        for (String s : new String[] { "<h1>Plug-in <i>VpnPlugin</i>", "VPN plug-in</td>", "create (host, size)",
                "<b>size</b></td><td>\nthe VPN size in MB \n", "<td><i>DO_AND_CHECK description</i></td>",
                "<li><i>Additional warnings</i>", "#SCRIPTS_setup.sh>setup.sh</a>", "Sets the VPN up",
                "#FILES_vpn.conf>vpn.conf</a>" }) {
            assertTrue(s, page.contains(s));
        }

        // The command line documents the PAR whose folder it is given.
        String[] r = StartTest.run(config, "-docPAR", dns.getRootDir().getPath());
        assertEquals(r[1], "0", r[0]);
        assertTrue(read(new File(dns.getRootDir(), "doc/Plugin_DnsPlugin.html")).contains("add (zone, name)"));
    }

    @Test
    public void documentationOfACompoundTaskListsItsInvokedTasks() throws Exception {
        mm.setSelectedFunctionalService(ct);
        assertEquals(0, new CompilationManager(mm).javadoc(new String[2]));
        // Compound-task pages go to the project's doc folder, named CT_ plus namespace and name.
        String page = read(new File(project.getRootDir(), "doc/CT_acme.provision.html"));
        assertTrue(page, page.contains("Invoked Tasks"));
        // The expected text shows the constant argument bolded and quoted in place of size.
        assertTrue(page, page.contains("GLOBAL.create</a></td>    <td align=left>\nhost, <b>\"10\"</b>"));
        assertTrue(page, page.contains("acme.add</a></td>    <td align=left>\nzone, host"));
    }

    @Test
    public void documentationOfTheProjectLinksEveryPage() throws Exception {
        // With nothing selected, javadoc documents the whole project and writes an index next to
        // the compound-task pages.
        mm.setSelectedPAR(null);
        mm.setSelectedFunctionalService(null);
        assertEquals(0, new CompilationManager(mm).javadoc(new String[2]));
        File doc = new File(project.getRootDir(), "doc");
        String index = read(new File(doc, "index.html"));
        // PAR pages are linked relative to the project doc folder through each PAR's root folder;
        // the second half of each check resolves the link on disk.
        for (String page : new String[] { "../vpn/doc/Plugin_com.acme.VpnPlugin.html", "../acme.dns/doc/Plugin_DnsPlugin.html",
                "CT_acme.provision.html" }) {
            assertTrue(page, index.contains("<a href=\"" + page + "\">"));
            assertTrue(page, new File(doc, page).exists());
        }

        // A plug-in whose documentation fails is still listed, without a link.
        breakDnsSource();
        // The old page is removed first, so the index can only link a page this run wrote.
        assertTrue(new File(dns.getRootDir(), "doc/Plugin_DnsPlugin.html").delete());
        // The whole run still returns 0 when one plug-in's documentation fails.
        assertEquals(0, new CompilationManager(mm).javadoc(new String[2]));
        index = read(new File(doc, "index.html"));
        assertFalse(index.contains("Plugin_DnsPlugin.html"));
        assertTrue(index.contains("<td align=left>dns</td>"));
    }

    @Test
    public void documentationItemsOpenThePages() throws Exception {
        mm.setSelectedPAR(null);
        assertEquals(0, new CompilationManager(mm).javadoc(new String[2]));
        // The child JVM reads the project from its file, so the file must be saved first.
        project.writeProject();

        // The browser command, netscape, is a script on the PATH that notes its arguments.
        File bin = tmp.newFolder("bin");
        File log = new File(tmp.getRoot(), "browser.log");
        File browser = new File(bin, "netscape");
        // The script appends its arguments, one call per line, to the log.
        write(browser, "#!/bin/sh\necho \"$@\" >> " + log + "\n");
        browser.setExecutable(true);
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(CompileDocTest.class.getName());
        cmd.add(config);
        cmd.add(project.getFile());
        File outFile = new File(tmp.getRoot(), "child.out");
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(outFile);
        // Putting bin first on PATH makes the child find this script before any other command of
        // that name.
        pb.environment().put("PATH", bin.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process p = pb.start();
        // An error dialog would block the child, so it is stopped after a while.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            // After a forced stop exitValue is non-zero, so a hang fails the next assertion with
            // the child's output as message.
            p.destroyForcibly().waitFor();
        }
        String out = read(outFile);
        assertEquals(out, 0, p.exitValue());

        // Each line the child printed reads "viewer", the page URL, then the page's first line.
        String dir = "viewer file:///" + project.getRootDir().getAbsolutePath();
        assertTrue(out, out.contains(dir + "/vpn/doc/Plugin_com.acme.VpnPlugin.html Plug-in VpnPlugin"));
        assertTrue(out, out.contains(dir + "/doc/CT_acme.provision.html Compound Task acme.provision"));
        // Clicking the add link on the compound-task page opens dns's page at the task's anchor.
        assertTrue(out, out.contains(dir + "/acme.dns/doc/Plugin_DnsPlugin.html#AS_add Plug-in DnsPlugin"));
        // One browser call is expected, for the project index only, since the other items use the
        // built-in viewer.
        assertEquals("-remote openURL(file:///" + project.getRootDir().getAbsolutePath() + "/doc/index.html)\n", read(log));
    }

    /**
     * Run by documentationItemsOpenThePages in a child JVM: opens the project in the GUI, uses the
     * PAR's and the compound task's Documentation items with the built-in viewer, then turns the
     * browser on and uses the project's item.
     */
    public static void main(String[] args) {
        try {
            // args[0] is the config path and args[1] the project file, as
            // documentationItemsOpenThePages passes them.
            HPIAServiceBuilder.main(new String[] { args[0] });
            final MasterModel mm = MasterModel.getMasterModel();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // Swing models are changed only on the event thread, so the project is added
                    // there; a checked exception is rethrown wrapped.
                    mm.addProject(Project.read(new File(args[1])));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JTree tree = (JTree) find(JTree.class);
            popupItem(tree, "GLOBAL.vpn", Constants.DOCUMENTATION);
            System.out.println(viewer());
            popupItem(tree, "acme.provision", Constants.DOCUMENTATION);
            System.out.println(viewer());
            clickLink("acme.add");
            System.out.println(viewer());
            // From here on a Documentation item goes to the external browser instead of the
            // viewer.
            mm.getHistoryModel().setBrowserControl(true);
            popupItem(tree, "Project demo", Constants.DOCUMENTATION);
            // The GUI keeps the event thread alive, so the JVM is ended explicitly, with 1 for any
            // failure.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Breadth-first over every frame's component tree; the first showing component of exactly this
     * class wins, subclasses do not match, and null means none.
     */
    private static Component find(Class<?> type) {
        List<Component> todo = new ArrayList<Component>();
        for (Frame f : Frame.getFrames()) {
            todo.add(f);
        }
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (c.getClass() == type && c.isShowing()) {
                return c;
            }
            if (c instanceof Container) {
                todo.addAll(List.of(((Container) c).getComponents()));
            }
        }
        return null;
    }

    /** Right-clicks the row and clicks the item of the popup menu it shows. */
    private static void popupItem(JTree tree, String row, String item) throws Exception {
        // Rows are expanded by a loop that rereads the row count, so children revealed by one
        // expansion are expanded too.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (tree.getPathForRow(i).getLastPathComponent().toString().equals(row)) {
                    Rectangle b = tree.getRowBounds(i);
                    // A right-button press flagged as popup trigger, 5 pixels inside the row,
                    // opens the row's popup menu.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                            InputEvent.BUTTON3_DOWN_MASK, b.x + 5, b.y + 5, 1, true, MouseEvent.BUTTON3));
                }
            }
            // The open popup is the first element of the current menu selection path.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            for (Component c : menu.getComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) {
                    ((JMenuItem) c).doClick();
                }
            }
            // The popup is closed so it does not stay open for the next call.
            menu.setVisible(false);
        });
    }

    /** Clicks the link with this text in the built-in viewer, as the mouse would. */
    private static void clickLink(String text) throws Exception {
        JEditorPane pane = (JEditorPane) find(JEditorPane.class);
        SwingUtilities.invokeAndWait(() -> {
            try {
                String all = pane.getDocument().getText(0, pane.getDocument().getLength());
                // One char past the start of the text lands inside the link, and the click goes to
                // the middle of that char's height.
                Rectangle r = pane.modelToView2D(all.indexOf(text) + 1).getBounds();
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        0, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Waits up to 50 × 100 ms until the viewer's URL carries an anchor, which the link target
        // has.
        for (int i = 0; i < 50 && pane.getPage().getRef() == null; i++) {
            Thread.sleep(100);
        }
    }

    /** The page in the built-in viewer and its first line, once loaded. */
    private static String viewer() throws Exception {
        JEditorPane pane = (JEditorPane) find(JEditorPane.class);
        // Waits up to 50 × 100 ms for the document to reach 20 chars, taken as loaded.
        for (int i = 0; i < 50 && pane.getDocument().getLength() < 20; i++) {
            Thread.sleep(100);
        }
        // Leading blank lines are stripped so the first line is the page's heading text.
        return "viewer " + pane.getPage() + " " + pane.getDocument().getText(0, pane.getDocument().getLength()).strip().split("\n")[0];
    }
}
