/*
 * Small working replacement for the activator's plug-in exception, thrown by the generated
 * plug-in source with a message.
 */
package com.hp.ov.activator.resmgr.par;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
