/*
 * Runs HPIAServiceBuilder both ways. run starts a child JVM with the given arguments, waits for it
 * to end and returns its exit code and combined output; ServerJobsTest uses it for every job. The
 * GUI test calls main directly and inspects the visible frame's menu bar.
 */
package com.hp.ov.activator.servicebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * Both starts of the program: the command line in a child JVM (it calls System.exit), the GUI in
 * this one (needs a display).
 */
public class StartTest {

    /**
     * Resolved against the working directory.
     */
    static final String CONFIG = "etc/servicebuilder.xml";

    /** Runs the program in a child JVM; returns its exit code followed by its output. */
    public static String[] run(String... args) throws Exception {
        // The child uses the same java binary and class path as this JVM, then the main class,
        // then the arguments unchanged.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), HPIAServiceBuilder.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so the second element holds both; closing stdin lets a
        // child that reads input see end of file.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        // The output is drained before waitFor, so a child writing more than the pipe holds is
        // never blocked.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // The exit code as text, for example "0", then the output decoded as UTF-8.
        return new String[] { Integer.toString(p.waitFor()), out.toString("UTF-8") };
    }

    @Test
    public void helpListsEveryOption() throws Exception {
        String[] r = run(CONFIG, "-help");
        assertEquals("0", r[0]);
        for (String opt : new String[] { "-version", "-host", "-port", "-username", "-password", "-packPAR",
                "-verifyPAR", "-listPAR", "-deployPAR", "-deletePAR", "-downloadPAR", "-compilePAR",
                "-compilePARDebug", "-docPAR", "-listTasks", "-addCT", "-deleteCT", "-enableTask",
                "-disableTask", "-exportCT", "-activate", "-listPARVersion" }) {
            // Spaces on both sides keep "-listPAR" from matching inside "-listPARVersion".
            assertTrue(opt, r[1].contains(" " + opt + " "));
        }
        // An unknown option exits with 1 but still prints the help text, checked by its last
        // option.
        r = run(CONFIG, "-bogus");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("-listPARVersion"));
    }

    @Test
    public void versionPrintsTitleAndVersion() throws Exception {
        String[] r = run(CONFIG, "-version");
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].startsWith("Service Builder " + com.hp.ov.activator.util.ActivatorVersion.getVersion()));
    }

    @Test
    public void missingConfigGivesMessage540() throws Exception {
        String[] r = run("no-such-config.xml", "-version");
        assertEquals("1", r[0]);
        assertTrue(r[1], r[1].startsWith("Configuration file is wrong or missing: no-such-config.xml."));
    }

    @Test
    public void guiShowsMainWindow() throws Exception {
        // main returns with the window showing; the loop keeps the last visible JFrame it finds.
        HPIAServiceBuilder.main(new String[] { CONFIG });
        JFrame main = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame && f.isVisible()) {
                main = (JFrame) f;
            }
        }
        assertTrue(main != null);
        JMenuBar bar = main.getJMenuBar();
        String[] menus = { "File", "Edit", "Tools", "Deployment", "Settings", "Help" };
        // Exactly six menus, in this order.
        assertEquals(menus.length, bar.getMenuCount());
        for (int i = 0; i < menus.length; i++) {
            assertEquals(menus[i], bar.getMenu(i).getText());
        }
        main.dispose();
    }
}
