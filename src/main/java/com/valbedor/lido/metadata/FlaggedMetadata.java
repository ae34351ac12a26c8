package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base class for metadata with an enabled/disabled (on/off)
 * flag.
 *
 */
public abstract class FlaggedMetadata
  extends ExtensibleMetadata {

  /**
   * Returns <code>true</code> if this object is enabled, <code>false</code>
   * if it is disabled.
   */
  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled=enabled;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    // The version, then the enabled flag, then the extension data; readExternal reads them in the
    // same order.
    out.writeLong(1L); // version number
    out.writeBoolean(enabled);
    super.writeExternal(out);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    enabled=in.readBoolean();
    super.readExternal(in);
  }

  /**
   * Subclasses read this field directly when they build element metadata.
   */
  protected boolean enabled;

  static final long versionUID = 1937520979156222357L;
}
