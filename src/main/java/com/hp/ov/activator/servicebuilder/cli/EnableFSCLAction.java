/*
 * Command-line option -enableTask. It takes one owner.name task argument and runs the shared
 * EnableAbstractCLAction routine with disable set to false, the reverse of -disableTask.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

public class EnableFSCLAction extends EnableAbstractCLAction
{
  public String
    getName()
  {
    return "-enableTask";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("454", "<task>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("531", "Enables the use of a deployed task.");
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    this.doAction(args, model, false);
  }
}
