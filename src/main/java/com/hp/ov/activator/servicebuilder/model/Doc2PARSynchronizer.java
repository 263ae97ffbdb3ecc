/*
 * Runs as a daemon thread that keeps the atomic services of the archive selected at construction
 * in step with a text editor. Document edits set a changed flag and move the next sync time
 * SYNC_TIME milliseconds ahead. The loop then re-parses the whole text through Synchronizer and
 * replaces the archive's atomic service list. The constructor starts the thread but does not
 * register it as a DocumentListener.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilder.cg.Synchronizer;

import java.awt.Frame;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Doc2PARSynchronizer extends Thread implements DocumentListener
{
	public static int SYNC_TIME = 2500;

	private volatile boolean bChanged;
	private JTextArea jtaEditor;
	private Frame f;
	private long nextTime;
	private PAR par;
	private boolean _requestShutdown = false;

	public Doc2PARSynchronizer(Frame f, JTextArea jta)
	{
		super("Doc2PARSynchronizer");
		this.f = f;
		// Starting true makes the first loop pass sync at once.
		bChanged = true;
		jtaEditor = jta;
		par = MasterModel.getMasterModel().getSelectedPAR();
		setDaemon(true);
		start();
	}
	
	public void reset()
	{
		bChanged = true;
	}
	
	public void requestShutdown()
	{
		_requestShutdown = true;
	}

	public void removeUpdate(DocumentEvent de)
	{
		bChanged = true;
		nextTime = System.currentTimeMillis() + SYNC_TIME;
	}

	public void changedUpdate(DocumentEvent de)
	{
		bChanged = true;
		nextTime = System.currentTimeMillis() + SYNC_TIME;
	}

	public void insertUpdate(DocumentEvent de)
	{
		bChanged = true;
		nextTime = System.currentTimeMillis() + SYNC_TIME;
	}

	public void run()
	{
		// Each pass syncs if flagged, checks for shutdown, then sleeps until nextTime or for a
		// full SYNC_TIME when that time has passed. A shutdown request is therefore seen only
		// after the current sleep ends.
		while (true) 
		{
			if (bChanged)
			{
				bChanged = false;
				sync();
			}
			if (_requestShutdown) return;
			try
			{
				long delay = nextTime - System.currentTimeMillis();
				if (delay > 0)
				{
					sleep(delay);
				}
				else
				{
					sleep(SYNC_TIME);
				}
			}
			catch (Exception e)
			{}
		}
	}

	public void sync()
	{
		Synchronizer syncro = new Synchronizer(jtaEditor.getText());
		AtomicService[] as = syncro.sync();
		PARComponent rs = par.getAtomicServices();
		if (as != null)
		{
			for (int i = 0; i < as.length; i++)
			{
				// When the component already holds a matching task, that instance is kept with the
				// newly parsed arguments, so its other settings carry over.
				AtomicService tmp = (AtomicService)rs.get(as[i]);
				if (tmp != null)
				{
					tmp.setArgs(as[i].getArgs());
					as[i] = tmp;
				}
			}
			rs.removeAll();
			for (int i = 0; i < as.length; i++)
			{
				try
				{
					// A task the component refuses is skipped so the rest are still added.
					rs.add(as[i]);
				}
				catch (Exception e)
				{}
			}
		}
		else
		{
			rs.removeAll();
		}
	}
}
