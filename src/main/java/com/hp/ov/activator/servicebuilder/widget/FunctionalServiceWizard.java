/*
 * Handles pop-up menu actions for the compound task tree. For REMOVE_CALLED_SERVICE it asks for a
 * yes/no confirmation over frame f, detaches the node selected in the area's tree from its parent
 * node, then rebuilds the compound task parameters and redraws the tree. Any other command is
 * ignored.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.model.ServiceNode;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * This class contains the action listener used by pop-up menus in the
 * <code>FunctionalServiceArea</code> JTree.
 *
 */
public class FunctionalServiceWizard implements ActionListener, Constants {

    private Frame f;
    private FunctionalServiceArea fsa;

    public FunctionalServiceWizard(Frame f, FunctionalServiceArea fsa) {
        this.f = f;
        this.fsa = fsa;
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals(REMOVE_CALLED_SERVICE)) {
            ServiceNode sn = fsa.getSelectedCalledService();

            int choice = JOptionPane.showConfirmDialog(f, MsgHandler.getString("197", "Are you sure?"),
                MsgHandler.getString("152", "Question"), JOptionPane.YES_NO_OPTION);

            if (choice == JOptionPane.YES_OPTION) {
                // The selected node is removed from its own parent, so the node must be attached
                // to the tree when the command arrives.
                ServiceNode rn = (ServiceNode) sn.getParent();

                rn.remove(sn);
                // The compound task's own parameters follow the tasks it still calls.
                fsa.putRootParams();
                fsa.redrawTree();
            }
        }
    }
}
