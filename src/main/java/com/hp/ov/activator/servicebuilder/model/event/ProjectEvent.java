package com.hp.ov.activator.servicebuilder.model.event;

import java.util.EventObject;

/**
 * This is an event related to a project and the action taken on the project.
 */
public class ProjectEvent extends EventObject{
    /**
     * Action codes returned by getAction. NO_ACTIVE goes with a null name and SELECTED with a
     * named project.
     */
    public static final int NO_ACTIVE = 0;
    public static final int SELECTED = 1;

    private String name;
    private int action;

    public ProjectEvent(Object source, String name, int action) {
        super(source);
        this.name = name;
        this.action = action;
    }

    /**
     * Defaults the action to SELECTED.
     */
    public ProjectEvent(Object source, String name) {
        this(source, name, SELECTED);
    }

    /**
     * No project is active, so the name is null and the action is NO_ACTIVE.
     */
    public ProjectEvent(Object source){
        this(source,null,NO_ACTIVE);
    }

    /**
     * Returns the action taken on a Project.
     * @return int Returns the action taken on a Project.
     */
    public int getAction(){
        return action;
    }

    /**
     * Returns the name of the Project on which the action was taken.
     * @return String Returns the name of the Project.
     */
    public String getName(){
        return name;
    }
}
