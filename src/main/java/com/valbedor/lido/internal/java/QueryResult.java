/*
 * Provides a read-only Collection base for query results: subclasses supply size, membership,
 * iteration and visiting by an ObjectIdCollector, and the array and containsAll methods are built
 * only on those. Every mutating Collection method throws UnsupportedOperationException.
 */
package com.valbedor.lido.internal.java;

import com.valbedor.lido.internal.query.ObjectIdCollector;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/** 
 * Read-only base collection for query results.
 */
public abstract class QueryResult implements Collection {

  public abstract int size();

  public abstract boolean isEmpty();

  public abstract boolean contains(Object value);

  public abstract Iterator iterator();

  public Object[] toArray() {
    // The array is sized from size() before iterating, so the iterator must yield exactly that
    // many elements.
    Object[] result = new Object[size()];
    Iterator i = iterator();
    int index=0;
    while ( i.hasNext() ) {
      result[index++] = i.next();
    }
    return result;
  }

  public Object[] toArray(Object[] result) {
    int size = size();
    // A too-short array is replaced by a new one of the same component type, so a String[]
    // argument still yields a String[].
    if (result.length<size)
      result = (Object[]) Array.newInstance( result.getClass().getComponentType(), size );
    Iterator i = iterator();
    int index=0;
    while ( i.hasNext() ) {
      result[index++] = i.next();
    }
    // With a longer array, say length 5 for 3 results, slot 3 is set to null to mark the end, and
    // later slots keep their old contents.
    if (result.length>size) result[size] = null;
    return result;
  }
  
  public boolean add(Object o) {
    throw new UnsupportedOperationException("add is not supported on query result");
  }

  public boolean remove(Object o) {
    throw new UnsupportedOperationException("remove is not supported on query result");
  }

  public boolean containsAll(Collection c) {
    Iterator i = c.iterator();
    while ( i.hasNext() ) {
      // Stops at the first missing element; an empty argument returns true.
      if ( !contains( i.next() ) ) return false;
    }
    return true;
  }

  public boolean addAll(Collection c) {
    throw new UnsupportedOperationException("addAll is not supported on query result");
  }

  public boolean removeAll(Collection c) {
    throw new UnsupportedOperationException("removeAll is not supported on query result");
  }

  public boolean retainAll(Collection c) {
    throw new UnsupportedOperationException("retainAll is not supported on query result");
  }

  public void clear() {
    throw new UnsupportedOperationException("clear is not supported on query result");
  }

  /**
   * Reports the result as not mutable, matching the throwing mutators above.
   */
  public boolean isMutable() { return false; }

  public abstract void accept(ObjectIdCollector collector);

}
