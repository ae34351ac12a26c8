/*
 * Contract for the per-mapping table strategy. An implementation decides how a class mapping's
 * table and key are built, how rows are read into and written from field mappers, and how an
 * object id is turned back into a class name. Callers give each method a SqlWriter for the
 * statements and a MemberMapping naming the table. Key-based methods also take a KeyFieldManager
 * whose fields carry the values to match.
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
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.HashMap;

import javax.jdo.spi.PersistenceCapable;

/**
 * Hierarchy management class (aka "inheritance strategy)
 *
 */
public interface DuplicateStrategy {
    public void createTables(SqlWriter writer, MemberMapping mapping);

    public void prepareSchema(SqlWriter writer);

    public void finishSchema(SqlWriter writer);

    /**
     * Supplies the key manager that callers later pass as key to the row methods. The
     * application-id version throws JDOFatalUserException when the mapping has no field mappings.
     */
    public KeyFieldManager buildPrimaryKey(MemberMapping m, BasePersistenceManager mgr);

    public void dropTable(SqlWriter writer, MemberMapping mapping);

    public void deleteChildren(SqlWriter writer, MemberMapping mapping, KeyFieldManager key, BasePersistenceManager mgr);

    /**
     * pos is the count of leading entries of mappings that are used; 0 means none.
     */
    public void deleteChildrenUpTo(SqlWriter writer, MemberMapping mapping, KeyFieldManager keyFields, FieldMapper[] mappings, int pos, BasePersistenceManager mgr);

    public void deleteRows(SqlWriter writer, MemberMapping mapping, KeyFieldManager key, BasePersistenceManager mgr);

    /**
     * Gets a valid Oid.
     */
    public Object getNewOid(SqlWriter writer, MemberMapping m);

    /**
     * Resolves the target class specified by the id.
     *
     * @param writer           A SqlWriter..
     * @param id               Id of an object.
     * @param mgr              the object manager executing the query.
     * @return Class name of the classMapping containing the specified id.
     */
    public String getClassFor(SqlWriter writer, Object id, BasePersistenceManager mgr, boolean starObjectId);

    public FieldMapper createFieldHandler(String s, FieldMetadata f, AbstractDictionary s1, Logger l, MappingFactory af, Renamer tower);

    public LinkFieldMapper createColumnHandler(String table, MappingFactory af, String fName, String cName);

    /**
     * In the application-id version, curObj pushes the id's key values into field before the
     * search, and null is returned when no mapping matches.
     */
    public String resolveClassFromId(SqlWriter reader, Object id, KeyFieldManager field, MemberMapping mapping, PersistenceCapable curObj, BasePersistenceManager mgr, boolean starObjectId);

    /**
     * Fills results in place, mapping each object id to a mapping name; multiLevelLookup widens
     * the read to related mappings.
     */
    public void mapObjectIds(HashMap results, SqlWriter writer, MemberMapping mapping, boolean multiLevelLookup);

    public BatchedResultIterator createJdbcHandler(BasePersistenceManager mgr, JdbcConnection cx, MemberMapping mapping, SimpleFieldMapper[] fields, ManyFieldMapper[] relations,
                                             Object[] args, KeyFieldManager key);

    /**
     * The application-id version returns f itself when the column count equals f.length.
     */
    SimpleFieldMapper[] flattenFields(MemberMapping mapping, SimpleFieldMapper[] f);

    void fetchRelatedCascade(SqlWriter reader, MemberMapping mapping, SimpleFieldMapper[] fields, ManyFieldMapper[] relations, KeyFieldManager key, BasePersistenceManager mgr);

    void fetchRelated(SqlWriter reader, MemberMapping mapping, SimpleFieldMapper[] fields, ManyFieldMapper[] relations, KeyFieldManager key, BasePersistenceManager mgr);

    void updateRelations(SqlWriter writer, MemberMapping mapping, ManyFieldMapper[] relations, KeyFieldManager key);

    public boolean acceptsObject(Object o);
}
