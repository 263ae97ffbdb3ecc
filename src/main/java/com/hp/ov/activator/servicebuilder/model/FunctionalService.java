package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.deployment.repository.ParameterDescriptor;
import com.hp.ov.activator.deployment.repository.ServiceCallDescriptor;
import com.hp.ov.activator.deployment.repository.ServiceDescriptor;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.ServiceParams;
import com.hp.ov.activator.util.Validate;
import com.hp.ov.activator.util.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Represents an activator functional service, which is equivalent
 * to a compound task
 */
public class FunctionalService implements Serializable,
FunctionalServiceConstants,Comparable{
    
    /** the name of the functional service */
    private String name;
    
    /** the description of the functional service */
    private String description;
    
    /** the namespace of the functional service */
    private String namespace;
    
    /** the function service */
    private ServiceInfo service;
    
    /** list of called functional services */
    private Vector calledServices;
    
    /** Project of this service */
    private Project project;
    
    /**
     * Construct with name only
     * @param name function service name
     */
    public FunctionalService(String name){
        // The service is built as a root service (true) that refers back to this instance, so it
        // must be created after the name is set.
        this.name = name;
        this.namespace = GLOBAL_NAMESPACE; // GLOBAL by default
        this.service = new ServiceInfo(name,true,this);
        this.calledServices = new Vector();
    }
    
    /**
     * Construct with name description and namespace,
     * but empty services.
     * @param name function service name
     * @param description function service description
     * @param namespace namespace
     */
    public FunctionalService(String name, String description, String namespace) {
        this.name = name;
        this.description = description;
        // A null, empty or blank namespace falls back to GLOBAL_NAMESPACE, so toString and
        // compareTo never see an empty namespace from this constructor.
        if(namespace==null || namespace.trim().equals("")){
            this.namespace = GLOBAL_NAMESPACE;
        }else{
            this.namespace = namespace;
        }
        this.service = new ServiceInfo(name,true,this);
        this.calledServices = new Vector();
    }
    
    /**
     * Construct with all the info
     * @param name function service name
     * @param description function service description
     * @param namespace namespace
     * @param service the main service
     * @param calledServices list of called functional services
     */
    public FunctionalService(String name,
    String description,
    String namespace,
    ServiceInfo service,
    Vector calledServices){
        // The service and the list are kept by reference. clone relies on this, so both instances
        // share the same ServiceInfo and Vector.
        this.name = name;
        this.description = description;
        if(namespace==null || namespace.trim().equals("")){
            this.namespace = GLOBAL_NAMESPACE;
        }else{
            this.namespace = namespace;
        }
        this.service = service;
        this.calledServices = calledServices;
    }
    
    
    /**
     * Construct with service descriptor
     * @param serviceDescriptor service descriptor
     */
    public FunctionalService(ServiceDescriptor serviceDescriptor){
        this.name = serviceDescriptor.name;
        
        // This uses the same fallback rule as the other constructors: a blank descriptor namespace
        // becomes GLOBAL_NAMESPACE.
        if(serviceDescriptor.namespace==null ||
           serviceDescriptor.namespace.trim().equals("")){
            this.namespace = GLOBAL_NAMESPACE;
        }else{
            this.namespace = serviceDescriptor.namespace;
        }
        
        
        /* Description */
        this.description = serviceDescriptor.description;
        
        /* create main service */
        ArrayList inArgs = serviceDescriptor.inputParameters;
        // Only parameter names are kept. j advances with the iterator, so the array keeps the
        // descriptor's parameter order, and its length equals the parameter count.
        Iterator inArgsItr = inArgs.iterator();
        String[] inArgsStrings = new String[inArgs.size()];
        for(int j=0;inArgsItr.hasNext();j++){
            inArgsStrings[j] = ((ParameterDescriptor)inArgsItr.next()).name;
        }
        // The main service takes the resolved namespace of this object, not the raw descriptor
        // value.
        this.service = new ServiceInfo(name,namespace,true,this,inArgsStrings);
        
        /* create called task */
        ArrayList serviceCalls = serviceDescriptor.serviceCalls;
        Iterator serviceCallsItr = serviceCalls.iterator();
        // Called services keep the order of the descriptor's service calls.
        this.calledServices = new Vector(serviceCalls.size());
        while(serviceCallsItr.hasNext()){
            ServiceCallDescriptor si = (ServiceCallDescriptor)serviceCallsItr.next();            
	    ArrayList callParams = si.callParameters;
            Iterator callParamsItr = callParams.iterator();
            String[] callParamsStrings = new String[callParams.size()];
            for(int j=0;callParamsItr.hasNext();j++){
                callParamsStrings[j] = ((ParameterDescriptor)callParamsItr.next()).name;
            }
            // False marks a called service as non-root. It keeps its own namespace from the call
            // descriptor, not this service's namespace.
            ServiceInfo asi = new ServiceInfo(si.name,si.namespace,false,this,callParamsStrings);
            this.calledServices.addElement(asi);
        }
    }
    
    /**
     * Get the name
     * @return the name of this function service
     */
    public String getName(){
        return this.name;
    }
    
    /**
     * Set the name
     * @param name set the name of this functional service
     */
    public void setName(String name){
        // Each mutator marks the owning project dirty only when a project is attached.
        this.name = name;
        if(project!=null){
            project.setDirty(true);
        }
    }
    
    /**
     * Get the description
     * @return return the description of this functional service
     */
    public String getDescription(){
        return this.description;
    }
    
    /**
     * Set the description
     * @param description set the description of this functional service
     */
    public void setDescription(String description){
        this.description = description;
        if(project!=null){
            project.setDirty(true);
        }
    }
    
    /**
     * Get the namespace
     * @return return the namespace of this functional service
     */
    public String getNameSpace(){
        return this.namespace;
    }
    
    /**
     * Set the namespace
     * @param namespace set the namespace of this functional service
     */
    public void setNameSpace(String namespace){
        this.namespace = namespace;
        if(project!=null){
            project.setDirty(true);
        }
    }
    
    /**
     * Get the project
     * @return the project
     */
    public Project getProject(){
        return project;
    }
    
    /**
     * Set the project
     * @param project Project
     */
    public void setProject(Project project){
        // Attaching a project does not itself mark the project dirty.
        this.project = project;
    }
    
    /**
     * Get the main service
     * @return return the main service of this functional service
     */
    public ServiceInfo getService(){
        return this.service;
    }
    
    /**
     * Set the main service
     * @param service Set the new main service of this functional service
     */
    public void setService(ServiceInfo service){
        this.service = service;
        if(project!=null){
            project.setDirty(true);
        }
    }
    
    /**
     * Get list of called services
     * @return return list of called functional services
     */
    public Vector getCalledServices(){
        // This returns the live list. Edits made through it do not mark the project dirty.
        return this.calledServices;
    }
    
    /**
     * Set list of called functional services
     * @param calledServices Set a new list of called functional services
     */
    public void setCalledServices(Vector calledServices){
        this.calledServices = calledServices;
        if(project!=null){
            project.setDirty(true);
        }
    }
    
    /**
     * Insert a called service at the given index
     * @param index index of the called service
     * @param service new injected called service
     */
    public void setCalledService(int index, ServiceInfo service){
        // This inserts and shifts later entries right; it does not replace. Only an index below
        // the current size is accepted, so this can never append. An index at or past the end is
        // ignored silently.
        if(index<calledServices.size()){
            calledServices.add(index,service);
            if(project!=null){
                project.setDirty(true);
            }
        }
    }

    /**
     * Add a called service
     * @param service add the service to the end of list of called services
     */
    public void addCalledService(ServiceInfo service){
        calledServices.add(service);
        if(project!=null){
            project.setDirty(true);
        }
    }

    /**
     * Remove called service
     * @param service remove this called service
     * @return true if successfully removed
     */
    public boolean removeCalledService(ServiceInfo service){
        // Unlike the other mutators, this needs a project to be set. The project is marked dirty
        // even when nothing is removed.
        project.setDirty(true);
        for(int i=0;i<calledServices.size();i++){
            // Matching is by identity, not equals, and only the first occurrence is removed.
            if(calledServices.elementAt(i)==service){
                calledServices.remove(i);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get functional service by index
     * @param index Index of functional service to be returned
     * @return return the called functional service located at index
     */
    public ServiceInfo getCalledService(int index){
        // An index at or past the end gives null. A negative index reaches elementAt and throws
        // ArrayIndexOutOfBoundsException.
        if(index<calledServices.size()){
            return (ServiceInfo)(calledServices.elementAt(index));
        }else{
            return null;
        }
    }
    
    /**
     * Compound task name
     * @return return the compound task name with namespace
     */
    public String toString(){
        // For example, namespace "GLOBAL" and name "Provision" give "GLOBAL.Provision". compareTo
        // orders by this same string.
        return namespace+"."+name;
    }
    
    /**
     * Hashcode based on the name
     * @return return the hashcode of the name
     */
    public int hashCode() {
        // Only the name is hashed. Objects that are equal share a name, so this stays consistent
        // with equals.
        return this.name.hashCode();
    }
    
    /**
     * Create functional service from xml configuration file
     * @param configFile XML configuration file
     * @return the created instance of FunctionalService
     * @throws IOException problem in reading config file
     * @throws Exception file missing, XML invalid or names not valid
     */
    public static FunctionalService getConfiguration(File configFile)
    throws IOException, Exception {
        try{
            FunctionalService fs;
            if (!configFile.isFile())
            {
                String msg = MessageFormat.format(
                MsgHandler.getString("608", "File does not exist: {0}"), configFile.toString());
                throw new Exception(msg);
            }
            Document doc = XMLHelper.parse(configFile,
            false,
            null,
            null);
            
            // Only the first Name element is read. A missing element, or one without a text child,
            // fails here before validation.
            String name =
            doc.getElementsByTagName(NAME).item(0).getFirstChild().getNodeValue();
            if(!Validate.isValidString(name)) {
                String msg = MessageFormat.format(
                        MsgHandler.getString("609", "Name not valid: {0}"),
                        name);
                throw new RuntimeException(msg);
            }
            String description = null;
            // Description is optional; without the element it stays null.
            if (doc.getElementsByTagName(DESCRIPTION).item(0) != null) {
            	description =
                    doc.getElementsByTagName(DESCRIPTION).item(0).getFirstChild().getNodeValue();
            }
            // Any type other than PRIVATE, including a missing attribute (getAttribute gives an
            // empty string), yields GLOBAL_NAMESPACE and ignores the element's text.
            String namespace;

            // a PRIVATE namespace must carry a non-empty value
            if(((Element)doc.getElementsByTagName(NAMESPACE).item(0)).getAttribute(TYPE).equals(PRIVATE) ){
                String temp = doc.getElementsByTagName(NAMESPACE).item(0).getTextContent();
                // The namespace is only assigned here, as the trimmed text, so surrounding blanks
                // never reach validation.
                if (temp == null || (namespace = temp.trim()).equals("")) {
                    throw new Exception(MsgHandler.getString("40","Namespace shouldn't be empty"));
                }

            } else {
                namespace = GLOBAL_NAMESPACE;
            }
           
             
            if(!Validate.isValidString(namespace)) {
                String msg = MessageFormat.format(
                        MsgHandler.getString("610", "Name space not valid: {0}"),
                        namespace);
                throw new RuntimeException(msg);
            }
            
            // The instance is created before the services so that they can be configured with it
            // as their owner.
            fs = new FunctionalService(name,description,namespace);
            
            NodeList serviceConfig = doc.getElementsByTagName(SERVICE);
            ServiceInfo service = null;
            if(serviceConfig.getLength()>0){ // only the first main service is used
                service = ServiceInfo.getConfiguration((Element)serviceConfig.item(0),
                true,
                fs);
            }
            NodeList calledServiceConfig = doc.getElementsByTagName(CALLEDSERVICE);
            Vector calledServices = new Vector();
            // Every CalledTask element anywhere in the document is read, in document order. That
            // order becomes the list order.
            for(int i=0;i<calledServiceConfig.getLength();i++){
                ServiceInfo calledService = ServiceInfo.getConfiguration((Element)calledServiceConfig.item(i),
                false,
                fs);
                calledServices.add(calledService);
            }
            // No project is attached yet, so these setters do not mark anything dirty. The service
            // stays null when the file has no Task element.
            fs.setService(service);
            fs.setCalledServices(calledServices);
            return fs;
        }catch(SAXParseException se){
            // A parse error is rethrown as a plain Exception carrying the line number and the
            // system id. Other SAX errors keep only their message.
            Object[] msgParams = new Object[] {
                new Integer(se.getLineNumber()), se.getSystemId()};
            String msg = MessageFormat.format(
            MsgHandler.getString("502", "Parsing error at line {0} and URI {1}"), msgParams);
            throw new Exception(msg);
        }catch(SAXException se){
            throw new Exception(se.getMessage());
        }
    }
    
    /**
     * Turn this functional service into xml representation
     * @return the xml representation in string
     */
    public String toXML() throws IOException {
        
        Document doc = XMLHelper.newDocument();
        // Two comments precede the root element, so CompoundTask is the document's only element.
        doc.appendChild(doc.createComment(" " + Constants.TITLE + " "));
	doc.appendChild(doc.createComment("Copyright (c) 2003 Example Vendor Corp. All Rights Reserved"));
        
        Element functionalServiceElement =
        doc.createElement(FUNCTIONAL_SERVICE);
        doc.appendChild(functionalServiceElement);
        
        /* Name */
        Element nameElement = doc.createElement(NAME);
        functionalServiceElement.appendChild(nameElement);
        nameElement.appendChild(doc.createTextNode(name));
        
        /* Description */
        if(description!=null && description.length()>0){
            Element descriptionElement =
            doc.createElement(DESCRIPTION);
            functionalServiceElement.appendChild(descriptionElement);
            descriptionElement.appendChild(doc.createTextNode(description));
        }
        
        /* Name Space */
        Element ns = doc.createElement(NAMESPACE);
        functionalServiceElement.appendChild(ns);
        // A null or GLOBAL namespace writes type GLOBAL with no text. Anything else writes type
        // PRIVATE plus the text, which getConfiguration requires to be non-empty when reading it
        // back.
        if (namespace == null || namespace.equals(GLOBAL_NAMESPACE)) {
            ns.setAttribute(TYPE,GLOBAL_NAMESPACE);
        } else {
            ns.setAttribute(TYPE,PRIVATE);
            functionalServiceElement.appendChild(ns);
            ns.appendChild(doc.createTextNode(namespace));
        }
        
        /* main service, left out when the file read had no Task element */
        if (service != null)
            functionalServiceElement.appendChild(service.toXML(doc,functionalServiceElement));
        
        /* called services */
        for(int i=0;i<calledServices.size();i++){
            // Called services are written in list order under the CalledTask tag, so reading the
            // file back restores the same order.
            functionalServiceElement.appendChild(((ServiceInfo)calledServices.elementAt(i)).toXML(doc,functionalServiceElement,CALLEDSERVICE));
        }
        StringWriter sw = new StringWriter();
        XMLHelper
        .write(doc, sw, false);
        return sw.getBuffer().toString();
    }
    
    /**
     * Clone the service
     * @return a new functional service sharing this one's main and called services
     */
    public Object clone(){
        // This is a shallow copy: the main service and the called-service Vector are shared, and
        // the project is not carried over.
        return new FunctionalService(getName(),
        getDescription(),
        getNameSpace(),
        getService(),
        getCalledServices());
    }
    
    /**
     * Compare two functions service
     * @param otherService other functional service
     * @return other functional service is equal to other functional service
     */
    public boolean equals(Object otherService){
        // Description and project play no part in equality.
        if(!(otherService instanceof FunctionalService)) return false;
        FunctionalService fs = (FunctionalService)otherService;
        if(name.equals(fs.name)==false) return false;
        if(namespace.equals(fs.namespace)==false) return false;
        if(service.equals(fs.service)==false) return false;
        if(calledServices==null && fs.calledServices==null) return false;
        if(calledServices.equals(fs.calledServices)==false) return false;
        return true;
    }

    /**
     * Compare to other functional service
     * @param o the other service to be compared
     * @return ordering result
     */
    public int compareTo(Object o) {
        // A non-FunctionalService argument throws ClassCastException. Ordering is by the
        // "namespace.name" string, so "GLOBAL.B" sorts before "PRIV.A".
        FunctionalService impl = (FunctionalService)o;
        String my = namespace + "." + name;
        String other = impl.namespace + "." + impl.name;
        return my.compareTo(other);
    }
    
    /**
     * Put the params to the root service.
     * Collects every parameter of the called services that has no value
     * (using its compound task parameter name when present) and sets
     * them as the parameters of the root service.
     */
    public void putRootParams() {
        Vector childParams = new Vector();
        String[] params_list = null;
        // Called services are walked in list order. Repeated names are kept once, at their first
        // position.
        for (Enumeration e = getCalledServices().elements();
        e.hasMoreElements();) {
            ServiceInfo item = (ServiceInfo) e.nextElement();
            String[] atp = item.getParams();
            if (atp != null) {
                for (int j = 0; j < atp.length; j++) {
                    // Parameters that have a value are skipped. When a compound task parameter
                    // name exists, it is used instead of the raw entry.
                    String ctName = ServiceParams.getCTparamName(atp[j]);
                    if (ServiceParams.getParamValue(atp[j]) == null) {
                        if (ctName != null) {
                            if (!childParams.contains(ctName)) {
                                childParams.add(ctName);
                            }
                        } else {
                            if (!childParams.contains(atp[j])) {
                                childParams.add(atp[j]);
                            }
                        }
                    }
                }
            }
        }

        if (childParams.size() <= 0) {
            params_list = new String[1];
            params_list[0] = Constants.NO_ARGUMENTS;
        }
        // The root service gets exactly the collected names in first-seen order, which is a
        // zero-length array when none were collected.
        params_list = new String[childParams.size()];
        childParams.copyInto(params_list);
        service.setParams(params_list);
    }
}
