/*
 * Small working replacement for the activator's task status: 1 enabled, 2 invalid, else disabled.
 */
package com.hp.ov.activator.deployment.repository;

import java.io.Serializable;

public class ServiceStatus implements Serializable {
    public int value;
}
