/*
 * Shared base for join-table collection mappers. It holds the element buffer, the two position
 * mappers and the column arrays that subclasses fill in their initialize. readValue and reload
 * clear the buffer, store the persistence manager and hand off to the subclass's fillElements,
 * differing only in the flag passed on. doInitialize creates the join table from insertFields and
 * indexes it, so initialize must have run first.
 */
package com.valbedor.lido.ds.collection.mapping.impl;

import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.collection.mapping.AbstractCollectionMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.ArrayList;

import javax.jdo.JDOFatalInternalException;

public abstract class BaseCollectionMapper extends AbstractCollectionMapper {
    protected ArrayList elements3;

    protected SimpleFieldMapper indexField;

    protected SimpleFieldMapper elementIndexField;

    /**
     * Both position mappers are obtained for double, so positions are stored and compared as
     * double values.
     */
    protected static final Class doubleType = double.class;

    /**
     * Column where we store the position of the element inside the List.
     */
    protected static final String positionColumn = "LIDOPOS";

    /**
     * FieldMappers of the join and mapped tables.
     */
    protected SimpleFieldMapper[] selectFields;

    protected SimpleFieldMapper[] insertFields;

    protected SimpleFieldMapper[] keyFields;

    protected SimpleFieldMapper[] keyMappings;

    protected SimpleFieldMapper[] indexFields;

    public void writeStatement() {
    }

    protected void buildMapping() {
        // Fails with JDOFatalInternalException, before any naming, when no value field has been
        // set.
        if (valueField == null) {
            throw new JDOFatalInternalException("valueField is null in " + getClass());
        }

        valueField.setFieldName(joinTable);
        valueField.setColumnName(joinTable);
    }

    /**
     * Names both position columns and gives them the schema's type info.
     */
    protected void initPositionColumns() {
        // Both mappers get the same column name, so they address one column while holding
        // different values: subclasses put the position to write in indexField and the position to
        // match in elementIndexField.
        indexField.setFieldName(positionColumn);
        indexField.setColumnName(positionColumn);
        elementIndexField.setFieldName(positionColumn);
        elementIndexField.setColumnName(positionColumn);

        // Replaces any typeInfo set earlier with the parent class mapping's schema, so the parent
        // mapper must already be set.
        typeInfo = parentMapper.getClassMapping().getSchema();
        indexField.setTypeInfo(typeInfo);
        elementIndexField.setTypeInfo(typeInfo);
    }

    /**
     * rdr is not used. The elements come from the joined select that fillElements issues with all
     * set to false, while reload passes true.
     */
    public void readValue(SqlWriter writer, ResultValueReader rdr, KeyFieldManager key, BasePersistenceManager pm) {
        elements3.clear();
        persistenceManager = pm;
        fillElements(writer, key, false);
    }

    public void reload(SqlWriter writer, KeyFieldManager key, BasePersistenceManager pm) {
        elements3.clear();
        persistenceManager = pm;
        fillElements(writer, key, true);
    }

    /**
     * Initialize argument buffer with the
     * entries loaded from the database.
     */
    protected abstract void fillElements(SqlWriter writer, KeyFieldManager key, boolean all);

    /**
     * Creates the join table and its indexes.
     */
    protected void doInitialize(SqlWriter writer) {
        // Table columns come from insertFields. The owner-key index covers elements, the position
        // index covers indexField, both names come from the renamer within typeInfo's maximum
        // length, and the writer is committed last.
        writer.createTable(joinColumn, (FieldMapper[]) insertFields, true);

        String joinIndex = renamer.getIndexName(joinColumn, mappedBy, mappedBy,
                typeInfo.getMaxLength());
        writer.createIndex(joinColumn, joinIndex, elements, false);

        SimpleFieldMapper[] idx = new SimpleFieldMapper[] {
                indexField,
        };

        String positionIndex = renamer.getIndexName(joinColumn, positionColumn, positionColumn,
                typeInfo.getMaxLength());
        writer.createIndex(joinColumn, positionIndex, idx, false);
        writer.commit();
    }
}
