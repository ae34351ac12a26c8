/*
 * Hands out state managers for persistent instances, building one FieldManager per class through
 * the context's component factory and caching it. getStateManager reuses the manager of a live
 * cache entry for the object's id and otherwise makes a new one. Class-based creation picks
 * CallbackStateManager when the metadata reports instance callbacks and StateManagerImpl
 * otherwise, while createReplacingStateManager always builds a proxy.
 */
package com.valbedor.lido.internal.state;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.cache.PersistenceContext;
import com.valbedor.lido.internal.cache2.CacheEntry;
import com.valbedor.lido.internal.context.FieldManager;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

public class StateManagerFactory {

    private BasePersistenceManager context;

    public StateManagerFactory(BasePersistenceManager context) {
        this.context = context;
    }

    public ManagedStateManager getStateManager(PersistenceContext pc, PersistenceCapable object) {
        ManagedStateManager sm = null;
        CacheEntry entry = pc.findEntry(object.jdoGetObjectId());
        if (entry == null) {
            // A miss, including one for a collected object, builds a fresh manager; nothing is
            // registered in the cache here.
            sm = getStateManagerByClass(object.getClass());
        } else {
            sm = entry.getStateManager();
        }
        return sm;
    }

    public ManagedStateManager getStateManagerByName(String className) {
        Class clazz = null;
        clazz = context.getConfigContext().getClassForName(className);
        // A class the config context cannot supply becomes a fatal internal exception naming the
        // class.
        if (clazz == null) {
			throw new JDOFatalInternalException("Can't access class "+className);
        }
        return getStateManagerByClass(clazz);
    }

    public ManagedStateManager getStateManagerByClass(Class clazz) {
        ManagedStateManager sm = null;
        // Metadata is built once per class and reused, but each call still returns a new manager
        // instance.
        FieldManager metadata = (FieldManager)metadataByClass.get(clazz);
        if (metadata == null) {
            metadata = context.getComponentFactory().createClassCache(context, clazz);
            metadataByClass.put(clazz, metadata);
        }
        if (metadata.isInstanceCallbacks()) {
            sm = new CallbackStateManager(context, metadata);
        } else {
            sm = new StateManagerImpl(context, metadata);
        }
        return sm;
    }

    public ManagedStateManager createReplacingStateManager(Class clazz, PersistenceCapable object, int flags) {
        ManagedStateManager sm = null;
        FieldManager metadata = (FieldManager)metadataByClass.get(clazz);
        if (metadata == null) {
            metadata = context.getComponentFactory().createClassCache(context, clazz);
            metadataByClass.put(clazz, metadata);
        }
        // Unlike getStateManagerByClass, this ignores the callbacks flag and always builds a
        // StateManagerProxy.
        sm = new StateManagerProxy(context, metadata, object, flags);
        return sm;
    }

    /**
     * Keyed by the Class object, so same-named classes from different loaders get separate
     * metadata.
     */
    private Map metadataByClass = new HashMap();
}
