package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Synchronizes the Atomic/Compound Services and the Plug-in Archives with the corresponding information 
 * stored in TN Server.
 */
public class SynchronizeAction extends Action
{
    /** Window parent to use if a progress window is to be shown. */
    private Window w;
    /**
     * Set only when doAction succeeds without a window; otherwise it stays null.
     */
    private FunctionalService[] aFSs;
    /** Controls when an error has occurred during the synchronization process. */
    private boolean bError;
    
    
    /**
     * Constructor.
     * @param w     If set, then the parent of the optional window to show while getting the list. One of the parameters
     *              has to be set.
     */
    public SynchronizeAction(Window w)
    {
        this.w = w;
    }
    
    
    /**
     * Getter.
     * @return  The Functional Services synchronized if w is null, null otherwise.
     */
    public FunctionalService[] getServices()
    {
        return aFSs;
    }
    
    
    
    /**
     * Retrieves all the cached Atomic/Compound Services and Plug-in Archives from the server.
     */
    public void doAction() throws Exception
    {
        try {
            
            mm.getMessageManager().addMessageInfo(MsgHandler.getString("440", "Synchronizing..."));
            Object res = new HttpIO(mm, 
                                    w == null ? null : MsgHandler.getString("440", "Synchronizing..."), 
                                    w).sendObject(
                                                "manage_services", 
                                                "cache_services_pars", 
                                                true, 
                                                null   );        // No FS/PAR is specified
            
            // sendObject reports failures by returning the Exception rather than throwing it.
            if (res instanceof Exception) {
                
                final Object o = res;
                String msg = MessageFormat.format(MsgHandler.getString("575", "Error synchronizing with server: {0}"), 
                                                  res.toString());
                mm.getMessageManager().addMessageError(msg);
                // Set on every failure path, so callers can check isError after doAction.
                bError = true;
                if (w != null)
                    SwingUtilities.invokeLater(
                        new Runnable() {
                    
                            public void run()
                            {
                                String msg = MessageFormat.format(MsgHandler.getString("575", "Error synchronizing with server: {0}"), o.toString());
                                JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    );
                return;
            }
            
            // Expected layout: index 0 atomic services, 1 functional services, 2 PARs. A shorter
            // array or a wrong element type throws, and the catch below reports it.
            Object[] fss = (Object[]) res;
            // With a GUI object the history model is updated; otherwise only the Functional Services are kept
            if (w != null) {
                // The history model is updated only when a window is given.
                mm.getHistoryModel().setCachedASs((AtomicService[])     fss[0]);
                mm.getHistoryModel().setCachedFSs((FunctionalService[]) fss[1]);
                mm.getHistoryModel().setCachedPARs((PAR[]) fss[2]);
            
                mm.getMessageManager().addMessageInfo(MsgHandler.getString("442", "Synchronization finished"));
           
            } else
                aFSs = (FunctionalService[]) fss[1];
              
        } catch (final Exception e) {
            
            // Also catches cast and index errors from reading the response.
            String msg = MessageFormat.format(MsgHandler.getString("576", "Error retrieving Compound Tasks: {0}"), e.getMessage());
            mm.getMessageManager().addMessageError(msg);
            bError = true;
            if (w != null)
                SwingUtilities.invokeLater(
                    new Runnable() {
                    
                        public void run()
                        {
                            String msg = MessageFormat.format(MsgHandler.getString("576", "Error retrieving Compound Tasks: {0}"), e.getMessage());
                            JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                );
        }
    }   // doAction
    
    
    
    /**
     * Checks whether an error has occurred during the synchronization process.
     * @return  True if there was an error, false otherwise.
     */
    public boolean isError()
    {
        // doAction never clears this flag, so once set it stays true for this object.
        return bError;
    }
}
