/*
 * Deletes a deployed Plug-in Archive given its name and a three-part version, which is parsed into
 * three integers for DeletePARAction. A version with fewer than two dots is logged and exits with
 * status 1; other errors exit with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.DeletePARAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

public class DeletePARCLAction extends CLAction
{
  public String
    getName()
  {
    return "-deletePAR";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("456", "<name> <version>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("457", "Deletes a Plug-in Archive already deployed in the repository.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    return args != null && args.length == 2;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    int loc1 =  args[1].indexOf(".");
    int loc2 = args[1].lastIndexOf(".");
    if (loc1 < 0 || loc1 == loc2)
    {
      String msg = MessageFormat.format(MsgHandler.getString("591", "Incorrect version: {0}"), new Object[] { args[1] });
      model.getMessageManager().addMessageError(msg);
      this.exit(1);
    }

    try
    {
      DeletePARAction action = new DeletePARAction(args[0], Integer.parseInt(args[1].substring(0, loc1)),
                                                             Integer.parseInt(args[1].substring(loc1+1, loc2)),
                                                             Integer.parseInt(args[1].substring(loc2+1)), null);
      action.setModel(model);
      action.doAction();
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("592", "Unexpected error deleting PAR: {0}"), new Object[] { e.toString() });
      model.getMessageManager().addMessageError(msg);

      this.exit(2);
    }
  }
}
