/*
 * Extent over the stored instances of one class, optionally including subclasses, for the JDBC
 * store. Each iterator() call asks the persistence manager's JdbcStoreManager to load the matching
 * instances into a new map and wraps that map in a CandidateResultCollection, so every iteration
 * does a fresh fetch. No open iterators are tracked, so close and closeAll have nothing to
 * release.
 */
package com.valbedor.lido.ds.jdbc;

import com.valbedor.lido.ds.jdbc.query2.CandidateResultCollection;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.HashMap;
import java.util.Iterator;

import javax.jdo.Extent;
import javax.jdo.PersistenceManager;

class ExtentImpl implements Extent {
  public ExtentImpl(BasePersistenceManager persistenceManager, Class candidateClass, boolean includeSubclasses) {
    this.persistenceManager = persistenceManager;
    this.hasSubclasses = includeSubclasses;
    this.candidateClass = candidateClass;
  }

  public Iterator iterator() {
    BasePersistenceManager manager = (BasePersistenceManager) persistenceManager;
    // The cast requires the storage to be a JdbcStoreManager, as JdbcFactory.createStorage
    // supplies.
    JdbcStoreManager storeManager = (JdbcStoreManager) manager.getStorage();

    HashMap instances = new HashMap();
    storeManager.fetchState(instances, candidateClass, hasSubclasses, null);
    return new CandidateResultCollection(instances, manager, instances.keySet()).iterator();
  }

  public boolean hasSubclasses() {
    return hasSubclasses;
  }

  public Class getCandidateClass() {
    return candidateClass;
  }

  public PersistenceManager getPersistenceManager() {
    return persistenceManager;
  }

  public void closeAll() {}

  public void close(Iterator it) {}

  private boolean hasSubclasses = false;
  private Class candidateClass;
  private PersistenceManager persistenceManager;
}
