/*
 * Holds relative resource paths for the tool's images. The file, splash and application image
 * paths are written out in full under the images directory. Each icon path is built by appending
 * its file name to ICONS, so DOCUMENTATION_ICON becomes images/icons/Doc.gif.
 */
package com.hp.ov.activator.servicebuilder.widget;

/**
 * This interface contains definitions for various images used by the tool.
 */
public interface ImagesConstants {

    // generic image directory
    public static final String IMAGES = "images";
    /**
     * ICONS repeats the images prefix as its own literal rather than building on IMAGES, so
     * changing IMAGES alone leaves every icon path unchanged.
     */
    public static final String ICONS  = "images/icons";

    // file images
    public static final String NEW_FILE  = "images/NewFile.gif";
    public static final String OPEN_FILE = "images/OpenFile.gif";
    public static final String SAVE_FILE = "images/SaveFile.gif";

    // splash image
    public static final String SPLASH_IMAGE = "images/splash_service_builder.png";

    // general images
    public static final String APP_ICON   = "images/app.gif";

    // icons
    public static final String COMPILE_ICON       = ICONS + "/Compile.gif";
    public static final String DOCUMENTATION_ICON = ICONS + "/Doc.gif";
    public static final String FILE_ICON          = ICONS + "/File.gif";
    public static final String FS_ICON            = ICONS + "/FunctionalService.gif";
    public static final String AS_ICON            = ICONS + "/AtomicService.gif";
    public static final String ZIP_ICON           = ICONS + "/ZIP.gif";
    public static final String PREPROV_ICON       = ICONS + "/Preprov.gif";
    public static final String SCRIPT_ICON        = ICONS + "/Script.gif";
    public static final String JAVA_ICON          = ICONS + "/Java.gif";
    public static final String OPEN_FOLDER_ICON   = ICONS + "/OpenFolder.gif";
    public static final String CLOSED_FOLDER_ICON = ICONS + "/ClosedFolder.gif";

}
