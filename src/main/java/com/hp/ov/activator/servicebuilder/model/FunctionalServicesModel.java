/*
 * Tree model that is always empty: the root is null, every node has zero children, and listener
 * registration and edits are silently discarded, so nothing is ever shown or notified.
 */
package com.hp.ov.activator.servicebuilder.model;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Empty tree model: it has no nodes and ignores listeners and edits.
 */
public class FunctionalServicesModel implements TreeModel {
	public FunctionalServicesModel() {
		
	}

	public void addTreeModelListener(TreeModelListener l) {

	}

	public Object getChild(Object parent, int index) {
		return null;
	}

	public int getChildCount(Object parent) {
		return 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		return 0;
	}

	public Object getRoot() {
		return null;
	}

	/**
	 * Every node, the null root included, reports not-leaf while still having zero children.
	 */
	public boolean isLeaf(Object node) {
		return false;
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	
	}
}
