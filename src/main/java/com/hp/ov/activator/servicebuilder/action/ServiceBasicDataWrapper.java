package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.deployment.repository.ServiceDescriptor;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

/**
 * Wrapper class for the Service basic description parameters. It is meant to organize the Service
 * basic within the action package, so the model is not tied to the list box.
 */
public class ServiceBasicDataWrapper
{
    /** Which service it contains. */
    public ServiceDescriptor service;
    
    
    /**
     * Constructor.
     * @param service   TN Server Service.
     */
    public ServiceBasicDataWrapper (ServiceDescriptor service)
    {
        this.service = service;
    }
    
    
    
    /**
     * Shows the service name/availability.
     * @return The string to show as service description.
     */
    public String toString ()
    {
        // Example: "Name: net.vpn. Enabled: true. Description: <None>". Status values other than 1
        // and 2 show "Enabled: false".
        String s = MessageFormat.format(MsgHandler.getString("742", "Name: {0}.{1}"), service.namespace, service.name);
        // Status value 2 is invalid, 1 is enabled
        if (service.status.value == 2)
            s += ". " + MsgHandler.getString("430", "INVALID");
        else
            s += ". " + MessageFormat.format(MsgHandler.getString("572", "Enabled: {0}"), 
                                             Boolean.toString(service.status.value == 1));
        return s + ". " + MessageFormat.format(MsgHandler.getString("573", "Description: {0}"), 
                                               service.description == null ? MsgHandler.getString("574", "<None>") : service.description);
                
    }
}
