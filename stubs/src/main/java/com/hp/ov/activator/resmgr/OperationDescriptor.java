/*
 * Small working replacement for the activator's state of one operation of a tracked activation.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

public class OperationDescriptor implements Serializable {
    public String task;
    public int status;
    public int majorCode;
    public int minorCode;

    public OperationDescriptor(String task, int status, int majorCode, int minorCode) {
        this.task = task;
        this.status = status;
        this.majorCode = majorCode;
        this.minorCode = minorCode;
    }

    public String getPrintableFormat() {
        return task + ": " + AtomicServices.statusToString(status);
    }
}
