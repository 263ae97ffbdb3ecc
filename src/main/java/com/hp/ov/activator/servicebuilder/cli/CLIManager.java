/*
 * Runs a command line whose first argument is the configuration path and whose remaining tokens
 * are options, each followed by its own parameters. The constructor loads a MasterModel from that
 * path, attaches a MessageManager and indexes every known CLAction by name. start makes two
 * passes. First it groups parameters under each option and validates them, printing usage and
 * exiting on an unknown option or a bad argument list. Only when every option has passed does it
 * run the actions, in command-line order, against the shared model.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.MessageManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

/*
* Reads the command line and runs the actions, one by one.
*/
public class CLIManager
{
  private String[]     commands;
  private MasterModel  masterModel;
  /**
   * Maps each option name, such as "-deployPAR", to its action instance; it is filled in the
   * constructor.
   */
  private HashMap      hash;
  private HistoryModel historyModel;

  /**
   * The order here is the order printHelp lists the options in. Names must be distinct, because a
   * later put with the same name replaces the earlier entry in hash.
   */
  private CLAction[] actions =
  {
      new VersionCLAction()
    , new HostCLAction()
    , new PortCLAction()
    , new UsernameCLAction()
    , new PasswordCLAction()
    , new PackCLAction()
    , new VerifyCLAction()
    , new ListPARsCLAction()
    , new DeployCLAction()
    , new DeletePARCLAction()
    , new DownloadPARCLAction()
    , new CompilePARCLAction()
    , new CompilePARDebugCLAction()
    , new DocumentPARCLAction()
    , new ListFSsCLAction()
    , new AddFSCLAction()
    , new DeleteFSCLAction()
    , new EnableFSCLAction()
    , new DisableFSCLAction()
    , new ExportFSCLAction()
    , new ActivateCLAction()
    , new ListPARVersionCLAction()
  };

  public CLIManager(String[] args)
  {
    // args must hold at least the config path. commands gets every remaining argument, so an args
    // of length 1 leaves it empty and start then does nothing.
    String config_path = args[0];
    commands = new String[args.length-1];
    for (int i=1; i<args.length; i++) commands[i-1] = args[i];

    this.hash = new HashMap();
    for (int i=0; i<this.actions.length; i++)
      this.hash.put(this.actions[i].getName(), this.actions[i]);
    this.masterModel = null;

    try
    {
      this.masterModel = new MasterModel(config_path);
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("587", "Exception: {0}\n><Make sure path to config file is first parameter."), new Object[] { e.toString() });
      System.out.println(msg);

      // Every action needs the model, so failing to load it ends the process with status 1.
      System.exit(1);
    }

    try
    {
      this.masterModel.addMessageManager(new MessageManager());
    }
    catch (Exception e)
    {
      String msg = MessageFormat.format(MsgHandler.getString("588", "Error reading configuration file: {0}."), new Object[] { e.toString() });
      // A failure here is only printed and construction continues.
      System.out.println(msg);
    }
  }

  public void
    start()
  {
    CLAction action         = null;
    Vector   fullactionargs = new Vector();
    Vector   params         = new Vector();
    for (int i=0; i<this.commands.length; i++)
    {
      // A token counts as an option only if it starts with exactly one dash. A token such as "--x"
      // is kept as a parameter and loses its first dash below, so the action receives "-x".
      if (this.commands[i].startsWith("-") && !this.commands[i].startsWith("--"))
      {
        // Reaching a new option closes the previous one: its collected parameters are validated
        // and queued before the new option is looked up.
        if (action != null)
        {
          // An option with no parameters gets null rather than an empty array, which is why each
          // areArgsOk tests for null.
          String[] args = params.isEmpty() ? null : new String[params.size()];
          if (args != null)
            params.copyInto(args);
          params.removeAllElements();

          if (action.areArgsOk(args))
            fullactionargs.addElement(new Object[] { action, args });
          else
          {
            this.printHelp();
            System.exit(1);
          }
        }
        // For "-deployPAR a.par -activate T p", deployPAR is queued with {"a.par"} when
        // "-activate" is reached, and then activate becomes the current option.
        action = (CLAction)this.hash.get(this.commands[i]);
        if (action == null)
        {
          this.printHelp();
          System.exit(1);
        }
      }
      else
        params.addElement(this.commands[i].startsWith("-") ? this.commands[i].substring(1) : this.commands[i]);
    }

    // The last option has no following option to close it, so its parameters are validated here
    // after the loop.
    if (action != null)
    {
      String[] args = params.isEmpty() ? null : new String[params.size()];
      if (args != null)
        params.copyInto(args);
      params.removeAllElements();

      if (action.areArgsOk(args))
        fullactionargs.addElement(new Object[] { action, args });
      else
      {
        this.printHelp();
        System.exit(1);
      }
    }

    // Actions run only after every option on the line has been validated, so a bad later option
    // stops the earlier ones from running at all.
    for (int i=0; i<fullactionargs.size(); i++)
    {
      Object[] actionAndArgs = (Object[])fullactionargs.elementAt(i);
      ((CLAction)actionAndArgs[0]).doAction((String[])actionAndArgs[1], this.masterModel);
    }
  }

  public void
    printHelp()
  {
    System.out.println(MsgHandler.getString("453", "Usage: servicebuilder <options>\n"));
    for (int i=0; i<this.actions.length; i++)
      System.out.println(" "+this.actions[i].getName()+" "+this.actions[i].getParameters()+this._skip(this.actions[i].getName().length()+this.actions[i].getParameters().length())+" "+this.actions[i].getDescription());
  }

  private String
    _skip(int i)
  {
    String s = "";
    for (i=30-i; i>0; i--)
      s += " ";
    return s;
  }
}
