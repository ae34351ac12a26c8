/*
 * Records every field write as a name-value pair, passes the write on to the wrapped FieldManager,
 * and logs the collected pairs as one line when tracking ends. configure must run first, since it
 * supplies the delegate, the logger, the persistence manager and the field names that label each
 * write. isTracked starts a fresh record; endTracking writes FIELDS followed by the pairs under
 * the dump category, then clears the record before delegating. Collections, maps and object arrays
 * are recorded element by element, with persistent elements shown by object id.
 */
package com.valbedor.lido.internal.context;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.fieldstate.FieldWriteListener;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jdo.spi.PersistenceCapable;

public class FieldRecorder implements FieldWriteListener {
  private FieldManager fieldManager;
  /**
   * Pairs in write order for the instance currently tracked; emptied at the start and at the end
   * of each tracking.
   */
  private Vector recordedValues = new Vector();
  private Logger logger;
  private BasePersistenceManager persistenceContext;
  /**
   * Taken from the field manager at configure; each write index is a position in this array, so an
   * index outside it throws.
   */
  private String[] fieldNames;
  /**
   * Class handles loaded on first use and shared across all recorders.
   */
  static Class collectionClass;
  static Class setClass;
  static Class mapClass;



  /**
   * Returns this so the recorder can be installed wherever a FieldWriteListener is expected.
   */
  public FieldWriteListener configure(FieldManager fieldManager, BasePersistenceManager persistenceContext,  Logger logger) {
    this.fieldManager = fieldManager;
    this.logger=logger;
    this.persistenceContext = persistenceContext;
    this.fieldNames = fieldManager.getFieldNames();
    return this;
  }

  /**
   * Boxes the value for the log, then forwards the original primitive; the primitive writers below
   * follow the same record-then-forward order.
   */
  public void writeBoolean(PersistenceCapable instance, int index, boolean value) {
    this.addEntry(fieldNames[index], new Boolean(value));
    fieldManager.writeBoolean(instance, index, value);
  }

  private void addEntry(String name, Object value) {
    this.recordedValues.add(new FieldValue(name, value));
  }

  public void writeChar(PersistenceCapable instance, int index, char value) {
    this.addEntry(fieldNames[index], new Character(value));
    fieldManager.writeChar(instance, index, value);
  }

  public void writeByte(PersistenceCapable instance, int index, byte value) {
    this.addEntry(fieldNames[index], new Byte(value));
    fieldManager.writeByte(instance, index, value);
  }

  public void writeShort(PersistenceCapable instance, int index, short value) {
    this.addEntry(fieldNames[index], new Short(value));
    fieldManager.writeShort(instance, index, value);
  }

  public void writeInt(PersistenceCapable instance, int index, int value) {
    this.addEntry(fieldNames[index], new Integer(value));
    fieldManager.writeInt(instance, index, value);
  }

  public void writeLong(PersistenceCapable instance, int index, long value) {
    this.addEntry(fieldNames[index], new Long(value));
    fieldManager.writeLong(instance, index, value);
  }

  public void writeFloat(PersistenceCapable instance, int index, float value) {
    this.addEntry(fieldNames[index], new Float(value));
    fieldManager.writeFloat(instance, index, value);
  }

  public void writeDouble(PersistenceCapable instance, int index, double value) {
    this.addEntry(fieldNames[index], new Double(value));
    fieldManager.writeDouble(instance, index, value);
  }

  public void writeString(PersistenceCapable instance, int index, String value) {
    this.addEntry(fieldNames[index], value);
    fieldManager.writeString(instance, index, value);
  }

  /**
   * Null is recorded as name=null; the delegate always receives the original value, even when
   * nothing is recorded.
   */
  public void writeObject(PersistenceCapable instance, int index, Object value) {
    String fieldName = fieldNames[index];
    if (value == null) {
      this.addEntry(fieldName, null);
    } else {
      Class clazz = value.getClass();
      if ((collectionClass==null ? collectionClass = loadClass("java.util.Collection"): collectionClass).isAssignableFrom(clazz)) {
        Iterator values = ((Collection)value).iterator();
        List collection = new ArrayList();
        while (values.hasNext()) {
          collection.add(describeValue(values.next()));
        }
        String type="list";

        // Set is checked inside the Collection branch, so a Set gets the set label and any other
        // Collection keeps list; the class text is appended with no space, giving setclass
        // java.util.HashSet.
        if ((setClass==null ? setClass = loadClass("java.util.Set") : setClass).isAssignableFrom(clazz)) type="set";
        type=new StringBuffer().append(type).append(String.valueOf(clazz)).toString();
        this.recordedValues.add(new TypedValue(type, fieldName, collection));
      } else if ((mapClass==null ? mapClass = loadClass("java.util.Map"): mapClass).isAssignableFrom(clazz)) {
        // Keys and values are both described; the copy is a HashMap, so the logged order need not
        // match the original, and keys that describe alike collapse into one entry.
        Set keys =  ((Map)value).entrySet();
        Map entries = new HashMap();
        for (Iterator it=keys.iterator();it.hasNext(); ) {
          Map.Entry entry = (Map.Entry)it.next();
          Object mapKey = describeValue(entry.getKey());
          Object mapValue =  describeValue(entry.getValue());
          entries.put(mapKey, mapValue);
        }

        this.recordedValues.add(new TypedValue("map", fieldName, entries));

      } else if (clazz.isArray()) {
        // arrays of primitives are not recorded
        if (!clazz.getComponentType().isPrimitive()) {
          // The cast to Object[] holds because the component type was checked to be non-primitive
          // just above.
          Iterator values = Arrays.asList((Object[])value).iterator();
          List collection = new ArrayList();
          while (values.hasNext()) collection.add(describeValue(values.next()));
          this.recordedValues.add(new TypedValue("array", fieldName, collection));
        }
      } else {
        // Any other object, boxed numbers and strings included, is recorded through describeValue.
        this.addEntry(fieldName, describeValue(value));
      }
    }
    fieldManager.writeObject(instance, index, value);
  }

  // persistent instances are shown by their object id, anything else as itself
  private Object describeValue(Object value) {
    Object id=null;
    Object key=null;
    // Any exception, such as ClassCastException for a value that is not PersistenceCapable, falls
    // back to the value itself; a persistent value with id 42 becomes oid(42).
    try {
      id = this.persistenceContext.getObjectId((PersistenceCapable)value);
      key=new StringBuffer().append("oid(").append(id).append(")").toString();
    } catch (Exception nce) {
      key=value;
    }
    return key;
  }

  /**
   * Clears leftovers before the delegate decides; the delegate's answer is returned unchanged.
   */
  public boolean isTracked(ManagedStateManager context, PersistenceCapable instance) {
    recordedValues.clear();
    return fieldManager.isTracked(context, instance);
  }

  public void endTracking(ManagedStateManager context, PersistenceCapable instance) {
    // Joins pairs with a comma and space, so writes to id and name produce FIELDS id=1, name=x.
    StringBuffer result = new StringBuffer();
    String separator="";
    for (Iterator it = recordedValues.iterator(); it.hasNext(); ) {
      result.append(separator).append(it.next());
      separator=", ";
    }
    logger.log(Logger.dumpCategory, new StringBuffer().append("FIELDS ").append(result).toString());
    // Clearing before delegating means a failing delegate cannot leave old pairs for the next
    // instance.
    recordedValues.clear();
    fieldManager.endTracking(context, instance);
  }

  /**
   * Same missing-class handling as in AbstractFieldManager.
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


  /**
   * Prefixes the recorded pair with its kind, for example map tags={k=v}.
   */
  class TypedValue extends FieldValue {
    private String typeName;

    public TypedValue(String typeName, String name, Object value) {
      super(name, value);
      this.typeName=typeName;
    }

    public String toString() {
      return new StringBuffer().append(this.typeName).append(" ").append(super.toString()).toString();
    }
  }

  /**
   * One recorded pair, printed as name=value using the value's own toString.
   */
  class FieldValue {
    public Object value;
    public String name;

    public FieldValue(String name, Object value) {
      this.name=name;
      this.value=value;
    }

    public String toString() {
      return new StringBuffer().append(this.name).append("=").append(this.value).toString();
    }
  }
}
