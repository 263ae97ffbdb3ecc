/*
 * Small working replacement for the activator's operation states: 2 and 10 finished (do, undo), 5 and 6 failed.
 */
package com.hp.ov.activator.resmgr;

public class AtomicServices {
    private static final String[] STATUS = { "NEW", "RUNNING", "DONE", "WAITING", "STARTING", "FAILED",
        "FAILED_WITH_CODES", "UNDOING", "UNDO_WAITING", "UNDO_STARTING", "UNDONE", "UNDO_RUNNING" };

    public static String statusToString(int status) {
        return status >= 0 && status < STATUS.length ? STATUS[status] : "UNKNOWN (" + status + ")";
    }
}
