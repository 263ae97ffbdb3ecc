package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.deployment.repository.ServiceDescriptor;
import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Retrieves the Functional Service deployed in the server connected to the current data model.
 * The FSs can be shown in the optional GUI JList or just printed to the default Message Manager (if no GUI object is set).
 */
public class ListFSsAction extends Action
{
    /**
     * When the window is set, the results go to this list, so it must not be null then.
     */
    private JList jlServices;
    private Window w;
    
    
    /**
     * Constructor.
     * @param jlServices    Optional GUI object containing the list of services to which the results are going to be assigned.
     *                      If null, then the result will be printed on the default Message Manager window.
     * @param w             If set, then the parent of the optional window to show while getting the list. One of the parameters
     *                      has to be set.
     */
    public ListFSsAction (JList jlServices, Window w)
    {
        this.jlServices = jlServices;
        this.w = w;
    }
    
    
    
    /**
     * Retrieves the Functional Service deployed in the server connected to the current data model.
     * The FSs can be shown in the optional GUI JList or just printed to the default Message Manager (if no GUI object is set).
     */
    public void doAction() throws Exception
    {
        try {
            
            mm.getMessageManager().addMessageInfo(MsgHandler.getString("524", "Retrieving available tasks..."));
            
            // Requests the list of deployed services from the server.
            Object res = new HttpIO(mm, w == null ? null : MsgHandler.getString("524", "Retrieving available tasks..."), w).sendObject(
                                "manage_services", 
                                "list", 
                                true, 
                                null   );        // No FS is specified
            
            // sendObject reports failures by returning the Exception rather than throwing it.
            if (res instanceof Exception) {
                // Final copy so the anonymous Runnable can capture it.
                final Object o = res;
                mm.getMessageManager().addMessageError(MessageFormat.format(
                    MsgHandler.getString("569", "Error retrieving tasks: {0}"), res.toString()));
                // The dialog is queued with invokeLater so it is shown on the Swing event thread.
                if (w != null)
                    SwingUtilities.invokeLater(
                        new Runnable() {
                    
                            public void run()
                            {
                                JOptionPane.showMessageDialog(w,
                                    MessageFormat.format(MsgHandler.getString("569", "Error retrieving tasks: {0}"), o.toString()),
                                    MsgHandler.getString("147", "Error"),
                                    JOptionPane.ERROR_MESSAGE 
                                );
                            }
                        }
                    );
                return;
            }
            
            // Any result that is neither an Exception nor this array type throws
            // ClassCastException, which the catch below reports.
            ServiceDescriptor[] services = (ServiceDescriptor[]) res;
            if (services != null) {
                
                // Sorts the array
                Arrays.sort(services);
                
                // 100 is only the initial capacity; the vector grows as needed.
                Vector<ServiceBasicDataWrapper> v = new Vector<ServiceBasicDataWrapper>(100);
                for (int i = 0; i < services.length; ++i)
                    v.addElement(new ServiceBasicDataWrapper(services[i]));
                // The choice depends on the window, not the list. With no window, results are
                // printed even if a list was given.
                if (w != null)
                    jlServices.setListData(v);
                
                // If there are no GUI objects to show the results, then just print them to the default Message Manager window.
                else
                if (services == null || services.length == 0) // No services deployed
	            mm.getMessageManager().addMessageInfo(MsgHandler.getString("526", "No tasks available"));
                else
                for (int i = 0; i < v.size(); ++i)
                    mm.getMessageManager().addMessageInfo("#" + i + ": " + v.elementAt(i));
              
            } else if (jlServices != null)		// No services
                jlServices.setListData(new Vector());		// Clears the list
            
        } catch (final Exception e) {
            
            // getMessage may be null, which MessageFormat shows as "null".
            mm.getMessageManager().addMessageError(MessageFormat.format(
                MsgHandler.getString("569", "Error retrieving tasks: {0}"), e.getMessage()));
            if (w != null)
                SwingUtilities.invokeLater(
                    new Runnable() {
                    
                        public void run()
                        {
                            JOptionPane.showMessageDialog(w,
                                MessageFormat.format(MsgHandler.getString("569", "Error retrieving tasks: {0}"), e.getMessage()),
                                MsgHandler.getString("147", "Error"),
                                JOptionPane.ERROR_MESSAGE 
                            );
                        }
                    }
                );
        }
    }   // doAction
}
