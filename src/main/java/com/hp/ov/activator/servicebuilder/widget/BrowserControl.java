package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Class to bring up a System Web Browser to a specified URL
 * and also check if it is a Windows platform.
 */
public class BrowserControl {
    /**
     * Matched as a prefix of the os.name system property, so any value starting with it counts as
     * Windows.
     */
    private static final String WIN_ID = "Windows";
    private static final String WIN_PATH = "rundll32";
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

    private static final String UNIX_PATH = "netscape";
    private static final String UNIX_FLAG = "-remote openURL";

    /**
     * Display a url in a system browser.
     * @param url the URL to be viewed
     * @param mm MessageManager used for errors if the Browser fails to load
     */
    public static void displayURL(String url, MessageManager mm) {
        boolean windows = isWindowsPlatform();
        String cmd = null;

        try {
            if (windows) {
                // cmd = 'rundll32 url.dll,FileProtocolHandler <url>'
                cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
                // The Windows launch is not waited on, so its exit status is never checked.
                Runtime.getRuntime().exec(cmd);
            }
            else {
                // Under Unix, Netscape has to be running for the "-remote"
                // command to work.  So, we try sending the command and
                // check for an exit value.  If the exit command is 0,
                // it worked, otherwise we need to start the browser.
                // cmd = 'netscape -remote openURL(<url>)'
                cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
                Process p = Runtime.getRuntime().exec(cmd);
                try {
                    // wait for exit code -- if it's 0, command worked,
                    // otherwise we need to start the browser up.
                    int exitCode = p.waitFor();
                    // A non-zero exit from the remote call is taken to mean no browser is running,
                    // so a new one is started with the URL.
                    if (exitCode != 0) {
                        // Command failed, start up the browser
                        // cmd = 'netscape <url>'
                        cmd = UNIX_PATH + " " + url;
                        p = Runtime.getRuntime().exec(cmd);
                    }
                }
                catch (InterruptedException x) {
                    // Both handlers report the command being run at the time, which is the second
                    // command if the retry was reached.
                    mm.addMessageError(MessageFormat.format(MsgHandler.getString("630",
                                                                                 "Error bringing up browser with command: {0}:{1}"),
                                                            cmd, x.toString()));
                }
            }
        }
        catch (IOException x) {
            mm.addMessageError(MessageFormat.format(MsgHandler.getString("630",
                                                                         "Error bringing up browser with command: {0}:{1}"),
                                                    cmd, x.toString()));
        }
    }

    /**
     * Method to identify if the current platform is a Windows Based Platform or not
     * @return <code>true</code> if the platform is Windows
     */
    public static boolean isWindowsPlatform() {
        // get the platform info
        String os = System.getProperty("os.name");

        // A missing os.name property counts as not Windows.
        return (os != null && os.startsWith(WIN_ID));
    }
}
