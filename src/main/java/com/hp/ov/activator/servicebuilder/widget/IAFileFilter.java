package com.hp.ov.activator.servicebuilder.widget;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the Service Builder file choosers. It accepts folders, so the user can browse
 * through them, and files whose names end in "." plus the extension. By default it shows Service
 * Builder project files.
 */
public class IAFileFilter extends FileFilter implements Constants {
    /**
     * Kept without the leading dot, like the extensions in Constants, for example "iap".
     */
    private final String extension;
    private final String description;

    /**
     * Filter for Service Builder project files (.iap).
     */
    public IAFileFilter() {
        this(true);
    }

    /**
     * @param project true for Service Builder project files (.iap), false for plug-in archives
     * (.par).
     */
    public IAFileFilter(boolean project) {
        this(project ? PROJECT_EXTENSION : PAR_EXTENSION, project ? PROJECT_DESCRIPTION
                : PAR_DESCRIPTION);
    }

    /**
     * @param extension the file extension to accept, without the dot, for example "xml".
     * @param description the text shown in the chooser's file type list.
     */
    public IAFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    /**
     * Folders are always accepted. Files match when the name ends in "." plus the extension,
     * ignoring case, so both "a.par" and "A.PAR" are shown.
     */
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    /**
     * The description followed by the pattern, for example "Plug-in Archives (*.par)".
     */
    public String getDescription() {
        return description + " (*." + extension + ")";
    }
}
