package com.valbedor.lido.internal.wrappers;

import java.util.List;

/**
 * A collection wrapper that keeps the list it was initialised with (the fifth argument of
 * Wrapper.initialize), so the mappers can compare the elements against it.
 */
public interface TrackableCollection {

  /**
   * Returns the list this wrapper was initialised with.
   */
  List getOriginalList();
}
