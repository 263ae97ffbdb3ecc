/*
 * Command-line option -compilePARDebug. It takes one directory argument and runs the shared
 * CompilePARCLAction routine with documenting off and debug on, so it differs from -compilePAR
 * only in that flag.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

public class CompilePARDebugCLAction extends CLAction
{
  public String
    getName()
  {
    return "-compilePARDebug";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("487", "<dir>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("498", "Compiles the Plug-in Archive under the dir directory. Java classes are compiled with debug.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    // Exactly one argument is accepted, the archive directory.
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    CompilePARCLAction.doAction(args, model, this, false, true);
  }
}
