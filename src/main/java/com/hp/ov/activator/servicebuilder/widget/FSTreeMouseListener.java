package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.model.ServiceNode;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * This class contains the mouse listener used by the <code>FunctionalServiceArea</code>
 * JTree.
 *
 */
public class FSTreeMouseListener extends MouseAdapter implements Constants {

    private FunctionalServiceArea fsa;
    private FunctionalServiceWizard fsw;

    public FSTreeMouseListener(FunctionalServiceArea fsa, FunctionalServiceWizard fsw) {
        this.fsa = fsa;
        this.fsw = fsw;
    }

    // Stop any parameter cell editing in progress when the mouse enters this component.
    @Override
    public void mouseEntered(MouseEvent me) {

        // Stopping the editor commits the typed value to the table model, which fires the UPDATE
        // event handled by ActiveTableListener.
        if (fsa.getParamList().isEditing()) {
            fsa.getParamList().getCellEditor(fsa.getParamList().getEditingRow(),
                    fsa.getParamList().getEditingColumn()).stopCellEditing();
        }
    }

    /**
     * Tree clicks select the clicked row, then show its parameters or, on a right click, a pop-up.
     * List clicks load the atomic tasks of the selected PAR.
     */
    public void mouseClicked(MouseEvent me) {

        // Check to see if the click is on a tree node or a list.
        if (me.getSource() instanceof JTree) {
            JTree source = (JTree) me.getSource();

            // return the row that the mouse is currently at.
            int row = source.getRowForLocation(me.getX(), me.getY());

            // return the treepath from the mouse location and convert that to a path to be traversed.
            TreePath path = source.getPathForLocation(me.getX(), me.getY());

            // The clicked path is selected first so that FunctionalServiceWizard, which acts on
            // the tree's selected node, removes the node the pop-up was opened on.
            source.clearSelection();
            source.addSelectionPath(path);

            // getRowForLocation gives -1 when the click misses every row; path is then null, so
            // nothing below may touch it.
            if (row != -1) {

                // single click only; a right click brings up the pop-up.
                if (me.getClickCount() == 1) {
                    if (SwingUtilities.isRightMouseButton(me)) {
                        _popup(me.getComponent(), me.getX(), me.getY(), path);
                    } else if (path.getPathCount() == 1) {
                        fsa.putRootParams();
                    } else {
                        fsa.putParams((ServiceNode) path.getPathComponent(path.getPathCount() - 1));
                    }
                }
            }
        } else // it must be a JList.
        {
            // Null when nothing is selected, which fails the instanceof test below.
            Object obj = ((JList) me.getSource()).getSelectedValue();

            if (obj instanceof PAR) {
                PARComponent atomicServices = ((PAR) obj).getAtomicServices();
                ServiceNode[] serviceNodes = new ServiceNode[atomicServices.getSize()];

                for (int i = 0; i < atomicServices.getSize(); i++) {
                    AtomicService as = (AtomicService)atomicServices.get(i);
                    ServiceInfo serviceInfo = new ServiceInfo(as.getName(),
                                                              as.getNameSpace(),
                                                              false, // not a root service
                                                              null,
                                                              as.getArgs()); // service args

                    serviceNodes[i] = new ServiceNode(serviceInfo);
                }

                // show the new array into the current atomic list.
                fsa.putAtomicServices(serviceNodes);
            }
        }
    }

    /**
     * Path length 1 is the root, 2 a called service; deeper paths get no pop-up.
     */
    private void _popup(Component source, final int x, final int y, TreePath path) {
        switch (path.getPath().length) {
            // Functional Service popup
            case 1 : _functionalServiceMenu(source, x, y);
                        break;
            // Atomic service popup
            case 2 : _calledServiceMenu(source, x, y);
                        break;
            default:
        }
    }

    private void _functionalServiceMenu(Component source, final int x, final int y) {
    }

    private void _calledServiceMenu(Component source, final int x, final int y) {
        JPopupMenu pop = new JPopupMenu();
        JMenuItem menuItem;

        // The menu item's text is also its action command, which FunctionalServiceWizard matches
        // against REMOVE_CALLED_SERVICE, so label and constant must stay equal.
        pop.add(menuItem = new JMenuItem(REMOVE_CALLED_SERVICE));
        menuItem.addActionListener(fsw);

        pop.show(source, x, y);
    }
}
