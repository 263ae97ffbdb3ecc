/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One check of a plug-in archive against its deployment descriptor (the PAR).
 */
public abstract class PARTest {
    public abstract String getDescription();

    /** Returns null when the archive passes, else the reason it fails. */
    public abstract String check(File parArchive, PAR par) throws Exception;

    /** The file entries of the archive in the order they were written; folders and META-INF/ are left out. */
    protected static List entries(File parArchive) throws IOException {
        List names = new ArrayList();
        ZipFile zip = new ZipFile(parArchive);
        try {
            for (Enumeration e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/"))
                    names.add(entry.getName());
            }
        } finally {
            zip.close();
        }
        return names;
    }

    /** The bytes of one archive entry, or null when there is no such entry. */
    protected static byte[] read(File parArchive, String name) throws IOException {
        ZipFile zip = new ZipFile(parArchive);
        try {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null)
                return null;
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            zip.close();
        }
    }

    /**
     * The archive entry a descriptor file stands for: its path under the folder. A PAR read from an
     * archive holds that path as written in the descriptor; a PAR of a project holds the file
     * under the PAR's folder on disk.
     */
    protected static String entryName(PAR par, String folder, PARFile file) {
        String path = file.getInPARFile().getPath();
        if (par.getProject() != null) {
            String base = new File(par.getRootDir(), folder).getPath() + File.separator;
            if (path.startsWith(base))
                path = path.substring(base.length());
        }
        return folder + "/" + path.replace('\\', '/');
    }

    /** Path of the main class inside its folder, without extension, e.g. "com/acme/VpnPlugin". */
    protected static String mainClassPath(PAR par) {
        return (par.getPackage() == null ? "" : par.getPackage().replace('.', '/') + "/") + par.getClassName();
    }
}
