/*
 * Small working replacement for the activator's plug-in configuration table, the type that
 * PARPlugin.init receives in the generated plug-in source. No member of it is called there.
 */
package com.hp.ov.activator.resmgr.par;

public class AttributeTable {
}
