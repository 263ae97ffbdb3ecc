/*
 * Small working replacement for the activator's text form of an activation result.
 */
package com.hp.ov.activator.resmgr;

/**
 * Prints UID and data, then codes, description and output only when an execution descriptor is
 * present.
 */
public class ActivationResultFormatter {
    private final ActivationResult result;

    public ActivationResultFormatter(ActivationResult result) {
        this.result = result;
    }

    public String convertToNewLinedString() {
        StringBuffer sb = new StringBuffer();
        sb.append("UID: ").append(result.getUID()).append('\n');
        sb.append("Data: ").append(result.getUploadedData()).append('\n');
        ImmutableExecutionDescriptor ed = result.getImmutableExecutionDescriptor();
        if (ed != null) {
            sb.append("Major code: ").append(ExecutionDescriptor.majorCodeToString(ed.getMajorCode())).append('\n');
            sb.append("Minor code: ").append(ExecutionDescriptor.minorCodeToString(ed.getMinorCode())).append('\n');
            sb.append("Description: ").append(ed.getDescription()).append('\n');
            sb.append("Stdout: ").append(ed.getStdout()).append('\n');
            sb.append("Stderr: ").append(ed.getStderr()).append('\n');
        }
        return sb.toString();
    }
}
