/*
 * A Vector subclass that stands in for a persistent collection field and reports use of it to a
 * ManagedStateManager. initialize fills it from a given collection with tracking off, stores the
 * owner object, field index and backing list, then turns tracking on. While tracking is on, the
 * content-changing overrides call markDirty for the owner's field before delegating to Vector, and
 * the read and capacity overrides call StateManager.isLoaded first. newWrapper hands out fresh,
 * untracked instances, and toVector returns a plain Vector copy.
 */
package com.valbedor.lido.internal.wrappers;

import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Collection wrapper for Vector, which also tracks the additional
 * Vector-specific methods.
 */
public class VectorWrapper extends Vector implements TrackableCollection, Wrapper {

  /**
   * Persistence capable object containing this collection.
   */
  private PersistenceCapable owner;
  /**
   * Notification service for container.
   */
  private ManagedStateManager notifier;
  /**
   * Index of collection field within container.
   */
  private int fieldIndex;
  /**
   * List of backing items for the collection.
   */
  private List backingList;

  /**
   * Returns a new collection wrapper
   */
  public Wrapper newWrapper() {
    // The new instance has no notifier, owner or backing list and has tracking off, so initialize
    // must run before toVector, which uses the notifier without checking trackingEnabled; until
    // then the other overrides just delegate to Vector.
    return new VectorWrapper();
  }
  
  /**
   * Returns a copy of the vector if the field is loaded, or null
   * otherwise.
   */
  public Object toVector() {
    // The copy is a plain Vector snapshot, not a wrapper. Null means the state manager reports the
    // field as not loaded.
    if(notifier.hasLoadedBit(fieldIndex)) {
      return new Vector(this);
    }
    return null;
  }

  /**
   * Initialize wrapper.
   * @param coll collection this instance is wrapping.
   * @param notifier JDO StateManager notification service.
   * @param owner Persistence capable object containing this collection.
   * @param fieldIndex Index of collection field within container.
   * @param backingList List of backing items for the collection.
   */
  public void initialize(Object coll, ManagedStateManager notifier,
                         PersistenceCapable owner, int fieldIndex, List backingList) {
    // Tracking is off while the contents are replaced, so refilling from coll makes no markDirty
    // or isLoaded calls; any override that Vector reaches during clear or addAll sees the flag and
    // only delegates.
    this.trackingEnabled = false;
    this.notifier = notifier;
    this.owner = owner;
    this.fieldIndex = fieldIndex;
    this.backingList = backingList;
    // Calling super skips this class's clear override; the old elements are dropped, which lets a
    // reused wrapper be initialized again with new contents.
    super.clear();//make call to super.
    // A coll that is not a Collection throws ClassCastException and a null coll fails inside
    // addAll; either way the next line never runs, so tracking stays off.
    super.addAll((Collection)coll);
    this.trackingEnabled = true;
  }

  /**
   * Returns the backingList reference exactly as passed to initialize, or null before that; none
   * of the mutators here touch it, so it can differ from the wrapper's own elements.
   */
  public List getOriginalList() {
    return backingList;
  }

  //Mutator methods making sure that notification occurs.

  public synchronized void setElementAt(Object obj, int index) {
    // Every mutator notifies through markDirty before delegating. This happens even when the call
    // changes nothing, such as removeElement of an absent object.
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    // Runs after markDirty, so a bad index, such as 10 on a three-element vector, throws
    // ArrayIndexOutOfBoundsException with the field already marked dirty.
    super.setElementAt(obj, index);
  }

  public synchronized void removeElementAt(int index) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.removeElementAt(index);
  }

  public synchronized void insertElementAt(Object obj, int index) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.insertElementAt(obj, index);
  }

  public synchronized void addElement(Object obj) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.addElement(obj);
  }

  public synchronized boolean removeElement(Object obj) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    // Returns false when obj is absent; only the first equal element is removed.
    return super.removeElement(obj);
  }

  public synchronized void removeAllElements() {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.removeAllElements();
  }

  public synchronized Object set(int i, Object obj) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.set(i, obj);
  }

  public synchronized boolean add(Object o) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.add(o);
  }

  public boolean remove(Object o) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.remove(o);
  }

  public void add(int index, Object element) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.add(index, element);
  }

  public synchronized Object remove(int index) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.remove(index);
  }

  public void clear() {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.clear();
  }

  /**
   * An empty c leaves the contents alone and returns false, yet the field is still marked dirty.
   */
  public synchronized boolean addAll(Collection c) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.addAll(c);
  }

  public synchronized boolean removeAll(Collection arg0) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.removeAll(arg0);
  }

  public synchronized boolean retainAll(Collection arg0) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.retainAll(arg0);
  }

  public synchronized boolean addAll(int i, Collection arg1) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    return super.addAll(i, arg1);
  }

  /**
   * Protected, so it is reached from inside the list classes, such as clear on a subList view, and
   * that path marks the field dirty too.
   */
  protected void removeRange(int i, int j) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.removeRange(i, j);
  }

  public synchronized void copyInto(Object[] anArray) {
    // From here on, methods other than setSize call isLoaded instead of markDirty, and the
    // boolean result is discarded. The notifier must also implement StateManager, or these calls throw
    // ClassCastException while tracking is on.
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    super.copyInto(anArray);
  }

  /**
   * Only the capacity of the backing array changes here, never the elements or the size, and the
   * check is isLoaded rather than markDirty.
   */
  public synchronized void trimToSize() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    super.trimToSize();
  }

  public synchronized void ensureCapacity(int minCapacity) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    super.ensureCapacity(minCapacity);
  }

  /**
   * setSize does change contents: on a three-element vector setSize(5) appends two nulls and
   * setSize(1) drops the last two elements, so unlike the capacity methods it calls markDirty; a
   * negative size throws after the field is already dirty.
   */
  public synchronized void setSize(int i) {
    if(trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
    super.setSize(i);
  }

  public int capacity() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.capacity();
  }

  public int size() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.size();
  }

  public boolean isEmpty() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.isEmpty();
  }

  public Enumeration elements() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.elements();
  }

  public boolean contains(Object elem) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.contains(elem);
  }

  public int indexOf(Object elem) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.indexOf(elem);
  }

  public synchronized int indexOf(Object elem, int index) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.indexOf(elem, index);
  }

  public int lastIndexOf(Object elem) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.lastIndexOf(elem);
  }

  public synchronized int lastIndexOf(Object elem, int index) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.lastIndexOf(elem, index);
  }

  public synchronized Object elementAt(int index) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.elementAt(index);
  }

  public synchronized Object firstElement() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.firstElement();
  }

  public synchronized Object lastElement() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.lastElement();
  }

  /**
   * Vector.clone relies on Object.clone, so the copy is a VectorWrapper with the same owner,
   * notifier, field index and tracking flag; mutating the copy calls markDirty for the same owner
   * field.
   */
  public synchronized Object clone() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.clone();
  }

  public synchronized Object[] toArray() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.toArray();
  }

  public synchronized Object[] toArray(Object[] a) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.toArray(a);
  }

  public synchronized Object get(int index) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.get(index);
  }

  public synchronized boolean containsAll(Collection c) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.containsAll(c);
  }

  /**
   * Vector's equals compares elements in order, so a plain Vector or other List with equal
   * elements equals this wrapper; hashCode follows the same element-based rule.
   */
  public synchronized boolean equals(Object o) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.equals(o);
  }

  public synchronized int hashCode() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.hashCode();
  }

  public synchronized String toString() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.toString();
  }

  public List subList(int fromIndex, int toIndex) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.subList(fromIndex, toIndex);
  }

  public Iterator iterator() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.iterator();
  }

  public ListIterator listIterator() {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.listIterator();
  }

  public ListIterator listIterator(int index) {
    if(trackingEnabled) {
      ((StateManager) notifier).isLoaded(this.owner, this.fieldIndex);
    }
    return super.listIterator(index);
  }

  /**
   * Starts false, so an instance from newWrapper makes no notifier calls until initialize sets it
   * at the end of its work; initialize also clears it while refilling.
   */
  private boolean trackingEnabled = false;
}
