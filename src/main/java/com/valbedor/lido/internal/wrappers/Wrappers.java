package com.valbedor.lido.internal.wrappers;

import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.Date;

import javax.jdo.spi.PersistenceCapable;

/**
 * Builds the tracked second-class values the date mappers hand to an instance.
 */
public final class Wrappers {

  private Wrappers() {
  }

  /**
   * Wraps a loaded date value for a field of owner. An existing DateWrapper is reused and takes
   * the loaded time; otherwise a new DateWrapper with the time of value is built. A null value
   * gives null. type is the field's declared date class.
   */
  public static Object wrap(Class type, Object existing, Object value, PersistenceCapable owner,
                            ManagedStateManager sm, int field) {
    if (value == null) {
      return null;
    }
    DateWrapper wrapper;
    if (existing instanceof DateWrapper) {
      wrapper = (DateWrapper) existing;
    }
    else {
      wrapper = new DateWrapper();
    }
    wrapper.initialize((Date) value, sm, owner, field, null);
    return wrapper;
  }
}
