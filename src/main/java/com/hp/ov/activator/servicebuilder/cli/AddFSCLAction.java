/*
 * Reads one compound task definition file, builds a FunctionalService from it and hands it to
 * AddFSAction against the shared model. Any failure while parsing or adding is logged as an error
 * and exits with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.AddFSAction;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

public class AddFSCLAction extends CLAction
{
  public String
    getName()
  {
    return "-addCT";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("447", "<task.xml>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("448", "Adds the Compound Task to the repository.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    // Exactly one argument is accepted, the path to the task file.
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    try
    {
      File config = new File(args[0]);
      String msg  = MessageFormat.format(MsgHandler.getString("585", "Parsing compound task file: {0}"), new Object[] { config.toString() });
 
      // Logged before parsing so the file name is already recorded if getConfiguration throws.
      model.getMessageManager().addMessageInfo(msg);

      FunctionalService fs = FunctionalService.getConfiguration(config);
      AddFSAction action   = new AddFSAction(null, fs);

      action.setModel(model);
      action.doAction();
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("586", "Error adding compound task: {0}"), new Object[] { e.toString() });

      model.getMessageManager().addMessageError(msg);

      this.exit(2);
    }
  }
}
