/*
 * Behaves like SoftReferenceCache, including the default capacity of 1024, but its new entries
 * hold objects weakly, so they drop out once no strong reference remains.
 */
package com.valbedor.lido.internal.cache2;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class WeakReferenceCache extends SoftReferenceCache {

    public WeakReferenceCache() {
    }

    public WeakReferenceCache(int initialCapacity) {
        super(initialCapacity);
    }

    public CacheEntry createEntry2(Object key, Object object, ManagedStateManager sm) {
        WeakEntry entry = new WeakEntry(object, sm, queue);
        entries.put(key, entry);
        return entry;
    }
}
