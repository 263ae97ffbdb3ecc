/*
 * Shared base for the enable and disable task options. Both take one task argument, split it into
 * owner and name, and call EnableFSAction with a disable flag chosen by the subclass. Errors are
 * logged and end with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.EnableFSAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

public abstract class EnableAbstractCLAction extends CLAction
{
  public boolean
    areArgsOk(String[] args)
  {
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model, boolean disable)
  {
    // Uses the same split as -deleteCT: the last dot separates owner from name, and a name without
    // a dot belongs to owner "GLOBAL".
    int loc  = args[0].lastIndexOf(".");
    String owner;
    String name;
    if (loc < 0)
    {
      owner = "GLOBAL";
      name  = args[0];
    }
    else
    {
      owner = args[0].substring(0,     loc);
      name  = args[0].substring(loc+1);
    }

    try
    {
      EnableFSAction action = new EnableFSAction(null, name, owner, disable);

      action.setModel(model);
      action.doAction();
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("594", "Unexpected changing state of FS: {0}"), new Object[] { e.toString() });

      model.getMessageManager().addMessageError(msg);

      this.exit(2);
    }
  }
}
