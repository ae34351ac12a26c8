/*
 * Base for mappers of single-column values that can also describe their column in the schema. A
 * new mapper lists itself as its only column, with position Integer.MAX_VALUE, and is not a
 * primary key, not nullable and not indexed. initFromMetadata then fills in the column name, the
 * primary-key flag, the index settings, embedding, the dictionary and the Java type from field
 * metadata. The column array is passed to createIndex by writeIndex. copyFrom rebuilds that array,
 * so a copy points at itself or at fresh copies rather than at the source's columns. Per-value
 * writing, loading and foreign-key output are empty here.
 */
package com.valbedor.lido.ds.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.Collection;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;

public abstract class SimpleFieldMapper extends AbstractFieldMapper {
  /**
   * The columns of this mapper. A single-column mapper lists only itself.
   */
  protected SimpleFieldMapper[] mappers;
  protected boolean unique;
  protected boolean primaryKey;
  protected boolean indexed;
  protected String indexName;
  protected Class javaType;
  /**
   * Defaults to Integer.MAX_VALUE. In this class only copyFrom changes it.
   */
  protected int position;

  protected SimpleFieldMapper() {
    columnName = null;
    fieldName = null;
    indexed = false;
    unique = false;
    nullValue = false;
    nullable = false;
    primaryKey = false;
    parentMapper = null;
    position = Integer.MAX_VALUE;
    // initMappers can be overridden and runs during construction, before a subclass's own field
    // initializers have run.
    initMappers();
  }

  protected void initMappers() {
    mappers = new SimpleFieldMapper[]{
      this
    };
  }

  protected SimpleFieldMapper(String aColumnName, String aFieldName) {
    this();
    // this() sets the defaults first, so setMapping overwrites only the names and clears the
    // primary-key flag.
    setMapping(aColumnName, aFieldName, false);
  }

  public void setMapping(String aColumnName, String aFieldName,
      boolean isPrimaryKey) {
    columnName = aColumnName;
    fieldName = aFieldName;
    primaryKey = isPrimaryKey;
  }

  public String valueToString(Object value) {
    // Any value goes through String.valueOf, so a null value becomes the text "null".
    return String.valueOf(value);
  }

  public String getColumnName() {
    return columnName;
  }

  public void setIndex(String indexName, boolean uniq, boolean indexed) {
    unique = uniq;
    this.indexed = indexed;
    this.indexName = indexName;
  }

  public boolean isSimple() {
    return true;
  }

  public boolean isLink() {
    return false;
  }

  public boolean isIndexed() {
    // True only for a unique column that is not a primary key. With the "simple" index option
    // unique is true and indexed is false, so this returns true and isRelation returns false. With
    // "unique" both flags are true.
    return unique && !primaryKey;
  }

  public boolean isRelation() {
    // Returns the indexed flag from setIndex, which only the "unique" index option sets.
    return indexed;
  }

  public boolean isNullValue() {
    return nullValue;
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public void loadValues(SqlWriter loadWriter) {
  }

  public void writeIndex(SqlWriter typeWriter, String tableName,
      Renamer renamer) {
    // Needs typeInfo to be set first, as done by initFromMetadata or setTypeInfo. Otherwise
    // this dereferences null.
    String indexName = renamer.getIndexName(tableName, fieldName, columnName,
        this.typeInfo.getMaxLength());
    // The whole mappers array is handed to createIndex, and the indexed flag is passed through
    // with it.
    typeWriter.createIndex(tableName, indexName, mappers, indexed);
  }

  public void writeForeignKey(SqlWriter sqlWriter) {
  }

  public void writeValue(SqlWriter sqlWriter, KeyFieldManager fieldManager) {
  }

  public void collectColumnNames(Collection aCollector) {
    // Adds the column name even if it is still null because the name was never set.
    aCollector.add(columnName);
  }

  public void appendSqlType(StringBuffer buffer) {
    // Needs both typeInfo and javaType. initFromMetadata sets both.
    int type = typeInfo.getTypeCode(getJavaType());
    String sqlTypeRoot = typeInfo.getTypeName(type);
    buffer.append(sqlTypeRoot);
  }

  public void collectWithMapper(Collection aCollector, SqlWriter sqlWriter,
      KeyFieldManager fieldManager) {
    // Adds this mapper itself, not its column names.
    aCollector.add(this);
  }

  public void initFromMetadata(String className, FieldMetadata metadata,
      AbstractDictionary typeInfo, Logger logger, Renamer renamer) {
    String casedFieldName = metadata.getFieldName();
    String columnExtension = ExtensionParser.sqlName(
        (ExtensibleMetadata) metadata, true);
    // A column name from the extension takes precedence. Otherwise the renamer derives one from
    // the class and field names, limited to the dictionary's maximum length.
    String columnName = (columnExtension != null ?
        columnExtension : renamer.getFieldName(className, casedFieldName,
            typeInfo.getMaxLength()));
    setMapping(columnName, casedFieldName, metadata.isPrimaryKey());
    initIndexFromMetadata(metadata, logger);
    setEmbedded(metadata.isDefaultFetchGroup());
    // The typeInfo argument is used for naming before it is stored, so naming does not depend on
    // an earlier setTypeInfo call.
    setTypeInfo(typeInfo);
    setJavaType(metadata.getType());
  }

  public void initIndexFromMetadata(FieldMetadata metadata, Logger logger) {
    boolean unique = false;
    boolean indexed = false;
    String indexName = null;

    // check for index on field
    String idxExtension = ExtensionParser.sqlIndexName(metadata);

    // Without the extension all three values keep their defaults (false, false, null). setIndex
    // still runs, so any earlier index settings are reset.
    if (idxExtension != null) {
      // first token must be "unique" or "simple",
      // an optional second token gives the name of the index
      StringTokenizer st = new StringTokenizer(idxExtension, ",");
      String token1 = st.nextToken();
      if ("unique".equalsIgnoreCase(token1)) {
        unique = true;
        indexed = true;
      }
      else if ("simple".equalsIgnoreCase(token1)) {
        unique = true;
        indexed = false;
      }
      else {
        throw new JDOFatalUserException("Extension \"sql-index\" not valid : " +
            "first element must be unique or simple" + idxExtension);
      }

      // Only the second token is read, and any spaces in it are kept, so "unique, IX" names the
      // index " IX". Tokens after the second are ignored.
      if (st.hasMoreTokens()) {
        indexName = st.nextToken();
      }
    }
    setIndex(indexName, unique, indexed);
  }

  public Class getJavaType() {
    return javaType;
  }

  public void setJavaType(Class javaType) {
    this.javaType = javaType;
  }

  public int getPosition() {
    return position;
  }

  public abstract SimpleFieldMapper copyMapper();

  /**
   * Copies the names, parent, position, type and dictionary. The primary-key, unique, indexed,
   * index-name, nullable and embedded flags keep the copy's own values.
   */
  public void copyFrom(SimpleFieldMapper mapper) {
    columnName = mapper.getColumnName();
    fieldName = mapper.getFieldName();
    parentMapper = mapper.getParentMapper();
    position = mapper.getPosition();
    javaType = mapper.getJavaType();
    typeInfo = mapper.getTypeInfo();

    SimpleFieldMapper[] oldColumns = mapper.getColumns();
    this.mappers = new SimpleFieldMapper[oldColumns.length];

    if (oldColumns.length == 1) {
      // A single column that is the source itself becomes this copy, so the copy never refers back
      // to the source. Any other column is duplicated through copyMapper.
      if (oldColumns[0] == mapper) {
        this.mappers[0] = this;
      }
      else {
        this.mappers[0] = oldColumns[0].copyMapper();
      }
    }
    else {
      for (int i = 0; i < oldColumns.length; i++) {
        SimpleFieldMapper oldColumn = oldColumns[i];
        this.mappers[i] = oldColumn.copyMapper();
      }
    }
  }

  public SimpleFieldMapper[] getColumns() {
    // Returns the array itself, so a change made through it alters this mapper's columns.
    return mappers;
  }

  public Object getBuffer() {
    throw new UnsupportedOperationException(
        "[SimpleFieldMapper::getBuffer] This method should not be used in " +
            "this class " + getClass());
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[SimpleFieldMapper] ").append("filedName = ").append(fieldName);
    sb.append(", columnName = ").append(columnName);
    // Needs javaType, which initFromMetadata, setJavaType or copyFrom sets.
    sb.append(", type = ").append(javaType.getName());
    sb.append(", is PK = ").append(isPrimaryKey());
    return sb.toString();
  }

  public void setPrimaryKey(boolean aPrimaryKey) {
    primaryKey = aPrimaryKey;
  }

  public void setUnique(boolean aUnique) {
    // isIndexed depends on this flag, together with the primary-key flag.
    unique = aUnique;
  }
}
