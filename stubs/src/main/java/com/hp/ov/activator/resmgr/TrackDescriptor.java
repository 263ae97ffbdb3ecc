/*
 * Small working replacement for the activator's tracking record of one activation.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

public class TrackDescriptor implements Serializable {
    public UID uid;
    public OperationDescriptor[] opDes;

    public TrackDescriptor(UID uid, OperationDescriptor[] opDes) {
        this.uid = uid;
        this.opDes = opDes;
    }
}
