/*
 * A Swing list of ServiceNode items that acts only as a drag source. Selection changes record the
 * chosen node in selectedNode, and a drag gesture starts a copy or move drag that carries that
 * node's user object as the Transferable. Each drag source callback clears the selection, and
 * valueChanged then resets selectedNode to null. Callers can set onDragged so that the next
 * selection change trims a multi-item range to one item.
 */
package com.hp.ov.activator.servicebuilder.widget.dnd;

import com.hp.ov.activator.servicebuilder.model.ServiceNode;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class DnDJList extends JList implements ListSelectionListener, DragGestureListener, DragSourceListener {
	/**
	 * Written only by valueChanged; while it is null, a drag gesture starts no drag.
	 */
	protected ServiceNode selectedNode = null;

	private Frame parent = null;
	private DragSource dragSource = null;
	private DragSourceContext dragSourceContext = null;

	private Point cursorLocation = null;

	public int item = -1;
	/**
	 * Set from outside, and reset to false by the next valueChanged call in either branch.
	 */
	private boolean onDragged = false;

	public DnDJList(ServiceNode[] dataModel, Frame parent) {
		super(dataModel);
		this.parent = parent;
		init();
	}
	public DnDJList(Frame parent) {
		this.parent = parent;
		init();
	}
	private void init() {
		addListSelectionListener(this); // Register on list selection events.
		// The context's updateCurrentCursor does nothing, so the cursor picked in
		// dragGestureRecognized stays for the whole drag instead of following drop-action changes.
		dragSource = new DragSource() {
			protected DragSourceContext createDragSourceContext(DragGestureEvent trigger,
					Cursor dragCursor, Image dragImage, Point imageOffset, Transferable t, DragSourceListener dsl) {
				return new DragSourceContext(trigger, dragCursor, dragImage, imageOffset, t, dsl) {
					protected void updateCurrentCursor( int sourceAct,
							int targetAct,
							int status )
					{};
				};
			}
		};

		dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY_OR_MOVE, this );
	}

	public ServiceNode getSelectedNode() {
		return selectedNode;
	}

	public void setOnDragged(boolean drag) {
		onDragged = drag;
	}

	public boolean getOnDragged() {
		return onDragged;
	}


	// DragGestureListener implementation

	public void dragGestureRecognized( DragGestureEvent dde ) {
		// Avoid drag requests if no valid item selected.
		ServiceNode node = getSelectedNode();
		if ( null != node ) {
			// The node's user object must itself be Transferable; any other type throws
			// ClassCastException here.
			Transferable trans = (Transferable) node.getUserObject();
			// Copy is the default cursor; only a move gesture switches it to the move cursor.
			Cursor cursor = DragSource.DefaultCopyDrop; // cursor to be shown
			// while
			// dragging.
			if ( dde.getDragAction() == DnDConstants.ACTION_MOVE ) {
				cursor = DragSource.DefaultMoveDrop;
			}
			dragSource.startDrag( dde, cursor, trans, this );
		}
	}

	// Methods of DragSourceListener

	public void dragDropEnd( DragSourceDropEvent dsde ) {
		// Once the selection is empty, valueChanged sets selectedNode to null, so a later gesture
		// cannot drag a stale node.
		clearSelection();
	}
	public void dragEnter( DragSourceDragEvent dsde ) {
		clearSelection();
	}
	public void dragExit( DragSourceEvent dse ) {
		clearSelection();
	}
	public void dragOver( DragSourceDragEvent dsde ) {
		clearSelection();
	}
	public void dropActionChanged( DragSourceDragEvent dsde ) {
		clearSelection();
	}

	public void valueChanged(ListSelectionEvent lse) {
		if(getOnDragged()){
			setOnDragged(false);
			// A selected range such as 2..5 is cut back to its first index, 2.
			if(getMinSelectionIndex() != getMaxSelectionIndex()){ //Invalid selection
				setSelectedIndex(getMinSelectionIndex());
			}
			// Returns the first selected item, or null when nothing is selected.
			Object object = getSelectedValue();
			if(object == null) // Very important to check this.
			{
				selectedNode = null;
				return;
			}
			selectedNode = (ServiceNode) object;
		}else{
			// Without the flag, a multi-item selection is kept, and selectedNode takes its first
			// item.
			setOnDragged(false);
			Object object = getSelectedValue();
			if(object == null) // Very important to check this.
			{
				selectedNode = null;
				return;
			}
			selectedNode = (ServiceNode) object;
		}


	}

}
