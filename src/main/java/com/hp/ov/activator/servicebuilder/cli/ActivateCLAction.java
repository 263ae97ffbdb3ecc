/*
 * Starts a task from the command line. The first argument names the task and every later argument
 * goes to it as a parameter, through an ActivateAction bound to the shared model. Any exception is
 * logged through the model's message manager and ends the process with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.action.ActivateAction;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

public class ActivateCLAction extends CLAction
{
  public String
    getName()
  {
    return "-activate";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("444", "<task> <params>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("445", "Activates the specified task with the given parameters.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    // The task name and at least one parameter are required, so a bare task name with nothing
    // after it is rejected.
    return args != null && args.length >= 2;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    try
    {
      // For args {"T", "a", "b"} the copy below yields {"a", "b"}. The areArgsOk check guarantees
      // this array has at least one slot.
      String[] fsParams = new String[args.length - 1];

      System.arraycopy(args, 1, fsParams, 0, fsParams.length);

      ActivateAction action = new ActivateAction(null, null, args[0], fsParams);

      action.setModel(model);
      action.doAction();
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("584", "Unexpected error executing service: {0}"), new Object[] { e.toString() });

      model.getMessageManager().addMessageError(msg);

      this.exit(2);
    }
  }
}
