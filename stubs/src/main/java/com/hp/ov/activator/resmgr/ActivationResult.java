/*
 * Small working replacement for the activator's activation result.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

/**
 * Returns the three constructor values unchanged; none is checked or copied.
 */
public class ActivationResult implements Serializable {
    private final ImmutableExecutionDescriptor executionDescriptor;
    private final UploadedData uploadedData;
    private final UID uid;

    public ActivationResult(ImmutableExecutionDescriptor executionDescriptor, UploadedData uploadedData, UID uid) {
        this.executionDescriptor = executionDescriptor;
        this.uploadedData = uploadedData;
        this.uid = uid;
    }

    public ImmutableExecutionDescriptor getImmutableExecutionDescriptor() {
        return executionDescriptor;
    }

    public UploadedData getUploadedData() {
        return uploadedData;
    }

    public UID getUID() {
        return uid;
    }
}
