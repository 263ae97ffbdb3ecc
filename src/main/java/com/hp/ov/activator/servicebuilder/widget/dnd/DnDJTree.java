package com.hp.ov.activator.servicebuilder.widget.dnd;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.model.ServiceNode;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class DnDJTree extends JTree implements TreeSelectionListener, DragGestureListener, DropTargetListener, DragSourceListener {
	private Frame parent = null;
	protected TreePath selectedTreePath = null;
	protected ServiceNode selectedNode = null;
	protected boolean internalDrag = false;

	private DragSource dragSource = null;
	private DragSourceContext dragSourceContext = null;
	private Point cursorLocation = null;
	private MasterModel mm = null;
	private ServiceNode root = null;

	public DnDJTree(ServiceNode rootNode, Frame parent, MasterModel mm) {
		super(rootNode);

		root = rootNode;
		this.parent = parent;
		this.mm = mm;

		addTreeSelectionListener(this); // Register on tree selection events.
		dragSource = new DragSource() {
			protected DragSourceContext createDragSourceContext(DragGestureEvent trigger,
					Cursor dragCursor, Image dragImage, Point imageOffset, Transferable t, DragSourceListener dsl) {
				return new DragSourceContext(trigger, dragCursor, dragImage, imageOffset, t, dsl) {
					// Empty override: the context never picks a cursor on its own; only setCursor
					// below changes it during the drag.
					protected void updateCurrentCursor(int sourceAct, int targetAct, int status) {
					};
				};
			}
		};

		DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY_OR_MOVE, this );

		// Clear bit 4 from the recognizer's source actions
		int oldActions = dgr.getSourceActions();
		// Removes the 4 bit from whatever actions the recognizer reports; all other bits stay as
		// they were.
		oldActions = oldActions & ~4 ;
		dgr.setSourceActions(oldActions);

		// The DropTarget attaches itself to this tree, so no reference is kept here.
		new DropTarget(this, this);

		// Set tree properties
		putClientProperty("JTree.lineStyle", "Angled");
	}

	public ServiceNode getSelectedNode() {
		return selectedNode;
	}

	// DragGestureListener implementation
	public void dragGestureRecognized( DragGestureEvent dge ) {
		// Avoid drag requests if no valid item selected.
		ServiceNode node = getSelectedNode();
		if ( null != node ) {
			Transferable trans = (Transferable) node.getUserObject();
			Cursor cursor = DragSource.DefaultCopyDrop; // cursor to be shown
			// while dragging.
			if ( dge.getDragAction() == DnDConstants.ACTION_MOVE ) {
				cursor = DragSource.DefaultMoveDrop;
			}
			dragSource.startDrag( dge, cursor, trans, this );
			// Marks the drag as started in this tree, so drop keeps the current selection as the
			// source.
			internalDrag = true;
		}
	}

	// Methods of DragSourceListener
	public void dragDropEnd( DragSourceDropEvent dsde )
	{
		// Also ends a drag that was refused or dropped elsewhere, so the next drop from a list is
		// not taken for a move inside this tree.
		internalDrag = false;
		clearSelection();
	}
	public void dragEnter( DragSourceDragEvent dsde )
	{
		setCursor(dsde);
	}
	public void dragExit( DragSourceEvent dse )
	{
	}
	public void dragOver( DragSourceDragEvent dsde )
	{
		setCursor(dsde);
	}
	public void dropActionChanged( DragSourceDragEvent dsde )
	{
	}

	/**
	 * Shows the copy cursor when the last drop-target position is a valid target for the selected
	 * path, else the no-drop cursor.
	 */
	private void setCursor(DragSourceDragEvent dsde)
	{
		// cursorLocation is only filled by the drop-target dragOver; until that first fires there
		// is no position to test.
		if ( cursorLocation == null )
		{
			// No drop location known yet.
			return;
		}

		TreePath targetPath = getPathForLocation( cursorLocation.x, cursorLocation.y );
		DragSourceContext dsc = dsde.getDragSourceContext();
		if(testDropTarget(targetPath, selectedTreePath) == null){
			dsc.setCursor( DragSource.DefaultCopyDrop );
		}else{
			dsc.setCursor( DragSource.DefaultCopyNoDrop );
		}
	}

	public void drop(DropTargetDropEvent dtde)
	{
		try {

			if(!internalDrag){
				// For a drag from another component, clearing the selection fires valueChanged,
				// which nulls selectedTreePath, so the drop takes the root branch below.
				clearSelection();
			}

			// Ok, get the dropped object to see if it's what we expected
			Transferable tr = dtde.getTransferable();
			if (!tr.isDataFlavorSupported(ServiceInfo.INFO_FLAVOR)) {
				dtde.rejectDrop();
				return;
			}

			// Get hold of the service info that has been dragged in
			ServiceInfo serviceInfo = (ServiceInfo)tr.getTransferData(ServiceInfo.INFO_FLAVOR);

			// Get drop location info and check is this is a valid drop location
			Point loc = dtde.getLocation();
			TreePath dest = getPathForLocation(loc.x, loc.y);
			// Null means the drop is valid; otherwise the localized reason is shown after the
			// rejection, outside this event.
			String errorMessage = testDropTarget(dest, selectedTreePath);
			if(errorMessage != null){
				dtde.rejectDrop();

				// Popup error window.
				final String pError = errorMessage;
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						JOptionPane.showMessageDialog(parent,
								pError,
								MsgHandler.getString( "147", "Error" ),
								JOptionPane.ERROR_MESSAGE);
					}
				});
				return;
			}

			// With a selection the new node is added under the drop target and the source is removed
			// from its own parent; without one it is added under the root.
			if(selectedTreePath != null){ // TreePath can be null, when used for the first time.
				ServiceNode destinationNode = (ServiceNode) dest.getLastPathComponent();

				ServiceNode parent = (ServiceNode) getSelectedNode().getParent();

				// see if it's copy or move
				boolean copyAction = dtde.getDropAction() == DnDConstants.ACTION_COPY;

				ServiceNode newNode = new ServiceNode(serviceInfo);
				try{
					// The new node goes in first, so an add that is refused leaves the source node.
					destinationNode.add(newNode);
					if(!copyAction){ // Move: then detach the source node.
						parent.remove(getSelectedNode());
					}

					if (copyAction)
						dtde.acceptDrop( DnDConstants.ACTION_COPY );
					else
						dtde.acceptDrop( DnDConstants.ACTION_MOVE );

				} catch (IllegalStateException ise){
					// IllegalStateException is a RuntimeException, so this handler must come
					// before the next one; it rejects the drop without a dialog.
					dtde.rejectDrop();
					return;
				} catch (RuntimeException rte){
					dtde.rejectDrop();

					// Popup error window.
					final String pError = rte.getMessage();
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							JOptionPane.showMessageDialog(DnDJTree.this.parent,
									pError,
									MsgHandler.getString( "147", "Error" ),
									JOptionPane.ERROR_MESSAGE);
						}
					});
					return;
				}

				// Completion is signalled only after acceptDrop; then both nodes are reloaded so
				// the view shows the change.
				dtde.getDropTargetContext().dropComplete( true );
				DefaultTreeModel d = (DefaultTreeModel) getModel();
				d.reload ( parent );
				d.reload ( destinationNode );
				expandPath(new TreePath(destinationNode.getPath()));
			} else { // Root Node
				ServiceNode newNode = new ServiceNode(serviceInfo);
				boolean copyAction = true; // Only copy action allowed on root node.
				try{
					root.add(newNode);
					// Refresh the root parameters of the functional service
					root.getServiceInfo().getFunctionalService().putRootParams();

					// copyAction is fixed to true here, so this always accepts as COPY.
					if (copyAction)
						dtde.acceptDrop( DnDConstants.ACTION_COPY );
					else
						dtde.acceptDrop( DnDConstants.ACTION_MOVE );

				} catch (IllegalStateException e){
					dtde.rejectDrop();
					return;
				} catch (RuntimeException rte){
					dtde.rejectDrop();

					// Popup error window.
					final String pError = rte.getMessage();
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							JOptionPane.showMessageDialog(parent,
									pError,
									MsgHandler.getString( "147", "Error" ),
									JOptionPane.ERROR_MESSAGE);
						}
					});
					return;
				}

				dtde.getDropTargetContext().dropComplete( true );
				DefaultTreeModel d = (DefaultTreeModel) getModel();
				d.reload ( root );
				expandPath(new TreePath(root.getPath()));
			}
			// Resets the flag so the next drop from another component clears the selection first
			// again.
			internalDrag = false;
		} catch (IOException | UnsupportedFlavorException ee) {
			dtde.rejectDrop();
		}
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
	}
	public void dragExit(DropTargetEvent dte)
	{
	}
	public void dragOver(DropTargetDragEvent dtde)
	{
		cursorLocation = dtde.getLocation();

	}
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	// Methods of tree's selection listener
	public void valueChanged(TreeSelectionEvent tse) {
		// The new lead path is null when the selection is cleared.
		selectedTreePath = tse.getNewLeadSelectionPath();

		if(selectedTreePath == null) // Very important to check this.
		{
			selectedNode = null;
			return;
		}

		selectedNode = (ServiceNode) selectedTreePath.getLastPathComponent();
	}

	/**
	 * Returns null for a valid drop, else a localized message. The checks run in order, so a null
	 * destination is caught before getLastPathComponent is called.
	 */
	private String testDropTarget(TreePath destination, TreePath dropper){
		if ( destination == null ){
			return MsgHandler.getString( "738", "Invalid drop location." );
		}
		ServiceNode target = (ServiceNode)destination.getLastPathComponent();
		if(!target.getAllowsChildren()){
			return MsgHandler.getString( "739", "This node does not allow children" );
		}

		// Source and destination must differ.
		if(destination.equals(dropper))
		{
			return MsgHandler.getString( "740", "Destination cannot be same as source" );
		}

		// Do not allow a node to be moved to any of its descendants.
		if(dropper != null && dropper.isDescendant(destination)){
			return MsgHandler.getString( "741", "Destination node cannot be a descendant." );
		}
		return null;
	}

	public void redraw(){
		DefaultTreeModel d = (DefaultTreeModel) getModel();
		d.reload ( root );
		expandPath(new TreePath(root.getPath()));
	}

}
