/*
 * Base implementation of FieldMapper that holds the state every mapper shares: column and field
 * names, nullability, embedding, the dialect dictionary and the parent member mapping. Every typed
 * getter and setter, plus getValue, getObject and setObject, throws a RuntimeException that names
 * the mapper. A subclass therefore overrides only the accessors for the types it supports, and any
 * other call fails at once. By default getValueCount reports one value, isComposite is false and
 * setSize throws UnsupportedOperationException. The SQL, metadata and binding operations stay
 * abstract, so each subclass decides how its columns are written and read.
 */
package com.valbedor.lido.ds.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.Collection;

import javax.jdo.spi.PersistenceCapable;

public abstract class AbstractFieldMapper implements FieldMapper {
  protected String columnName;
  protected String fieldName;
  protected boolean nullable;
  /**
   * SimpleFieldMapper.isNullValue returns this flag, and its constructor clears it. Nothing in
   * this class assigns it.
   */
  protected boolean nullValue;
  protected boolean embedded;
  /**
   * SimpleFieldMapper reads the maximum name length and the SQL type names from this dictionary.
   * It must be set before writeIndex or appendSqlType is called.
   */
  protected AbstractDictionary typeInfo;
  protected MemberMapping parentMapper;

  /**
   * This prefix starts the message of every rejected typed accessor, and the mapper's own toString
   * is appended after it.
   */
  public static final String TYPE_ERROR_MESSAGE =
      "This mapper is not able to map the given type";

  public void setTypeInfo(AbstractDictionary aTypeInfo) {
    typeInfo = aTypeInfo;
  }

  public AbstractDictionary getTypeInfo() {
    return typeInfo;
  }

  public MemberMapping getParentMapper() {
    return parentMapper;
  }

  public void setParentMapper(MemberMapping mapping) {
    parentMapper = mapping;
  }

  public void setColumnName(String aColumnName) {
    columnName = aColumnName;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String aFieldName) {
    fieldName = aFieldName;
  }

  public void setNullable(boolean value) {
    nullable = value;
  }

  public boolean isNullable() {
    return nullable;
  }

  public boolean isComposite() {
    return false;
  }

  public boolean isEmbedded() {
    return embedded;
  }

  public void setEmbedded(boolean isEmbedded) {
    embedded = isEmbedded;
  }

  public int getValueCount() {
    return 1;
  }

  /**
   * Resizing is rejected for every mapper that does not override this method. The message ends
   * with the runtime class returned by getClass.
   */
  public void setSize(int n) {
    throw new UnsupportedOperationException("[DefaultFieldMapper::setSize] " +
        "This method should not be used in this class " + getClass());
  }

  public Object getValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  /**
   * Lets a subclass turn a stored key back into an instance by asking the persistence manager for
   * the object with that identity.
   */
  protected Object resolveObject(BasePersistenceManager persistenceManager,
      Object key) {
    return persistenceManager.getObjectById(key, false);
  }

  /**
   * The primitive and String setters below all throw by default. A subclass overrides only the
   * setters that match its column type.
   */
  public void setBooleanValue(boolean value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setByteValue(byte value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setCharValue(char value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setShortValue(short value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setIntValue(int value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setLongValue(long value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setFloatValue(float value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setDoubleValue(double value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public void setStringValue(String value) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  /**
   * Storing an arbitrary object is rejected too, unless a subclass handles object values with the
   * given persistence manager.
   */
  public void setObject(Object value, BasePersistenceManager persistenceManager) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  /**
   * The typed getters mirror the setters above: each one throws until a subclass supports that
   * type.
   */
  public boolean getBooleanValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public byte getByteValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public char getCharValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public short getShortValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public int getIntValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public long getLongValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public float getFloatValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public double getDoubleValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  public String getStringValue() {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  /**
   * Rebuilding an object value needs the persistence manager, the state manager, the instance and
   * its identity. The base class supports none of this.
   */
  public Object getObject(BasePersistenceManager persistenceManager,
      ManagedStateManager stateManager, PersistenceCapable instance,
      int position, Object object_id) {
    throw new RuntimeException(TYPE_ERROR_MESSAGE + " " + this);
  }

  /**
   * The remaining operations depend on how a subclass lays out its columns, so they have no
   * default here.
   */
  public abstract Object getBuffer();

  public abstract void collectWithMapper(Collection aCollector,
      SqlWriter aWriter, KeyFieldManager fieldManager);

  public abstract void collectColumnNames(Collection aCollector);

  public abstract void appendSqlType(StringBuffer buffer);

  public abstract String valueToString(Object value);

  /**
   * SimpleFieldMapper's void initFromMetadata has no DuplicateStrategy parameter. It is an
   * overload and does not implement this abstract method.
   */
  public abstract FieldMapper initFromMetadata(String className, FieldMetadata metadata, AbstractDictionary typeInfo, Logger logger, DuplicateStrategy duplicateStrategy, Renamer renamer);

  public abstract void writeValue(SqlWriter sqlWriter,
      KeyFieldManager fieldManager);

  public abstract void loadValues(SqlWriter loadWriter);

  public abstract void writeIndex(SqlWriter typeWriter, String columnName, Renamer renamer);

  public abstract void writeStatement();

  public abstract int bindParameter(PreparedRequest ctxt, int index, KeyFieldManager fieldManager);

  public abstract void readValue(SqlWriter sqlWriter,
      ResultValueReader resultReader, KeyFieldManager fieldManager,
      BasePersistenceManager persistenceManager);

  public abstract void writeForeignKey(SqlWriter sqlWriter);

  public abstract boolean isSimple();

  public abstract boolean isNullValue();

  public abstract void setPrimaryKey(boolean value);

  public abstract boolean isPrimaryKey();

  public abstract boolean isIndexed();

  public abstract boolean isRelation();

  public abstract void setJavaType(Class type);

  public abstract Class getJavaType();

  /**
   * Every mapper stores a value.
   */
  public boolean isMapped() {
    return true;
  }

  /**
   * A simple mapper writes whatever value it holds, so there is nothing to record.
   */
  public void setModified(boolean modified) {
  }
}
