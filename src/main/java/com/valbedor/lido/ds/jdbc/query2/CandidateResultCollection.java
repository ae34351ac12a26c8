package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.ObjectIdCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CandidateResultCollection extends QueryResult {
  protected Collection ids;
  protected BasePersistenceManager persistenceManager;
  private HashMap tableNames;

  protected CandidateResultCollection(BasePersistenceManager avec_manager, Collection avec_result) {
    persistenceManager = avec_manager;
    ids = avec_result;
    tableNames = tableNames;
  }

  public CandidateResultCollection(HashMap avec_tableNames, BasePersistenceManager avec_manager,
      Collection avec_result) {

    this(avec_manager, avec_result);
    tableNames = avec_tableNames;
  }

  /**
   * Returns an iterator over the elements in this collection. 
   * @return an Iterator over the elements in this collection
   */
  public Iterator iterator() {
    return new MappedResultIterator(tableNames, persistenceManager, ids.iterator());
  }

  /**
   * Copies all of the ids of this collection into the specified
   * collector.
   * @param target the target  into which to copy the collection
   */
  public void accept(ObjectIdCollector target) {
    target.addAllIds(ids);
  }

  /**
   * Returns an iterator over a copy of the ids of this collection.
   * Later changes to this collection are not reflected in the copy.
   * @return an iterator over a snapshot of this Collection
   */
  public Iterator snapshotIterator() {
    Collection results = new ArrayList(ids);
    return results.iterator();
  }

  /**
   * Returns true if this collection contains the specified instance, false 
   * otherwise.
   * 
   * @param obj object to check for containment 
   * @return true if this collection contains the specified instance, false 
   * otherwise
   */
  public boolean contains(Object obj) {
    Object id = persistenceManager.getObjectId(obj);
    return ids.contains(id);
  }

  public boolean containsId(Object id) {
    return ids.contains(id);
  }

  /**
   * Returns true if this collection contains no instances, false otherwise.
   * 
   * @return true if this collection contains no instances, false otherwise
   */
  public boolean isEmpty() {
    return ids.isEmpty();
  }

  /**
   * Returns the number of instances in this collection.
   * 
   * @return The number of elements in this collection
   */
  public int size() {
    return ids.size();
  }
}
