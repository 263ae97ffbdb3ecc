package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Retrieves the deployed Plug-in Archives in the server connected to the current data model.
 * The Plug-in Archives can be shown in the optional GUI JList or just printed to the 
 * default Message Manager (if no GUI object is set).
 */
public class ListPARsAction extends Action
{
    /**
     * When set, errors are also shown as a dialog, parented to w, which may be null.
     */
    private JList jlPARs;
    private Window w;
    
    
    /**
     * Constructor.
     * @param jlPARs    Optional GUI object containing the list of Plug-in Archives to which the results are going to be assigned.
     *                  If null, then the result will be printed on the default Message Manager window.
     * @param w         If set, then the parent of the optional window to show while getting the list. One of the parameters
     *                  has to be set.
     */
    public ListPARsAction(JList jlPARs, Window w)
    {
        this.jlPARs = jlPARs;
        this.w = w;
    }
    
    
    
    /**
     * Retrieves the Plug-in Archives deployed in the server connected to the current data model.
     * The Plug-in Archives can be shown in the optional GUI JList or just printed to the default 
     * Message Manager (if no GUI object is set).
     */
    public void doAction() throws Exception
    {
        try {
            
            mm.getMessageManager().addMessageInfo(MsgHandler.getString("426", "Retrieving Plug-in Archives..."));
            
            // Requests the list of deployed Plug-in Archives from the server
            Object res = new HttpIO(mm, 
                                    w == null ? null : MsgHandler.getString("427", "Retrieving available Plug-in Archives..."), 
                                    w).sendObject(
                                                "manage_pars", 
                                                "list", 
                                                true, 
                                                null   );        // No Plug-in Archive is specified
            
            // sendObject reports failures by returning the Exception rather than throwing it.
            if (res instanceof Exception) {
                
                // Final copy so the anonymous Runnable can capture it.
                final Object o = res;
                String msg = MessageFormat.format(MsgHandler.getString("570", "Error retrieving Plug-in Archives: {0}"), 
                                                  res.toString());
                mm.getMessageManager().addMessageError(msg);
                // Here the dialog depends on the list being set, not the window. A null w gives
                // the dialog a default parent frame.
                if (jlPARs != null)
                    SwingUtilities.invokeLater(
                        new Runnable() {
                    
                            public void run()
                            {
                                String msg = MessageFormat.format(MsgHandler.getString("570", "Error retrieving Plug-in Archives: {0}"), o.toString());
                                JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    );
                return;
            }
            
            // Any result that is neither an Exception nor this array type throws
            // ClassCastException, caught below.
            PAR[] pars = (PAR[]) res;
            if (pars != null) {
                Arrays.sort(pars);
                
                // The wrappers define the list text, e.g. "vpn (1.2.3) - description".
                Vector<PARWrapper> v = new Vector<PARWrapper>(100);
                for (int i = 0; i < pars.length; ++i)
		    v.addElement(new PARWrapper(pars[i]));
                // If there are no GUI objects to show the results, then just print them to the default Message Manager window.
                if (jlPARs == null) {
                    
                    // Printed entries are numbered from "#0" in sorted order.
                    if (v.isEmpty())
                        mm.getMessageManager().addMessageInfo(MsgHandler.getString("429", "No Plug-in Archives deployed at server"));
                    else
                    for (int i = 0; i < pars.length; ++i)
                        mm.getMessageManager().addMessageInfo("#" + i + ": " + v.elementAt(i));
                } else
                jlPARs.setListData(v);
                
            } else if (jlPARs != null)		// No Plug-in Archives
                jlPARs.setListData(new Vector<PARWrapper>());		// Clears the list
            
        } catch (final Exception e) {
            
            // getMessage may be null, which MessageFormat shows as "null".
            String msg = MessageFormat.format(MsgHandler.getString("570", "Error retrieving Plug-in Archives: {0}"), e.getMessage());
            mm.getMessageManager().addMessageError(msg);
            if (jlPARs != null) {
                SwingUtilities.invokeLater(
                    new Runnable() {
                    
                        public void run()
                        {
                            String msg = MessageFormat.format(MsgHandler.getString("570", "Error retrieving Plug-in Archives: {0}"), e.getMessage());
                            JOptionPane.showMessageDialog(w, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                );
            }
        }
    }   // doAction
}
