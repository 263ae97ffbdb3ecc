/*
 * Serializable holder of cached functional services, atomic services and PARs, kept as public maps
 * and arrays.
 */
package com.hp.ov.activator.servicebuilder.model;

import java.io.Serializable;
import java.util.HashMap;

class ServiceBuilderCache implements Serializable {
    public HashMap hashCachedFSs = new HashMap();
    public HashMap hashCachedASs = new HashMap();
    public FunctionalService[] cachedFSs;
    public AtomicService[] cachedASs;
    public PAR[] cachedPARs;
}
