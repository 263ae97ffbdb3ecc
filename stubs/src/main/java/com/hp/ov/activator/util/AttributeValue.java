// Small working replacement for the outside library class com.hp.ov.activator.util.AttributeValue,
// written from what the Service Builder code needs.
package com.hp.ov.activator.util;

import java.io.Serializable;

/**
 * A name and value pair, such as a PAR configuration parameter. Fields hold what was passed.
 */
public class AttributeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public String attribute;
    public String value;

    public AttributeValue(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }
}
