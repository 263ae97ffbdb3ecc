/*
 * Compiles or documents a Plug-in Archive source directory from the command line. The static
 * overloads let -compilePAR, -compilePARDebug and -docPAR share one routine that differs only in
 * its doc and debug flags. The routine reads par.xml under the directory's Project.MANIFEST
 * subfolder, attaches the parsed PAR to an internal Project rooted at the directory's parent, and
 * runs CompilationManager.generic. A nonzero result exits with status 1 and an exception exits
 * with status 2.
 */
package com.hp.ov.activator.servicebuilder.cli;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.CompilationManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;

public class CompilePARCLAction extends CLAction
{
  public String
    getName()
  {
    return "-compilePAR";
  }

  public String
    getParameters()
  {
    return MsgHandler.getString("487", "<dir>");
  }

  public String
    getDescription()
  {
    return MsgHandler.getString("488", "Compiles the Plug-in Archive under the dir directory.");
  }

  public boolean
    areArgsOk(String[] args)
  {
    return args != null && args.length == 1;
  }

  public void
    doAction(String[] args, MasterModel model)
  {
    CompilePARCLAction.doAction(args, model, this, false);
  }

  /**
   * Overload for callers that never compile with debug; it passes debug as false.
   */
  static void
    doAction(String[] args, MasterModel model, CLAction action, boolean doc)
  {
    CompilePARCLAction.doAction(args, model, action, doc, false);
  }

  static void
    doAction(String[] args, MasterModel model, CLAction action, boolean doc, boolean debug)
  {
    FileInputStream fis = null;
    try
    {
      File   par    = new File(args[0]);
      // The parent of the given directory becomes the project's source directory. A bare relative
      // name such as "mypar" has no parent, so "mypar" plus the platform separator and ".." is
      // used instead.
      String srcdir = par.getParent() != null ? par.getParent() : (args[0]+File.separator+"..");

      File                 manifest     = new File(new File(par, Project.MANIFEST), "par.xml");
      String               msg          = MessageFormat.format(MsgHandler.getString("589", "Parsing Plug-in Archive manifest file: {0}"), new Object[] { manifest.toString() });
      model.getMessageManager().addMessageInfo(msg);
      // The stream is held in fis so the finally block can close it however this method exits.
      PAR config = PAR.getPAR(fis = new FileInputStream(manifest));
      
      config.setProject(new Project("INTERNAL", null, srcdir, null));
      
      if (config == null)
      {
        model.getMessageManager().addMessageError(MsgHandler.getString("490", "Unable to read Plug-in Archive manifest file"));
        System.exit(2);
      }

      // Any return value other than zero from generic counts as a failure and ends the process
      // with status 1.
      if (new CompilationManager(model).generic(new String[2], doc, null, config, null, debug) != 0)
        System.exit(1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      String msg = MessageFormat.format(MsgHandler.getString("590", "Error compiling Plug-in Archive: {0}"), new Object[] { e.getMessage() });
      model.getMessageManager().addMessageError(msg);
      // Exceptions end through the exit of the action passed in, so the calling option decides how
      // the process stops.
      action.exit(2);
    }
    finally
    {
      try
      {
        if (fis != null)
          fis.close();
      }
      catch (Exception ee)
      {
      }
    }
  }
}
