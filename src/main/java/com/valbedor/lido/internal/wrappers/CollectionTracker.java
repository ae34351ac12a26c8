package com.valbedor.lido.internal.wrappers;

import java.util.Collection;
import java.util.List;

/**
 * Tracks the elements of a collection field between its load and its write: the initial
 * elements, the current ones and the difference between both.
 */
public interface CollectionTracker {

  void setCurrentElements(Collection current);

  List getCurrentElements();

  Collection getInitialElements();

  /**
   * Returns the elements handed to the tracker one by one.
   */
  List getElements();

  /**
   * Current elements that were not among the initial ones.
   */
  List getAdded();

  /**
   * Initial elements that are no longer among the current ones.
   */
  List getRemoved();
}
