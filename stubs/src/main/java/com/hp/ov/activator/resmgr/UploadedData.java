/*
 * Small working replacement for the activator's record of the values an activation was given.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

public class UploadedData implements Serializable {
    private final String[] names;
    private final String[] values;

    public UploadedData(String[] names, String[] values) {
        this.names = names;
        this.values = values;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(i < names.length ? names[i] : "?").append('=').append(values[i]);
        }
        return sb.toString();
    }
}
