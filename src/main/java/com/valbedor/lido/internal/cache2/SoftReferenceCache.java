/*
 * Maps object ids to cache entries whose objects are softly held, so cached objects can be
 * reclaimed by the garbage collector. Entries made by createEntry2 register on one shared
 * reference queue, and evictCleared drains that queue to drop map entries whose referent was
 * cleared. findEntry and getObject also drop stale entries lazily when they meet them. The evict
 * methods route through evictIds to flushEntry, which touches the state manager of clean objects
 * but leaves the entry in the map. A subclass changes the reference kind by overriding
 * createEntry2.
 */
package com.valbedor.lido.internal.cache2;

import com.valbedor.lido.internal.cache.PersistenceContext;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class SoftReferenceCache implements PersistenceContext {

    /**
     * Key is the object id passed at creation; value is a CacheEntry that is also a
     * java.lang.ref.Reference, which getObject relies on.
     */
    protected Map entries;
    /**
     * Every entry this cache creates registers here; only evictCleared polls it.
     */
    protected ReferenceQueue queue;

    public SoftReferenceCache() {
        // Starts the map with an initial capacity of 1024.
        this(1024);
    }

    public SoftReferenceCache(int initialCapacity) {
        entries = new HashMap(initialCapacity);
        queue = new ReferenceQueue();
    }

    public CacheEntry findEntry(Object key) {
        CacheEntry entry = (CacheEntry)entries.get(key);
        if (entry == null) return null;
        // A cleared referent means the object was collected, so the stale entry is removed and
        // later lookups miss directly.
        if (entry.get() == null) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    public Object getObject(Object key) {
        Object object = null;
        // Casts to Reference rather than CacheEntry, which holds because both entry types shown
        // extend a java.lang.ref reference class.
        Reference ref = (Reference)entries.get(key);
        if (ref != null) {
            object = ref.get();
            if (object == null){
                entries.remove(key);
            }
        }
        return object;
    }

    public void clearCache() {
    }

    public void clear() {
        // Iterates a copy of the values so entries can be removed from the map during the loop
        // without a ConcurrentModificationException.
        Iterator it = new ArrayList(entries.values()).iterator();
        while (it.hasNext()) {
            CacheEntry entry = (CacheEntry)it.next();
            PersistenceCapable pc = (PersistenceCapable)entry.get();
            // Entries whose object was already collected are left in place for evictCleared or a
            // later lookup to remove.
            if (pc != null) {
                StateManager sm = (StateManager)entry.getStateManager();
                // Only objects whose state manager reports them non-persistent are dropped;
                // persistent objects stay cached.
                if (!sm.isPersistent(pc)) {
                    // Removes by entry.getKey(), the state manager's current id, so removal hits
                    // only when that id equals the key the entry was stored under.
                    entries.remove(entry.getKey());
                }
            }
        }
    }

    public void evictCleared() {
        CacheEntry entry;
        // Drains every reference the collector has enqueued; poll does not block, so the loop ends
        // as soon as the queue is empty.
        while ((entry = (CacheEntry)queue.poll()) != null) {
            // The identity check keeps a newer entry stored under the same key from being removed
            // when an older, replaced entry is dequeued.
            if (entries.get(entry.getKey()) == entry) entries.remove(entry.getKey());
        }
    }

    /**
     * Always creates a new entry and replaces any existing one for the key; createEntry and
     * getOrCreateEntry call this only after a miss.
     */
    public CacheEntry createEntry2(Object key, Object object, ManagedStateManager sm) {
        SoftEntry entry = new SoftEntry(object, sm, queue);
        entries.put(key, entry);
        return entry;
    }

    /**
     * Returns the removed entry, or null if none was stored under the key.
     */
    public Object evict2(Object key) {
        return entries.remove(key);
    }


    public void flushAll() {
        // Only purges entries whose objects were collected; no other entry is touched.
        evictCleared();
    }

    public int size() {
        // Purges cleared entries first so the count covers only entries still live when the queue
        // was drained; a referent can still be collected right afterwards.
        evictCleared();
        return entries.size();
    }

    public Set keySet() {
        throw new UnsupportedOperationException();
    }

    public boolean contains(Object key) {
        return false;
    }

    public boolean contains2(Object key) {
        return false;
    }

    public void evict(Object o) {
        // A one-slot buffer is made for each call; an object without an object id is ignored.
        Object[] buf = new Object[1];
        buf[0] = JDOHelper.getObjectId(o);
        if( buf[0] != null )
            evictIds(buf);
    }

    public void evictCollection(Collection oids) {
        Object[] keys = new Object[oids.size()];
        int i = 0;
        for (Iterator it = oids.iterator(); it.hasNext();) {
            // An element without an object id yields a null key, which findEntry looks up like any
            // other and which finds nothing unless an entry was stored under null.
            keys[i++] = JDOHelper.getObjectId(it.next());
        }
        evictIds(keys);
    }

    public void evictObjects(Object[] objs) {
        int length = objs.length;
        Object[] keys = new Object[length];
        for (int i = 0; i < length; i++) {
            keys[i] = JDOHelper.getObjectId(objs[i]);
        }
        evictIds(keys);
    }


    public void flush() {
        // Works over a snapshot of the entry set, so map changes made while flushing do not break
        // the iteration.
        Set set = new HashSet(entries.entrySet());
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry mnyEntry = (Map.Entry)it.next();
            flushEntry((CacheEntry)mnyEntry.getValue());
        }
    }

    /**
     * Each id goes through findEntry, so ids of collected objects are purged from the map here as
     * a side effect and then skipped.
     */
    public void evictIds(Object[] oid) {
        for (int i = 0; i < oid.length; i++) {
            Object key = oid[i];
            CacheEntry entry = findEntry(key);
            if (entry != null) {
                flushEntry(entry);
            }
        }
    }

    /**
     * Touches only entries whose state manager reports them clean and whose object is still live;
     * the entry is never removed here.
     */
    private void flushEntry(CacheEntry entry) {
        ManagedStateManager sm = entry.getStateManager();
        if (sm.isDirty(null) == false) {
            PersistenceCapable object = (PersistenceCapable)entry.getObject();
            if (object != null) {
                sm.onTouch(object);
            }
        }
    }


    /**
     * Reuses a live entry for the key and then ignores the passed object and manager; only a
     * missing or collected entry is replaced.
     */
    public CacheEntry createEntry(Object key, Object object, ManagedStateManager sm) {
        CacheEntry entry = findEntry(key);
        if (entry == null) {
            entry = createEntry2(key, object, sm);
        }
        return entry;
    }

    /**
     * Like createEntry, but afterwards always binds the passed object to the entry's state
     * manager, even when an existing entry was reused.
     */
    public CacheEntry getOrCreateEntry(Object key, Object object, ManagedStateManager sm) {
        CacheEntry entry = findEntry(key);
        if (entry == null) {
            entry = createEntry2(key, object, sm);
        }
        // A reused entry keeps its old referent; only the state manager's binding changes.
        entry.setObject((PersistenceCapable)object);
        return entry;
    }

    public void remove(Object key) {
        entries.remove(key);
    }

    public Object resolve(Object key, boolean include) {
        return null;
    }

    public Object getCached(Object key) {
        return null;
    }

    /**
     * Dumps the cache contents to the given logger, and only when cache-category logging is
     * enabled; the logger is not stored.
     */
    public void setLogger(Logger logger) {
        if (logger.isEnabled(Logger.cacheCategory)) {
            // Purges cleared entries first, though an object may still be collected before it is
            // described, in which case describe receives null.
            evictCleared();
            ArrayList l = new ArrayList(entries.values());
            Iterator it = l.iterator();
            logger.log(Logger.cacheCategory, "### DUMP #######################################");
            while (it.hasNext()) {
                CacheEntry entry = (CacheEntry)it.next();
                ManagedStateManager sm = entry.getStateManager();
                String desc = sm.describe((PersistenceCapable)entry.getObject());
                logger.logWithTwoArgs(Logger.cacheCategory, "[{0}] {1}", sm.getObjectId2().toString(), desc);
            }
            logger.log(Logger.cacheCategory, "################################################");
        }
    }

    /**
     * Returns an iterator over a snapshot, so callers may evict while iterating without affecting
     * it.
     */
    public Iterator iterateEntries() {
        evictCleared();
        return new ArrayList(entries.values()).iterator();
    }
}
