/*
 * Deploys one Plug-in Archive file. It first runs TestAction consistency checks on the file and
 * deploys it through DeployAction only when those checks did not fail. A failed check or any
 * exception is logged and exits with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.DeployAction;
import com.hp.ov.activator.servicebuilder.action.TestAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

public class DeployCLAction extends CLAction
{
  public String
    getName()
  {
    return "-deployPAR";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("460","<file.par>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("461", "Deploys a Plug-in Archive to the repository.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    File par = new File(args[0]);
    try
    {
      TestAction action = new TestAction(par, null);

      action.setModel(model);
      action.doAction();

      // Deploying depends on the test result, so DeployAction is never created for an archive
      // whose checks failed.
      if (!action.isFailed())
      {
        DeployAction deployAction = new DeployAction(par);

        deployAction.setModel(model);
        deployAction.doAction();
      }
      else
      {
        model.getMessageManager().addMessageError(MsgHandler.getString("462", "Error occurred while performing consistency checks.  PAR not deployed."));
        this.exit(2);
      }
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("593", "Unexpected error deploying:  {0}"), new Object[] { e.toString() });
      model.getMessageManager().addMessageError(msg);

      this.exit(2);
    }
  }
}
