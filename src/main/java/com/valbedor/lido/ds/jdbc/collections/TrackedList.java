/*
 * Common list contract of PersistentLinkedList and SubListView, letting a SubListView sit over
 * either the store or another view. getModCount feeds the views' concurrent-modification check,
 * and listIteratorOf passes the owner context to iterators so they can report changes.
 * removeSubRange exposes range removal publicly because AbstractList.removeRange is protected.
 */
package com.valbedor.lido.ds.jdbc.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

interface TrackedList {
	public int getModCount();
	public boolean equals(Object o);
	public int hashCode();

	public boolean isEmpty();
	public int size();
	public boolean contains(Object o);
	public Object[] toArray();
	public Object[] toArray(Object[] array);
	public boolean add(Object o);
	public boolean remove(Object o);
	public boolean containsAll(Collection c);
	public boolean addAll(Collection c);
	public boolean addAll(int i, Collection coll);
	public boolean removeAll(Collection c);
	public boolean retainAll(Collection c);
	public void clear();
	
  //List methods
	public Object get(int index);
	public Object set(int index, Object element);
	public void add(int index, Object element);
	public Object remove(int index);
	public int indexOf(Object o);
	public int lastIndexOf(Object o);
	
	public Iterator iterator();
	public ListIterator listIterator();
	public ListIterator listIteratorOf(ManagedStateManager theStateManager, PersistenceCapable owner, int fieldId, int index);
	public List subList(int fromIndex, int toIndex);
	public String toString();
	public void removeSubRange(int fromIndex, int toIndex);

}
