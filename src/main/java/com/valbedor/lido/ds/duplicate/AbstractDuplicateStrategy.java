/*
 * Base class for the per-mapping table strategies. It keeps the dictionary from the constructor in
 * store and implements the row-level operations that need only SqlWriter, MemberMapping, the field
 * mappers and a KeyFieldManager. Key building, identity resolution, handler creation and schema
 * creation are left to subclasses. The two fetch methods share one path: they flatten the
 * requested simple fields into their columns, select one row by the key's fields, hand the reader
 * to each field's readValue, and then let each relation load itself from the key. Each remaining
 * method pairs one SqlWriter call on the table named by the mapping's getColumnName with calls on
 * the relation mappers or mapped fields, in an order fixed per method.
 */
package com.valbedor.lido.ds.duplicate;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Hierarchy management class (aka "inheritance strategy)
 *
 */
public abstract class AbstractDuplicateStrategy implements DuplicateStrategy {
    /**
     * Dictionary given at construction and kept for subclasses; ApplicationIdDuplicateStrategy
     * reads its getMaxLength() when naming the key index.
     */
    protected AbstractDictionary store;

    /**
     * Constructor.
     */
    public AbstractDuplicateStrategy(AbstractDictionary store) {
        this.store = store;
    }

    /**
     * Calls executeUpdate with the mapping's table name first, then has each relation mapper from
     * getFieldProperties run writeForeignKey. An empty relation array leaves only the first call.
     */
    public void dropTable(SqlWriter writer, MemberMapping mapping) {
        String table = mapping.getColumnName();
        writer.executeUpdate(table);
        ManyFieldMapper[] fieldProperties = mapping.getFieldProperties();
        for (int i = 0; i < fieldProperties.length; i++) {
            ManyFieldMapper sm = fieldProperties[i];
            sm.writeForeignKey(writer);
        }
    }

    /**
     * Loads simple fields from one row, then calls readValue on each relation. When
     * fields is empty, nothing is selected and no missing-row check happens.
     */
    public void fetchRelated(SqlWriter writer, MemberMapping mapping, SimpleFieldMapper[] fields, ManyFieldMapper[] relations, KeyFieldManager key, BasePersistenceManager mgr) {
        String tableName = mapping.getColumnName();
        if (fields.length != 0) {
            SimpleFieldMapper[] keyFields = key.getFields();
            // A field mapped to two columns adds two entries here, so the selected column list can
            // be longer than fields. The key's own fields go to selectRows as a separate argument.
            SimpleFieldMapper[] flattenFields = collectFieldArrays(fields, key);
            ResultValueReader r = writer.selectRows(tableName, flattenFields, keyFields, mgr, false);
            try {
                // next() true means the keyed row was found; otherwise
                // JDOFatalDataStoreException is thrown. The finally resets and closes the reader
                // on both paths.
                if (r.next()) {
                    for (int i = 0; i < fields.length; i++) {
                        // Every field reads from the same reader on the single row. Only the first
                        // row is used, because next() is called once.
                        fields[i].readValue(writer, r, null, mgr);
                    }
                } else {
                    throw new JDOFatalDataStoreException("No object found for " + tableName);
                }
            } finally {
                r.reset();
                r.close();
            }
        }

        // Relations run only after the finally has closed the reader. Each gets a null reader plus
        // the key, so it must load its own data from the key.
        if (relations.length != 0) {
            for (int i = 0; i < relations.length; i++) {
                ManyFieldMapper set = relations[i];
                set.readValue(writer, null, key, mgr);
            }
        }
    }

    /**
     * Same steps as fetchRelated, but passes true to selectRows and calls reload on
     * each relation. Keep the two methods in step.
     */
    public void fetchRelatedCascade(SqlWriter writer, MemberMapping mapping, SimpleFieldMapper[] fields, ManyFieldMapper[] relations, KeyFieldManager key,
                                    BasePersistenceManager mgr) {
        String tableName = mapping.getColumnName();
        if (fields.length != 0) {
            SimpleFieldMapper[] keyFields = key.getFields();
            SimpleFieldMapper[] flattenFields = collectFieldArrays(fields, key);
            ResultValueReader r = writer.selectRows(tableName, flattenFields, keyFields, mgr, true);
            try {
                if (r.next()) {
                    for (int i = 0; i < fields.length; i++) {
                        fields[i].readValue(writer, r, null, mgr);
                    }
                } else {
                    throw new JDOFatalDataStoreException("No object found for " + tableName);
                }
            } finally {
                r.reset();
                r.close();
            }
        }

        if (relations.length != 0) {
            for (int i = 0; i < relations.length; i++) {
                ManyFieldMapper set = relations[i];
                // Unlike readValue in fetchRelated, reload gets no reader slot at all, only the
                // writer, key and manager.
                set.reload(writer, key, mgr);
            }
        }
    }

    /**
     * Concatenates the getColumns() arrays of fields in order. For example, fields with 1, 2 and 1
     * columns yield a 4-entry array.
     */
    private static final SimpleFieldMapper[] collectFieldArrays(SimpleFieldMapper[] fields, KeyFieldManager key) {
        // compose select
        ArrayList list = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            SimpleFieldMapper[] columns = fields[i].getColumns();
            for (int j = 0; j < columns.length; j++) {
                list.add(columns[j]);
            }
        }
        return (SimpleFieldMapper[]) list.toArray(new SimpleFieldMapper[list.size()]);
    }

    /**
     * Each relation mapper is given the key through writeValue first. Only then is insertRows
     * called on the mapping's table, with just the key's fields and false.
     */
    public void deleteRows(SqlWriter writer, MemberMapping mapping, KeyFieldManager key, BasePersistenceManager mgr) {
        ManyFieldMapper[] relations = mapping.getFieldProperties();
        for (int i = 0; i < relations.length; i++) {
            ManyFieldMapper r = relations[i];
            r.writeValue(writer, key);
        }

        SimpleFieldMapper[] fields = key.getFields();
        writer.insertRows(mapping.getColumnName(), fields, false);
    }

    /**
     * Every mapped field appends to one shared list through collectWithMapper and is then set not
     * nullable. insertRow runs only when the list is non-empty, so a mapping whose fields add
     * nothing issues no statement.
     */
    public void deleteChildren(SqlWriter writer, MemberMapping mapping, KeyFieldManager key, BasePersistenceManager mgr) {
        FieldMapper[] fields = mapping.getMappedFields();
        final ArrayList list = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            final FieldMapper field = fields[i];
            field.collectWithMapper(list, writer, key);
            field.setNullable(false);
        }

        if (list.size() != 0) {
            SimpleFieldMapper[] fc = (SimpleFieldMapper[]) list.toArray(new SimpleFieldMapper[list.size()]);
            writer.insertRow(mapping.getColumnName(), fc);
        }
    }

    /**
     * Collects the same way as deleteChildren, but only over mappings[0] to mappings[pos - 1]. So
     * pos 0 yields an empty list and no statement, and a pos above mappings.length throws
     * ArrayIndexOutOfBoundsException. The collected mappers go to updateRow together with the
     * key's fields.
     */
    public void deleteChildrenUpTo(SqlWriter writer, MemberMapping mapping, KeyFieldManager key, FieldMapper[] mappings, final int pos,
                                   BasePersistenceManager mgr) {
        final ArrayList list = new ArrayList();
        for (int i = 0; i < pos; i++) {
            final FieldMapper field = mappings[i];
            field.collectWithMapper(list, writer, key);
            field.setNullable(false);
        }

        if (list.size() != 0) {
            SimpleFieldMapper[] fc = (SimpleFieldMapper[]) list.toArray(new SimpleFieldMapper[list.size()]);
            SimpleFieldMapper[] keyFields = key.getFields();
            writer.updateRow(mapping.getColumnName(), fc, keyFields);
        }
    }

    public void updateRelations(SqlWriter writer, MemberMapping mapping, ManyFieldMapper[] relations, KeyFieldManager key) {
        final SimpleFieldMapper[] keyFields = key.getFields();
        // The key fields are passed as both the second and third argument. This call comes before
        // any join record is written.
        writer.updateRow(mapping.getColumnName(), keyFields, keyFields);
        if (relations.length > 0) {
            for (int i = 0; i < relations.length; i++) {
                ManyFieldMapper relation = relations[i];
                relation.writeJoinRecord(writer, key);
            }
        }
    }

    public abstract SimpleFieldMapper[] flattenFields(MemberMapping mapping, SimpleFieldMapper[] fields);

    public abstract BatchedResultIterator createJdbcHandler(BasePersistenceManager mgr, JdbcConnection cx, MemberMapping mapping, SimpleFieldMapper[] fields,
                                                      ManyFieldMapper[] relations, Object[] args, KeyFieldManager key);

    public abstract KeyFieldManager buildPrimaryKey(MemberMapping mapping, BasePersistenceManager mgr);

    public abstract FieldMapper createFieldHandler(String fieldName, FieldMetadata f, AbstractDictionary s, Logger l, MappingFactory af, Renamer tower);

    public abstract LinkFieldMapper createColumnHandler(String table, MappingFactory af, String fName, String cName);

    public abstract Object getNewOid(SqlWriter writer, MemberMapping m);

    public abstract String getClassFor(SqlWriter writer, Object id, BasePersistenceManager mgr, boolean starObjectId);

    public abstract String resolveClassFromId(SqlWriter reader, Object id, KeyFieldManager keyStore, MemberMapping m, PersistenceCapable curObj,
                                              BasePersistenceManager mgr, boolean starObjectId);

    public abstract void mapObjectIds(HashMap results, SqlWriter writer, MemberMapping mapping, boolean multiLevelLookup);

    public abstract void createTables(SqlWriter writer, MemberMapping mapping);

    public abstract void prepareSchema(SqlWriter writer);

    public abstract void finishSchema(SqlWriter writer);

    public abstract boolean acceptsObject(Object o);
}
