/*
 * Runs a task test from the dialog and shows live tracking of activations beside it. A background
 * TrackThread asks the server for the active transactions every two seconds and renders the
 * returned TrackDescriptor array as HTML into jepTrack; showing the dialog starts that thread and
 * cancel interrupts it. finish checks the task name and parameters, then runs ActivateAction on
 * its own thread, restarting the tracker if it has ended. The model set through setModel must be a
 * MasterModel before the dialog is shown, because both threads cast it.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.resmgr.AtomicServices;
import com.hp.ov.activator.resmgr.ExecutionDescriptor;
import com.hp.ov.activator.resmgr.TrackDescriptor;
import com.hp.ov.activator.servicebuilder.action.ActivateAction;
import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class TestDialog extends Test
{
  /**
   * Replaced by each setVisible(true) and by finish when the previous one has ended; cancel
   * interrupts whichever thread is current.
   */
  private Thread trackThread;

  private class TrackThread extends Thread
  {
    public void run()
    {
      // The loop has no other exit than the InterruptedException from the sleep below, so each
      // pass polls, renders and then waits.
      while(true)
      {
        MasterModel masterModel = (MasterModel) model;
        HttpIO io = new HttpIO(masterModel);

        try
        {
          masterModel.getMessageManager().addMessageInfo(MsgHandler.getString("351", "Tracking activations..."));
          // The request can report a failure by returning an Exception rather than throwing it;
          // both cases show the same error text in the pane and the message manager.
          Object res = io.sendObject("track", null, true, null);
          if(res instanceof Exception)
          {
            String errorMessage = MsgHandler.getString("352", "Error tracking activations");
            masterModel.getMessageManager().addMessageError(errorMessage + ": " + res);
            jepTrack.setText("<html> <body><b>" + errorMessage + "</b>: " + res + "</body> </html>");
          }
          else
          {
            TrackDescriptor[] desArray = (TrackDescriptor[]) res;

            // A null array means no transactions are active, which is shown as plain text rather
            // than an empty page.
            if(desArray != null)
            {
              StringWriter sw;
              PrintWriter pw = new PrintWriter(sw = new StringWriter(4096));

              pw.println("<html> <body>");

              // The flag is passed through every transaction, so only the first failing operation
              // of the whole page receives the "end" anchor.
              boolean failureExists = false;
              for(int i = 0; i < desArray.length; i++)
              {
                failureExists = _renderTransaction(pw, desArray[i], failureExists);
                pw.println("<hr>");
              }

              pw.println("</body> </html>");
              jepTrack.setText(sw.toString());
            }
            else
            {
              String noActiveTx = MsgHandler.getString("353", "No active transactions");
              jepTrack.setText("<html> <body>" + noActiveTx + "</body> </html>");
            }
          }
        }
        catch(Exception e)
        {
          String errorMessage = MsgHandler.getString("352", "Error tracking activations");
          masterModel.getMessageManager().addMessageError(errorMessage + ": " + e);
          jepTrack.setText("<html> <body><b>" + errorMessage + "</b>: " + e + "</body> </html>");
        }

        try
        {
          // Sets the polling interval to two seconds.
          Thread.sleep(2000);
        }
        catch(InterruptedException e)
        {
          break;
        }
      }
    }
  }

  /**
	 * Creates the test dialog with the given parent frame
	 */
	public TestDialog(Frame frame)
	{
    super(frame);
	}

  /**
   * Method to add extra items to the layout after the constructor has finished.
   */
	public void afterConstructor()
	{
    jepTrack.setEditable(false);
    setResizable(false);
	}

  /**
   * A modal dialog's setVisible(true) blocks until the dialog is hidden, so the tracker has to be
   * started before the super call; each showing starts a fresh thread.
   */
  public void setVisible(boolean b)
  {
    if(b)
    {
      trackThread = new TrackThread();
      trackThread.start();
    }
    super.setVisible(b);
  }

  @Override
  public boolean cancel()
  {
    // trackThread is only set by setVisible(true), so cancel relies on the dialog having been shown.
    trackThread.interrupt();
    return super.cancel();
  }

  /**
   * Set the task name and parameter names
   * @param as atomic service properties
   */
	public void setAtomicService(AtomicService as)
	{
    if(as != null)
    {
			// The task name is the namespace and name joined by a dot, for example "ns.task".
			setTaskName(as.getNameSpace() + "." + as.getName());
			initParamValues(as.getArgs());
    }
  }

  /**
   * Set a new functional service for work
   * @param fs functional service to set
   */
  public boolean setFunctionalService(FunctionalService fs)
  {
    if(fs != null)
    {
      setTaskName(fs.getNameSpace() + "." + fs.getName());
			fs.putRootParams();
      String[] params = fs.getService().getParams();
			// A compound task without parameters cannot be tested; the error is shown and false
			// returned without touching the parameter table.
			if(params.length < 1)
			{
				JOptionPane.showMessageDialog
        (
         this.getOwner(),
         MsgHandler.getString
         (
          "354",
          "Cannot test this compound task.  Have the Atomic Tasks been added to this Compound Task?"
         ),
         MsgHandler.getString("147", "Error"),
         JOptionPane.ERROR_MESSAGE
        );
				return false;
      }
			initParamValues(params);
			return true;
		}
		return false;
	}

  /**
   * This method is called when the Test button is pressed. It starts the
   * activation of the task in the background and keeps the dialog open.
   * @return always false.
   */
  public boolean finish()
  {
		final MasterModel masterModel = (MasterModel) model;
		// A name made only of spaces counts as empty.
		if(jtfName.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog
      (
       this.getOwner(),
       MsgHandler.getString("355", "Specify a valid task name."),
       MsgHandler.getString("147", "Error"),
       JOptionPane.ERROR_MESSAGE
      );
			return false;
		}
    // In table mode the array is never null; in text mode the parsed text is returned and a null
    // result is reported as invalid input.
    final String[] params = getParams();
    if(params == null)
    {
      JOptionPane.showMessageDialog
      (
       this.getOwner(),
       MsgHandler.getString("356", "Enter the task parameters separated by commas or spaces."),
       MsgHandler.getString("147", "Error"),
       JOptionPane.ERROR_MESSAGE
      );
			return false;
		}
    // Activation runs off the event thread so the tracking pane keeps updating while the action
    // works; the Test button is disabled for its duration.
    new Thread()
    {
      public void run()
      {
        // The tracker may have ended after an earlier interrupt, so a new one is started before
        // the action is given the current thread.
        if(!trackThread.isAlive())
        {
          trackThread = new TrackThread();
          trackThread.start();
        }

        jbtFinish.setEnabled(false);
        try
        {
					ActivateAction activateAction = new ActivateAction(jepTrack, trackThread, jtfName.getText(), params);
      		activateAction.setModel(masterModel);
      		activateAction.doAction();
        }
        catch(Exception e)
        {
          String errorMessage = MessageFormat.format(MsgHandler.getString("737", "Error testing task: {0}: {1}"),
                                                     new Object[]{jtfName.getText(), e.getMessage()});
          masterModel.getMessageManager().addMessageError(errorMessage);
        }
        jbtFinish.setEnabled(true);
      }
    }.start();

		// Returning false and never hiding keeps the dialog open to show the tracking output.
		return false;
  }

  /**
   * Writes one HTML table for a transaction: a header row with its UID, then one row per operation
   * coloured by status, and returns the updated failure flag.
   */
  private boolean _renderTransaction(PrintWriter pw, TrackDescriptor des, boolean failureExists)
  {
    boolean fail = false;

    pw.println("<table width=\"100%\">");
    pw.println("<tr> <td> <font color=#ffd71d>UID: " + des.uid + "</font> </td> </tr>");

    if(des.opDes != null)
    {
      for(int o = 0; o < des.opDes.length; o++)
      {
        boolean showCode = false;
        String color;

        // Status 3, 7 or 11 gives brown; 5 gives red and a failure; 6 adds the codes; 2 or 10
        // shows the codes in green when majorCode is 0. Example: status 10 with majorCode 4 is red
        // with codes but sets no failure anchor.
        switch(des.opDes[o].status)
        {
          case 3:
          case 7:
          case 11:
            color = "brown";
            break;

          case 6:
            showCode = true;
            // falls through: also marked as a failure
          case 5:
            fail = true;
            color = "red";
            break;

          case 2:
          case 10:
            showCode = true;
            if(des.opDes[o].majorCode == 0)
              color = "green";
            else
              color = "red";
            break;

          default:
            color = "blue";
        }

        pw.print("<tr> <td> <font color=\"" + color + "\">");
        // fail is not reset between operations, but failureExists becomes true here, so the anchor
        // is written only once.
        if(fail && !failureExists)
        {
          failureExists = true;
          pw.print("<a name=\"end\">");
        }
        pw.println(AtomicServices.statusToString(des.opDes[o].status));
        if(showCode)
        {
          pw.println(" " + ExecutionDescriptor.majorCodeToString(des.opDes[o].majorCode));
          pw.println(" " + ExecutionDescriptor.minorCodeToString(des.opDes[o].minorCode));
        }
        pw.println("</font> </td>");
        pw.println("    <td> <font color=\"" + color + "\">" + des.opDes[o].getPrintableFormat() + "</font> </td> </tr>");
      }
    }

    pw.println("</table>");
    return failureExists;
  }
}
