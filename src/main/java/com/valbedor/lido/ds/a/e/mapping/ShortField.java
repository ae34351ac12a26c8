/*
 * Maps a short column to a Short property, keeping a primitive short plus the inherited nullValue
 * flag. setObject and readValue fill this pair from a Short or from a result column, and getObject
 * boxes it back or returns null. bindParameter writes the value, or SQL NULL typed with the code
 * that writeStatement caches in position. initFromMetadata and copyMapper each build a fresh
 * ShortField rather than changing this one.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import javax.jdo.spi.PersistenceCapable;

/**
 * Mapper for a short field. Because a primitive short cannot hold null, the nullValue flag marks
 * the null state.
 */
public class ShortField extends SimpleFieldMapper {

    /**
     * This holds a meaningful value only while nullValue is false.
     */
    private short shortValue;

    public ShortField() {
    }

    @Override
    public Class getJavaType() {
        return javaType;
    }

    @Override
    public void writeStatement() {
        // bindParameter passes this code to setNull, so writeStatement must run before a null is
        // bound.
        position = typeInfo.getTypeCode(javaType);
    }


    public short getShortValue() {
        return this.shortValue;
    }

    public void setShortValue(short shortValue) {
        this.shortValue = shortValue;
    }

    @Override
    public void setLongValue(long value) {
        Long l = Long.valueOf(value);
        // Narrowing keeps the low 16 bits, so 70000 becomes 4464, and nullValue is left as it was.
        shortValue = l.shortValue();
    }

    @Override
    public Object getObject(BasePersistenceManager context, ManagedStateManager stateManager, PersistenceCapable instance, int i,
            Object existing) {
        if (nullValue) {
            return null;
        } else {
            return Short.valueOf(shortValue);
        }
    }

    @Override
    public void setObject(Object value, BasePersistenceManager context) {
        if (value == null) {
            nullValue = true;
        } else {
            nullValue = false;
            shortValue = ((Short) value).shortValue();
        }
    }

    @Override
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager fieldHandler,
            BasePersistenceManager context) {
        // shortValue is assigned in every case. The null flag then follows reader.wasNull().
        shortValue = reader.getShortByName(columnName);
        // wasNull reports on the column just read, so it must follow getShortByName.
        if (reader.wasNull()) {
            nullValue = true;
        } else {
            nullValue = false;
        }
    }

    @Override
    public int bindParameter(PreparedRequest writer, int jdbcIndex, KeyFieldManager keyFieldHandler) {
        if (nullValue) {
            writer.setNull(jdbcIndex, position);
        } else {
            writer.setShort(jdbcIndex, shortValue);
        }
        // One placeholder is used, so binding at index 3 returns 4 for the next field.
        return jdbcIndex + 1;
    }

    @Override
    public FieldMapper initFromMetadata(String fieldName, FieldMetadata metadata, AbstractDictionary typeInfo, Logger logger,
            DuplicateStrategy strategy, Renamer renamer) {
        // This instance serves only as a prototype and is left untouched.
        ShortField shortField = new ShortField();
        shortField.initFromMetadata(fieldName, metadata, typeInfo, logger, renamer);
        return shortField;
    }

    @Override
    public SimpleFieldMapper copyMapper() {
        ShortField duplicate = new ShortField();
        duplicate.copyFrom(this);
        return duplicate;
    }

}
