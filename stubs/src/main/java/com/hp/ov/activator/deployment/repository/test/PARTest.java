/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.PAR;

import java.io.File;

public abstract class PARTest {
    public abstract String getDescription();

    /** Returns null when the archive passes, else the reason it fails. */
    public abstract String check(File parArchive, PAR par) throws Exception;
}
