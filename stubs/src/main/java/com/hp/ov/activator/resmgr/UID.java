/*
 * Small working replacement for the activator's unique activation identifier.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

public class UID implements Serializable {
    private static long last;

    private final long id;

    public UID() {
        synchronized (UID.class) {
            id = Math.max(System.currentTimeMillis(), last + 1);
            last = id;
        }
    }

    public String toString() {
        return Long.toString(id);
    }
}
