package com.valbedor.lido.internal.wrappers;

import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.Date;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

/**
 * Second-class Date field: each mutator marks the owner's field dirty through its state
 * manager, as VectorWrapper does for a Vector.
 */
public class DateWrapper extends Date implements Wrapper {

  /**
   * Persistence capable object containing this date.
   */
  private PersistenceCapable owner;
  /**
   * Notification service for container.
   */
  private ManagedStateManager notifier;
  /**
   * Index of the date field within container.
   */
  private int fieldIndex;

  private boolean trackingEnabled = false;

  public DateWrapper() {
    super();
  }

  public DateWrapper(long time) {
    super(time);
  }

  public Wrapper newWrapper() {
    return new DateWrapper();
  }

  /**
   * Returns a plain copy of the date if the field is loaded, or null otherwise.
   */
  public Object toVector() {
    if (notifier.hasLoadedBit(fieldIndex)) {
      return new Date(getTime());
    }
    return null;
  }

  /**
   * Initialize wrapper; coll is the Date whose time this wrapper takes.
   */
  public void initialize(Object coll, ManagedStateManager notifier,
                         PersistenceCapable owner, int fieldIndex, List backingList) {
    this.trackingEnabled = false;
    this.notifier = notifier;
    this.owner = owner;
    this.fieldIndex = fieldIndex;
    if (coll != null) {
      super.setTime(((Date) coll).getTime());
    }
    this.trackingEnabled = (notifier != null);
  }

  private void changed() {
    if (trackingEnabled) {
      notifier.markDirty(this.owner, this.fieldIndex);
    }
  }

  public void setTime(long time) {
    changed();
    super.setTime(time);
  }

  public void setYear(int year) {
    changed();
    super.setYear(year);
  }

  public void setMonth(int month) {
    changed();
    super.setMonth(month);
  }

  public void setDate(int date) {
    changed();
    super.setDate(date);
  }

  public void setHours(int hours) {
    changed();
    super.setHours(hours);
  }

  public void setMinutes(int minutes) {
    changed();
    super.setMinutes(minutes);
  }

  public void setSeconds(int seconds) {
    changed();
    super.setSeconds(seconds);
  }
}
