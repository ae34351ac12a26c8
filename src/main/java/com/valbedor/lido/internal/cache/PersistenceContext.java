/*
 * Declares the cache contract used by the persistence layer, keyed by object id: entries are
 * found, created or fetched-or-created with a key and a ManagedStateManager, resolved to objects,
 * iterated, tested for presence, evicted singly, by array or by collection, removed, cleared and
 * flushed, with a Logger supplied from outside.
 */
package com.valbedor.lido.internal.cache;

import com.valbedor.lido.internal.cache2.CacheEntry;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;

import java.util.Collection;
import java.util.Iterator;

public interface PersistenceContext {

  public CacheEntry findEntry(Object oid);

  public void clear();

  public void evict(Object oid);

  public void evictObjects(Object[] oids);

  public void flush();

  public void evictCollection(Collection oids);

  public Object resolve(Object oid, boolean checkLoaded);

  public Iterator iterateEntries();

  public boolean contains(Object oid);

  public void clearCache();

  public CacheEntry createEntry(Object oid, Object key, ManagedStateManager context);

  public CacheEntry getOrCreateEntry(Object oid, Object key, ManagedStateManager context);

  public void remove(Object oid);

  public void flushAll();

  public void setLogger(Logger logger);

}
