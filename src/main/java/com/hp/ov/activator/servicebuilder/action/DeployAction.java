/*
 * Uploads a file through HttpIO's install / jal call and logs the result in the message manager.
 * The PAR currently selected in the model is used only to label the messages.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

public class DeployAction extends Action {
    
    private File file;
    
    public DeployAction(File f) {
        file = f;
    }
    
    public void doAction() throws Exception {
        // Read before the call only for message text; when it is null, the {0} slot is left empty.
        PAR par = mm.getSelectedPAR();
        HttpIO io = new HttpIO(mm);
        try {
            // The File itself is the payload; the selected PAR is not sent.
            Object res = io.sendObject("install", "jal", true, file); //$NON-NLS-1$ //$NON-NLS-2$
            if( res instanceof Exception ) {
                String msg = MessageFormat.format(MsgHandler.getString("555", //$NON-NLS-1$
                "Error deploying PAR: {0}: {1}"), par==null? "" : " '"+par.getName()+"'", ((Exception)res).getMessage() ); //$NON-NLS-1$ //$NON-NLS-2$
                mm.getMessageManager().addMessageError(msg);
            }
            else if( res instanceof String ) {
                mm.getMessageManager().addMessageInfo((String)res);
            }
            else {
                String msg = MessageFormat.format(MsgHandler.getString("556", //$NON-NLS-1$
                "PAR successfully deployed: {0} Response:{1}"), par==null? "" : " '"+par.getName()+" "+par.getMajor()+"."+par.getMinor()+"."+par.getRevision(), res.toString() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                mm.getMessageManager().addMessageInfo(msg);
            }
        }
        catch (Exception e) {
            String msg = MessageFormat.format(MsgHandler.getString("555", //$NON-NLS-1$
                    "Error deploying PAR: {0}: {1}"), par==null? "" : " '"+par.getName()+"'", e.getMessage() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mm.getMessageManager().addMessageError(msg);
        }
    }

    
    
    
}
