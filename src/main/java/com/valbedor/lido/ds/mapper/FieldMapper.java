/*
 * A contract through which the mapping layer treats one persistent field as one or more columns.
 * It covers naming and type setup, schema output (SQL type, indexes, foreign keys), statement
 * binding, result reading and typed value transfer. AbstractFieldMapper supplies defaults for the
 * shared state and the typed accessors. SimpleFieldMapper handles single-column values.
 * ManyFieldMapper handles fields written as rows under a join column, and it throws
 * UnsupportedOperationException for the per-column operations.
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

public interface FieldMapper {
  // main methods manipulating a mapping
  public String getColumnName();

  public String getFieldName();

  public void setFieldName(String aFieldName);

  public MemberMapping getParentMapper();

  public void setColumnName(String aColumnName);

  public Class getJavaType();

  public void setJavaType(Class type);

  /**
   * AbstractFieldMapper's default throws, so only mappers that override it return a value.
   */
  public Object getValue();

  public boolean isRelation();

  public boolean isIndexed();

  public boolean isPrimaryKey();

  public void setPrimaryKey(boolean aPrimaryKey);

  public boolean isComposite();

  public boolean isEmbedded();

  /**
   * ManyFieldMapper throws here. SimpleFieldMapper returns its nullValue flag.
   */
  public boolean isNullValue();

  public boolean isNullable();

  public boolean isSimple();

  public void setNullable(boolean value);

  /**
   * AbstractFieldMapper rejects this with UnsupportedOperationException unless a subclass
   * overrides it.
   */
  public void setSize(int n);

  /**
   * Reads this field's columns from a query result. ManyFieldMapper rejects the call.
   */
  public void readValue(SqlWriter sqlWriter, ResultValueReader resultReader,
      KeyFieldManager fieldManager,
      BasePersistenceManager persistenceManager);

  /**
   * Binds this field's values into a prepared request, starting at firstIndex. ManyFieldMapper
   * rejects the call.
   */
  public int bindParameter(PreparedRequest ctxt, int firstIndex,
      KeyFieldManager fieldManager);

  public void writeStatement();

  public void setParentMapper(MemberMapping parentMapper);

  /**
   * ManyFieldMapper runs its one-time setup on the first call and ignores later calls.
   * SimpleFieldMapper does nothing here.
   */
  public void loadValues(SqlWriter loadWriter);

  public void writeIndex(SqlWriter typeWriter, String tableName,
      Renamer renamer);

  public void writeForeignKey(SqlWriter sqlWriter);

  public void writeValue(SqlWriter sqlWriter, KeyFieldManager fieldManager);

  /**
   * Fills the mapper from field metadata, using the dictionary for type names and length limits
   * and the renamer for derived names.
   */
  public FieldMapper initFromMetadata(String aClassName, FieldMetadata metadata,
      AbstractDictionary typeInfo, Logger logger,
      DuplicateStrategy duplicateStrategy, Renamer renamer);

  public String valueToString(Object value);

  /**
   * SimpleFieldMapper appends the dialect's type name for its Java type. ManyFieldMapper appends
   * nothing.
   */
  public void appendSqlType(StringBuffer buffer);

  public void collectColumnNames(Collection collector);

  public void setTypeInfo(AbstractDictionary aTypeInfo);

  /**
   * SimpleFieldMapper adds itself to the collector. ManyFieldMapper writes its relation instead
   * and adds nothing.
   */
  public void collectWithMapper(Collection collector, SqlWriter writer,
      KeyFieldManager fieldManager);

  public void setBooleanValue(boolean value);

  public void setByteValue(byte value);

  public void setCharValue(char value);

  public void setShortValue(short value);

  public void setIntValue(int value);

  public void setLongValue(long value);

  public void setFloatValue(float value);

  public void setDoubleValue(double value);

  public void setStringValue(String value);

  /**
   * The base implementation throws. A subclass that stores objects overrides this method.
   */
  public void setObject(Object value, BasePersistenceManager persistenceManager);

  public boolean getBooleanValue();

  public byte getByteValue();

  public char getCharValue();

  public short getShortValue();

  public int getIntValue();

  public long getLongValue();

  public float getFloatValue();

  public double getDoubleValue();

  public String getStringValue();

  public Object getObject(BasePersistenceManager persistenceManager,
      ManagedStateManager stateManager, PersistenceCapable instance,
      int position, Object object_id);

  /**
   * SimpleFieldMapper throws unless a subclass overrides it.
   */
  public Object getBuffer();

  /**
   * AbstractFieldMapper reports 1. ManyFieldMapper throws.
   */
  public int getValueCount();

  /**
   * Whether the field is stored by the mapping (the JDBC field actions split such fields into
   * simple and many ones).
   */
  public boolean isMapped();

  /**
   * Marks the value as provided by the instance since the last flush.
   */
  public void setModified(boolean modified);
}
