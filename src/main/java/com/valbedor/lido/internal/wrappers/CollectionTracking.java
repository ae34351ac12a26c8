package com.valbedor.lido.internal.wrappers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the initial and the current elements of a collection field. Added elements are the
 * current minus the initial ones, removed elements the initial minus the current ones; each
 * match cancels one occurrence on each side.
 */
public class CollectionTracking implements CollectionTracker {

  private final List initial;

  private List current = new ArrayList();

  private final List elements = new ArrayList();

  public CollectionTracking() {
    this.initial = new ArrayList();
  }

  public CollectionTracking(Collection initial) {
    this.initial = (initial == null) ? new ArrayList() : new ArrayList(initial);
  }

  public void add(Object element) {
    elements.add(element);
  }

  public void track(Collection coll) {
    setCurrentElements(coll);
  }

  public void setCurrentElements(Collection coll) {
    current = (coll == null) ? new ArrayList() : new ArrayList(coll);
  }

  public List getCurrentElements() {
    return current;
  }

  public Collection getInitialElements() {
    return initial;
  }

  public List getElements() {
    return elements;
  }

  public List getAdded() {
    return minus(current, initial);
  }

  public List getRemoved() {
    return minus(initial, current);
  }

  private static List minus(List from, List other) {
    List rest = new ArrayList(other);
    List result = new ArrayList();
    for (Iterator i = from.iterator(); i.hasNext();) {
      Object o = i.next();
      int pos = rest.indexOf(o);
      if (pos >= 0) {
        rest.remove(pos);
      }
      else {
        result.add(o);
      }
    }
    return result;
  }
}
