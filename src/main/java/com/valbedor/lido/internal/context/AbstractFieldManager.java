/*
 * Holds per-class field metadata for a field manager and leaves the actual reading, writing and
 * storing of field values to subclasses. Metadata is filled by loadMetadata, reached either from
 * the two-argument constructor or from initializeFor after the one-argument constructor; until
 * then the array getters return null and toString and isMetadataEnabled throw. loadMetadata turns
 * the ClassMetadata field list into parallel arrays indexed by field position, plus index lists
 * for all fields, default-fetch-group fields and reference fields. The tracking hooks are trivial
 * here: isTracked keeps the context and accepts every instance, and endTracking does nothing.
 */
package com.valbedor.lido.internal.context;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

public abstract class AbstractFieldManager implements FieldManager {
  /**
   * Last state manager passed to isTracked; nothing else in this class reads it.
   */
  protected ManagedStateManager context;
  /**
   * Source of the metadata manager that loadMetadata consults.
   */
  public BasePersistenceManager persistenceContext;
  public ClassMetadata classMetadata;
  public String className;
  /**
   * Number of fields in the class metadata; stays 0 until loadMetadata runs.
   */
  public int fieldCount=0;
  public Class managedClass;
  /**
   * fieldTypes, fieldNames and persistenceCapableFlags are parallel arrays indexed by a field's
   * position in the metadata list.
   */
  public Class[] fieldTypes;
  public String[] fieldNames;
  /**
   * These three hold field positions: all positions, then non-primitive non-String fields, then
   * default-fetch-group fields.
   */
  public int[] fieldIndexes;
  public int[] referenceFieldIndexes;
  public int[] keyFieldIndexes;
  public boolean[] persistenceCapableFlags;
  /**
   * Set when the managed class is or implements javax.jdo.InstanceCallbacks.
   */
  public boolean instanceCallbacks=false;
  /**
   * Class handles loaded on first use by loadMetadata and then shared by all instances.
   */
  static Class instanceCallbacksClass;
  static Class stringClass;
  static Class persistenceCapableClass;

  public AbstractFieldManager(BasePersistenceManager persistenceContext) {
    this.persistenceContext = persistenceContext;
  }

  public AbstractFieldManager(BasePersistenceManager persistenceContext, Class managedClass) {
    this.persistenceContext = persistenceContext;
    this.loadMetadata(managedClass);
  }

  
  /**
   * Remembers the state manager and accepts every instance; FieldRecorder clears its own log
   * before delegating here.
   */
  public boolean isTracked(ManagedStateManager context, PersistenceCapable instance) {
    this.context = context;
    return true;
  }

  /**
   * Nothing to finish at this level; FieldRecorder calls this after writing its log line.
   */
  public void endTracking(ManagedStateManager context, PersistenceCapable instance) {
    return;
  }


  /**
   * For field names [id, name] this builds Person(id, name); the separator is empty before the
   * first name, so no leading comma appears.
   */
  public String toString() {
    String separator = "";
    StringBuffer s = new StringBuffer();
    s.append(this.className);
    s.append("(");
    for (int i=0; i< fieldNames.length; i++) {
      s.append(separator).append(fieldNames[i]);
      separator=", ";
    }
    s.append(")");
    return s.toString();
  }

  /**
   * Loads metadata after the one-argument constructor; calling it again reassigns every metadata
   * array for the new class.
   */
  public void initializeFor(Class managedClass) {
    this.loadMetadata(managedClass);
  }

  
  public Class getManagedClass() {
    return managedClass;
  }

  public boolean isInstanceCallbacks() {
    return this.instanceCallbacks;
  }

  public int getFieldCount() {
    return this.fieldCount;
  }

  public String[] getFieldNames() {
    return fieldNames;
  }

  /**
   * The getters return the internal arrays themselves, so a caller that changes one changes what
   * this manager reports.
   */
  public int[] getFieldIndexes() {
    return this.fieldIndexes;
  }

  public int[] getReferenceFieldIndexes() {
    return referenceFieldIndexes;
  }

  public int[] getKeyFieldIndexes() {
    return keyFieldIndexes;
  }



  /**
   * Reads classMetadata, so metadata must be loaded first; true when the class metadata reports
   * application identity.
   */
  public boolean isMetadataEnabled() {
    return this.classMetadata.isApplicationIdentity();
  }

  /**
   * Unboxes a List of Integer in iteration order; any other element type fails the cast with
   * ClassCastException.
   */
  private int[] toIntArray(List integers) {
    int[] result = new int[integers.size()];
    int i=0;

    for (Iterator it=integers.iterator(); it.hasNext(); ) {
      result[i] = ((Integer)it.next()).intValue();
      i++;
    }
    return result;
  }

  /**
   * Walks the metadata fields in order, giving each its position. For int id, String name, Address
   * home (persistence capable, enabled) and List tags, with id and name in the default fetch
   * group, this yields fieldIndexes [0,1,2,3], keyFieldIndexes [0,1], referenceFieldIndexes [2,3]
   * and flags [false,false,true,false].
   */
  private void loadMetadata(Class managedClass) {
    List indexes = new ArrayList();
    List referenceindexes = new ArrayList();
    List keyindexes = new ArrayList();
    Integer indexObject;
    int fieldIndex=0;
    // True when managedClass is or implements InstanceCallbacks; the handle is loaded once and
    // cached in the static field.
    if ( (instanceCallbacksClass ==null ? (instanceCallbacksClass = loadClass("javax.jdo.InstanceCallbacks")) : instanceCallbacksClass).isAssignableFrom(managedClass)) {
      this.instanceCallbacks=true;
    }

    this.managedClass = managedClass;
    this.className=managedClass.getName();
    // Metadata is looked up by fully qualified class name and used without a null check, so an
    // unknown class fails on the next line.
    this.classMetadata=persistenceContext.getMetadataManager().findEntry(this.className);
    List fields = this.classMetadata.getFields();
    this.fieldCount =fields.size();
    // Arrays are sized from the metadata field count, so every position gets a slot.
    this.persistenceCapableFlags = new boolean[this.fieldCount];
    this.fieldNames = new String[this.fieldCount];
    this.fieldTypes = new Class[this.fieldCount];

    for (Iterator it=fields.iterator(); it.hasNext(); ) {
      FieldMetadata field = (FieldMetadata)it.next();
      // One Integer is shared by every index list this field joins.
      indexObject = new Integer(fieldIndex);
      indexes.add(indexObject);
      if (field.isDefaultFetchGroup()) keyindexes.add(indexObject);
      Class fieldType = field.getType();
      // non-primitive, non-String fields are references
      if (!fieldType.isPrimitive() && fieldType!= (stringClass==null ? stringClass = loadClass("java.lang.String"): stringClass)) referenceindexes.add(indexObject);

      this.fieldNames[fieldIndex]=field.getFieldName();
      this.fieldTypes[fieldIndex]=fieldType;
      // A field is flagged only when its type is persistence capable and its metadata marks it
      // enabled; a disabled reference field still lands in referenceFieldIndexes.
      if ( (persistenceCapableClass==null ? (persistenceCapableClass= loadClass("javax.jdo.spi.PersistenceCapable")): persistenceCapableClass).isAssignableFrom(field.getType()) && field.getEnabled()) {
        this.persistenceCapableFlags[fieldIndex]=true;
      }
      fieldIndex+=1;
    }
    // Lists become arrays only after the loop, so each array's length equals the number of fields
    // added to it.
    this.referenceFieldIndexes= toIntArray(referenceindexes);
    this.fieldIndexes=toIntArray(indexes);
    this.keyFieldIndexes=toIntArray(keyindexes);
  }

  public boolean[] getPersistenceCapableFlags() {
    return persistenceCapableFlags;
  }


  public abstract Object createInstance();

  public abstract void clearState();

  public abstract Object[] fetchFieldValues(Object oid, PersistenceCapable instance, int[] fieldIndexes);

  public abstract void setLoaded(boolean loaded);

  public abstract void storeFields(Object newOid, PersistenceCapable instance, int[] indexes, boolean isModified);

  public abstract void provideFields(Object oid, PersistenceCapable instance);

  public abstract void replaceFields(Object oid, PersistenceCapable instance);

  public abstract void restoreFields(Object oid, PersistenceCapable instance);

  public abstract void writeObject(PersistenceCapable instance, int index, Object value);

  public abstract void writeString(PersistenceCapable instance, int index, String value);

  public abstract void writeDouble(PersistenceCapable instance, int index, double value);

  public abstract void writeFloat(PersistenceCapable instance, int index, float value);

  public abstract void writeLong(PersistenceCapable instance, int index, long value);

  public abstract void writeInt(PersistenceCapable instance, int index, int value);

  public abstract void writeShort(PersistenceCapable instance, int index, short value);

  public abstract void writeByte(PersistenceCapable instance, int index, byte value);

  public abstract void writeChar(PersistenceCapable instance, int index, char value);

  public abstract void writeBoolean(PersistenceCapable instance, int index, boolean value);

  public abstract Object readObject(Object oid, int index, Object value);

  public abstract String readString(Object oid, int index);

  public abstract double readDouble(Object oid, int index);

  public abstract float readFloat(Object oid, int index);

  public abstract long readLong(Object oid, int index);

  public abstract int readInt(Object oid, int index);

  public abstract short readShort(Object oid, int index);

  public abstract byte readByte(Object oid, int index);

  public abstract char readChar(Object oid, int index);

  public abstract boolean readBoolean(Object oid, int index);

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
   * block.
   */
  static Class loadClass(String name) {
    Class loadedClass;
    try {
      loadedClass = Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
    return loadedClass;
  }

}
