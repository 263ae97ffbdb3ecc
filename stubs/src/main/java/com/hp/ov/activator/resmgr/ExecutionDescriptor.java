/*
 * Small working replacement for the activator's execution result of one task. Major code 0 is success.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

/**
 * Stores five constructor values; majorCodeToString names codes 0 to 2 and calls others UNKNOWN,
 * always adding the number.
 */
public class ExecutionDescriptor implements ImmutableExecutionDescriptor, Serializable {
    private static final String[] MAJOR = { "SUCCESS", "FAILURE", "ERROR" };

    private int majorCode;
    private int minorCode;
    private String description;
    private String stdout;
    private String stderr;

    public ExecutionDescriptor(int majorCode, int minorCode, String description, String stdout, String stderr) {
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.description = description;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    public int getMajorCode() {
        return majorCode;
    }

    public int getMinorCode() {
        return minorCode;
    }

    public String getDescription() {
        return description;
    }

    public String getStdout() {
        return stdout;
    }

    public String getStderr() {
        return stderr;
    }

    public static String majorCodeToString(int code) {
        return (code >= 0 && code < MAJOR.length ? MAJOR[code] : "UNKNOWN") + " (" + code + ")";
    }

    public static String minorCodeToString(int code) {
        return Integer.toString(code);
    }
}
