/*
 * Base for mappers of fields whose values are kept in rows reached through a join column, not in
 * the owner's own columns. Setup has two steps. First, initialize(type, mappedBy, joinTable,
 * joinColumn, relationType) stores the join description and calls the subclass's buildMapping.
 * Then the first loadValues call runs doInitialize, and only that call. Writes go through the
 * relation link mapper: its key values are loaded from the field manager before insertRows or
 * updateRow use its columns. Per-column operations such as binding, reading, value counting and
 * null checks throw UnsupportedOperationException. The updated flag, set through setModified,
 * records whether the field changed.
 */
package com.valbedor.lido.ds.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.Collection;

public abstract class ManyFieldMapper extends AbstractFieldMapper {
  protected Class javaType;
  /**
   * A link mapper whose columns carry the owner's key. writeValue and writeJoinRecord load it from
   * the field manager before they pass its columns on.
   */
  protected LinkFieldMapper relation;
  protected SimpleFieldMapper[] elements;
  protected String joinTable;
  protected String joinColumn;
  protected String relationType;
  protected boolean ordered = false;
  protected MappingFactory relationMapping;
  protected BasePersistenceManager persistenceManager;
  protected String mappedBy;
  /**
   * Set through setModified or setUpdated and read back through isUpdated.
   */
  protected boolean updated = false;
  protected Renamer renamer;
  /**
   * Guards loadValues so that doInitialize runs only once per mapper.
   */
  protected boolean initialized = false;

  public LinkFieldMapper getRelation() {
    return relation;
  }

  public String getJoinTable() {
    return joinTable;
  }

  public String getJoinColumn() {
    return joinColumn;
  }

  public String getRelationType() {
    return relationType;
  }

  public boolean isOrdered() {
    return ordered;
  }

  public Class getJavaType() {
    return javaType;
  }

  public boolean isPrimaryKey() {
    return false;
  }

  public boolean isSimple() {
    return false;
  }

  public int getValueCount() {
    // Value counting does not apply, because this field adds no columns of its own
    // (collectColumnNames adds none).
    throw new UnsupportedOperationException("[ManyFieldMapper::nbValues] " +
        "This method should not be used in this class " + getClass());
  }

  public int bindParameter(PreparedRequest ctxt, int firstIndex,
      KeyFieldManager fieldManager) {
    throw new UnsupportedOperationException(
        "[ManyFieldMapper::write] This method should not be used in this class");
  }

  public void readValue(SqlWriter sqlWriter, ResultValueReader resultReader,
      KeyFieldManager fieldManager,
      BasePersistenceManager persistenceManager) {
    throw new UnsupportedOperationException(
        "[ManyFieldMapper::read] This method should not be used in this class");
  }

  /**
   * javaType is set only by initialize, so calls to this method leave it unchanged.
   */
  public void setJavaType(Class type) {
    // we don't need it
  }

  /**
   * Init from metdata
   *
   * @param type jdk type
   * @param mappedBy
   * @param joinTable
   * @param joinColumn
   * @param relationType
   */
  public void initialize(Class type, String mappedBy, String joinTable,
      String joinColumn, String relationType) {
    this.javaType = type;
    this.mappedBy = mappedBy;
    this.joinTable = joinTable;
    this.joinColumn = joinColumn;
    this.relationType = relationType;
    // buildMapping runs after all five fields are assigned, so the subclass can read them while it
    // builds.
    buildMapping();
  }

  protected abstract void buildMapping();

  public void loadValues(SqlWriter loadWriter) {
    //ensure that loadValues is not applied twice
    if (!initialized) {
      doInitialize(loadWriter);
      // The flag is set only after doInitialize returns. If doInitialize throws, the flag stays
      // false and the next call tries again.
      initialized = true;
    }
  }

  protected abstract void doInitialize(SqlWriter loadWriter);

  public boolean isIndexed() {
    return false;
  }

  public boolean isRelation() {
    return false;
  }

  public void writeValue(SqlWriter sqlWriter, KeyFieldManager fieldManager) { // delete the owner's join rows
    // The key values must be loaded into relation before its columns are handed to insertRows.
    relation.loadValues(fieldManager);
    // Rows are keyed by joinColumn, with the relation's loaded columns as their values.
    sqlWriter.insertRows(joinColumn, relation.getColumns(), false);
  }

  public void writeForeignKey(SqlWriter sqlWriter) {
    // The update is followed at once by a commit through the same writer.
    sqlWriter.executeUpdate(joinColumn);
    sqlWriter.commit();
  }

  /**
   * The index, column-name and SQL-type hooks below are empty, because this field contributes
   * nothing to the owner's table definition.
   */
  public void writeIndex(SqlWriter typeWriter, String tableName,
      Renamer renamer) {
  }

  public void collectColumnNames(Collection aCollector) {
  }

  public abstract void writeRelation(SqlWriter sqlWriter, KeyFieldManager fieldManager);

  public void appendSqlType(StringBuffer buffer) {
  }

  public void collectWithMapper(Collection aCollector, SqlWriter sqlWriter,
      KeyFieldManager fieldManager) {
    // The collector is left untouched. The relation rows are written directly instead.
    writeRelation(sqlWriter, fieldManager);
  }

  /**
   * Always throws. Only setPrimaryKey is accepted here, and it is ignored.
   */
  public boolean isNullValue() {
    throw new UnsupportedOperationException(
        "[ManyFieldMapper::isNull] This method should not be used in this class");
  }

  /**
   * A second initialize overload, which binds the mapper to the root class mapping and keeps the
   * persistence manager for later use.
   */
  public abstract void initialize(ClassMapping rootMapper, BasePersistenceManager persistenceManager);

  public String valueToString(Object value) {
    throw new UnsupportedOperationException(
        "[ManyFieldMapper::valueToString] This method should not be used in " +
            "this class " + getClass());
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[ManyFieldMapper] ").append(fieldName);
    sb.append(", column = ").append(columnName);
    // Needs javaType, which only initialize assigns.
    sb.append(", type = ").append(javaType.getName());
    sb.append(", relation type = ").append(relationType);
    return sb.toString();
  }

  public abstract void reload(SqlWriter sqlWriter, KeyFieldManager fieldManager, BasePersistenceManager persistenceManager);

  public void writeJoinRecord(SqlWriter sqlWriter, KeyFieldManager fieldManager) {
    // As in writeValue, the relation's keys are loaded first. The field manager's fields then
    // supply the values for updateRow.
    relation.loadValues(fieldManager);
    sqlWriter.updateRow(joinColumn, relation.getColumns(), fieldManager.getFields());
  }

  public void setUpdated(boolean aUpdated) {
    updated = aUpdated;
  }

  public boolean isUpdated() {
    return updated;
  }

  public void setPrimaryKey(boolean aPrimaryKey) {
    //  ignored
  }

  public void setModified(boolean modified) {
    // For this mapper a modification is recorded in the updated flag.
    setUpdated(modified);
  }
}
