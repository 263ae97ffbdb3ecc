/*
 * Binds the Java settings dialog to the application's HistoryModel: setModel fills the three
 * fields from it, and finish checks them and writes them back. The model must be a MasterModel,
 * and setModel must run before finish, which casts and uses it.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class JavaSettingsDialog
    extends JavaSettings
    implements Constants
{
    public JavaSettingsDialog(Frame frame)
    {
        super(frame);
    }

    /**
     * Left empty; the fields are filled by setModel once a model is available.
     */
    public void afterConstructor()
    {
    }

    /**
     * Any model that isn't a MasterModel fails the cast with ClassCastException after the field
     * has already been stored.
     */
    public void setModel(Object model)
    {
        super.setModel(model);
        HistoryModel historyModel = ((MasterModel)model).getHistoryModel();
        jtfCompile.setText(historyModel.getJavaCompilation());
        jtfExecution.setText(historyModel.getJavaRuntime());
        jtfJavadoc.setText(historyModel.getJavaDoc());
    }

    public boolean finish()
    {
        // Fields are checked in the order compile, runtime, javadoc. The first blank one after
        // trimming shows its own error and returns false, so the dialog stays open and nothing is
        // saved. Only when all three pass are the trimmed values stored together.
        String compile = jtfCompile.getText().trim();
        if (compile.equals(""))
        {
            JOptionPane.showMessageDialog(getOwner(),
              MsgHandler.getString("240", "You must introduce a valid Java compiler command line."),
              MsgHandler.getString("147", "Error"),
              JOptionPane.ERROR_MESSAGE);
            return false;
        }
        String execution = jtfExecution.getText().trim();
        if (execution.equals(""))
        {
            JOptionPane.showMessageDialog(getOwner(),
              MsgHandler.getString("241", "You must introduce a valid Java runtime command line."),
              MsgHandler.getString("147", "Error"),
              JOptionPane.ERROR_MESSAGE);
            return false;
        }
        String javadoc = jtfJavadoc.getText().trim();
        if (javadoc.equals(""))
        {
            JOptionPane.showMessageDialog(getOwner(),
              MsgHandler.getString("242", "You must introduce a valid JavaDoc command line."),
              MsgHandler.getString("147", "Error"),
              JOptionPane.ERROR_MESSAGE);
            return false;
        }
        MasterModel m = (MasterModel)model;
        HistoryModel historyModel = m.getHistoryModel();
        historyModel.setJavaCompilation(compile);
        historyModel.setJavaRuntime(execution);
        historyModel.setJavaDoc(javadoc);
        m.getMessageManager().addMessageInfo(MsgHandler.getString("243", "Java settings successfully changed."));
        return super.finish();
    }
}
