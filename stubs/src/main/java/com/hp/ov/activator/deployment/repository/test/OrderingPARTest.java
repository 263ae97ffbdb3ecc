/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.PAR;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The archive's entries lie in the plug-in folders and come in the order the archive builder
 * writes them: the descriptor folder first, then pre-provisioning, files, scripts, classes, lib,
 * sources and documentation.
 */
public class OrderingPARTest extends PARTest {
    /** The folders in the order they are written. */
    private static final List FOLDERS = Arrays.asList(new String[] {
            "MANIFEST", "preprov", "files", "scripts", "classes", "lib", "src", "doc" });

    public String getDescription() {
        return "Archive entries are in plug-in folders, descriptor first";
    }

    public String check(File parArchive, PAR par) throws Exception {
        List entries = entries(parArchive);
        if (entries.isEmpty() || !FOLDERS.get(0).equals(folder((String) entries.get(0))))
            return "The archive does not start with the deployment descriptor folder MANIFEST/";
        int last = 0;
        for (int i = 0; i < entries.size(); i++) {
            String name = (String) entries.get(i);
            int rank = FOLDERS.indexOf(folder(name));
            if (rank < 0)
                return "Entry " + name + " is not in a plug-in folder " + FOLDERS;
            if (rank < last)
                return "Entry " + name + " comes after the " + FOLDERS.get(last) + "/ entries";
            last = rank;
        }
        return null;
    }

    private static String folder(String entry) {
        int slash = entry.indexOf('/');
        return slash < 0 ? "" : entry.substring(0, slash);
    }
}
