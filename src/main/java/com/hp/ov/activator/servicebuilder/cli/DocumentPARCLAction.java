/*
 * Command-line option -docPAR. It takes one directory argument and runs the shared
 * CompilePARCLAction routine with the doc flag set and debug off, so manifest parsing and error
 * handling match -compilePAR.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

public class DocumentPARCLAction extends CLAction
{
  public String
    getName()
  {
    return "-docPAR";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("487", "<dir>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("497", "Documents the Plug-in Archive under the dir directory.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    CompilePARCLAction.doAction(args, model, this, true);
  }
}
