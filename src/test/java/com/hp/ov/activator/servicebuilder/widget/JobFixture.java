package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.cg.CodeGenerator;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * What the GUI job tests share: a config in a temp folder, the master model, the main area and
 * the wizard as the main window wires them, and project alpha with two PARs (tasks and a file
 * each) and two compound tasks, OrderFlow calling a task of PAR orders and the compound task
 * fin.Billing, which calls the tasks of PAR fin.billing.
 */
public class JobFixture {
    public final File dir;
    public final MasterModel mm;
    public final JFrame frame = new JFrame();
    public final JPanel main = new JPanel();
    public final MainAreaManager mam;
    public final PluginWizard pw;
    public final JMenuItem[] edit = new JMenuItem[5];

    public JobFixture(File dir) throws Exception {
        this.dir = dir;
        mm = new MasterModel(config(dir).getPath());
        JTextPane messages = new JTextPane();
        new JScrollPane(messages);
        mm.addMessageManager(new MessageManager(messages));
        mam = new MainAreaManager(frame, main);
        mam.setSplitters(new JSplitPane(), new JSplitPane());
        Arrays.setAll(edit, i -> new JMenuItem());
        mam.setOptions(edit[0], edit[1], edit[2], edit[3], edit[4]);
        pw = new PluginWizard(frame, mm);
        new TreeMouseListener(pw, mam);
        frame.getContentPane().add(main);
    }

    /** A copy of etc/servicebuilder.xml whose folders lie in dir. */
    public static File config(File dir) throws Exception {
        String cfg = new String(Files.readAllBytes(Paths.get("etc/servicebuilder.xml")), "UTF-8")
                .replace("work/projects", new File(dir, "projects").getPath())
                .replace("work/compound", new File(dir, "compound").getPath())
                .replace("work/servicebuilder.cache", new File(dir, "none.cache").getPath());
        File f = new File(dir, "sb.xml");
        Files.write(f.toPath(), cfg.getBytes("UTF-8"));
        return f;
    }

    public String home() {
        return new File(dir, "projects").getPath();
    }

    /** Project alpha as described above, with the server cache holding both PARs and Billing. */
    public Project alpha() throws Exception {
        Project p = mm.createProject("alpha", home() + "/alpha.iap", home() + "/alpha", "first");
        PAR orders = par(p, "orders", "GLOBAL", new String[][] { { "create", "customer", "item" }, { "cancel", "orderId" } });
        PAR billing = par(p, "billing", "fin", new String[][] { { "charge", "account", "amount" }, { "refund", "account" } });
        FunctionalService b = new FunctionalService("Billing", "bill", "fin");
        p.addFunctionalService(b);
        call(b, "charge", "fin", "account|acct|", "amount||10");
        call(b, "refund", "fin", "account");
        FunctionalService o = new FunctionalService("OrderFlow", "order", "GLOBAL");
        p.addFunctionalService(o);
        call(o, "create", "GLOBAL", "customer|cust|", "item");
        call(o, "Billing", "fin", "acct", "account");
        List<AtomicService> as = new ArrayList<AtomicService>();
        mm.getHistoryModel().setCachedPARs(new PAR[] { cached(orders, as), cached(billing, as) });
        mm.getHistoryModel().setCachedASs(as.toArray(new AtomicService[0]));
        mm.getHistoryModel().setCachedFSs(new FunctionalService[] { FunctionalService.getConfiguration(write(b)) });
        return p;
    }

    private PAR par(Project p, String name, String ns, String[][] tasks) throws Exception {
        PAR par = new PAR(name, name + " tasks", "com.acme." + name + ".Main", 1, 0, 0, ns, 0);
        p.addPAR(par);
        new CodeGenerator(mm).generate();
        for (String[] t : tasks) {
            par.getAtomicServices().add(new AtomicService(t[0], 0, Arrays.copyOfRange(t, 1, t.length), "task " + t[0]));
        }
        File in = new File(par.getRootDir(), "files/" + name + ".properties");
        Files.write(in.toPath(), ("key=" + name + "\n").getBytes("UTF-8"));
        par.getPARFiles().add(new PARFile(name + ".properties", null, in, null, 1));
        return par;
    }

    /** The PAR as the server keeps it: its tasks carry the PAR's namespace. */
    private static PAR cached(PAR par, List<AtomicService> as) throws Exception {
        PAR c = new PAR(par.getName(), null, par.getClassName(), 1, 0, 0, par.getNameSpace(), 0);
        for (int i = 0; i < par.getAtomicServices().getSize(); i++) {
            AtomicService a = (AtomicService) par.getAtomicServices().get(i);
            as.add(new AtomicService(a.getName(), par.getNameSpace(), 0, a.getArgs().clone(), null));
            c.getAtomicServices().add(as.get(as.size() - 1));
        }
        return c;
    }

    public static void call(FunctionalService fs, String name, String ns, String... params) {
        fs.addCalledService(new ServiceInfo(name, ns, false, fs, params));
        fs.putRootParams();
    }

    public File write(FunctionalService fs) throws Exception {
        File f = new File(dir, fs.getNameSpace() + "." + fs.getName() + ".xml");
        Files.write(f.toPath(), fs.toXML().getBytes("UTF-8"));
        return f;
    }

    /** Runs a menu or popup action on the event thread, as a click does. */
    public void action(String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> pw.actionPerformed(new ActionEvent(frame, 0, command)));
    }

    /** Presses the button labelled text in the next dialog that has one; the message of a
     * JOptionPane lands in the returned list. */
    public static List<String> answer(String text) {
        return onDialog(AbstractButton.class, text, d -> button(d, text).doClick());
    }

    /** Picks f in the next file chooser and approves it. */
    public static void choose(File f) {
        onDialog(JFileChooser.class, null, d -> {
            JFileChooser fc = find(d, JFileChooser.class).get(0);
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /** Runs act on the event thread once a dialog shows that holds a component of the given type
     * (a button with that text, unless text is null). */
    public static List<String> onDialog(Class<? extends Component> type, String text, Consumer<JDialog> act) {
        List<String> message = new ArrayList<String>();
        Thread t = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && find(w, type).stream()
                            .anyMatch(k -> text == null || text.equals(((AbstractButton) k).getText()))) {
                        for (JOptionPane op : find(w, JOptionPane.class)) {
                            message.add(String.valueOf(op.getMessage()));
                        }
                        SwingUtilities.invokeLater(() -> act.accept((JDialog) w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return message;
    }

    /** Waits until the events queued so far, and any dialog they open, are done. */
    public static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        for (int i = 0; i < 200 && Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()); i++) {
            Thread.sleep(50);
        }
    }

    public static <T> List<T> find(Container c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        for (Component k : c.getComponents()) {
            if (k instanceof Container) {
                l.addAll(find((Container) k, type));
            }
        }
        return l;
    }

    public static AbstractButton button(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public void dispose() {
        frame.dispose();
    }
}
