/*
 * Combines the field reader and write-listener contracts with per-class metadata queries (names,
 * count, index sets, callback and persistence-capable flags) and operations that move values
 * between an instance and an object id. AbstractFieldManager implements the metadata queries and
 * leaves the value operations abstract.
 */
package com.valbedor.lido.internal.context;

import com.valbedor.lido.internal.fieldstate.FieldReader;
import com.valbedor.lido.internal.fieldstate.FieldWriteListener;

import javax.jdo.spi.PersistenceCapable;

/**
 * FieldRecorder wraps one of these and forwards every write to it.
 */
public interface FieldManager extends FieldWriteListener, FieldReader {
  public boolean isMetadataEnabled();

  public String[] getFieldNames();

  public Class getManagedClass();

  public int getFieldCount();

  public int[] getFieldIndexes();

  public int[]  getReferenceFieldIndexes();

  public int[]  getKeyFieldIndexes();

  public void restoreFields(Object oid, PersistenceCapable instance);

  public void replaceFields(Object oid, PersistenceCapable instance);

  public void provideFields(Object oid, PersistenceCapable instance);

  public void storeFields(Object oid, PersistenceCapable instance, int[] fieldIndexes, boolean isModified);

  public void setLoaded(boolean loaded);

  public Object[] fetchFieldValues(Object oid, PersistenceCapable instance,  int[] fieldIndexes);

  public void clearState();

  public Object createInstance();

  public boolean isInstanceCallbacks();

  public boolean[] getPersistenceCapableFlags();
}
