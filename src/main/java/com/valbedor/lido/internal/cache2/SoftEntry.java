/*
 * Cache slot that holds its object through a soft reference, so the collector may clear it under
 * memory pressure, and the slot is enqueued on the given queue once cleared.
 */
package com.valbedor.lido.internal.cache2;

import com.valbedor.lido.internal.state.ManagedStateManager;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import javax.jdo.spi.PersistenceCapable;

public class SoftEntry extends SoftReference implements CacheEntry {

    private ManagedStateManager stateManager;

    public SoftEntry(Object object, ManagedStateManager sm, ReferenceQueue queue) {
        super(object, queue);
        this.stateManager = sm;
    }

    /**
     * The key is read from the state manager on each call, not stored, so it follows that
     * manager's current object id.
     */
    public Object getKey() {
        return stateManager.getObjectId2();
    }

    public ManagedStateManager getStateManager() {
        return stateManager;
    }

    public PersistenceCapable getObject() {
        return (PersistenceCapable)get();
    }

    /**
     * Binds the object to the state manager only; the softly held referent itself is not replaced.
     */
    public void setObject(PersistenceCapable object) {
        stateManager.bindObject(object);
    }

    public void release() {
    }
}
