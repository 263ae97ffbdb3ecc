/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;

import java.io.File;
import java.util.List;

/**
 * The archive holds the descriptor and every script, file, pre-provisioning file and library the
 * descriptor names.
 */
public class ContainPARTest extends PARTest {
    public String getDescription() {
        return "Every file the descriptor names is in the archive";
    }

    public String check(File parArchive, PAR par) throws Exception {
        List entries = entries(parArchive);
        if (!entries.contains("MANIFEST/par.xml"))
            return "The archive has no deployment descriptor MANIFEST/par.xml";
        PARComponent[] components = { par.getPARScripts(), par.getPARFiles(), par.getPARPreprov(), par.getPARJARs() };
        String[] folders = { "scripts", "files", "preprov", "lib" };
        for (int c = 0; c < components.length; c++) {
            for (int i = 0; i < components[c].getSize(); i++) {
                PARFile file = (PARFile) components[c].get(i);
                // The descriptor names a library by its file name only.
                String name = components[c] == par.getPARJARs() ? "lib/" + file.getName() : entryName(par, folders[c], file);
                if (!entries.contains(name))
                    return file.getName() + ": " + name + " is not in the archive";
            }
        }
        return null;
    }
}
