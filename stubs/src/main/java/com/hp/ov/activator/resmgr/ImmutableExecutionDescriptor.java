/*
 * Small working replacement for the activator's execution result of one task: codes and output.
 */
package com.hp.ov.activator.resmgr;

public interface ImmutableExecutionDescriptor {
    int getMajorCode();
    int getMinorCode();
    String getDescription();
    String getStdout();
    String getStderr();
}
