/*
 * Small working replacement for the activator's parameter descriptor.
 */
package com.hp.ov.activator.deployment.repository;

import java.io.Serializable;

public class ParameterDescriptor implements Serializable {
    public String name;
}
