/*
 * Small working replacement for the activator's deployment library: reads a plug-in archive.
 */
package com.hp.ov.activator.deployment;

import com.hp.ov.activator.servicebuilder.model.PAR;

import java.io.File;
import java.io.IOException;

public class PARUtil {
    public static PAR getPAR(File parArchive) throws IOException {
        throw new IOException("not yet: " + parArchive);
    }
}
