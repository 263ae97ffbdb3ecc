package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.deployment.PARUtil;
import com.hp.ov.activator.deployment.repository.test.ConfigurationPARTest;
import com.hp.ov.activator.deployment.repository.test.ContainPARTest;
import com.hp.ov.activator.deployment.repository.test.InstancePARTest;
import com.hp.ov.activator.deployment.repository.test.OrderingPARTest;
import com.hp.ov.activator.deployment.repository.test.PARTest;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.widget.MessageManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Executes the tests on the specified Plug-in Archive file.
 */
public class TestAction extends Action
{
    /** All the tests to run. */
    private static final PARTest[] TESTS = new PARTest[] {
            new InstancePARTest(),
            new ConfigurationPARTest(),
            new OrderingPARTest(),
            new ContainPARTest()
        };
    
    /** Plug-in Archive to be tested. */
    private File file;
    /** In which window to show the messages if any. */
    private Window f;
    /** Controls when some test has failed. */
    private boolean bFailed;
    
    
    
    /**
     * Constructor.
     * @param file  File to test if no PAR is selected.
     * @param f     Parent window for the dialog shown when the file is missing, may be null.
     */
    public TestAction(File file, Window f)
    {
        this.file = file;
        this.f = f;
    }
    
    
    
    /**
     * Runs all the tests on the corresponding PAR file.
     */
    public void doAction() throws Exception
    {
        // Reset on every run, so isFailed reflects only the latest run.
        bFailed = false;
        MessageManager messageManager = mm.getMessageManager();
        
        PAR par = mm.getSelectedPAR();        // May be null if a file is given
        messageManager.addMessageInfo(
            MessageFormat.format(MsgHandler.getString("577", "Running tests on Plug-in Archive {0}..."), 
                                 (par == null ? "" : " '" + par + "'")));
        
        // Uses the same file name rule as GenerateJARAction, e.g. "net.vpn.par", so a selected PAR
        // is tested through its generated archive.
        File realFile = par == null ? file  : 
                        new File(mm.getProject(mm.getSelectedProject()).getRootDir(), 
                                 (par.getName().equals("GLOBAL") ? 
                                                                par.getName() : 
                                                                par.getNameSpace() + "." + par.getName()) + ".par");
        
        // A missing file runs no tests; it reports the error and counts as a failure.
        if (realFile.exists()) {
            
            String msg;
            
            for (int i = 0; i < TESTS.length; ++i) {
                
                messageManager.addMessageInfo(MessageFormat.format(MsgHandler.getString("578", "Running test: {0}: {1}"), TESTS[i].getClass().getName(), TESTS[i].getDescription()));
                // Without a selected PAR, the PAR is read from the file again for each test.
                msg = TESTS[i].check(realFile, par == null ? PARUtil.getPAR(file) : par);
                // A null result means the test passed; any text is the failure reason.
                if (msg == null)
                    messageManager.addMessageInfo(MessageFormat.format(MsgHandler.getString("579", "Test SUCCEEDED: {0}"), TESTS[i].getClass().getName()));
                else {
                    // The remaining tests still run after a failure.
                    bFailed = true;
                    messageManager.addMessageError(MessageFormat.format(MsgHandler.getString("580", "Test FAILED: {0}: {1}"), TESTS[i].getClass().getName(), msg));
                }
            }
            
            messageManager.addMessageInfo(MsgHandler.getString("436", "Tests completed"));
            
        } else {
            
            bFailed = true;
            // With no selected PAR, the first argument is null and is formatted as "null".
            Object[] args = {par, realFile};
            String msg = MessageFormat.format(MsgHandler.getString("437", "File for Plug-in Archive {0} not found: {1}\n\n Deploy the Plug-in Archive first."), args);
            if (f != null)
                JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"), JOptionPane.ERROR_MESSAGE);
            messageManager.addMessageError(msg);
        }
    }   // doAction
    
    
    
    /**
     * @return  True if there has been a test that has failed, false otherwise.
     */
    public boolean isFailed()
    {
        return bFailed;
    }
}
