/*
 * Small working replacement for the activator's descriptor of a task called by a compound task.
 */
package com.hp.ov.activator.deployment.repository;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceCallDescriptor implements Serializable {
    public String name;
    public String namespace;
    /** ParameterDescriptor elements, in call order. */
    public ArrayList callParameters = new ArrayList();
}
