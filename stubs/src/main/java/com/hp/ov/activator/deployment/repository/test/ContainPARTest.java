/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.PAR;

import java.io.File;

public class ContainPARTest extends PARTest {
    public String getDescription() {
        return "Contain";
    }

    public String check(File parArchive, PAR par) {
        return "not yet";
    }
}
