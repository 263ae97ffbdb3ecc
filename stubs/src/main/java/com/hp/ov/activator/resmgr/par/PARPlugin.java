/*
 * Small working replacement for the activator's plug-in base class, written from what the
 * generated plug-in source (cg/CodeGenerator) calls: the two operation codes a task switches on
 * and init, which keeps the plug-in configuration.
 */
package com.hp.ov.activator.resmgr.par;

public class PARPlugin {
    public static final int DO_AND_CHECK = 0;
    public static final int UNDO_AND_CHECK = 1;

    private AttributeTable config;

    public void init(AttributeTable config) throws PluginException {
        this.config = config;
    }
}
