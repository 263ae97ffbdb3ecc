/*
 * Small working replacement for the activator's task descriptor, as the activation server sends
 * it in a task listing.
 */
package com.hp.ov.activator.deployment.repository;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceDescriptor implements Serializable, Comparable {
    public String name;
    public String namespace;
    public String description;
    public int mode;
    /** ParameterDescriptor elements, in parameter order. */
    public ArrayList inputParameters = new ArrayList();
    /** ServiceCallDescriptor elements; null for an atomic task. */
    public ArrayList serviceCalls;
    public ServiceStatus status = new ServiceStatus();

    public int compareTo(Object o) {
        ServiceDescriptor sd = (ServiceDescriptor) o;
        return (namespace + "." + name).compareTo(sd.namespace + "." + sd.name);
    }
}
