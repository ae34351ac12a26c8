package com.valbedor.lido.ds.mapping.sql.oid;

import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.extent.hierarchy.MappingHierarchy;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.MappingKeys;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.mapping.sql.SqlOperations;
import com.valbedor.lido.ds.a.e.mapping.StringField;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;

/**
 * This class is responsible to map an Oid on a particular datastore.
 * <p/>
 */
public class TableOidAllocator implements SqlOperations {
    /**
     * Hands out datastore oids in blocks reserved from the single row of LIDOIDMAX. Each oid is
     * recorded with its type name in LIDOIDTABLE. nextOid, maxOid and the field buffers are
     * instance state shared by every call, and nothing here synchronizes them.
     */
    private SimpleFieldMapper[] allFields;
    private SimpleFieldMapper[] valueFields;
    private SimpleFieldMapper[] keyFields;
    private long blockSize;
    /**
     * -1 marks "no block reserved yet": the first selectRecord sees nextOid < 0 and reserves one.
     */
    private long maxOid = -1L;
    private long nextOid = -1L;
    private AbstractDictionary schema;
    private SimpleFieldMapper oidField;
    private StringField typeField;

    /**
     * Filled on first construction and reused by later instances.
     */
    static Class stringClassCache;

    public TableOidAllocator(MappingFactory factory, AbstractDictionary schema,SimpleFieldMapper rootfield, long blocksize,int size) {
        this.blockSize = blocksize;
        this.schema = schema;
        // The oid column takes the root field's mapper type but is named LIDOID. rootfield must
        // support copyMapper: a HighLowOidField root throws UnsupportedOperationException here.
        this.oidField = rootfield.copyMapper();
        this.oidField.setColumnName(MappingKeys.ID_COLUMN);
        this.oidField.setFieldName(MappingKeys.ID_COLUMN);
        this.oidField.setTypeInfo(schema);

        this.typeField = (StringField) factory.fieldMapperFor(stringClassCache == null? (stringClassCache = classForName("java.lang.String")) : stringClassCache);
        this.typeField.setColumnName(MappingKeys.TYPE_COLUMN);
		this.typeField.setFieldName(MappingKeys.TYPE_COLUMN);
        this.typeField.setTypeInfo(schema);
		// This sets the width of the type column. It must fit the longest member name that
		// insertRecord stores.
		this.typeField.setSize(size);
        // allFields gives the LIDOIDTABLE column order, oid then type. valueFields and keyFields
        // split the same two mappers for the lookup by oid in formatKey.
        this.allFields = new SimpleFieldMapper[]{this.oidField, this.typeField};
        this.valueFields = new SimpleFieldMapper[]{this.typeField};
        this.keyFields = new SimpleFieldMapper[]{this.oidField};
        // we make this consistant
        this.oidField.setPrimaryKey(true);
    }

    /**
     * return this the database default schema
     * @return the schema given at construction
     */
    public AbstractDictionary getSchema(){
        return this.schema;
    }

    public SimpleFieldMapper getRootField(){
        return this.oidField;
    }

    public String getKeyColumnName() {
        return MappingKeys.ID_COLUMN ;
    }

    /**
     * Each update is committed on its own, so the first one stays applied even if the second
     * fails.
     */
    public void createTable(SqlWriter writer) {
        // we make sure that the oid are clean before re initializing them
        writer.executeUpdate(MappingKeys.ID_TABLE);
        writer.commit();

        writer.executeUpdate(MappingKeys.ID_MAX_TABLE);
        writer.commit();
    }

    /**
     * Creates all tables which are needed to build oid id
     *
     * @param writer the storage
     */
    public void createSchema(SqlWriter writer) {
        //basic table with oid

        writer.createTable(MappingKeys.ID_TABLE, this.allFields, false);

        // Both columns are indexed: formatKey looks rows up by LIDOID and loadExtent by LIDOTYPE.
        writer.addIndex("index_" + MappingKeys.ID_COLUMN, MappingKeys.ID_TABLE, MappingKeys.ID_COLUMN, true, false);
        writer.addIndex("index_" + MappingKeys.TYPE_COLUMN, MappingKeys.ID_TABLE, MappingKeys.TYPE_COLUMN, false, false);

        writer.commit();

        // sequence on maximum oid
        SimpleFieldMapper lastoid =  this.oidField.copyMapper();

        SimpleFieldMapper[] fields = new SimpleFieldMapper[]{lastoid};
        lastoid.setTypeInfo(this.schema);
        lastoid.setColumnName(MappingKeys.LAST_ID_COLUMN);

        writer.createTable(MappingKeys.ID_MAX_TABLE, fields, false);

        writer.commit();

        // need to reinit last table with a sequence
        lastoid.setColumnName(MappingKeys.LAST_ID_COLUMN);
        // Seeds the single row that fetchMaxOid advances. Without it, every oid allocation fails.
        writer.insertRow(MappingKeys.ID_MAX_TABLE, fields);

        writer.commit();
    }



    /**
     * Remove a record
     *
     * @param handler the storage
     * @param member the mapping of the record
     * @param themapper the key fields of the record
     * @param currentPersistenceManager JDO manager
     */
    public void deleteRecords(SqlWriter handler,MemberMapping member, KeyFieldManager themapper, BasePersistenceManager currentPersistenceManager) {
        handler.insertRows(MappingKeys.ID_TABLE, themapper.getFields(), false);
    }

    /**
     * Allocates the next oid, reserving a new block when the current one is used up.
     */
    public Object selectRecord(SqlWriter writer,MemberMapping member) {
        try {
			// Reserve when the block is used up or none has been reserved yet. Example: with
			// blockSize 10 and a reserved maxOid of 30, nextOid starts at 20 and ids 21 to 30 are
			// handed out. The call after 30 reserves again.
			if (this.nextOid >= this.maxOid || this.nextOid < 0) {
                // asks for a new block of oid
                this.reserveBlock(writer);
            }

            // Incremented before use, so the first id of a block is maxOid - blockSize + 1.
            this.nextOid ++;

            this.oidField.setLongValue(this.nextOid);

            return this.oidField.getBuffer();

        } catch (Exception e) {
            // Any failure, including the fatal errors from fetchMaxOid, surfaces as a
            // JDODataStoreException naming the member.
            throw new JDODataStoreException("Unable to allocate a new Oid " + member.getName(), e);
        }
    }

    /**
     * insert a record
     *
     * @param handler the storage
     * @param member the mapping whose name is stored as type
     * @param buffer the oid to insert
     */
    public void insertRecord(SqlWriter handler,MemberMapping member,Object buffer) {

    	// buffer must be a Number; any other type throws ClassCastException.
    	long longValue = ((Number) buffer).longValue();
    	this.oidField.setLongValue(longValue);
        // The member name is stored as the type. loadExtent and formatKey match on this exact
        // string.
        this.typeField.setStringValue(member.getName());
        handler.insertRow(MappingKeys.ID_TABLE, this.allFields);
     }


    /**
     * Looks up the type stored for an oid in the Id table
     *
     * @param handler  the storage
     * @param instance the oid
     * @param currentPersistenceManager JDO manager
     * @return the stored type name, or null if the oid is not in the table
     */

    public String formatKey(SqlWriter handler, Object instance, BasePersistenceManager currentPersistenceManager) {
        Number newOid = null;
        boolean hasOid =  false;

        try {
            newOid = (Number) instance;
        } catch (ClassCastException e) {
            // A non-Number oid is reported as a user error rather than as a bare cast failure.
            throw new JDOFatalUserException("The given can't be managed " + instance +  " oid type = " + instance.getClass() + ", oid must be a Long object or an Application Identity Object", e);
        }

        // reads into the database, getting back an oid the associated type
        this.oidField.setLongValue(newOid.longValue());
        ResultValueReader  reader  =  handler.selectRows(MappingKeys.ID_TABLE,
				this.valueFields, this.keyFields, currentPersistenceManager, false);

        // In this class next() acts as "a row is present". It guards reading the type here and
        // drives the loop in loadExtent.
        try {
        if(reader.next()){
             this.typeField.readValue(handler, reader, null, null);
            hasOid = true;
        }
        } finally {
        // The reader is reset and closed on both outcomes, before the type is returned.
        reader.reset();
        reader.close();
        }

        if (hasOid) {
            // the record exists
            return this.typeField.getStringValue();
        }

        return null;

    }

    /**
     * Reserves a new block of oids from the LIDOIDMAX table.
     *
     * @param writer the storage
     */
    private void reserveBlock(SqlWriter writer) {

        // fetchMaxOid returns the last oid of the new block, and the block is the blockSize ids up
        // to and including it. Example: blockSize 100 and a returned 500 give nextOid 400, so 401
        // to 500 are handed out.
        this.maxOid = this.fetchMaxOid(writer);
        this.nextOid = this.maxOid - this.blockSize;
    }

    /**
     * This method is used as a sub method to reserve block
     *
     * @param writer the storage
     * @return the last oid of the reserved block
     */

    private long fetchMaxOid(SqlWriter writer) {
        ResultValueReader reader;
        long result = -1;
        //updates the lastid value

        writer.setSequenceValue(MappingKeys.ID_MAX_TABLE, MappingKeys.LAST_ID_COLUMN, this.blockSize);

        reader = writer.executeQuery(MappingKeys.ID_MAX_TABLE);
        // A missing row means LIDOIDMAX was never seeded. Both a missing row and a stored 0 are
        // fatal.
        if (reader.next()) {
            result = reader.getLongByName(MappingKeys.LAST_ID_COLUMN);
            reader.reset();
            reader.close();
            if(result == 0){
                throw new JDOFatalUserException("Inconstancy found in database, record is 0 in LIDOIDMAX table.");
            }
            writer.commitSequenceConnection();
        } else {
            reader.reset();
            reader.close();
            throw new JDOFatalUserException("Inconstancy found in database, no record in LIDOIDMAX table.");
        }
        return result;
    }

    public void loadExtent(HashMap cache, SqlWriter handler, MemberMapping member, boolean addSubclasses) {
        Number oid;
        String type;

        // Type names to match: only the member's own name, or with addSubclasses also every
        // mapping collected as related.
        Collection validTypes = new ArrayList();
        if (addSubclasses) {
            Collection relatedMapping = new ArrayList();
            relatedMapping.add(member);

            // we perform on collection of related mapping
            MappingHierarchy.collectRelated(member, relatedMapping);
            // this is needed to generate the where into a select for the in clause.
            for (Iterator relateds = relatedMapping.iterator(); relateds.hasNext();) {
                MemberMapping entry = (MemberMapping) relateds.next();
                validTypes.add(entry.getName());
            }
        } else {
            validTypes.add(member.getName());
        }

        // Reads both columns of LIDOIDTABLE for rows whose LIDOTYPE is in validTypes.
        ResultValueReader reader = handler.selectWithCollection(MappingKeys.ID_TABLE, this.allFields, this.typeField, validTypes, null);

        try {
        while (reader.next()) {
            this.oidField.readValue(handler, reader, null, null);
            this.typeField.readValue(handler, reader, null, null);

            oid = (Number) this.oidField.getBuffer();
            type = this.typeField.getStringValue();
            // An oid of 0 is treated as a corrupt row and aborts the whole load.
            if(oid.longValue() == 0 ) {
              throw new JDOFatalInternalException("Extent error a null oid is in oidtable !");
          }
            // Maps each oid to its type name. An oid that appears twice keeps the type from the
            // last row read.
            cache.put(oid, type);
        }
        } finally {
            reader.reset();
            reader.close();
        }
    }

    /**
     * Converts the checked ClassNotFoundException into an Error, so a missing String class fails
     * construction.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
