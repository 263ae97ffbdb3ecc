/*
 * Tests the compound-task jobs against the fixture's project alpha: its popup actions, its editor
 * and the editing of its calls. Dialog-driven steps register a watcher through JobFixture.answer,
 * choose or onDialog before the action that opens the dialog, since the action blocks until the
 * dialog closes. Editor tests open a FunctionalServiceArea for a selected compound task on the
 * event thread and act on its tree, lists and parameter table there. Results are checked on the
 * model and, for saving and export, by reading the written files back.
 */
package com.hp.ov.activator.servicebuilder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.ServiceNode;
import com.hp.ov.activator.servicebuilder.widget.dialog.NewFunctionalServiceDialog;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs B16-B18: compound tasks in the project, the compound-task editor and editing a compound
 * task, through the code the menu items, popups and clicks call. */
public class CompoundTaskJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fresh fixture per test, built in the temp folder and disposed after.
     */
    JobFixture fx;
    Project p;

    @Before
    public void setUp() throws Exception {
        fx = new JobFixture(tmp.getRoot());
        p = fx.alpha();
    }

    @After
    public void tearDown() {
        fx.dispose();
    }

    /**
     * Compound tasks in insertion order: 0 is fin.Billing, 1 is OrderFlow, and added or imported
     * ones follow at 2.
     */
    FunctionalService ct(int i) {
        return (FunctionalService) p.getFunctionalServices().get(i);
    }

    /** B16: new compound task, Properties, Export to XML, Remove From Project, then Add Compound
     * Task brings the exported file back. */
    @Test
    public void compoundTaskPopupItems() throws Exception {
        NewFunctionalServiceDialog nd = new NewFunctionalServiceDialog(fx.frame);
        nd.setModel(fx.mm);
        // The first text field takes the name; once Private is pressed the second takes the
        // namespace, giving fin.Refunds.
        JobFixture.find(nd.getContentPane(), JTextField.class).get(0).setText("Refunds");
        JobFixture.button(nd.getContentPane(), "Private").doClick();
        JobFixture.find(nd.getContentPane(), JTextField.class).get(1).setText("fin");
        JobFixture.button(nd.getContentPane(), "Finish").doClick();
        assertEquals("fin.Refunds", ct(2).toString());

        fx.mm.setSelectedFunctionalService(ct(1));
        nd = new NewFunctionalServiceDialog(fx.frame);
        // Loads the existing task into the dialog, so Finish changes OrderFlow instead of making a
        // new one.
        nd.changeService(ct(1));
        nd.setModel(fx.mm);
        JobFixture.find(nd.getContentPane(), JTextArea.class).get(0).setText("order v2");
        JobFixture.button(nd.getContentPane(), "Finish").doClick();
        assertEquals("order v2", ct(1).getDescription());

        File x = new File(fx.dir, "export/OrderFlow.xml");
        // The chooser watcher is registered before the export opens it, then the OK watcher for
        // the confirmation; settle waits for both.
        JobFixture.choose(x);
        fx.action(Constants.EXPORT_FUNCTIONAL_SERVICE);
        JobFixture.answer("OK");
        JobFixture.settle();
        FunctionalService back = FunctionalService.getConfiguration(x);
        assertEquals("order v2", back.getDescription());
        // The mapping "customer|cust|" comes back unchanged from the exported file.
        assertEquals("customer|cust|", back.getCalledService(0).getParams()[0]);

        // Registered before the action so the confirmation gets Yes; afterwards two compound tasks
        // remain and none is selected.
        JobFixture.answer("Yes");
        fx.action(Constants.REMOVE_FROM_PROJECT);
        assertEquals(2, p.getFunctionalServices().size());
        assertTrue(fx.mm.getSelectedFunctionalService() == null);

        // The import chooser should open in this folder, which start records.
        fx.mm.getHistoryModel().setXMLFunctionalServiceHome(fx.dir.getPath());
        final File[] start = new File[1];
        JobFixture.onDialog(JFileChooser.class, null, d -> {
            JFileChooser fc = JobFixture.find(d, JFileChooser.class).get(0);
            start[0] = fc.getCurrentDirectory();
            fc.setSelectedFile(x);
            fc.approveSelection();
        });
        fx.action(Constants.IMPORT_FUNCTIONAL_SERVICE);
        assertEquals(fx.dir, start[0]);
        FunctionalService imported = ct(2);
        assertEquals("GLOBAL.OrderFlow", imported.toString());
        // The re-imported task takes the next index and is named with namespace GLOBAL, with the
        // same calls as the exported file.
        assertEquals(Arrays.asList(back.getCalledServices().toArray()), Arrays.asList(imported.getCalledServices().toArray()));
    }

    /** B16: a compound task calling a task the cache does not hold is refused on import. */
    @Test
    public void importRefusesTaskNotInCache() throws Exception {
        FunctionalService fs = new FunctionalService("Odd", null, "GLOBAL");
        // nosuch is in no cached PAR, so import must refuse the file.
        JobFixture.call(fs, "nosuch", "GLOBAL", "a");
        File f = fx.write(fs);
        fx.mm.setSelectedProject("alpha");
        JobFixture.choose(f);
        List<String> msg = JobFixture.answer("OK");
        fx.action(Constants.IMPORT_FUNCTIONAL_SERVICE);
        // The refusal's text is caught from the JOptionPane by the OK watcher, and the project
        // still has two compound tasks.
        assertTrue(msg.toString(), msg.get(0).contains("Service nosuch not in cache"));
        assertEquals(2, p.getFunctionalServices().size());
    }

    /**
     * Builds the editor area for fs on the event thread, through the same call the GUI uses, and
     * returns the area now shown.
     */
    FunctionalServiceArea open(FunctionalService fs) throws Exception {
        fx.mm.setSelectedFunctionalService(fs);
        SwingUtilities.invokeAndWait(() -> fx.mam.putFunctionalService());
        return fx.mam.getCurrentFSA();
    }

    /** B17: the editor shows the called tasks, the cached PARs with their tasks and the cached
     * compound tasks; building the tree leaves the compound task as it was, with or without a
     * synchronized cache. */
    @Test
    public void editorShowsTasksAndCacheWithoutChangingTask() throws Exception {
        HistoryModel hm = fx.mm.getHistoryModel();
        PAR[] pars = hm.getCachedPARs();
        FunctionalService[] fss = hm.getCachedFSs();
        // The first open runs with empty caches, the second with the restored ones; neither may
        // change the calls or mark the project dirty.
        hm.setCachedPARs(new PAR[0]);
        hm.setCachedFSs(new FunctionalService[0]);
        FunctionalService of = ct(1);
        List<Object> before = new ArrayList<Object>(of.getCalledServices());
        p.setDirty(false);
        open(of);
        hm.setCachedPARs(pars);
        hm.setCachedFSs(fss);
        FunctionalServiceArea a = open(of);
        assertEquals(before, new ArrayList<Object>(of.getCalledServices()));
        assertFalse(p.isDirty());
        JTree t = JobFixture.find(a, JTree.class).get(0);
        // The root has one child per call of OrderFlow: create and Billing.
        assertEquals(2, t.getModel().getChildCount(t.getModel().getRoot()));
        List<JList> lists = JobFixture.find(a, JList.class);
        // List 0 holds the cached PARs in cache order; selecting fin.billing fills list 1 with its
        // tasks, and list 2 holds the cached compound tasks.
        assertEquals("fin.billing", String.valueOf(lists.get(0).getModel().getElementAt(1)));
        lists.get(0).setSelectedIndex(1);
        assertEquals("fin.charge", String.valueOf(lists.get(1).getModel().getElementAt(0)));
        assertEquals("fin.Billing", String.valueOf(lists.get(2).getModel().getElementAt(0)));
    }

    /** B18: the parameter mapping edited in the table is written on save and read back; Remove
     * Task (right click on a called task) drops it and the parameters only it needed. */
    @Test
    public void editMappingAndRemoveTask() throws Exception {
        final FunctionalServiceArea a = open(ct(1));
        final JTree t = JobFixture.find(a, JTree.class).get(0);
        final ServiceNode create = (ServiceNode) t.getModel().getChild(t.getModel().getRoot(), 0);
        SwingUtilities.invokeAndWait(() -> {
            t.setSelectionPath(new TreePath(create.getPath()));
            a.putParams(create);
            JTable params = a.getParamList();
            // Row 0 is customer; column 1 maps it to the compound task's client, and column 2 of
            // row 1 gives item the constant book.
            params.getModel().setValueAt("client", 0, 1);
            params.getModel().setValueAt("book", 1, 2);
        });
        p.writeProject();
        FunctionalService read = (FunctionalService) Project.read(new File(fx.home(), "alpha.iap")).getFunctionalServices().get(1);
        // Saved form: "customer|client|" and "item||book"; the root parameters become client,
        // acct, account, with client in place of cust.
        assertEquals(Arrays.asList("customer|client|", "item||book"), Arrays.asList(read.getCalledService(0).getParams()));
        assertEquals(Arrays.asList("client", "acct", "account"), Arrays.asList(read.getService().getParams()));

        fx.frame.setSize(600, 400);
        // The popup can only be shown on a visible frame.
        fx.frame.setVisible(true);
        final List<MenuElement> popup = new ArrayList<MenuElement>();
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Rectangle r = t.getRowBounds(1);
            // A right click on row 1, the create call, opens the called-task popup, whose first
            // item is Remove.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON3));
            popup.addAll(Arrays.asList(MenuSelectionManager.defaultManager().getSelectedPath()));
        });
        final JMenuItem remove = (JMenuItem) popup.get(0).getSubElements()[0];
        assertEquals(Constants.REMOVE_CALLED_SERVICE, remove.getText());
        JobFixture.answer("Yes");
        SwingUtilities.invokeAndWait(() -> remove.doClick());
        // Only the Billing call is left, and client goes from the root parameters because only
        // create used it.
        Vector called = ct(1).getCalledServices();
        assertEquals(1, called.size());
        assertEquals("fin.Billing", called.get(0).toString());
        assertEquals(Arrays.asList("acct", "account"), Arrays.asList(ct(1).getService().getParams()));
    }

    /** B18: the placeholder row of a called task without parameters takes no edit. */
    @Test
    public void taskWithoutParametersShowsReadOnlyRow() throws Exception {
        // A call with null parameters; after OrderFlow's two calls it sits at tree row 3.
        JobFixture.call(ct(1), "cancel", "GLOBAL", (String[]) null);
        final FunctionalServiceArea a = open(ct(1));
        final JTree t = JobFixture.find(a, JTree.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            t.setSelectionRow(3);
            a.putParams(a.getSelectedCalledService());
            JTable params = a.getParamList();
            // The single placeholder row reads NO_ARGUMENTS, and neither the mapping column nor
            // the constant column starts an edit.
            assertEquals(Constants.NO_ARGUMENTS, params.getValueAt(0, 0));
            assertFalse(params.editCellAt(0, 1));
            assertFalse(params.editCellAt(0, 2));
        });
    }
}
