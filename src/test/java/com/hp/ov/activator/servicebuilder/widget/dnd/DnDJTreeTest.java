package com.hp.ov.activator.servicebuilder.widget.dnd;

import static org.junit.Assert.assertEquals;

import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.widget.JobFixture;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** B18: drops on the compound-task tree, from the task lists and inside the tree, through
 * DnDJTree.drop as the drag and drop machinery calls it. */
public class DnDJTreeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    JobFixture fx;
    FunctionalService of;
    DnDJTree t;

    @Before
    public void setUp() throws Exception {
        fx = new JobFixture(tmp.getRoot());
        Project p = fx.alpha();
        of = (FunctionalService) p.getFunctionalServices().get(1);
        fx.mm.setSelectedFunctionalService(of);
        SwingUtilities.invokeAndWait(() -> fx.mam.putFunctionalService());
        t = JobFixture.find(fx.mam.getCurrentFSA(), DnDJTree.class).get(0);
    }

    @After
    public void tearDown() {
        fx.dispose();
    }

    /** Drops si on the given row; a drag from the tree itself first selects the dragged row. */
    void drop(final ServiceInfo si, final int row, final int action, final int dragged) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (dragged > 0) {
                t.setSelectionRow(dragged);
                t.internalDrag = true;
            }
            Rectangle r = t.getRowBounds(row);
            t.drop(new DropTargetDropEvent(t.getDropTarget().getDropTargetContext(), new Point(r.x + 5, r.y + 5),
                    action, DnDConstants.ACTION_COPY_OR_MOVE) {
                public Transferable getTransferable() {
                    return si;
                }
            });
        });
    }

    /** What a drag hands over: a copy of the task, as the transfer serializes it. */
    static ServiceInfo task(String name, String ns, String... params) {
        return new ServiceInfo(name, ns, false, null, params);
    }

    @Test
    public void dropFromListAddsTaskAndItsParameters() throws Exception {
        drop(task("refund", "fin", "refundTo"), 0, DnDConstants.ACTION_MOVE, 0);
        assertEquals("[GLOBAL.create, fin.Billing, fin.refund]", of.getCalledServices().toString());
        assertEquals(of, of.getCalledService(2).getFunctionalService());
        assertEquals("refundTo", of.getService().getParams()[4]);
    }

    @Test
    public void moveAndCopyInsideTree() throws Exception {
        drop(task("create", "GLOBAL", "customer|cust|", "item"), 0, DnDConstants.ACTION_MOVE, 1);
        assertEquals("[fin.Billing, GLOBAL.create]", of.getCalledServices().toString());
        drop(task("Billing", "fin", "acct", "account"), 0, DnDConstants.ACTION_COPY, 1);
        assertEquals("[fin.Billing, GLOBAL.create, fin.Billing]", of.getCalledServices().toString());
    }

    /** A move that the cache refuses leaves the task where it was. */
    @Test
    public void refusedMoveKeepsTask() throws Exception {
        fx.mm.getHistoryModel().setCachedPARs(new PAR[0]);
        List<String> msg = JobFixture.answer("OK");
        drop(task("create", "GLOBAL", "customer|cust|", "item"), 0, DnDConstants.ACTION_MOVE, 1);
        JobFixture.settle();
        assertEquals("Task not found in cache, synchronize with server: GLOBAL.create", msg.get(0));
        assertEquals("[GLOBAL.create, fin.Billing]", of.getCalledServices().toString());
    }

    /** After a tree drag that ended without a drop, a drop from a list adds and moves nothing. */
    @Test
    public void listDropAfterEndedTreeDragKeepsSelectedTask() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            t.internalDrag = true;
            t.dragDropEnd(null);
            t.setSelectionRow(1);
        });
        drop(task("cancel", "GLOBAL", "orderId"), 0, DnDConstants.ACTION_MOVE, 0);
        assertEquals("[GLOBAL.create, fin.Billing, GLOBAL.cancel]", of.getCalledServices().toString());
    }

    /** A task moved onto a compound task that was dropped from the list lands under it. */
    @Test
    public void moveOntoCompoundTaskPutsTaskUnderIt() throws Exception {
        drop(new ServiceInfo("Billing", "fin", true, null, new String[] { "acct", "account" }), 0, DnDConstants.ACTION_COPY, 0);
        drop(task("create", "GLOBAL", "customer|cust|", "item"), 3, DnDConstants.ACTION_MOVE, 1);
        TreeNode root = (TreeNode) t.getModel().getRoot();
        assertEquals(2, root.getChildCount());
        assertEquals("GLOBAL.create", root.getChildAt(1).getChildAt(0).toString());
    }

    /** While dragging, a new selection below the old one is the task the list hands over. */
    @Test
    public void selectionChangedWhileDraggingPicksNewTask() throws Exception {
        JList pars = JobFixture.find(fx.mam.getCurrentFSA(), JList.class).get(0);
        DnDJList tasks = JobFixture.find(fx.mam.getCurrentFSA(), DnDJList.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            pars.setSelectedIndex(1);
            tasks.setSelectedIndex(0);
            tasks.setOnDragged(true);
            tasks.setSelectedIndex(1);
        });
        assertEquals(1, tasks.getSelectedIndex());
        assertEquals("fin.refund", tasks.getSelectedNode().toString());
    }
}
