/*
 * Base type for each command-line option: CLIManager finds an action by getName, checks its
 * collected arguments with areArgsOk, and later calls doAction with the shared MasterModel.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;

public abstract class CLAction
{
  public abstract String
    getName();

  public String
    getParameters()
  {
    return "";
  }

  public String
    getDescription()
  {
    return "";
  }

  /**
   * Error paths in several actions end the process through this method.
   */
  protected void
    exit(int code)
  {
    System.exit(code);
  }

  public abstract void
    doAction(String[] args, MasterModel model);

  public abstract boolean
    areArgsOk(String[] args);
}
