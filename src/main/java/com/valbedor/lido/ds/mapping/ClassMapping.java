/*
 * Declares the class-level mapping contract. It holds a schema dictionary and named MemberMapping
 * members, and loads mappings from a HashMap. It formats values and offers insert, update, fetch
 * and query operations, each taking an EntityWriter, a KeyFieldManager, a MemberMapping and the
 * calling BasePersistenceManager. It also binds metadata and creates tables.
 */
package com.valbedor.lido.ds.mapping;

import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.EntityWriter;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.Storage;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.Collection;
import java.util.HashMap;

public interface ClassMapping {

    AbstractDictionary getSchema();

    Collection getMembers();

    MemberMapping getMember(String fieldName);

    void loadMapping(HashMap mappingXml, SqlWriter sql,String searchPackage, boolean metaOnly);

    Object getValue(EntityWriter writer,String request);

    String formatValue(EntityWriter handler,Object value,boolean escape);

    // this is for persistence

    void insertRecord(EntityWriter q, KeyFieldManager fields, MemberMapping member,SimpleFieldMapper[] properties,ManyFieldMapper[] subProperties, BasePersistenceManager  currentPersistenceManager);
    void updateRecord(EntityWriter q,KeyFieldManager fields, MemberMapping member, BasePersistenceManager currentPersistenceManager);
	/**
	 * The fetch array takes FieldMapper in general, while insertRecord splits its mappers into
	 * SimpleFieldMapper and ManyFieldMapper arrays.
	 */
	void fetchRecords(EntityWriter q, KeyFieldManager fields, MemberMapping member, FieldMapper[] fetch, int k, BasePersistenceManager currentPersistenceManager);
	void queryRecord(EntityWriter q, KeyFieldManager thevalues, MemberMapping member, BasePersistenceManager currentPersistenceManager);

    // this is for meta information persisting

    void  bindMetadata(PackageMetadata2 metadata, ConfigContext theContext);
    void createTables(EntityWriter writer);

    /**
     * getClassInfo pairs a Class with a Storage to yield a FieldManager. getMetadataContext
     * returns the same ConfigContext type that bindMetadata receives.
     */
    public FieldManager getClassInfo(Class clazz, Storage datastore);
    public ConfigContext getMetadataContext();
}
