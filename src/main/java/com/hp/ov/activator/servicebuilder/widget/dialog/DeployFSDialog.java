/*
 * Turns the deploy dialog into a read-only preview of one FunctionalService and starts its
 * deployment. setFunctionalService must come first, because showing the dialog runs _getData,
 * which copies the service's qualified name, parameters and called services into the inherited
 * widgets. Finish refuses a service with no called services. Otherwise it starts an AddFSAction on
 * a background thread with the MasterModel given to setModel, and it closes the dialog at once, so
 * deployment errors arrive later through the message manager and an error box on the owner window.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.action.AddFSAction;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.widget.FunctionalServiceArea;
import com.hp.ov.activator.servicebuilder.widget.MainAreaManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeployFSDialog
    extends DeployFS
    implements ListSelectionListener
{

    /**
     * Set by setFunctionalService and read by setVisible(true) and finish(); both throw
     * NullPointerException while it is still null.
     */
    private FunctionalService fs;

    public DeployFSDialog(Frame frame)
    {

        super(frame);
    }

    /**
     * DeployFS's constructor doesn't call this, so the widgets stay editable until a caller
     * invokes it; it then locks the dialog into a fixed-size, display-only view.
     */
    public void afterConstructor()
    {

        jtfName.setEnabled(false);
        jlInputParameters.setEnabled(false);
        jlcalledServices.setEnabled(false);

        this.setResizable(false);

    }

    public void valueChanged(ListSelectionEvent e)
    {
    }

    /**
     * Data is reloaded before each showing because the dialog is modal, so super.setVisible(true)
     * blocks until the dialog is hidden. Hiding passes straight through without touching fs.
     */
    public void setVisible(boolean bHow)
    {

        if (bHow == true) //Is going to be displayed
            _getData();
        super.setVisible(bHow);
    }

    public boolean finish()
    {
        // An empty definition is logged, shown in an error box and answered with false, so the
        // dialog stays open and nothing is deployed.
        if (fs.getCalledServices().isEmpty())
        {
            MasterModel m = (MasterModel)model;
            String alertMessage = MessageFormat.format(MsgHandler.getString("362", "Error deploying compound task {0}: compound task definition is empty"), new Object[] {fs});
            m.getMessageManager().addMessageError(alertMessage);
            JOptionPane.showMessageDialog(getOwner(),
              alertMessage,
              MsgHandler.getString("147", "Error"),
              JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Execute Deploy Thread
        Thread t = new Thread()
        {
            public void run()
            {
                MasterModel m = (MasterModel)model;
                try
                {
                    AddFSAction action = new AddFSAction(DeployFSDialog.this.getOwner(), fs);
                    action.setModel(m);
                    action.doAction();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // The error is recorded from the worker thread, but the message box is posted
                    // with invokeLater because Swing components must be created on the event
                    // thread.
                    final String alertMessage = MessageFormat.format(MsgHandler.getString("707", "Error deploying compound task: {0}"), new Object[] {e.getMessage()});
                    m.getMessageManager().addMessageError(alertMessage);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            JOptionPane.showMessageDialog(DeployFSDialog.this.getOwner(),
                                    alertMessage,
                                    MsgHandler.getString("147", "Error"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        };
        t.start();
        return super.finish();
    }

    private void _getData()
    {
        // A null or blank namespace is replaced with GLOBAL on the FunctionalService itself, so
        // the change outlasts the dialog; a task named Provision then shows as GLOBAL.Provision.
        if (this.fs.getNameSpace() == null || this.fs.getNameSpace().trim().equals(""))
            this.fs.setNameSpace("GLOBAL");

        jtfName.setText(fs.getNameSpace() + "." + fs.getName());

        // With null parameters the list keeps whatever data it held from an earlier showing.
        if (this.fs.getService().getParams() != null)
            jlInputParameters.setListData(this.fs.getService().getParams());

        // The array is sized from the called-service count before enumeration, and each entry
        // becomes namespace.name, e.g. service X in namespace NS gives NS.X.
        String [] name = new String [this.fs.getCalledServices().size()];
        int i = 0;
        Enumeration e = this.fs.getCalledServices().elements();
        ServiceInfo service = null;
        while(e.hasMoreElements())
        {
            service = (ServiceInfo)e.nextElement();
            name[i++] = service.getNameSpace() + "." + service.getName();
        }
        jlcalledServices.setListData(name);



    }
    public void setFunctionalService(FunctionalService fs)
    {
        this.fs = fs;
        // Only an open editor of this task holds parameters to bring in; a task selected with the
        // keyboard has none open, or another task's.
        FunctionalServiceArea fsa = MainAreaManager.getMainAreaManager().getCurrentFSA();
        if (fsa != null && fsa.getSelectedFunctionalService() == fs)
            fsa.putRootParams();
    }
}
