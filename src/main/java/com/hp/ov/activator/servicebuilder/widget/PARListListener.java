/*
 * Turns a selection in a Swing list of plug-in archives into the atomic-service view. When the
 * selected value is a PAR, each of its atomic services is wrapped as a ServiceInfo inside a
 * ServiceNode. The whole array is then handed to the FunctionalServiceArea. The
 * FunctionalServiceWizard passed to the constructor is stored but not read here.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.model.ServiceNode;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * This class listens to selections on the PAR List element.
 * Triggered when a PAR is selected.
 */
public class PARListListener implements ListSelectionListener, Constants {

    private FunctionalServiceArea fsa;
    private FunctionalServiceWizard fsw;

    public PARListListener(FunctionalServiceArea fsa,FunctionalServiceWizard fsw) {

        this.fsa = fsa;
        this.fsw = fsw;
    }

    public void valueChanged(ListSelectionEvent event) {

        JList parList = (JList) event.getSource();
        Object obj = parList.getSelectedValue();
        // A selection that is not a PAR, including a cleared selection where getSelectedValue
        // returns null, leaves the area unchanged.
        if (obj instanceof PAR) {
            PAR par = (PAR) obj;
            PARComponent atomicServices = par.getAtomicServices();
            // The array is sized to the component count, so a PAR with no atomic services puts an
            // empty array.
            ServiceNode[] services = new ServiceNode[atomicServices.getSize()];
            for (int i = 0; i < atomicServices.getSize(); i++) {
                AtomicService as = (AtomicService) atomicServices.get(i);
                // Only name, namespace and args come from the atomic service; the false and null
                // arguments are fixed.
                ServiceInfo si = new ServiceInfo(as.getName(),as.getNameSpace(),false,null,as.getArgs());
                services[i] = new ServiceNode(si);
            }
            fsa.putAtomicServices(services);
        }
    }
}
