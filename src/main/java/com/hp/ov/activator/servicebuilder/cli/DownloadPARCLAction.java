/*
 * Downloads a deployed Plug-in Archive given its name, a three-part version and an optional
 * destination file. The version is split at its first and last dots into three integers.
 * DownloadPARAction writes to the given destination, or to "plugin.par" in the working directory
 * when only two arguments are given.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.DownloadPARAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.text.MessageFormat;

public class DownloadPARCLAction extends CLAction
{
  public String
    getName()
  {
    return "-downloadPAR";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("464","<name> <version> [<destination>]");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("465", "Downloads a Plug-in Archive already deployed in the repository.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    // Accepts two or three arguments: name, version and, optionally, the destination path.
    return args != null && (args.length == 3 || args.length == 2);
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    int loc1 =  args[1].indexOf(".");
    int loc2 = args[1].lastIndexOf(".");
    // A version with no dot or only one dot, such as "1.2", is rejected with status 1.
    if (loc1 < 0 || loc1 == loc2)
    {
      String msg = MessageFormat.format(MsgHandler.getString("591", "Incorrect version: {0}"), new Object[] { args[1] });
      model.getMessageManager().addMessageError(msg);
      this.exit(1);
    }

    try
    {
      // "1.2.3" becomes the integers 1, 2 and 3; a non-numeric part throws and is handled by the
      // catch with status 2.
      DownloadPARAction action = new DownloadPARAction(args[0], Integer.parseInt(args[1].substring(0, loc1)),
                                                                Integer.parseInt(args[1].substring(loc1+1, loc2)),
                                                                Integer.parseInt(args[1].substring(loc2+1)), new File(args.length == 2 ? "plugin.par" : args[2]), null);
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
