/*
 * Removes a compound task named by one argument of the form owner.name. It splits the argument
 * into owner and name and passes both to DeleteFSAction against the shared model. A failure is
 * logged with owner and name and exits with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.DeleteFSAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

public class DeleteFSCLAction extends CLAction
{
  public String
    getName()
  {
    return "-deleteCT";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("454", "<task>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("529", "Deletes the compound task from the repository.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    // Splitting at the last dot lets the owner itself contain dots: "a.b.T" gives owner "a.b" and
    // name "T". A name with no dot, such as "T", falls back to owner "GLOBAL".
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
      DeleteFSAction action = new DeleteFSAction(null, name, owner);

      action.setModel(model);
      action.doAction();
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("549", "Error removing task {0}.{1}. {2}"),
                                        new Object[] { owner, name, e.toString() });

      model.getMessageManager().addMessageError(msg);

      this.exit(2);
    }
  }
}
