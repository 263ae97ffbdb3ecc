/*
 * Chooses a tree row's icon from the node's model type. Leaves get a per-type icon, with PAR files
 * split further by their type code, while non-leaf nodes get an open or closed folder icon
 * depending on expansion. The base renderer first sets the text, colours and its default icon, and
 * each branch then overwrites only the icon. Every icon is loaded once per renderer instance from
 * system class-path resources named in ImagesConstants.
 */
package com.hp.ov.activator.servicebuilder.widget.renderer;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.widget.ImagesConstants;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeRenderer extends DefaultTreeCellRenderer implements ImagesConstants {

    private ImageIcon icFS = new ImageIcon(ClassLoader.getSystemResource(FS_ICON));
    private ImageIcon icAS = new ImageIcon(ClassLoader.getSystemResource(AS_ICON));
    private ImageIcon icFile;
    private ImageIcon icZIP = new ImageIcon(ClassLoader.getSystemResource(ZIP_ICON));
    private ImageIcon icPreprov;
    private ImageIcon icScript = new ImageIcon(ClassLoader.getSystemResource(SCRIPT_ICON));
    private ImageIcon icOpenFolder;
    private ImageIcon icClosedFolder;
    private ImageIcon icJava;

    /**
     * Four icons load in field initializers, which run right after super(), and five load here, so
     * all nine are ready before any row is rendered.
     */
    public TreeRenderer() {
        super();
        icPreprov = new ImageIcon(ClassLoader.getSystemResource(PREPROV_ICON));
        icFile = new ImageIcon(ClassLoader.getSystemResource(FILE_ICON));
        icJava = new ImageIcon(ClassLoader.getSystemResource(JAVA_ICON));
        icOpenFolder = new ImageIcon(ClassLoader.getSystemResource(OPEN_FOLDER_ICON));
        icClosedFolder = new ImageIcon(ClassLoader.getSystemResource(CLOSED_FOLDER_ICON));
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Leaf status comes from the tree's own flag, not from the node's class, so a
        // FunctionalService that has children still shows a folder icon.
        if (leaf) {
            if (value instanceof FunctionalService) {
                setIcon(icFS);
            } else if (value instanceof AtomicService) {
                setIcon(icAS);
            } else if (value instanceof PARFile) {
                PARFile parFile = (PARFile) value;
                // icon chosen by the PAR file type code
                if (parFile.getType() == PARComponent.LIB) {
                    setIcon(icZIP);
                } else if (parFile.getType() == PARComponent.SCRIPT) {
                    setIcon(icScript);
                } else if (parFile.getType() == PARComponent.PREPROV) {
                    setIcon(icPreprov);
                } else if (parFile.getType() == PARComponent.JAVA_SOURCE) {
                    setIcon(icJava);
                } else {
                    setIcon(icFile);
                }
            } else setIcon(icFile);
        } else {
            if (expanded) setIcon(icOpenFolder);
            else setIcon(icClosedFolder);
        }
        return this;
    }

}
