/*
 * Small working replacement for the activator's deployment library: reads a plug-in archive.
 */
package com.hp.ov.activator.deployment;

import com.hp.ov.activator.servicebuilder.model.PAR;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PARUtil {
    /** Entry of the deployment descriptor inside a plug-in archive. */
    public static final String DESCRIPTOR = "MANIFEST/par.xml";

    /**
     * Reads the archive's deployment descriptor into a PAR. A missing or unreadable archive or
     * descriptor is an IOException; a descriptor the PAR rejects keeps the PAR's own exception.
     */
    public static PAR getPAR(File parArchive) throws IOException {
        ZipFile zip = new ZipFile(parArchive);
        try {
            ZipEntry entry = zip.getEntry(DESCRIPTOR);
            if (entry == null) {
                throw new IOException("No " + DESCRIPTOR + " in " + parArchive);
            }
            InputStream in = zip.getInputStream(entry);
            try {
                return PAR.getPAR(in, false, null);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read " + DESCRIPTOR + " in " + parArchive + ": " + e.getMessage(), e);
        } finally {
            zip.close();
        }
    }
}
