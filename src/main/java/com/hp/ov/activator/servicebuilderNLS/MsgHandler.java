/*
 * Looks up localized strings, loading the bundle once on the first call and returning the caller's
 * fallback text when no bundle or key is available.
 */
package com.hp.ov.activator.servicebuilderNLS;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Handles international properties
 *
 */
public class MsgHandler {

    private static ResourceBundle bundle;

    public static String getString(String key, String otherwise) {

        if( !initialized ) {
            bundle = null;
            Locale defLocale = Locale.getDefault();
            // For an English default locale no bundle is loaded, so every call returns the
            // fallback text unchanged.
            if( !defLocale.getLanguage().equals("en") ) {
                try {
                    bundle = ResourceBundle.getBundle("servicebuilderRB", defLocale);
                } catch( Exception exc ) {
                    bundle = null;
                }
            } else {
                bundle = null;
            }
            initialized = true;
        }
        if( bundle==null ) {
            return otherwise;
        }
        String result = otherwise;
        // A missing key or failed lookup leaves result at the fallback value.
        try {
            result = bundle.getString(key);
        } catch( Exception exc ) {}
        return result;
    }

    private static boolean initialized = false;
}
