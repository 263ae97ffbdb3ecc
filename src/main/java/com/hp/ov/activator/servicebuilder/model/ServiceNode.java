package com.hp.ov.activator.servicebuilder.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An object of this class represents the tree node. It keeps the user object - ServiceInfo instance and implement some 
 * functinality of the tree node.
 */
public class ServiceNode extends DefaultMutableTreeNode 
{ 
    /** ServiceInfo instance which determines part of functionality of the tree node. */
    private ServiceInfo serviceInfo = null;
    private MasterModel   mm;

    public ServiceNode(ServiceInfo _serviceInfo) 
    { 
        super(_serviceInfo);
        this.serviceInfo = _serviceInfo;
    }
    
    /**
     * Leaf status follows allowsChildren, so a compound task with no children still shows as a
     * folder.
     */
    public boolean isLeaf() 
    { 
        return !((ServiceInfo)getUserObject()).allowsChildren(); 
    } 
    
    public boolean getAllowsChildren() 
    { 
        return ((ServiceInfo)getUserObject()).allowsChildren(); 
    } 

    /** If somebody adds the child node to this one then we should add the child node user object as the task (ServiceInfo) to parameters node of the parent task. 
     */
    public void add(DefaultMutableTreeNode child) throws RuntimeException
    { 
        ServiceInfo childInfo  = (ServiceInfo)((ServiceNode)child).getUserObject();
        ServiceInfo parentInfo = (ServiceInfo)getUserObject();//direct parent of the new child object
        
        // The child joins the parent's functional service before the model add.
        childInfo.setFunctionalService(parentInfo.getFunctionalService());
        // Runs before super.add, so if the consistency check throws, the Swing tree is left
        // unchanged.
        parentInfo.add(childInfo);

        super.add(child);
    } 

    public void remove(DefaultMutableTreeNode child) 
    {
        // super.remove throws if child is not a child of this node, so the model is only updated
        // for real children.
        super.remove(child);
        
        ServiceInfo childInfo  = (ServiceInfo)((ServiceNode)child).getUserObject();
        ServiceInfo parentInfo = (ServiceInfo)getUserObject();//direct parent of the removed child object

        if (parentInfo != null) {
            parentInfo.remove(childInfo);
        }
    }
    
    /** Returns reference to its user object */
    public ServiceInfo getServiceInfo()
    {
        return serviceInfo;
    }
}
