/*
 * Contract for one cache slot that holds a persistent object together with its state manager, plus
 * a release hook.
 */
package com.valbedor.lido.internal.cache2;

import com.valbedor.lido.internal.state.ManagedStateManager;

import javax.jdo.spi.PersistenceCapable;

public interface CacheEntry {

    Object getKey();

    ManagedStateManager getStateManager();

    PersistenceCapable getObject();

    Object get();

    void setObject(PersistenceCapable object);

    void release();
}
