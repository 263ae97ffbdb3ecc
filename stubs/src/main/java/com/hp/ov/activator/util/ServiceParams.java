// Small working replacement for the outside library class com.hp.ov.activator.util.ServiceParams,
// written from what the Service Builder code needs.
package com.hp.ov.activator.util;

/**
 * Packs the parameter of a called task into one string: its own name, the optional name of the
 * compound task parameter bound to it (CT name) and an optional constant value.
 * <p>
 * Format: a bare name when there is neither CT name nor value, else
 * <code>name|ctName|value</code>, with an empty part for a missing one. Names may not contain
 * '|'; the value is everything after the second '|' and may contain anything. Empty strings
 * count as missing, so a part is either null or not empty.
 */
public class ServiceParams {

    private static final char SEP = '|';

    public static String buildparamName(String name, String ctName, String value) {
        if (isEmpty(ctName) && isEmpty(value)) {
            return name;
        }
        StringBuffer buf = new StringBuffer();
        if (name != null) {
            buf.append(name);
        }
        buf.append(SEP);
        if (!isEmpty(ctName)) {
            buf.append(ctName);
        }
        buf.append(SEP);
        if (!isEmpty(value)) {
            buf.append(value);
        }
        return buf.toString();
    }

    /**
     * The task's own parameter name; a bare name is returned as is.
     */
    public static String getParamName(String p) {
        if (p == null) {
            return null;
        }
        int i = p.indexOf(SEP);
        return i < 0 ? p : p.substring(0, i);
    }

    /**
     * The compound task parameter name, or null when there is none.
     */
    public static String getCTparamName(String p) {
        return part(p, 1);
    }

    /**
     * The constant value, or null when there is none.
     */
    public static String getParamValue(String p) {
        return part(p, 2);
    }

    /**
     * The name the calling task knows this parameter by: the CT name if there is one, else the
     * parameter's own name.
     */
    public static String getCallingTaskParamName(String p) {
        String ct = getCTparamName(p);
        return ct != null ? ct : getParamName(p);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Part n (1 CT name, 2 value) of a packed string, or null when it is missing or empty.
     */
    private static String part(String p, int n) {
        String[] parts = p == null ? new String[0] : p.split("\\" + SEP, 3);
        return n < parts.length && parts[n].length() > 0 ? parts[n] : null;
    }
}
