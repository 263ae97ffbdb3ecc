/*
 * Renders tree rows with one of two icons: the topmost row gets the functional-service icon and
 * every later row gets the atomic-service icon, whatever node the row holds. The base renderer
 * still supplies the text, colours and selection painting.
 */
package com.hp.ov.activator.servicebuilder.widget.renderer;

import com.hp.ov.activator.servicebuilder.widget.ImagesConstants;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FSTreeRenderer extends DefaultTreeCellRenderer implements ImagesConstants {

    private ImageIcon icFS =
            new ImageIcon(ClassLoader.getSystemResource(FS_ICON));
    private ImageIcon icAS =
            new ImageIcon(ClassLoader.getSystemResource(AS_ICON));

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {

        // Passing true for expanded and leaf makes the base renderer treat every row as an
        // expanded leaf; the icon it picks is then replaced below.
        super.getTreeCellRendererComponent(
                tree, value, selected,
                true, true, row, hasFocus);

        // Row 0 is the topmost displayed row; row 3, for example, gets icAS.
        if (row > 0) {
            setIcon(icAS);
        } else setIcon(icFS);

        return this;
    }

}
