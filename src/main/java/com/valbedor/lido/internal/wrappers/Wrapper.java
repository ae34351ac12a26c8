package com.valbedor.lido.internal.wrappers;

import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.List;

import javax.jdo.spi.PersistenceCapable;

/**
 * Wrapper are specialized collection used by implementation to wrap
 * collections.
 *
 */
public interface Wrapper {

  /**
   * Returns a new wrapper instance of the same type as this object.
   */
  Wrapper newWrapper();

  /**
   * Returns a copy of this wrapper's contents.
   * If the wrapped field was not changed, then this method returns null.
   *
   */
  public Object toVector();

  /**
   * Initialize this wrapper instance.
   * This initialization can occur many times after object
   * was initially created.
   *
   * @param coll inital state of the wrapper (before sending to user code).
   * @param notifier notification service for notifying container of fetch and
   * update events
   * @param owner container for this wrapper.
   * @param fieldIndex index of wrapped field within container.
   * @param backingList List object backing this field.
   */
  void initialize(Object coll, ManagedStateManager notifier,
                  PersistenceCapable owner, int fieldIndex, List backingList);
}
