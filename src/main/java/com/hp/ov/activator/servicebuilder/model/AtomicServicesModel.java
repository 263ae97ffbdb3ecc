/*
 * Presents projects and their plug-in archives as a Swing tree without storing nodes of its own.
 * The hierarchy is computed on demand from the project list and from Project, PAR and PARComponent
 * objects. Under the root sit the projects. Each project has two synthetic group nodes, archives
 * at index 0 and compound tasks at index 1, cached per project so every request returns the same
 * instance. Each archive has six fixed component children. The package methods turn additions and
 * removals into TreeModelEvents whose paths reuse the cached group nodes, then pass them to
 * registered listeners.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AtomicServicesModel implements TreeModel
{

	// --------------------
	// Class attributes
	// --------------------

	public static String PAR_ROOT = MsgHandler.getString("36", "Plug-in Archives");
	public static String FS_ROOT = MsgHandler.getString("37", "Compound Tasks");

	// --------------------
	// Instance attributes
	// --------------------

	private List lListeners;
	private List lPARs;
	private List lProjects; // Project

	private TreeItem root;
	/**
	 * Maps each Project to its archive group node, and hashRootsFS does the same for compound
	 * tasks. The cached instances matter because getIndexOfChild compares with ==, so a second
	 * TreeItem for the same project would not be found.
	 */
	private HashMap hashRootsPAR;
	private HashMap hashRootsFS;

	// --------------------
	// Static internal class
	// --------------------
	
	private static class TreeItem
	{
		private String name;
		private int type;
		public final static int ROOT = 0;
		public final static int PAR = 1;
		public final static int FS = 2;
		/**
		 * The owning Project for PAR and FS group items, and null for the root.
		 */
		private Object parent;
		
		public TreeItem(String name, int type, Object parent)
		{
			this.name = name;
			this.type = type;
			this.parent = parent;
		}
		
		public String toString()
		{
			return name;
		}
		
		public int getType()
		{
			return type;
		}
		
		public Object getParent()
		{
			return parent;
		}

		public boolean equals(Object o)
		{
			if ((o instanceof TreeItem))
			{
				TreeItem ti = (TreeItem)o;
				return (ti.name.equals(name)) && (ti.type == type) && ((ti.parent == null && parent == null) || (ti.parent.equals(parent)));
			}
			else return false;
		}
	}
	
	// --------------------
	// Constructor(s)
	// --------------------

	public AtomicServicesModel(List lProjects)
	{
		lListeners = new LinkedList();
		this.lProjects = lProjects;
		root = new TreeItem(MsgHandler.getString("38", "Projects"), TreeItem.ROOT, null);
		hashRootsPAR = new HashMap();
		hashRootsFS = new HashMap();
	}

	// --------------------
	// Public methods
	// --------------------

	public void addTreeModelListener(TreeModelListener l)
	{
		// A listener already registered, by equals, is not added a second time.
		if (!lListeners.contains(l))
		{
			lListeners.add(l);
		}
	}

	/**
	 * Picks children by node class. A group item indexes into its project's archive or compound
	 * task list. A project returns its archive group for index 0 and its compound task group for
	 * any other index, creating each on first request.
	 */
	public Object getChild(Object parent, int index)
	{
		if (parent instanceof TreeItem)
		{
			TreeItem ti = (TreeItem)parent;
			if (ti.getType() == TreeItem.ROOT)
			{
				return lProjects.get(index);
			}
			else if (ti.getType() == TreeItem.PAR)
			{
				return ((Project)ti.getParent()).getPARs().get(index);
			}
			else if (ti.getType() == TreeItem.FS)
			{
				return ((Project)ti.getParent()).getFunctionalServices().get(index);
			}
			else return null;
		}
		else if (parent instanceof Project)
		{
			if (index == 0)
			{
				TreeItem ti = (TreeItem)hashRootsPAR.get(parent);
				if (ti == null)
				{
					ti = new TreeItem(PAR_ROOT, TreeItem.PAR, parent);
					hashRootsPAR.put(parent, ti);
				}
				return ti;
			}
			else
			{
				TreeItem ti = (TreeItem)hashRootsFS.get(parent);
				if (ti == null)
				{
					ti = new TreeItem(FS_ROOT, TreeItem.FS, parent);
					hashRootsFS.put(parent, ti);
				}
				return ti;
			}
		}
		else if (parent instanceof PAR)
		{
			PAR par = (PAR)parent;
			switch (index)
			{
				// Archive children in fixed order: classes, atomic services, files, preprov, JARs,
				// scripts; any other index gives null.
				case 0:
					return par.getPARClasses();
				case 1:
					return par.getAtomicServices();
				case 2:
					return par.getPARFiles();
				case 3:
					return par.getPARPreprov();
				case 4:
					return par.getPARJARs();
				case 5:
					return par.getPARScripts();
				default:
					return null;
			}
		}
		else if (parent instanceof PARComponent)
		{
			PARComponent rs = (PARComponent)parent;
			return rs.get(index);
		}
		else return null;
	}

	public int getChildCount(Object parent)
	{
		if (parent instanceof TreeItem)
		{
			TreeItem ti = (TreeItem)parent;
			if (ti.getType() == TreeItem.ROOT)
			{
				return lProjects.size();
			}
			else if (ti.getType() == TreeItem.PAR)
			{
				return ((Project)ti.getParent()).getPARs().size();
			}
			else if (ti.getType() == TreeItem.FS)
			{
				return ((Project)ti.getParent()).getFunctionalServices().size();
			}
			else return 0;
		}
		else if (parent instanceof Project)
		{
			// These fixed counts must stay in step with the index cases in getChild: 2 groups per
			// project and 6 components per archive.
			return 2;
		}
		else if (parent instanceof PAR)
		{
			return 6;
		}
		else if (parent instanceof PARComponent)
		{
			PARComponent rs = (PARComponent)parent;
			return rs.getSize();
		}
		else return 0;
	}

	/**
	 * Linear scan over getChild using reference equality. Asking for a project's compound task
	 * group returns 1 only when it is the cached instance; anything not found gives -1.
	 */
	public int getIndexOfChild(Object parent, Object child)
	{
		for (int i = 0; i < getChildCount(parent); i++)
		{
			if (getChild(parent, i) == child)
			{
				return i;
			}
		}
		return -1;
	}

	public Object getRoot()
	{
		return root;
	}

	public boolean isLeaf(Object node)
	{
		// Only strings, archive files, functional services and atomic services are leaves; every
		// other node type is reported as expandable.
		boolean b = node instanceof String;
		b = b || node instanceof PARFile;
		b = b || node instanceof FunctionalService;
		b = b || node instanceof AtomicService;
		return b;
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		lListeners.remove(l);
	}

	/**
	 * Edits made through the tree are ignored.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	// --------------------
	// Package methods
	// --------------------

	void fireInsertEvent(TreeModelEvent tme)
	{
		for (int i = 0; i < lListeners.size(); i++)
		{
			((TreeModelListener) lListeners.get(i)).treeNodesInserted(tme);
		}
	}

	void fireRemoveEvent(TreeModelEvent tme)
	{
		for (int i = 0; i < lListeners.size(); i++)
		{
			((TreeModelListener) lListeners.get(i)).treeNodesRemoved(tme);
		}
	}

	void projectAdded(Project project, int index)
	{
		// The path holds only the root, and index is the project's position in lProjects.
		fireInsertEvent(new TreeModelEvent(this, new TreePath(new Object[]{root}), new int[]{index}, new Object[]{project}));
	}

	void projectRemoved(Project project, int index)
	{
		// The event is built before the cached groups are dropped, so the maps keep no entry for a
		// removed project and a re-added one gets fresh group nodes.
		TreeModelEvent tme = new TreeModelEvent(this, new TreePath(new Object[]{root}), new int[]{index}, new Object[]{project});
		hashRootsFS.remove(project);
		hashRootsPAR.remove(project);
		fireRemoveEvent(tme);
	}

	void PARAdded(Project project, PAR par, int index)
	{
		Object o = hashRootsPAR.get(project);
		if (o == null)
		{
			// Creates the group node if the tree has not asked for it yet, so the event path and
			// later getChild calls share one instance.
			o = new TreeItem(PAR_ROOT, TreeItem.PAR, project);
			hashRootsPAR.put(project, o);
		}
		fireInsertEvent(new TreeModelEvent(this, new TreePath(new Object[]{root, project, o}), new int[]{index}, new Object[]{par}));
	}

	void PARRemoved(Project project, PAR par, int index)
	{
		fireRemoveEvent(new TreeModelEvent(this, new TreePath(new Object[]{root, project, hashRootsPAR.get(project)}), new int[]{index}, new Object[]{par}));
	}

	void functionalServiceAdded(Project project, FunctionalService fs, int index)
	{
		Object o = hashRootsFS.get(project);
		if (o == null)
		{
			o = new TreeItem(FS_ROOT, TreeItem.FS, project);
			hashRootsFS.put(project, o);
		}
		fireInsertEvent(new TreeModelEvent(this, new TreePath(new Object[]{root, project, o}), new int[]{index}, new Object[]{fs}));
	}

	void functionalServiceRemoved(Project project, FunctionalService fs, int index)
	{
		fireRemoveEvent(new TreeModelEvent(this, new TreePath(new Object[]{root, project, hashRootsFS.get(project)}), new int[]{index}, new Object[]{fs}));
	}

	void fileAdded(Project project, PAR par, PARComponent rs, Object po, int index)
	{
		TreeModelEvent tme = null;
		String emptyNode = "";
		
		if (project != null)
		{
			// Path runs root, project, archive group, archive, component; index is the position of
			// po within that component.
			tme = new TreeModelEvent(this, new TreePath(new Object[]{root, project, hashRootsPAR.get(project), par, rs}), new int[]{index}, new Object[]{po});
		}
		else
		{
			tme = new TreeModelEvent(this, new TreePath(new Object[]{root, emptyNode, emptyNode, par, rs}), new int[]{index}, new Object[]{po});
		}
		fireInsertEvent(tme);
	}

	void fileRemoved(Project project, PAR par, PARComponent rs, Object po, int index)
	{
		TreeModelEvent tme = new TreeModelEvent(this, new TreePath(new Object[]{root, project, hashRootsPAR.get(project), par, rs}), new int[]{index}, new Object[]{po});
		fireRemoveEvent(tme);
	}

}
