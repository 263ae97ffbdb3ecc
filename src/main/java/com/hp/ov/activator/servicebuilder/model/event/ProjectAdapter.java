package com.hp.ov.activator.servicebuilder.model.event;

/**
 * The class is an adapter for a ProjectListener. In other words, the class defines
 * the methods of the ProjectListener with empty implementations.
 */
public class ProjectAdapter implements ProjectListener{
    /**
     * Subclasses override only the callbacks they need; the others do nothing.
     */
    public void projectChanged(ProjectEvent pe){}
    public void PARChanged(ProjectEvent pe){}
    public void functionalServiceChanged(ProjectEvent pe){}
}
