/*
 * Turns tree selection changes into MasterModel selections by reading the selected path by
 * position. Index 1 is a Project, index 3 is a PAR or a functional service, index 4 is a PAR
 * component and index 5 is any object.
 */
package com.hp.ov.activator.servicebuilder.model;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TreeToMasterModelAdapter implements TreeSelectionListener{
    private MasterModel mm;

    public TreeToMasterModelAdapter(MasterModel mm) {
        this.mm = mm;
    }

    public void valueChanged(TreeSelectionEvent e) {
        Object[] path = e.getPath().getPath();
        if(path.length > 1) {
            Project prj = (Project) path[1]; 
            mm.setSelectedProject(prj.getName());
            // A path of length 2 or 3 keeps the project and clears both the selected functional
            // service and the selected PAR.
            if(path.length >= 4) {
                Object node = path[3];
                if(node instanceof PAR) {
                    PAR par = (PAR)node;
                    mm.setSelectedPAR(par);
                    if(path.length >= 5) {
                        node = path[4];
                        mm.setSelectedPARComponent((PARComponent)node);
                        if(path.length >= 6) {
                            node = path[5];
                            mm.setSelectedObject(node);
                        } else {
                            mm.setSelectedObject(null);
                        }
                    } else {
                        // A path ending at a PAR clears the component but leaves the selected
                        // object as it was.
                        mm.setSelectedPARComponent(null);
                    }
                } else {
                    // Any node at index 3 that is not a PAR is cast to FunctionalService.
                    FunctionalService fs = (FunctionalService) node;                    
                    mm.setSelectedFunctionalService(fs);
                }
            } else {
        mm.setSelectedFunctionalService(null) ;
        mm.setSelectedPAR(null);
            }
        }
        else {
            // When only the root is selected, the project is cleared and the other selections are
            // left unchanged.
            mm.setSelectedProject(null);}
    }
}
