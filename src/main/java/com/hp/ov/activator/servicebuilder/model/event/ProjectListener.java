package com.hp.ov.activator.servicebuilder.model.event;

import java.util.EventListener;

/**
 * The listener interface for receiving project actions.
 */
public interface ProjectListener extends EventListener{

    /**
     * Invoked when a project is changed
     * @param pe the ProjectEvent object
     */
    public void projectChanged(ProjectEvent pe);

    /**
     * Invoked when a plug-in archive is changed
     * @param pe the ProjectEvent object
     */
    public void PARChanged(ProjectEvent pe);

    /**
     * Invoked when the functional service is changed
     * @param pe the ProjectEvent object
     */
    public void functionalServiceChanged(ProjectEvent pe);
}
