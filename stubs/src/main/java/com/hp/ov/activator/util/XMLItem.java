// Small working replacement for the outside library class com.hp.ov.activator.util.XMLItem,
// written from what the Service Builder code needs.
package com.hp.ov.activator.util;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for objects read from XML. It only offers the static getItem lookups, so
 * subclasses are free to declare their own members.
 */
public class XMLItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public XMLItem() {
    }

    /**
     * Looks up a value below the document element. See getItem(Element, String).
     */
    public static String getItem(Document doc, String path) {
        if (doc == null) {
            return null;
        }
        return getItem(doc.getDocumentElement(), path);
    }

    /**
     * Looks up a value below the given element. The path "a/b/c" names nested child elements,
     * starting with a child of elem. "a/b|attr" gives the attribute attr of the last element.
     * Returns the text of the element or the attribute value, as is (not trimmed), or null when
     * an element or the attribute is missing or the element has no text.
     */
    public static String getItem(Element elem, String path) {
        if (elem == null || path == null) {
            return null;
        }
        String attr = null;
        int bar = path.indexOf('|');
        if (bar >= 0) {
            attr = path.substring(bar + 1);
            path = path.substring(0, bar);
        }

        Element current = elem;
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].length() == 0) {
                continue;
            }
            current = findChild(current, steps[i]);
            if (current == null) {
                return null;
            }
        }

        if (attr != null) {
            if (!current.hasAttribute(attr)) {
                return null;
            }
            return current.getAttribute(attr);
        }
        String text = current.getTextContent();
        if (text == null || text.length() == 0) {
            return null;
        }
        return text;
    }

    /**
     * First child element of parent with the given tag name, or null.
     */
    private static Element findChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
