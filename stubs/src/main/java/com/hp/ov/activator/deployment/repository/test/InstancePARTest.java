/*
 * Small working replacement for the activator's plug-in archive consistency tests.
 */
package com.hp.ov.activator.deployment.repository.test;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.PAR;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * The descriptor's main class is in the archive, compiled under classes/ or, when the archive
 * holds no compiled class, as source under src/, and it has a task_&lt;name&gt; method for each
 * atomic task.
 */
public class InstancePARTest extends PARTest {
    public String getDescription() {
        return "The main class and its atomic task methods are in the archive";
    }

    public String check(File parArchive, PAR par) throws Exception {
        String path = mainClassPath(par);
        byte[] compiled = read(parArchive, "classes/" + path + ".class");
        byte[] source = compiled == null ? read(parArchive, "src/" + path + ".java") : null;
        if (compiled == null && source == null)
            return "Main class " + path.replace('/', '.') + " is in the archive neither as classes/" + path
                    + ".class nor as src/" + path + ".java";
        String text = new String(compiled != null ? compiled : source, StandardCharsets.ISO_8859_1);
        if (compiled != null && !text.startsWith("\u00ca\u00fe\u00ba\u00be"))
            return "classes/" + path + ".class is not a class file";
        if (source != null && !Pattern.compile("\\bclass\\s+" + Pattern.quote(par.getClassName()) + "\\b").matcher(text).find())
            return "src/" + path + ".java does not declare class " + par.getClassName();
        for (int i = 0; i < par.getAtomicServices().getSize(); i++) {
            String method = "task_" + ((AtomicService) par.getAtomicServices().get(i)).getName();
            // A compiled class holds each method name as a length-prefixed constant.
            boolean found = compiled != null
                    ? text.contains("\u0001" + (char) (method.length() >> 8) + (char) (method.length() & 0xff) + method)
                    : Pattern.compile("\\b" + Pattern.quote(method) + "\\s*\\(").matcher(text).find();
            if (!found)
                return "Main class " + path.replace('/', '.') + " has no method " + method;
        }
        return null;
    }
}
