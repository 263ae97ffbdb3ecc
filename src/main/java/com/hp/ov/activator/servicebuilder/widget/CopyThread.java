/*
 * Copies files pairwise, origin i to destination i, on its own thread, showing a progress monitor
 * for each file and reporting every success or failure to the MessageManager. A failure on one
 * pair shows an error dialog and the loop moves on, so later files are still copied.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;

/**
 * Runnable thread to copy the original files to their destinations
 */
public class CopyThread extends Thread {
    private File[] afOrigin;
    private File[] afDest;
    private Frame f;
    private String message;
    private MessageManager mm;

    /**
     * afOrigin[i] is copied to afDest[i], so the destination array must be at least as long as the
     * origin array.
     */
    public CopyThread(Frame f, MessageManager mm, String message, File[] afOrigin, File[] afDest) {
        this.f = f;
        this.afOrigin = afOrigin;
        this.afDest = afDest;
        this.message = message;
        this.mm = mm;
    }

    public void run() {
        InputStream is = null;
        OutputStream os = null;

        for (int i = 0; i < afOrigin.length; i++) {
            File origin = afOrigin[i];
            File dest = afDest[i];

            try {
                mm.addMessageInfo(MessageFormat.format(MsgHandler.getString("664", "Copying: {0}"),
                        origin.toString()));

                // Open the Source  stream
                byte[] buffer = new byte[4096];
                int bytes_read;

                // The progress monitor, owned by frame f, shows the caller's message followed by
                // the source and target paths.
                String copyString = MessageFormat.format(MsgHandler.getString("131", "{0}\n Copying {1} to {2}"),
                        new Object[] {
                            message, origin, dest
                        });
                is = new BufferedInputStream(new ProgressMonitorInputStream(f, copyString,
                            new FileInputStream(origin)));

                // FileOutputStream replaces any existing content of the destination.
                os = new BufferedOutputStream(new FileOutputStream(dest));

                // read returns -1 at end of file and never 0 for this non-empty buffer, so the
                // loop stops only at the end of the source.
                while ((bytes_read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytes_read);
                }
                // Flushed here, so a failed final write is reported as an error and not ignored
                // by the close below.
                os.flush();

                String info = MessageFormat.format(MsgHandler.getString("132",
                        "File {0} successfully copied to {1}"), new Object[] {
                            origin, dest
                        });
                mm.addMessageInfo(info);
            }
            catch (IOException e) {
                String msg = MessageFormat.format(MsgHandler.getString("665",
                        "Error copying file {0} to {1}: {2}."), new Object[] {
                            origin.toString(), dest.toString(), e.getMessage()
                        });
                // The dialog is modal, so this copy thread waits until the user dismisses it
                // before the next pair is copied.
                JOptionPane.showMessageDialog(f, msg, MsgHandler.getString("147", "Error"),
                    JOptionPane.ERROR_MESSAGE);
                mm.addMessageError(msg);
            }
            finally {
                // Both streams are closed after every pair whether or not the copy succeeded, and
                // errors from closing are swallowed.
                try {
                    if (is != null) {
                        is.close();
                    }
                }
                catch (Exception e) {
                }

                try {
                    if (os != null) {
                        os.close();
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }
}
