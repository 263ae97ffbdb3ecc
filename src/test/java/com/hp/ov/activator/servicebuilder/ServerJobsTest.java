/*
 * Each test drives one server job twice: once through cli, which runs the program in a child JVM
 * with the current config file as first argument, and once through the GUI actions and dialogs on
 * a MasterModel. Every model message lands in the shared log pane, so assertions read the
 * accumulated text. Dialogs are opened with invokeLater so the test thread keeps going. They are
 * then found by title and worked by pressing buttons on the event dispatch thread, while waitFor
 * polls until the expected state appears. setUp starts the server before anything else, because
 * the config file needs its port, the model needs that file, and par needs the model.
 */
package com.hp.ov.activator.servicebuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.servicebuilder.action.Action;
import com.hp.ov.activator.servicebuilder.action.AddFSAction;
import com.hp.ov.activator.servicebuilder.action.DeployAction;
import com.hp.ov.activator.servicebuilder.action.GenerateJARAction;
import com.hp.ov.activator.servicebuilder.action.ImportAction;
import com.hp.ov.activator.servicebuilder.action.ListPARsAction;
import com.hp.ov.activator.servicebuilder.action.SynchronizeAction;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.JobFixture;
import com.hp.ov.activator.servicebuilder.widget.MainAreaManager;
import com.hp.ov.activator.servicebuilder.widget.MessageManager;
import com.hp.ov.activator.servicebuilder.widget.dialog.DeployFSDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.ManagePARsDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.ManageServicesDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.PluginWizardDeployDialog;
import com.hp.ov.activator.servicebuilder.widget.dialog.TestDialog;
import com.hp.ov.activator.stub.server.ActivationServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs against the activation server (D1-D12) on the command line (child JVM) and through the
 * dialogs and actions of the GUI, with the stand-in server started here on a free port. Input: two
 * PARs and two compound tasks, acme.fullProvision calling GLOBAL.provision and deleteVPN.
 */
public class ServerJobsTest {

    /**
     * Version 1.2.0 in the GLOBAL namespace with three atomic tasks; helper is not exported, and
     * d6 checks that it never appears in the task list.
     */
    static final String VPN = "<Plugin version=\"1.0\"><Name>vpn</Name><Version major=\"1\" minor=\"2\" revision=\"0\"/>"
            + "<Description>VPN provisioning</Description><ClassName>com.acme.VpnPlugin</ClassName><NameSpace type=\"GLOBAL\"/>"
            + "<DeploymentModel>ON_DEMAND</DeploymentModel><Lock/><AtomicTasks>"
            + "<Task exported=\"true\" execution=\"ON_LINE\"><Name>createVPN</Name><Argument>customer</Argument><Argument>site</Argument></Task>"
            + "<Task exported=\"true\" execution=\"ON_LINE\"><Name>deleteVPN</Name><Argument>customer</Argument></Task>"
            + "<Task exported=\"false\" execution=\"ON_LINE\"><Name>helper</Name><Argument>x</Argument></Task></AtomicTasks></Plugin>";
    /**
     * Version 2.0.1 in the PRIVATE namespace net, so it is cached and shown as net.router, with
     * the single exported task configure taking two arguments.
     */
    static final String ROUTER = "<Plugin version=\"1.0\"><Name>router</Name><Version major=\"2\" minor=\"0\" revision=\"1\"/>"
            + "<Description>Router configuration</Description><ClassName>net.RouterPlugin</ClassName><NameSpace type=\"PRIVATE\">net</NameSpace>"
            + "<DeploymentModel>ON_DEMAND</DeploymentModel><Lock/><AtomicTasks>"
            + "<Task exported=\"true\" execution=\"ON_LINE\"><Name>configure</Name><Argument>router</Argument><Argument>address</Argument></Task>"
            + "</AtomicTasks></Plugin>";
    /**
     * GLOBAL.provision takes four parameters and calls createVPN and net.configure with two each;
     * d12 relies on the four when it passes three values.
     */
    static final String PROVISION = "<CompoundTask><Name>provision</Name><NameSpace type=\"GLOBAL\"/>"
            + "<Task><TaskName>provision</TaskName><NameSpace type=\"GLOBAL\"/><Param name=\"customer\"/><Param name=\"site\"/>"
            + "<Param name=\"router\"/><Param name=\"address\"/></Task>"
            + "<CalledTask><TaskName>createVPN</TaskName><NameSpace type=\"GLOBAL\"/><Param name=\"customer\"/><Param name=\"site\"/></CalledTask>"
            + "<CalledTask><TaskName>configure</TaskName><NameSpace type=\"PRIVATE\">net</NameSpace><Param name=\"router\"/><Param name=\"address\"/></CalledTask>"
            + "</CompoundTask>";
    /**
     * acme.fullProvision takes only customer and site, because the router and address it hands to
     * provision are fixed by value; because it calls provision, deleting provision in d9 marks it
     * INVALID.
     */
    static final String FULL_PROVISION = "<CompoundTask><Name>fullProvision</Name><Description>Replaces a VPN</Description>"
            + "<NameSpace type=\"PRIVATE\">acme</NameSpace>"
            + "<Task><TaskName>fullProvision</TaskName><NameSpace type=\"PRIVATE\">acme</NameSpace><Param name=\"customer\"/><Param name=\"site\"/></Task>"
            + "<CalledTask><TaskName>deleteVPN</TaskName><NameSpace type=\"GLOBAL\"/><Param name=\"customer\"/></CalledTask>"
            + "<CalledTask><TaskName>provision</TaskName><NameSpace type=\"GLOBAL\"/><Param name=\"customer\"/><Param name=\"site\"/>"
            + "<Param name=\"router\" value=\"r1\"/><Param name=\"address\" value=\"10.0.0.1\"/></CalledTask></CompoundTask>";

    /**
     * Each test gets a fresh root for the config, PAR folders, projects, compound XML and cache
     * file, so no state carries between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivationServer server;
    /**
     * config is reassigned by d1, and cli always reads the field at call time, so options given
     * after a reassignment run against the new file.
     */
    File config, vpn, router, provision, fullProvision;
    MasterModel model;
    /**
     * Never cleared: run and the waits see every message written since setUp, including those from
     * building the PARs.
     */
    JTextPane log = new JTextPane();
    /**
     * Parent of every dialog and of SynchronizeAction; disposing it in tearDown also removes
     * dialogs left showing by a test.
     */
    JFrame frame = new JFrame();

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server pick a free port, read back by getPort; these credentials must
        // match the ones written into the config below.
        server = new ActivationServer(0, "admin", "secret");
        config = config(server.getPort(), "admin", "secret");
        model = new MasterModel(config.getPath());
        // par runs GenerateJARAction through run, which needs the model and its message manager,
        // so both must exist before the PARs are built.
        model.addMessageManager(new MessageManager(log));
        // One task method per declared task, which d2 contrasts with a PAR whose class has only
        // createVPN.
        vpn = par("vpn", VPN, "com/acme/VpnPlugin", "createVPN", "deleteVPN", "helper");
        router = par("router", ROUTER, "net/RouterPlugin", "configure");
        provision = write("provision.xml", PROVISION);
        fullProvision = write("fullProvision.xml", FULL_PROVISION);
    }

    @After
    public void tearDown() {
        server.stop();
        frame.dispose();
    }

    /**
     * The name includes port and user, so d1's config for a stopped server does not overwrite the
     * one from setUp; for example port 41234 and user bob give config41234bob.xml. The java home
     * is resolved against the working directory, and every service builder path points under the
     * temporary root.
     */
    File config(int port, String user, String password) throws Exception {
        File root = tmp.getRoot();
        return write("config" + port + user + ".xml", "<config><java><home>" + new File("stubs/jdk").getAbsolutePath()
                + "</home></java><activation_server><host>localhost</host><port>" + port + "</port><username>" + user
                + "</username><password>" + password + "</password></activation_server><servicebuilder><project_home>" + root
                + "/projects</project_home><compound_xml_home>" + root + "/compound</compound_xml_home><cache_serial_file>" + root
                + "/cache.ser</cache_serial_file><deployer_tail_url>/deployer</deployer_tail_url><deployer_base_urls>"
                + "<url>/activator</url></deployer_base_urls></servicebuilder></config>");
    }

    File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Makes the parent folders, so nested names such as vpn/MANIFEST/par.xml work; an existing
        // file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Packs a PAR folder holding the descriptor and a main class source with its task methods. */
    File par(String name, String descriptor, String mainClass, String... tasks) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        write(name + "/MANIFEST/par.xml", descriptor);
        // Splits at the last slash, so "com/acme/VpnPlugin" gives package com.acme and class
        // VpnPlugin; a name without a slash would make substring(0, -1) throw.
        int dot = mainClass.lastIndexOf('/');
        StringBuffer src = new StringBuffer("package " + mainClass.substring(0, dot).replace('/', '.') + ";\npublic class "
                + mainClass.substring(dot + 1) + " {\n");
        for (String t : tasks) {
            // Each task name becomes a method, for example createVPN becomes task_createVPN().
            src.append("    public Object task_" + t + "() { return null; }\n");
        }
        write(name + "/src/" + mainClass + ".java", src + "}\n");
        File f = new File(tmp.getRoot(), name + ".par");
        // Packs the whole folder, descriptor and source, into name.par beside it; errors are
        // reported through the model's log like any action.
        run(new GenerateJARAction(dir, f, true, false));
        return f;
    }

    /**
     * The model must be set before doAction; the returned text is the whole log, not only this
     * action's output.
     */
    String run(Action a) throws Exception {
        a.setModel(model);
        a.doAction();
        return log.getText();
    }

    String[] cli(String... options) throws Exception {
        // The config path always comes first and the options follow unchanged, so their order on
        // the child's command line is the order given here.
        String[] args = new String[options.length + 1];
        args[0] = config.getPath();
        System.arraycopy(options, 0, args, 1, options.length);
        return StartTest.run(args);
    }

    /** Both PARs and both compound tasks on the server, deployed by the actions -deployPAR and -addCT run. */
    void deployAll() throws Exception {
        // Both PARs go up before the compound tasks, and fullProvision is added after provision,
        // the task it calls.
        run(new DeployAction(vpn));
        run(new DeployAction(router));
        run(new AddFSAction(null, FunctionalService.getConfiguration(provision)));
        run(new AddFSAction(null, FunctionalService.getConfiguration(fullProvision)));
    }

    Project project() throws Exception {
        // Creating the project before the imports lets ImportAction add the PARs to it in order,
        // so vpn sits at index 0 and router at index 1, which d2 relies on.
        Project p = model.createProject("demo", new File(tmp.getRoot(), "demo/demo.iap").getPath(),
                new File(tmp.getRoot(), "demo").getPath(), "");
        run(new ImportAction(vpn));
        run(new ImportAction(router));
        return p;
    }

    // ---- driving the dialogs ----

    /** Polls done on the event dispatch thread, where the dialogs change their documents. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Each check runs inside invokeAndWait, so it reads component state on the event dispatch
        // thread; task.get rethrows anything the check threw.
        Callable<Boolean> onEdt = () -> {
            FutureTask<Boolean> task = new FutureTask<>(done);
            SwingUtilities.invokeAndWait(task);
            return task.get();
        };
        // At most 200 tries 50 ms apart, about ten seconds; the check after the loop makes the
        // assertion, so a state reached during the last sleep still passes.
        for (int i = 0; i < 200 && !onEdt.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", onEdt.call());
    }

    /** Shows a modal dialog without waiting for it to close. */
    static void open(final Dialog d) {
        // setVisible on a modal dialog does not return until it closes, so it is queued instead;
        // the event dispatch thread keeps pumping inside the modal loop, which lets later
        // invokeAndWait calls run.
        SwingUtilities.invokeLater(() -> d.setVisible(true));
    }

    static Dialog showing(final String title) throws Exception {
        // A one-element array because the lambda cannot assign a local; if several showing dialogs
        // share the title, the last one in Window.getWindows() is kept.
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    found[0] = (Dialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first component of the type; for a button, the one with this text. */
    static <T> T find(Container c, Class<T> type, String text) {
        for (T t : JobFixture.find(c, type)) {
            // A non-null text casts to AbstractButton, so text may only be given when searching
            // for buttons; with null the first component of the type is returned, and null comes
            // back when nothing matches.
            if (text == null || text.equals(((AbstractButton) t).getText())) {
                return t;
            }
        }
        return null;
    }

    static void press(Container c, String button) throws Exception {
        final AbstractButton b = find(c, AbstractButton.class, button);
        // The click is queued rather than run with invokeAndWait, because it may open a modal
        // dialog that would block the test thread until closed.
        waitFor(() -> b.isEnabled());
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    static void answer(String title, String button) throws Exception {
        press(showing(title), button);
    }

    static void choose(String title, final File f) throws Exception {
        // approveSelection on the event dispatch thread accepts the file as if the user had
        // confirmed it.
        final JFileChooser fc = find(showing(title), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    static String entries(JList list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Each entry's toString followed by a newline, so d3 can compare the whole list to one
            // exact string.
            sb.append(list.getModel().getElementAt(i)).append('\n');
        }
        return sb.toString();
    }

    /** Waits for the entry that starts with prefix and selects it. */
    static void select(final JList list, final String prefix) throws Exception {
        // Waits for the entry to appear first; if several entries start with prefix, the last one
        // stays selected.
        waitFor(() -> entries(list).contains(prefix));
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().startsWith(prefix)) {
                    list.setSelectedIndex(i);
                }
            }
        });
    }

    // ---- the jobs ----

    @Test
    public void d1HostPortUserAndPasswordApplyToTheOptionsAfterThem() throws Exception {
        // Starting then stopping a server leaves a port nothing listens on, used with wrong
        // credentials to prove which options each call overrides.
        ActivationServer stopped = new ActivationServer(0, null, null);
        stopped.stop();
        config = config(stopped.getPort(), "bob", "wrong");
        // Config alone gives connection refused; adding -port reaches the live server but still
        // uses bob/wrong; only after all four options does the listing succeed.
        String[] r = cli("-listPAR");
        assertTrue(r[1], r[1].contains("Error retrieving Plug-in Archives: Error connecting to Activation server: Connection refused"));
        r = cli("-port", "" + server.getPort(), "-listPAR");
        assertTrue(r[1], r[1].contains("Error retrieving Plug-in Archives: java.lang.Exception: Invalid username or password"));
        r = cli("-host", "localhost", "-port", "" + server.getPort(), "-username", "admin", "-password", "secret", "-listPAR");
        assertTrue(r[1], r[1].contains("No Plug-in Archives deployed at server"));
    }

    @Test
    public void d2DeployPARFromCommandLineAndWizard() throws Exception {
        String[] r = cli("-deployPAR", vpn.getPath());
        assertEquals(r[1], "0", r[0]);
        assertTrue(r[1], r[1].contains("Plug-in Archive vpn 1.2.0 deployed"));
        // A failed check deploys nothing: this main class lacks two task methods.
        r = cli("-deployPAR", par("bad", VPN, "com/acme/VpnPlugin", "createVPN").getPath(), "-listPAR");
        assertEquals(r[1], "2", r[0]);
        assertTrue(r[1], r[1].contains("PAR not deployed") && !r[1].contains("#0:"));

        // Deploy Plug-in Archive... on the router PAR of a project: build, check, deploy.
        project();
        // Index 1 is router, the second PAR imported by project().
        model.setSelectedPAR((PAR) model.getProject("demo").getPARs().get(1));
        PluginWizardDeployDialog d = new PluginWizardDeployDialog(frame);
        d.setModel(model);
        open(d);
        // Finish builds, checks and deploys the selected PAR; the deployment message in the log
        // marks the end.
        press(showing("Plug-in Wizard: Deployment"), "Finish");
        waitFor(() -> log.getText().contains("Plug-in Archive router 2.0.1 deployed"));
        // The log now also holds the vpn deployment from the command line, so both entries must
        // appear.
        String text = run(new ListPARsAction(null, null));
        assertTrue(text, text.contains("#0: vpn (1.2.0) - VPN provisioning") && text.contains("#1: router (2.0.1) - Router configuration"));
        assertEquals(1, model.getHistoryModel().getCachedPARs().length);
    }

    @Test
    public void d3ListPARsOnCommandLineAndInManageDialog() throws Exception {
        deployAll();
        String[] r = cli("-listPAR");
        assertTrue(r[1], r[1].contains("#0: vpn (1.2.0) - VPN provisioning") && r[1].contains("#1: router (2.0.1) - Router configuration"));

        ManagePARsDialog d = new ManagePARsDialog(frame);
        d.setModel(model);
        open(d);
        final JList list = find(showing("Manage PARs"), JList.class, null);
        // Entries arrive in deployment order, vpn then router, without the "#n:" prefix the
        // command line uses.
        waitFor(() -> entries(list).equals("vpn (1.2.0) - VPN provisioning\nrouter (2.0.1) - Router configuration\n"));
        press(d, "Refresh");
        // An empty call queued after the click returns only once the click has run, so the
        // following wait sees Refresh disabled and then enabled again after the reload.
        SwingUtilities.invokeAndWait(() -> { });
        // The reload runs on its own thread; the server must outlive it.
        waitFor(() -> find(d, AbstractButton.class, "Refresh").isEnabled());
        press(d, "Finish");
    }

    @Test
    public void d4DownloadedPARIsByteIdentical() throws Exception {
        deployAll();
        File out = new File(tmp.getRoot(), "out.par");
        File none = new File(tmp.getRoot(), "none.par");
        // Both downloads run in one child; the second names a version that is not deployed.
        String[] r = cli("-downloadPAR", "vpn", "1.2.0", out.getPath(), "-downloadPAR", "vpn", "9.9.9", none.getPath());
        assertArrayEquals(Files.readAllBytes(vpn.toPath()), Files.readAllBytes(out.toPath()));
        assertTrue(r[1], r[1].contains("Error downloading Plug-in Archive: vpn: Plug-in Archive vpn 9.9.9 not found"));
        // The failed download leaves no file behind.
        assertFalse(none.exists());

        ManagePARsDialog d = new ManagePARsDialog(frame);
        d.setModel(model);
        open(d);
        select(find(showing("Manage PARs"), JList.class, null), "router");
        press(d, "Download");
        choose("Choose the destination filename of the PAR", new File(tmp.getRoot(), "gui.par"));
        answer("Information", "OK");
        assertArrayEquals(Files.readAllBytes(router.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "gui.par").toPath()));
    }

    @Test
    public void d5DeletedPARLeavesServerAndLocalCache() throws Exception {
        deployAll();
        // Synchronizing first fills the local cache with both PARs, so the end of the test can
        // check which one the GUI delete removes.
        run(new SynchronizeAction(frame));
        // The second delete of the same version fails with not found, and the final listing has no
        // second entry.
        String[] r = cli("-deletePAR", "router", "2.0.1", "-deletePAR", "router", "2.0.1", "-listPAR");
        assertTrue(r[1], r[1].contains("Plug-in Archive deleted successfully router 2.0.1"));
        assertTrue(r[1], r[1].contains("Error deleting Plug-in Archive: java.lang.Exception: Plug-in Archive router 2.0.1 not found"));
        assertFalse(r[1], r[1].contains("#1:"));

        ManagePARsDialog d = new ManagePARsDialog(frame);
        d.setModel(model);
        open(d);
        final JList list = find(showing("Manage PARs"), JList.class, null);
        select(list, "vpn");
        press(d, "Delete");
        // Yes confirms the delete; OK closes the message that follows.
        answer("Question", "Yes");
        answer("Information", "OK");
        // Router was already removed by the command line, so deleting vpn empties the list.
        waitFor(() -> list.getModel().getSize() == 0 && find(d, AbstractButton.class, "Refresh").isEnabled());
        // The GUI delete sends the bare name; the cached GLOBAL.vpn goes, net.router stays.
        assertEquals("net.router", model.getHistoryModel().getCachedPARs()[0].toString());
        assertEquals(1, model.getHistoryModel().getCachedPARs().length);
    }

    @Test
    public void d6ListTasksShowsCompoundAndExportedAtomicTasks() throws Exception {
        deployAll();
        String[] r = cli("-listTasks");
        // Five entries: the three exported atomic tasks and the two compound tasks, each shown as
        // namespace.name.
        assertTrue(r[1], r[1].contains("#0: Name: GLOBAL.createVPN. Enabled: true. Description: <None>")
                && r[1].contains("#2: Name: GLOBAL.provision. Enabled: true")
                && r[1].contains("#3: Name: acme.fullProvision. Enabled: true. Description: Replaces a VPN")
                && r[1].contains("#4: Name: net.configure. Enabled: true"));
        assertFalse(r[1], r[1].contains("helper"));

        ManageServicesDialog d = new ManageServicesDialog(frame);
        d.setModel(model);
        open(d);
        JList list = find(showing("Manage Tasks"), JList.class, null);
        select(list, "Name: acme.fullProvision");
        // The list is complete once the selected entry exists, so its size can be read right away.
        assertEquals(5, list.getModel().getSize());
        // Delete is enabled for a compound task but not for an atomic one, while Enable/Disable
        // works on both.
        assertTrue(find(d, AbstractButton.class, "Delete").isEnabled());
        select(list, "Name: net.configure");
        assertFalse(find(d, AbstractButton.class, "Delete").isEnabled());
        assertTrue(find(d, AbstractButton.class, "Enable/Disable").isEnabled());
    }

    @Test
    public void d7EnableAndDisableTasks() throws Exception {
        deployAll();
        // One run disables, lists, enables, tries an unknown task and lists again.
        String[] r = cli("-disableTask", "GLOBAL.deleteVPN", "-listTasks", "-enableTask", "GLOBAL.deleteVPN",
                "-disableTask", "acme.nothing", "-listTasks");
        // The first "false" appearing before the last "true" proves the options ran in
        // command-line order.
        assertTrue(r[1], r[1].indexOf("GLOBAL.deleteVPN. Enabled: false") < r[1].lastIndexOf("GLOBAL.deleteVPN. Enabled: true"));
        assertTrue(r[1], r[1].contains("Error disabling task acme.nothing java.lang.Exception: Task acme.nothing not found"));

        ManageServicesDialog d = new ManageServicesDialog(frame);
        d.setModel(model);
        open(d);
        final JList list = find(showing("Manage Tasks"), JList.class, null);
        select(list, "Name: acme.fullProvision");
        // The selected task was enabled, so the button disables it; the list then shows the new
        // state.
        press(d, "Enable/Disable");
        answer("Success", "OK");
        waitFor(() -> entries(list).contains("Name: acme.fullProvision. Enabled: false"));
    }

    @Test
    public void d8DeployCompoundTasks() throws Exception {
        // Only the PARs are deployed here, so the compound task comes from -addCT.
        run(new DeployAction(vpn));
        run(new DeployAction(router));
        String[] r = cli("-addCT", provision.getPath(), "-listTasks");
        assertTrue(r[1], r[1].contains("Compound Task deployed successfully: GLOBAL.provision")
                && r[1].contains("Name: GLOBAL.provision. Enabled: true"));

        // Deploy Compound Task... sends the selected task with its whole project, whether its
        // editor is open or, as after a selection with the keyboard, no editor is.
        Project p = project();
        new JScrollPane(log);
        // The main area needs its splitters and menu items set before putFunctionalService can
        // run; the same item fills all five option slots.
        MainAreaManager mam = new MainAreaManager(frame, new JPanel());
        mam.setSplitters(new JSplitPane(), new JSplitPane());
        JMenuItem edit = new JMenuItem();
        mam.setOptions(edit, edit, edit, edit, edit);
        // provision is already on the server from -addCT, yet the dialog deploy must still report
        // success.
        deployInDialog(p, provision);
        SwingUtilities.invokeAndWait(() -> mam.putFunctionalService());
        deployInDialog(p, fullProvision);
        r = cli("-listTasks");
        assertTrue(r[1], r[1].contains("Name: acme.fullProvision. Enabled: true"));
    }

    /** Adds the task to the project, selects it and deploys it as the menu item does. */
    void deployInDialog(Project p, File xml) throws Exception {
        final FunctionalService fs = FunctionalService.getConfiguration(xml);
        // The task is linked both ways, project to task and task to project, before being
        // selected, so the dialog sees it as part of the project.
        fs.setProject(p);
        p.addFunctionalService(fs);
        model.setSelectedFunctionalService(fs);
        DeployFSDialog d = new DeployFSDialog(frame);
        d.setModel(model);
        d.setFunctionalService(model.getSelectedFunctionalService());
        open(d);
        // The deploy dialog has the same title as Manage Tasks, so it is found by that title.
        press(showing("Manage Tasks"), "Finish");
        // The expected message ends with the task's own string form, the same text the dialog logs
        // on success.
        waitFor(() -> log.getText().contains("Compound Task deployed successfully: " + fs));
    }

    @Test
    public void d9DeleteCompoundTasks() throws Exception {
        deployAll();
        ManageServicesDialog d = new ManageServicesDialog(frame);
        d.setModel(model);
        open(d);
        final JList list = find(showing("Manage Tasks"), JList.class, null);
        select(list, "Name: GLOBAL.provision");
        // Yes confirms the delete and OK closes the success message.
        press(d, "Delete");
        answer("Question", "Yes");
        answer("Success", "OK");
        // The task that calls it is left invalid.
        waitFor(() -> !entries(list).contains("GLOBAL.provision") && entries(list).contains("acme.fullProvision. INVALID"));

        // The first delete succeeds, the second reports not found, and the final listing no longer
        // has the task.
        String[] r = cli("-deleteCT", "acme.fullProvision", "-deleteCT", "acme.fullProvision", "-listTasks");
        assertTrue(r[1], r[1].contains("Success removing task: acme.fullProvision."));
        assertTrue(r[1], r[1].contains("Compound Task acme.fullProvision not found"));
        assertFalse(r[1], r[1].contains("Name: acme.fullProvision"));
    }

    @Test
    public void d10ExportedTaskReadsBackAsTheTask() throws Exception {
        deployAll();
        File out = new File(tmp.getRoot(), "out.xml");
        String[] r = cli("-exportCT", "acme.fullProvision", out.getPath());
        assertEquals(r[1], "0", r[0]);
        FunctionalService read = FunctionalService.getConfiguration(out);
        // The exported file must read back equal to the original, both as an object and as
        // regenerated XML.
        assertEquals(FunctionalService.getConfiguration(fullProvision), read);
        assertEquals(FunctionalService.getConfiguration(fullProvision).toXML(), read.toXML());
        // Exporting an unknown task exits with code 1.
        assertEquals("1", cli("-exportCT", "acme.nothing", out.getPath())[0]);

        // The project gives Add to Project a target; it starts with no compound tasks, so size 1
        // means exactly the added one.
        Project p = project();
        ManageServicesDialog d = new ManageServicesDialog(frame);
        d.setModel(model);
        open(d);
        JList list = find(showing("Manage Tasks"), JList.class, null);
        select(list, "Name: acme.fullProvision");
        press(d, "Download");
        choose("Choose the destination filename of the Compound Task", new File(tmp.getRoot(), "gui.xml"));
        answer("Information", "OK");
        // The GUI download must give the same XML as the command-line export.
        assertEquals(read.toXML(), FunctionalService.getConfiguration(new File(tmp.getRoot(), "gui.xml")).toXML());
        select(list, "Name: acme.fullProvision");
        press(d, "Add to Project");
        // The task is added asynchronously, so the test waits for it before reading it back.
        waitFor(() -> p.getFunctionalServices().size() == 1);
        assertEquals(read.toXML(), ((FunctionalService) p.getFunctionalServices().get(0)).toXML());
    }

    @Test
    public void d11SynchronizeFillsTheCache() throws Exception {
        deployAll();
        SynchronizeAction sync = new SynchronizeAction(frame);
        run(sync);
        assertFalse(sync.isError());
        // Cached PARs and compound tasks are keyed as namespace.name, in deployment order.
        assertEquals("[GLOBAL.vpn, net.router]", java.util.Arrays.toString(model.getHistoryModel().getCachedPARs()));
        assertEquals("[GLOBAL.provision, acme.fullProvision]", java.util.Arrays.toString(model.getHistoryModel().getCachedFSs()));
        // Three, the number of exported atomic tasks: createVPN, deleteVPN and configure.
        assertEquals(3, model.getHistoryModel().getCachedASs().length);
        // A two-element array, matching the two arguments of configure.
        assertTrue(model.getHistoryModel().isASCached("configure", "net", new String[2]));
        assertNotNull(model.getHistoryModel().getCachedFS("acme", "fullProvision").getService());

        // With the server gone a new synchronization fails, and the log now holds the connection
        // error next to the earlier output.
        server.stop();
        sync = new SynchronizeAction(frame);
        run(sync);
        assertTrue(sync.isError());
        assertTrue(log.getText().contains("Error retrieving Compound Tasks: Error connecting to Activation server"));
    }

    @Test
    public void d12ActivateAndTrack() throws Exception {
        deployAll();
        // The first activation gives both parameters; the second gives one and must fail on the
        // parameter count.
        String[] r = cli("-activate", "acme.fullProvision", "cust1", "siteA", "-activate", "acme.fullProvision", "cust1");
        assertTrue(r[1], r[1].contains("Task acme.fullProvision returned an activation result of:"));
        assertTrue(r[1], r[1].contains("Data: customer=cust1, site=siteA") && r[1].contains("Major code: SUCCESS (0)"));
        assertTrue(r[1], r[1].contains("Error testing task acme.fullProvision: java.lang.Exception: Task acme.fullProvision takes 2 parameters, 1 given"));

        // Tools > Test & Track...: name and parameters typed in text mode.
        final TestDialog d = new TestDialog(frame);
        d.setModel(model);
        open(d);
        // The tracking pane fills by itself once the dialog shows, listing earlier jobs with their
        // UIDs.
        showing("Test & Track");
        final JEditorPane track = find(d, JEditorPane.class, null);
        waitFor(() -> track.getText().contains("UID: ") && track.getText().contains("GLOBAL.provision: DONE"));
        // The first text field holds the task name; the second, used below, holds the
        // comma-separated parameters in text mode.
        SwingUtilities.invokeAndWait(() -> find(d, JTextField.class, null).setText("GLOBAL.provision"));
        press(d, "Text mode");
        final JTextField params = JobFixture.find(d, JTextField.class).get(1);
        // Three values for provision's four parameters, so the error text reads 4 against 3.
        SwingUtilities.invokeAndWait(() -> params.setText("c1, s1, r1"));
        press(d, "Test");
        waitFor(() -> track.getText().contains("takes 4 parameters, 3 given"));
        press(d, "Cancel");

        // The atomic task's Test... item: values in the parameter table.
        final TestDialog d2 = new TestDialog(frame);
        d2.setModel(model);
        // One table row per argument in order, with the value in column 1, so rows 0 and 1 are
        // customer and site.
        d2.setAtomicService(new AtomicService("createVPN", "GLOBAL", 0, new String[] { "customer", "site" }, null));
        open(d2);
        waitFor(() -> d2.isShowing());
        final JTable table = find(d2, JTable.class, null);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("c1", 0, 1);
            table.setValueAt("s1", 1, 1);
        });
        press(d2, "Test");
        final JEditorPane track2 = find(d2, JEditorPane.class, null);
        waitFor(() -> track2.getText().contains("SUCCESS (0)") && track2.getText().contains("customer=c1, site=s1"));
        press(d2, "Cancel");
    }

    @Test
    public void d12ModeButtonPressedAgainKeepsTheValues() throws Exception {
        // The dialog is never shown and has no model, so all steps run inside one invokeAndWait
        // and it is disposed there.
        final TestDialog d = new TestDialog(frame);
        d.setAtomicService(new AtomicService("createVPN", "GLOBAL", 0, new String[] { "customer", "site" }, null));
        final JTable table = find(d, JTable.class, null);
        final JTextField params = JobFixture.find(d, JTextField.class).get(1);
        SwingUtilities.invokeAndWait(() -> {
            // Pressing a mode button while already in that mode must not clear what was typed,
            // whether in the text field or in the table.
            find(d, AbstractButton.class, "Text mode").doClick();
            params.setText("c1, s1");
            find(d, AbstractButton.class, "Text mode").doClick();
            assertEquals("c1, s1", params.getText());
            find(d, AbstractButton.class, "Table mode").doClick();
            table.setValueAt("c2", 0, 1);
            find(d, AbstractButton.class, "Table mode").doClick();
            assertEquals("c2", table.getValueAt(0, 1));
            d.dispose();
        });
    }
}
