package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.model.PAR;

/**
 * Wrapper class for the Plug-in Archive. It is meant to organize the Plug-in Archive information
 * in the format used in the list box.
 */
public class PARWrapper
{
    /** Which Plug-in Archive it contains. */
    public PAR par;
    
    
    /**
     * Constructor.
     * @param par   Plug-in Archive to wrap.
     */
    public PARWrapper(PAR par)
    {
        this.par = par;
    }
    
    
    
    /**
     * Gets the Plug-in Archive to show the information of it in text mode.
     * @return The string to show in the list of Plug-in Archives.
     */
    public String toString ()
    {
        // Example: "vpn (1.2.3) - Sample". A null description leaves nothing after the dash.
        return par.getName() + 
               " (" + par.getMajor() + "." + par.getMinor() + "." + par.getRevision() + ") - " + 
               (par.getDescription() == null ? "" : par.getDescription());
    }
}
