/*
 * Command-line option -disableTask. It takes one owner.name task argument, checked by
 * EnableAbstractCLAction, and runs the shared enable routine with disable set to true.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

public class DisableFSCLAction extends EnableAbstractCLAction
{
  public String
    getName()
  {
    return "-disableTask";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("454", "<task>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("530", "Disables the use of a deployed task.");
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    this.doAction(args, model, true);
  }
}
