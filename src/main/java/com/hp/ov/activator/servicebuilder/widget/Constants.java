/*
 * Holds the Service Builder's shared strings: menu and action labels, window titles and file-type
 * descriptions, most looked up through MsgHandler by a message key with English text alongside. As
 * interface fields they are computed once, when the interface is first initialized, and stay fixed
 * for the rest of the run.
 */
package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.ActivatorVersion;

import java.text.MessageFormat;

/**
 * This interface defines some constants which are used in the Service Builder.
 * The labels are internationalized.
 */
public interface Constants {
    /**
     * Read once from ActivatorVersion at initialization and reused by the versioned title below.
     */
    public static final String VERSION = ActivatorVersion.getVersion();
    public static final String TITLE = MsgHandler.getString("159", "Service Builder");
    /**
     * Static fields initialize in textual order and VERSION is not a compile-time constant, so
     * this line must stay below VERSION or it would format a null.
     */
    public static final String TITLE_WITH_VERSION = MessageFormat.format(MsgHandler.getString("641",
            "Service Builder {0}"), new Object[] { VERSION
        });
    /**
     * A plain literal, not looked up, so it reads the same in every language.
     */
    public static final String PRODUCT_NAME = "HP Service Activator";
    /**
     * Field names and displayed text differ here: WIZARDS shows as "Tools" and FUNCTIONAL_SERVICES
     * as "Compound", so search by field name rather than by label.
     */
    public static final String WIZARDS = MsgHandler.getString("73", "Tools");
    public static final String ATOMIC_SERVICES = MsgHandler.getString("74", "Atomic");
    public static final String FUNCTIONAL_SERVICES = MsgHandler.getString("75", "Compound");
    /**
     * File extensions are plain literals without the leading dot, since they name files on disk
     * and must not change with the language; each is paired with a localized description.
     */
    public static final String PROJECT_EXTENSION = "iap";
    public static final String PROJECT_DESCRIPTION = MsgHandler.getString("76",
            "Service Builder project files");
    public static final String PAR_EXTENSION = "par";
    public static final String PAR_DESCRIPTION = MsgHandler.getString("36", "Plug-in Archives");
    public static final String NEW_PLUG_IN = MsgHandler.getString("642", "New Plug-in...");
    public static final String NEW_FUNCTIONAL_SERVICE = MsgHandler.getString("643",
            "New Compound Task...");
    public static final String IMPORT_FUNCTIONAL_SERVICE = MsgHandler.getString("644",
            "Add Compound Task...");
    public static final String EXPORT_FUNCTIONAL_SERVICE = MsgHandler.getString("645",
            "Export to XML...");
    public static final String DOWNLOAD_FUNCTIONAL_SERVICE = MsgHandler.getString("81", "Download");
    public static final String GENERAL = MsgHandler.getString("646", "General...");
    public static final String NEW_ATOMIC_SERVICE = MsgHandler.getString("83", "New Atomic Task");
    public static final String NEW_SCRIPT = MsgHandler.getString("647", "New Script...");
    public static final String NEW_PLUGIN_FILE = MsgHandler.getString("648", "New File...");
    public static final String NEW_PREPROV = MsgHandler.getString("649", "New Preprovisioning File...");
    public static final String LOCKING = MsgHandler.getString("87", "Locking");
    public static final String CONFIGURATION_PARAMETERS = MsgHandler.getString("650",
            "Configuration Parameters...");
    public static final String REMOVE_FROM_PROJECT = MsgHandler.getString("89", "Remove From Project");
    public static final String DOCUMENTATION = MsgHandler.getString("90", "Documentation");
    public static final String PROPERTIES = MsgHandler.getString("651", "Properties...");
    public static final String NEW_ELEMENT = MsgHandler.getString("652", "New Element...");
    public static final String ABOUT = MsgHandler.getString("93", "About");
    public static final String DEPLOYMENT = MsgHandler.getString("94", "Deployment");
    public static final String DEPLOYMENT_PAR = MsgHandler.getString("653", "Deploy Plug-in Archive...");
    public static final String DEPLOYMENT_FS = MsgHandler.getString("654", "Deploy Compound Task...");
    public static final String SYNCHRONIZE_FS_PARS = MsgHandler.getString("97",
            "Synchronize with Server");
    public static final String HELP = MsgHandler.getString("98", "Help");
    public static final String SEE_DEPLOYMENT_DESCRIPTOR = MsgHandler.getString("99",
            "Deployment Descriptor");
    /**
     * Not compared anywhere in CompilationManager; documentation is simply the fallback there for
     * any command other than COMPILE.
     */
    public static final String GENERATE_DOCUMENTATION = MsgHandler.getString("100",
            "Generate Documentation");
    /**
     * CompilationManager.actionPerformed compares an event's action command with this text, so a
     * component whose command equals this localized label starts a compile.
     */
    public static final String COMPILE = MsgHandler.getString("101", "Compile");
    public static final String NEW_PROJECT = MsgHandler.getString("655", "New Project...");
    public static final String OPEN_PROJECT = MsgHandler.getString("656", "Open Project...");
    public static final String REOPEN_PROJECT = MsgHandler.getString("104", "Reopen Project");
    public static final String CLOSE_PROJECT = MsgHandler.getString("105", "Close Project");
    public static final String REMOVE_FROM_PAR = MsgHandler.getString("106", "Remove From Plug-in");
    public static final String SAVE = MsgHandler.getString("107", "Save Project");
    public static final String SAVE_AS = MsgHandler.getString("657", "Save Project As...");
    public static final String EXIT = MsgHandler.getString("109", "Exit");
    public static final String UPDATE = MsgHandler.getString("110", "Update");
    public static final String PROJECT_PROPERTIES = MsgHandler.getString("658", "Project Properties...");
    public static final String REMOVE_CALLED_SERVICE = MsgHandler.getString("112", "Remove Task");
    public static final String RENAME_PARAMETER = MsgHandler.getString("113", "Rename Parameter Name");
    public static final String NO_ARGUMENTS = MsgHandler.getString("114", "No Arguments.");
    public static final String TEST_SERVICE = MsgHandler.getString("659", "Test & Track...");
    public static final String TEST = MsgHandler.getString("660", "Test...");
    public static final String MANAGE_PARS = MsgHandler.getString("661", "Manage Plug-in Archives...");
    public static final String MANAGE_SERVICES = MsgHandler.getString("662", "Manage Tasks...");
    public static final String IMPORT_PAR = MsgHandler.getString("663", "Add Plug-in Archive...");
    public static final String CHECK_CONSISTENCY = MsgHandler.getString("120", "Check Consistency");

    public static final String CURRENT_PLUGIN = MsgHandler.getString("121", "Current Plug-in");

    public static final String CURRENT_PROJECT = MsgHandler.getString("122", "Current Project");
    public static final String CURRENT_FUNCTIONAL_SERVICE = MsgHandler.getString("123",
            "Current Compound Task");

    public static final String EDIT_UNDO = MsgHandler.getString("124", "Undo");
    public static final String EDIT_CUT = MsgHandler.getString("125", "Cut");
    public static final String EDIT_COPY = MsgHandler.getString("126", "Copy");
    public static final String EDIT_PASTE = MsgHandler.getString("127", "Paste");
    public static final String EDIT_SELECT_ALL = MsgHandler.getString("128", "Select All");
    public static final String EDIT_CLEAN = MsgHandler.getString("129", "Clean Message Area");
}
