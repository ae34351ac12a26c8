package com.valbedor.lido.ds.mapping.sql;

import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.HashMap;

/**
 * The list of operation to create/manage a table for MemberMapping/ClassMapping mapping
 */

public interface SqlOperations {

    /**
     * Statement kind names, kept as plain strings.
     */
    final static String DELETE_STATEMENT = "delete";
    final static String SELECT_STATEMENT = "select";
    final static String UPDATE_STATEMENT = "update";
    final static String INSERT_STATEMENT = "insert";



    /**
     * In TableOidAllocator, createTable runs updates on the two existing oid tables, while
     * createSchema creates them and seeds the sequence row.
     */
    void createTable(SqlWriter handler);

    void createSchema(SqlWriter handler);


    String getKeyColumnName();

    /**
     * Returns the root field mapper of this mapping
     */

    SimpleFieldMapper getRootField();

    void deleteRecords(SqlWriter writer, MemberMapping member, KeyFieldManager keyManager, BasePersistenceManager currentPersistenceManager);



    /**
     * In TableOidAllocator this reads no row. Instead it returns the buffer holding a newly
     * allocated oid.
     */
    Object selectRecord(SqlWriter writer,MemberMapping member);



    /**
     * return this the database default schema
     */
    AbstractDictionary getSchema();


     /**
     * insert a record
     */
    void insertRecord(SqlWriter handler, MemberMapping member, Object value);

    /**
     * Takes an oid instance and returns a string for it. TableOidAllocator returns the stored type
     * name, or null when the oid has no row.
     */
    String formatKey(SqlWriter handler, Object instance, BasePersistenceManager currentPersistenceManager);

     /**
     * ask a particular mapping to fill the extent. It's important to note that a mapping can load other mapping
     *
     * @param cache                 the cache that have to be filled
     * @param handler               the datastore
     * @param member                the mapping whose extent is loaded
     * @param addSubclasses         whether related mappings are loaded too
     */


    void loadExtent(HashMap cache, SqlWriter handler, MemberMapping member, boolean  addSubclasses);




}
