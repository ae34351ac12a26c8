package com.valbedor.lido.metadata;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base class for class metadata and related information.
 *
 */
public abstract class Metadata
  implements Externalizable {

  /**
   *  A flag that indicates if an entity is modified.
   */
  private boolean modified;

  /**
   * Returns the modified flag of this object.
   */
  public boolean getModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * Each subclass writes a version long, then its own fields, then calls super. readExternal must
   * consume the stream in exactly this order.
   */
  public abstract void readExternal(ObjectInput in) throws IOException, ClassNotFoundException;
  public abstract void writeExternal(ObjectOutput out) throws IOException;

  static final long versionUID = -8945443396069431584L;
}
