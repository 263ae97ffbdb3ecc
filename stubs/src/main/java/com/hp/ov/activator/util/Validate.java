// Small working replacement for the outside library class com.hp.ov.activator.util.Validate,
// written from what the Service Builder code needs.
package com.hp.ov.activator.util;

/**
 * Checks names (tasks, PARs, namespaces, class names) before they are used in file names.
 */
public class Validate {

    /**
     * A valid name is not empty and holds only letters, digits, '_' and '-'. Null, blanks, dots
     * and other characters are not valid.
     */
    public static boolean isValidString(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                return false;
            }
        }
        return true;
    }
}
