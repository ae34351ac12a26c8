/*
 * Adapts a field whose Java value passes through a CustomMapper before it is stored. A prototype
 * built with the factory receives a custom mapper through setCustomMapper, and its
 * initFromMetadata then creates the working instance. That instance gets a delegate mapper chosen
 * by the custom mapper's storage type. Setters convert values with toStorage and hand them to the
 * delegate, and getters read the delegate's buffer back through fromStorage. Column, SQL type,
 * index and reading work is forwarded to the delegate as is, so every forwarding method needs the
 * delegate to be set first.
 */
package com.valbedor.lido.ds.mapping.custom;

import com.valbedor.lido.api.mapper.CustomMapper;
import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.util.BoxingUtil;

import java.util.Collection;

import javax.jdo.spi.PersistenceCapable;

/**
 * This field mapper is responsible of interpreting a {@link CustomMapper}
 *
 */
public class CustomMappedFieldMapper extends SimpleFieldMapper {

    /**
     * A reference to the mapper factory, needed to fetch the underlying storage mapper
     */
    private MappingFactory factory;

    /**
     * The mapper to interpret
     */
    private CustomMapper customMapper;

    /**
     * The underlying delegate that is responsible for the storage operation depending on the standard type returned by the custom mapper
     */
    private SimpleFieldMapper delegate;

    /**
     * Constructor used for prototyping only, the other constructor must be used when creating the actual mapper.
     *
     * @param factory The factory used to fetch the storage mapper
     */
    public CustomMappedFieldMapper(MappingFactory factory) {
        // Only the factory is kept here, and customMapper and delegate stay null. The prototype is
        // therefore only useful for setCustomMapper followed by initFromMetadata.
        super();
        this.factory = factory;
    }

    /**
     * Instantiate a mapper for the given custom mapper. Must be called only for createMapper calls.
     *
     * @param customMapper The mapper to interpret
     */
    public CustomMappedFieldMapper(CustomMapper customMapper) {
        // Instances built here have no factory and no delegate, so copyMapper and initFromMetadata
        // assign the delegate right after construction.
        super();
        this.customMapper = customMapper;
    }

    /**
     * Reading fills the delegate's buffer with the storage-typed value. Conversion to the field's
     * type happens later, in the getters, through fromStorage.
     */
    public void readValue(SqlWriter dialect, ResultValueReader rs, KeyFieldManager fm, BasePersistenceManager pm) {
        delegate.readValue(dialect, rs, fm, pm);
    }

    /**
     * Binds whatever the setters already converted into the delegate and returns the delegate's
     * next parameter index.
     */
    public int bindParameter(PreparedRequest parameters, int index, KeyFieldManager fm) {
        return this.delegate.bindParameter(parameters, index, fm);
    }

    /**
     * Leaves mappers null, since all column work for this field is done by the delegate.
     */
    protected void initMappers() {
        mappers = null;
    }

    /**
     * Type info, parent, column and field names, nullability, embedding and size all live in the
     * delegate, so these pass-throughs only work once the delegate is set.
     */
    public void setTypeInfo(AbstractDictionary handler) {
        delegate.setTypeInfo(handler);
    }

    public AbstractDictionary getTypeInfo() {
        return delegate.getTypeInfo();
    }

    public MemberMapping getParentMapper() {
        return delegate.getParentMapper();
    }

    public void setParentMapper(MemberMapping parent) {
        delegate.setParentMapper(parent);
    }

    public void setColumnName(String value) {
        delegate.setColumnName(value);
    }

    public String getColumnName() {
        return delegate.getColumnName();
    }

    public String getFieldName() {
        return delegate.getFieldName();
    }

    public void setFieldName(String fieldName) {
        delegate.setFieldName(fieldName);
    }

    public void setNullable(boolean nullable) {
        delegate.setNullable(nullable);
    }

    public boolean isNullable() {
        return delegate.isNullable();
    }

    public boolean isComposite() {
        return delegate.isComposite();
    }

    public boolean isEmbedded() {
        return delegate.isEmbedded();
    }

    public void setEmbedded(boolean bool) {
        delegate.setEmbedded(bool);
    }

    public void setSize(int size) {
        delegate.setSize(size);
    }

    /**
     * The SQL type written comes from the storage type's mapper, not from the field's own Java
     * type.
     */
    public void appendSqlType(StringBuffer buffer) {
        delegate.appendSqlType(buffer);
    }

    public SimpleFieldMapper[] getColumns() {
        return delegate.getColumns();
    }

    public CustomMapper getCustomMapper() {
        return customMapper;
    }

    public void setCustomMapper(CustomMapper customMapper) {
        this.customMapper = customMapper;
    }

    public boolean isIndexed() {
        return delegate.isIndexed();
    }

    public boolean isRelation() {
        return delegate.isRelation();
    }

    public boolean isNullValue() {
        return delegate.isNullValue();
    }

    public void writeIndex(SqlWriter dialect, String constraintName, Renamer renamer) {
        delegate.writeIndex(dialect, constraintName, renamer);
    }

    public void collectColumnNames(Collection out) {
        delegate.collectColumnNames(out);
    }

    public void collectWithMapper(Collection out, SqlWriter dialect, KeyFieldManager km) {
        delegate.collectWithMapper(out, dialect, km);
    }

    /**
     * Each primitive setter boxes the value, converts it with toStorage and gives it to the
     * delegate with a null persistence manager. For example, setIntValue(5) passes Integer 5 to
     * toStorage, and its result is what gets bound.
     */
    public void setBooleanValue(boolean v) {
        Boolean b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setByteValue(byte v) {
        Byte b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setCharValue(char v) {
        Character b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setShortValue(short v) {
        Short b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setIntValue(int v) {
        Integer b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setLongValue(long v) {
        Long b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setFloatValue(float v) {
        Float b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setDoubleValue(double v) {
        Double b = BoxingUtil.box(v);
        Object out = customMapper.toStorage(b);
        delegate.setObject(out, null);
    }

    public void setStringValue(String v) {
        Object out = customMapper.toStorage(v);
        delegate.setObject(out, null);
    }

    /**
     * This is the only setter that forwards the caller's persistence manager to the delegate.
     */
    public void setObject(Object value, BasePersistenceManager pm) {
        Object out = customMapper.toStorage(value);
        delegate.setObject(out, pm);
    }

    /**
     * Each primitive getter casts the fromStorage result to the matching box, so a custom mapper
     * returning another type causes a ClassCastException here.
     */
    public boolean getBooleanValue() {
        Object in = delegate.getBuffer();
        Boolean out = (Boolean) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public byte getByteValue() {
        Object in = delegate.getBuffer();
        Byte out = (Byte) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public char getCharValue() {
        Object in = delegate.getBuffer();
        Character out = (Character) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public short getShortValue() {
        Object in = delegate.getBuffer();
        Short out = (Short) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public int getIntValue() {
        Object in = delegate.getBuffer();
        Integer out = (Integer) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public long getLongValue() {
        Object in = delegate.getBuffer();
        Long out = (Long) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public float getFloatValue() {
        Object in = delegate.getBuffer();
        Float out = (Float) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    public double getDoubleValue() {
        Object in = delegate.getBuffer();
        Double out = (Double) customMapper.fromStorage(in);
        return BoxingUtil.unbox(out);
    }

    /**
     * The converted String is returned without unboxing, so it may be null if fromStorage returns
     * null.
     */
    public String getStringValue() {
        Object in = delegate.getBuffer();
        String out = (String) customMapper.fromStorage(in);
        return out;
    }

    /**
     * Objects are fetched through the delegate's getObject rather than its raw buffer, then
     * converted with fromStorage.
     */
    public Object getObject(BasePersistenceManager pm, ManagedStateManager mgr, PersistenceCapable pc, int index, Object oid) {
        Object in = delegate.getObject(pm, mgr, pc, index, oid);
        Object out = customMapper.fromStorage(in);
        return out;
    }

    public void setMapping(String joinColumn, String tableName, boolean isRelation) {
        // Both this mapper and the delegate get the mapping, because column metadata is read from
        // the delegate while the superclass keeps its own copy.
        super.setMapping(joinColumn, tableName, isRelation);
        delegate.setMapping(joinColumn, tableName, isRelation);
    }

    public SimpleFieldMapper copyMapper() {
        final CustomMappedFieldMapper mapper = new CustomMappedFieldMapper(customMapper);
        // copyFrom brings over the inherited state. The delegate is handled separately on the next
        // line.
        mapper.copyFrom(this);
        // The copy gets its own copy of the delegate, so each mapper keeps its own storage buffer.
        mapper.delegate = delegate.copyMapper();
        return mapper;
    }

    public void writeStatement() {
        // Statement are handle by the delegate
    }

    public FieldMapper initFromMetadata(String tableName, FieldMetadata metadata, AbstractDictionary schema,
            Logger debugger, DuplicateStrategy duplicateStrategy, Renamer renamer) {
        // The new instance, not this prototype, receives the delegate. The delegate is assigned
        // before the five-argument initFromMetadata, so overridden setters reached from it have a
        // target. The duplicate strategy is not passed on.
        final CustomMappedFieldMapper mapper = new CustomMappedFieldMapper(customMapper);
        final Class storageType = customMapper.getStorageType();
        final SimpleFieldMapper storageMapper = factory.fieldMapperFor(storageType);
        mapper.delegate = storageMapper;
        mapper.initFromMetadata(tableName, metadata, schema, debugger, renamer);
        // The storage mapper's Java type is the storage class, not the field's type. Its
        // writeStatement runs here because this class's own writeStatement is empty.
        storageMapper.setJavaType(storageType);
        storageMapper.writeStatement();
        return mapper;
    }

}
