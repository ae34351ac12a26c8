package com.valbedor.lido.internal.wrappers;

import java.util.List;

/**
 * A second-class collection that remembers the elements it held when it was loaded.
 */
public interface TrackableCollection {

  /**
   * Returns the elements as loaded, before the user changed the collection.
   */
  List getOriginalList();
}
