/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.util.AttributeValue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Every configuration parameter of the descriptor has a name and a value, and no name is used
 * twice (names are compared as written to the descriptor, trimmed).
 */
public class ConfigurationPARTest extends PARTest {
    public String getDescription() {
        return "Configuration parameters are named and unique";
    }

    public String check(File parArchive, PAR par) {
        AttributeValue[] params = par.getConfigParams();
        Set names = new HashSet();
        for (int i = 0; params != null && i < params.length; i++) {
            String name = params[i].attribute == null ? "" : params[i].attribute.trim();
            if (name.length() == 0)
                return "Configuration parameter #" + (i + 1) + " has no name";
            if (params[i].value == null)
                return "Configuration parameter " + name + " has no value";
            if (!names.add(name))
                return "Configuration parameter " + name + " is defined more than once";
        }
        return null;
    }
}
