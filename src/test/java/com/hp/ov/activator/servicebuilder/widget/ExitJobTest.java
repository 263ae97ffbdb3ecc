package com.hp.ov.activator.servicebuilder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.servicebuilder.HPIAServiceBuilder;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.Project;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** B6: File > Exit saves the recent list and, when told to, the dirty project, then ends the
 * program. Run in a child JVM, since Exit ends it, in a temp folder, where the list is written. */
public class ExitJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exitStoresRecentListAndSavesDirtyProject() throws Exception {
        File cfg = JobFixture.config(tmp.getRoot());
        String home = new File(tmp.getRoot(), "projects").getPath();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), ExitJobTest.class.getName(), cfg.getPath(), home)
                .directory(tmp.getRoot()).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        String recent = new String(Files.readAllBytes(new File(tmp.getRoot(), "service_builder_recent_files").toPath()), "ISO-8859-1");
        assertTrue(recent, recent.contains("file0=" + home + "/delta.iap"));
        assertEquals("dirty", Project.read(new File(home, "delta.iap")).getDescription());
    }

    /** The child: starts the program, leaves a dirty project, chooses File > Exit, says Yes. */
    public static void main(final String[] a) throws Exception {
        HPIAServiceBuilder.main(new String[] { a[0] });
        SwingUtilities.invokeAndWait(() -> {
            Project p = MasterModel.getMasterModel().createProject("delta", a[1] + "/delta.iap", a[1] + "/delta", null);
            p.setDescription("dirty");
            for (Frame f : Frame.getFrames()) {
                if (f instanceof JFrame && f.isVisible()) {
                    JMenu file = ((JFrame) f).getJMenuBar().getMenu(0);
                    JobFixture.answer("Yes");
                    file.getItem(file.getItemCount() - 1).doClick();
                }
            }
        });
        Thread.sleep(30000);
        System.exit(2);
    }
}
