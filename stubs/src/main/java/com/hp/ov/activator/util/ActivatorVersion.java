// Small working replacement for the outside library class com.hp.ov.activator.util.ActivatorVersion,
// written from what the Service Builder code needs.
package com.hp.ov.activator.util;

/**
 * The version shown in titles and document footers.
 */
public class ActivatorVersion {

    private static final String DEFAULT_VERSION = "1.0";

    /**
     * The implementation version from the jar manifest when there is one, else a fixed version.
     * Never throws.
     */
    public static String getVersion() {
        try {
            Package p = ActivatorVersion.class.getPackage();
            if (p != null && p.getImplementationVersion() != null) {
                return p.getImplementationVersion();
            }
        } catch (RuntimeException e) {
            // fall through to the fixed version
        }
        return DEFAULT_VERSION;
    }
}
