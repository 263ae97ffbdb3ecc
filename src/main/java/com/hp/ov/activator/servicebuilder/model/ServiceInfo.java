package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.ServiceParams;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An object of this class represents one task. If the task contains another tasks then allowsChildren flag is true and it can have Vector of another tasks. 
 * Otherwise, allowsChildren flag is false and this task doesn't have children tasks. It is a leaf in the tree. 
 */
public class ServiceInfo implements Serializable, Transferable, FunctionalServiceConstants { 
    /**
     * Drag and drop hands over this same instance, not a copy.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor(ServiceInfo.class,    // ServiceInfo class flavor
                                                                "Task Information");
    static DataFlavor flavors[] = { INFO_FLAVOR }; 

    /** Task name from the configuration file. It can be loaded from configuration file or from the cache */ 
    private final String name;
    /** Namespace of the task from the configuration file. It can be private or global. */
    private final String namespace;
    /** True if this task may contain children tasks; otherwise it is a leaf in the tree. */
    private boolean root = true;
    private Vector children;
    private ServiceInfo parent;
    /** The FS tree which contains this element. */
    private FunctionalService fs;
    /** This is the list of parameters of this task. It is stored into the configuration file in task section. */
    private String[] param;

    /**
     * The task always allows children here, whatever allowsChildren says, and param stays null.
     */
    public ServiceInfo(String name, boolean allowsChildren, FunctionalService _fs) {
        this.name = name;
        this.namespace = (_fs != null ? _fs.getNameSpace() : "GLOBAL");
        this.fs = _fs;
        this.children = new Vector();
    }
    
    //TODO namespace should always be != NULL (GLOBAL)
    public ServiceInfo(String name, String namespace, boolean allowsChildren, FunctionalService _fs, String[] paramName) {
        this.name     = name;
        this.namespace = namespace;
        this.fs       = _fs;
        this.param    = paramName;
        this.root     = allowsChildren;
        // Leaf tasks have a null children vector, so add and remove must only be called on tasks
        // that allow children.
        this.children = (allowsChildren ? new Vector() : null);    
    }

    public String getName() {
        return name;
    }

    public String getNameSpace() {
        return namespace;
    }

    /** Returns the parameter list of this task. */
    public String[] getParams() {
        return param;
    }
    
    /** Sets the parameter list of this task. */
    public void setParams(String[] param) {
        this.param = param;   
    }
    
    /** Returns the parameter by specified index, or null if the index is out of range. */
    public String getParam(int index) {
        // Only the upper bound is checked. An index past the end, or a task without parameters,
        // gives null.
        return (param != null && index < param.length ? param[index] : null);
    }
    
    /** Sets the parameter by specified index. */
    public void setParam(int index, String newvalue) {
        // An index past the end is ignored.
        if (index < param.length) { 
            param[index] = newvalue;
        }
    }

    /** Returns FunctionalService which contains this task. */
    public FunctionalService getFunctionalService() {
        return fs;
    }
    
    /** Sets FunctionalService which contains this task. */
    public void setFunctionalService(FunctionalService _fs) {
        this.fs = _fs;
    }
    
    public String toString() 
    { 
        // A null or blank namespace is shown as GLOBAL.
        String ns = (namespace != null && !namespace.trim().equals("") ? namespace : "GLOBAL"); 
        return (ns + "." + name);
    }
    
    /**
     * Hashes on name only, which equals also compares, so equal tasks hash alike.
     */
    public int hashCode() {
      return name.hashCode();
    }

    public ServiceInfo getParent() {
        return parent;
    }
    public void setParent(ServiceInfo parent) {
        this.parent = parent;
    }

    public Vector getChildren() {
        return children;
    }
    
    public void add(ServiceInfo child) { 
        // Runs before any state changes, so a rejected child is neither re-parented nor added.
        _checkConsistency(child);
        
        child.setParent(this);
        children.add(child);

        fs.addCalledService(child);
    }

    public void remove(ServiceInfo child) {
        child.setParent(null);
        
        int ind = -1;
        // Compares by identity, not equals, because equals only checks name, namespace and param
        // count, and two different tasks can match on those.
        for (int i=0; i < children.size(); i++) {
            if ((ServiceInfo)children.elementAt(i) == child) {
                ind = i;
                break;
            }
        }
        if (ind >= 0) {
            children.remove(ind);
        }

        fs.removeCalledService(child);
    }

    public boolean allowsChildren()
    {  
        return root;
    }

    /* -----------  implement Transferable interface  ----------- */
    public boolean isDataFlavorSupported(DataFlavor flavor) 
    { 
        return flavor.equals(INFO_FLAVOR); 
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException 
    { 
        if (flavor.equals(INFO_FLAVOR)) {
            return this; 
        } else { 
            throw new UnsupportedFlavorException(flavor); 
        }
    }
    
    public DataFlavor[] getTransferDataFlavors() 
    { 
        return flavors; 
    }
        
    /** Save this element into the stream. */
    private void writeObject(ObjectOutputStream out) throws IOException 
    { 
        // parent and fs are not transient, so they are written out along with the task.
        out.defaultWriteObject();
    }
    
    /** Reads this element from the stream. */ 
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    { 
        in.defaultReadObject();
    }
    
    /**
     * Reads TaskName, NameSpace and Param elements. Only the type PRIVATE keeps the element text.
     * Any other type becomes GLOBAL.
     */
    public static ServiceInfo getConfiguration(Element root, boolean allowsChildren, FunctionalService currentFS) throws Exception
    {
        String operName = root.getElementsByTagName("TaskName").item(0).getFirstChild().getNodeValue();
        Element namespaceElem = (Element)root.getElementsByTagName("NameSpace").item(0);
        String nsType = namespaceElem.getAttribute("type");
        String taskNamespace;
        if (nsType.equals("PRIVATE")) {
            String ns_name = (root.getElementsByTagName("NameSpace").item(0)).getTextContent();
            // The private namespace is trimmed and must not be empty.
            if (ns_name == null || (taskNamespace=ns_name.trim()).equals("")) { 
                throw new Exception(MsgHandler.getString("40", "Namespace shouldn't be empty"));
            }
        } else {
            taskNamespace = "GLOBAL";
        }
        
        String[] paramName = createParamArray(root.getElementsByTagName("Param"), allowsChildren);
        
        return new ServiceInfo(operName, taskNamespace, allowsChildren, currentFS, paramName);
    }
    
    private static String[] createParamArray(NodeList list, boolean allowsChildren)
    {
        // null means there are no Param elements
        if (list.getLength() == 0) {   
            return null;
        }
        
        String[] params = new String[list.getLength()];
        
        // Compound tasks keep bare parameter names.
        if (allowsChildren) {
            for (int i=0; i < list.getLength(); i++) {
                params[i] = ((Element)list.item(i)).getAttribute("name");
            }
            return params;
        }

        for (int i=0; i < list.getLength(); i++) {
            // Leaf tasks pack name, compoundTaskName and value into one string; writeParams splits
            // it again with ServiceParams.
            params[i] = ServiceParams.buildparamName( ((Element)list.item(i)).getAttribute("name"), 
                                                      ((Element)list.item(i)).getAttribute("compoundTaskName"),
                                                      ((Element)list.item(i)).getAttribute("value") );
        }
        return params;
    }
     
    public Element toXML(Document doc, Element root) 
    { 
        return toXML(doc, root, "Task"); 
    }
    
    public Element toXML(Document doc, Element root, String tag_name) 
    { 
        Element infoElement = doc.createElement(tag_name);
        root.appendChild(infoElement);
        Element tagname = doc.createElement("TaskName");
        infoElement.appendChild(tagname);
        tagname.appendChild(doc.createTextNode(name));

        Element namespaceElem = doc.createElement("NameSpace");
        infoElement.appendChild(namespaceElem);
        // Any namespace other than null or GLOBAL is written as PRIVATE, with the namespace as
        // text.
        if ((namespace != null) && (!namespace.equals("GLOBAL"))) {
            namespaceElem.setAttribute("type", "PRIVATE");    
            infoElement.appendChild(namespaceElem);
            namespaceElem.appendChild(doc.createTextNode(namespace));
        } else {
            namespaceElem.setAttribute("type", "GLOBAL");
        }
        writeParams(doc, infoElement, tag_name);
        
        return infoElement;
    }

    private void writeParams(Document doc, Element root, String tag_name) {
        if (param == null) {
            return;
        }

        for (int i=0; i < param.length; i++) {
            Element p = doc.createElement("Param");
            root.appendChild(p);
            String paramName = ServiceParams.getParamName(param[i]);
            p.setAttribute("name", paramName);
            // compoundTaskName and value are written only for CalledTask elements.
            // compoundTaskName is left out when it equals the parameter name.
            if (tag_name.equals("CalledTask")) {
                String CTparamName = ServiceParams.getCTparamName(param[i]);
                if ((CTparamName != null) && (!CTparamName.equals(paramName))) {
                    p.setAttribute("compoundTaskName", CTparamName);
                }
                String value = ServiceParams.getParamValue(param[i]);
                if (value != null) {
                    p.setAttribute("value", value);
                }
            }
        }
    }
    
    /**
     * Parameter values are not compared, only whether both arrays are null or have the same
     * length. namespace must not be null.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceInfo)) {
            return false;
        }
        
        ServiceInfo si = (ServiceInfo) obj;
        if (!name.equals(si.name)) {
            return false;
        }
        if (!namespace.equals(si.namespace)) {
            return false;
        }        
        if (null == param && null != si.param) {
            return false;
        }        
        if (null != param && null == si.param) {
            return false;
        }        
        if (null != param && null != si.param && param.length != si.param.length) {
            return false;
        }
        
        return true;
    }

    /** Checks reference consistency with the Master Model.
     * A task cannot contain itself, and every referenced task must be found in the cache;
     * called tasks of a cached functional service are checked recursively. */
    private void _checkConsistency(ServiceInfo obj) throws RuntimeException
    {
        MasterModel mm = MasterModel.getMasterModel();
        // Without a master model no checks are made.
        if (mm == null) {
            return;
        }
        
        // A null namespace is looked up as GLOBAL.
        String ns = (obj.getNameSpace() != null ? obj.getNameSpace() : "GLOBAL");
        if (ns.equals(this.namespace) && obj.getName().equals(this.name)) {
            String f = MessageFormat.format( MsgHandler.getString("628", "Task cannot contain itself: {0}.{1}"), 
                                             new Object[]{ namespace, name } );
            throw new RuntimeException(f);
        }
        
        FunctionalService fs = mm.getHistoryModel().getCachedFS(ns, obj.name);
        if (fs == null) {
            AtomicService as = mm.getHistoryModel().getCachedAS(ns, obj.name);
            if (as == null) {
                String f = MessageFormat.format( MsgHandler.getString("629", "Task not found in cache, synchronize with server: {0}.{1}"), 
                                                 new Object[]{ ns, obj.name } );
                throw new RuntimeException(f);
            }
        } else {
            Vector calledServices = fs.getCalledServices();
            for (int i=0; i < calledServices.size(); i++) {
                // Every task called by a cached functional service must also be in the cache.
                _checkConsistency((ServiceInfo)calledServices.elementAt(i));
            }
        }
    }
}
