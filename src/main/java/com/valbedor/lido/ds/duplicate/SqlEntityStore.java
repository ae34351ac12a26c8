/*
 * Maps datastore identity onto one key column managed by a TableOidAllocator, which the
 * constructor builds from the persistence metadata and configuration. The allocator supplies the
 * key column name, the root field, new ids, key formatting, extent loading and the allocator's own
 * schema and records. rootSchema, the mapper for the oid type, serves as a template: each key or
 * link mapper is a copy of it, renamed and typed. Table creation puts the root key column first
 * and indexes it only when the dictionary enables indexing. Row deletion runs the base class step
 * before the allocator's.
 */
package com.valbedor.lido.ds.duplicate;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.fieldmanager.SingleKeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.DataStoreLinkFieldMapper;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.mapping.sql.SqlOperations;
import com.valbedor.lido.ds.mapping.sql.oid.TableOidAllocator;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class SqlEntityStore extends AbstractDuplicateStrategy {

	/**
	 * The single allocator instance that every key, id and schema operation of this class
	 * delegates to.
	 */
	private SqlOperations sqlGenerator;
	/**
	 * Mapper for the oid type; this class only copies it and never renames or retypes it directly.
	 */
	private SimpleFieldMapper rootSchema;
	/**
	 * The oid type read from the metadata; acceptsObject tests objects against it.
	 */
	private Class entityClass;
	
	public SqlEntityStore(MappingFactory mappingFactory, AbstractDictionary store, ConfigContext config, PackageMetadata2 metadata) {
		super(store);
		entityClass = ExtensionParser.oidType(metadata);
		rootSchema = mappingFactory.fieldMapperFor(entityClass);
		
		// The option defaults to "1024", so leaving it unset gives a reservation of 1024, while a
		// value such as "2048" gives 2048.
		String reservationProperty = config.getProperty("lido.sql.datastore.reservation", "1024");
		Long reservation;
		try {
			reservation = new Long(reservationProperty);
		} catch (NumberFormatException t) {
			throw new JDOFatalUserException("Bad value for \"lido.sql.datastore.reservation\" option, a number must be noticed = " + reservationProperty, t);
		}
		int sqlIncrement = ExtensionParser.oidColumnSize(metadata);
		sqlGenerator = new TableOidAllocator(mappingFactory, store, rootSchema, reservation, sqlIncrement);
	}
	
	/**
	 * Result length is one plus the column count of every child mapper: two children with 2 and 3
	 * columns give 6 entries, the owner key at index 0. With no children the array holds only the
	 * owner key, and an empty key field array throws ArrayIndexOutOfBoundsException.
	 */
	public SimpleFieldMapper[] flattenFields(MemberMapping subDefinition, SimpleFieldMapper[] subChildMappers) {
		ArrayList fields = new ArrayList();

		// the first key field comes before all child columns
		SimpleFieldMapper ownerField = subDefinition.getValues().getFields()[0];
		fields.add(ownerField);
		for (int i = 0; i < subChildMappers.length; i++) {
			SimpleFieldMapper subMapper = subChildMappers[i];
			SimpleFieldMapper[] fieldMappers = subMapper.getColumns();
			for (int j = 0; j < fieldMappers.length; j++) {
				SimpleFieldMapper mapper = fieldMappers[j];
				fields.add(mapper);
			}
		}
		SimpleFieldMapper[] result = (SimpleFieldMapper[]) fields.toArray(new SimpleFieldMapper[fields.size()]);
		return result;
	}
	
	public BatchedResultIterator createJdbcHandler(BasePersistenceManager internal, JdbcConnection context, MemberMapping subDefinition, SimpleFieldMapper[] requiredFields,
			ManyFieldMapper[] subCollectionField, Object values[], KeyFieldManager primaryKey) {
		// One extra slot for the key: three required fields give an array of four, the first key
		// field at index 0 and the required fields at 1 to 3 in their given order.
		SimpleFieldMapper[] fieldMappers = new SimpleFieldMapper[requiredFields.length + 1];
		// primary key in first position, then the required fields
		fieldMappers[0] = primaryKey.getFields()[0];
		System.arraycopy(requiredFields, 0, fieldMappers, 1, requiredFields.length);
		return new BatchedResultIterator(internal, context, subDefinition, fieldMappers, subCollectionField, values, primaryKey);
	}

	public KeyFieldManager buildPrimaryKey(MemberMapping subDefinition, BasePersistenceManager dbInternal) {
		SimpleFieldMapper[] declaredFields = new SimpleFieldMapper[1];
		// Works on a copy so that renaming the key does not rename the shared rootSchema. The
		// SingleKeyFieldManager constructor then flags this copy as a primary key.
		SimpleFieldMapper key = rootSchema.copyMapper();
		String keyColumnName = sqlGenerator.getKeyColumnName();
		// Both the column name and the field name come from the allocator's key column name.
		key.setColumnName(keyColumnName);
		key.setFieldName(keyColumnName);
		// Uses the inherited store, and returns a new manager over a new copy on every call.
		key.setTypeInfo(store);
		declaredFields[0] = key;
		return new SingleKeyFieldManager(dbInternal, declaredFields);
	}

	/**
	 * The store parameter shadows the inherited field, so both initFromMetadata and setTypeInfo
	 * below use the argument.
	 */
	public FieldMapper createFieldHandler(String tableName, FieldMetadata fmd, AbstractDictionary store, Logger log, MappingFactory mappingFactory, Renamer renamer) {
		DataStoreLinkFieldMapper linkFieldMapper = new DataStoreLinkFieldMapper(fmd.getType().getName());
		String columnName = sqlGenerator.getKeyColumnName();
		linkFieldMapper.setColumnName(columnName);
		linkFieldMapper.initFromMetadata(tableName, fmd, store, log, renamer);
		// The member mapper is a separate copy with the same key column name, so the link mapper
		// never shares rootSchema.
		SimpleFieldMapper simpleField = rootSchema.copyMapper();
		simpleField.setColumnName(columnName);
		simpleField.setTypeInfo(store);
		linkFieldMapper.setMemberMapper(simpleField);
		return linkFieldMapper;
	}
	/**
	 * The link mapper and its member copy both take the tableName argument as column name and the
	 * columnName argument as field name; type info comes from the inherited store.
	 */
	public LinkFieldMapper createColumnHandler(String typeName, MappingFactory mappingFactory, String columnName, String tableName) {
		DataStoreLinkFieldMapper linkFieldMapper = new DataStoreLinkFieldMapper(typeName);
		linkFieldMapper.setColumnName(tableName);
		linkFieldMapper.setFieldName(columnName);
		SimpleFieldMapper simpleField = rootSchema.copyMapper();
		simpleField.setColumnName(tableName);
		simpleField.setTypeInfo(store);
		simpleField.setFieldName(columnName);
		linkFieldMapper.setMemberMapper(simpleField);
		return linkFieldMapper;
	}
	
	public Object getNewOid(SqlWriter writer, MemberMapping subDefinition) {
		return sqlGenerator.selectRecord(writer, subDefinition);
	}
	
	public String resolveClassFromId(SqlWriter writer, Object key, KeyFieldManager oidFields, MemberMapping rootDefinition, PersistenceCapable pc, BasePersistenceManager internal, boolean force) {
		// Only writer and key reach the allocator, with null where getClassFor passes its
		// persistence manager.
		return sqlGenerator.formatKey(writer, key, null);
	}
	
	public String getClassFor(SqlWriter writer, Object key, BasePersistenceManager internal, boolean force) {
		return sqlGenerator.formatKey(writer, key, internal);
	}
	
	public void mapObjectIds(HashMap mappings, SqlWriter writer, MemberMapping subDefinition, boolean force) {
		sqlGenerator.loadExtent(mappings, writer, subDefinition, force);
	}
	
	public void createTables(SqlWriter writer, MemberMapping subDefinition) {
		String tableName = subDefinition.getColumnName();
		FieldMapper[] fieldMappers = subDefinition.getMappedFields();
		// primary key
		FieldMapper[] fieldsWithKey = new FieldMapper[fieldMappers.length + 1];
		SimpleFieldMapper ownerField = sqlGenerator.getRootField();
		fieldsWithKey[0] = ownerField;
		System.arraycopy(fieldMappers, 0, fieldsWithKey, 1, fieldMappers.length);			
		writer.createTable(tableName, fieldsWithKey, true);
		
		// managing detached many
		ManyFieldMapper[] subDefinitionMappers = subDefinition.getFieldProperties();
		for (int i = 0; i < subDefinitionMappers.length; i++) {
			subDefinitionMappers[i].loadValues(writer);
		}
		Renamer renamer = subDefinition.getRenamer();
		SimpleFieldMapper[] filteredMappers = subDefinition.getValueFields();
		for (int i = 0; i < filteredMappers.length; i++) {
			SimpleFieldMapper fm = filteredMappers[i];
			// Only indexed fields and link fields get an index. Other value fields are skipped.
			if (fm.isIndexed()) { 
				fm.writeIndex(writer, tableName, renamer);
			} else if (fm.isLink()) {
				fm.writeIndex(writer, tableName, renamer);
			}
		}
		// index on the root key column
		if (store.isIndexingEnabled()) {
			String fieldName = ownerField.getColumnName();
			// The root key index is unique and not descending, named by the renamer from table and
			// column (the column given twice) within the dictionary's maximum length. The commit
			// runs only in this branch.
			writer.addIndex(renamer.getIndexName(tableName, fieldName, fieldName, store.getMaxLength()), tableName, fieldName, true, false);
			writer.commit();
		}
	}
	
	public void prepareSchema(SqlWriter writer) {
		sqlGenerator.createSchema(writer);
	}
	
	public void dropTable(SqlWriter writer, MemberMapping sMapping) {
		String tableName = sMapping.getColumnName();
		writer.executeUpdate(tableName);
		// managing detached many
		ManyFieldMapper[] fieldMappers = sMapping.getFieldProperties();
		for (int i = 0; i < fieldMappers.length; i++) {
			fieldMappers[i].writeForeignKey(writer);
		}
	}
	
	public void finishSchema(SqlWriter writer) {
		sqlGenerator.createTable(writer);
	}
	
	/**
	 * Builds a column list of the first key field followed by whatever each mapped field collects,
	 * marking each mapped field non-nullable as it goes. It inserts one row with that list, then
	 * passes the key field's buffer to the allocator's insertRecord.
	 */
	public void deleteChildren(SqlWriter writer, MemberMapping subDefinition, KeyFieldManager keysAndValues, BasePersistenceManager parent) {
		FieldMapper[] mappedFields = subDefinition.getMappedFields();
		ArrayList mappedFieldValues = new ArrayList();
		FieldMapper keyFieldMapper = keysAndValues.getFields()[0];
		mappedFieldValues.add(keyFieldMapper);
		for (int i = 0; i < mappedFields.length; i++) {
			FieldMapper mapper = mappedFields[i];
			mapper.collectWithMapper(mappedFieldValues, writer, keysAndValues);
			mapper.setNullable(false);
		}
		SimpleFieldMapper[] keyValuesMappers = (SimpleFieldMapper[]) mappedFieldValues.toArray(new SimpleFieldMapper[mappedFieldValues.size()]);
		writer.insertRow(subDefinition.getColumnName(), keyValuesMappers);
		Object keyValue = keyFieldMapper.getBuffer();
		sqlGenerator.insertRecord(writer, subDefinition, keyValue);
	}
	
	public void deleteRows(SqlWriter writer, MemberMapping sMapping, KeyFieldManager oid, BasePersistenceManager sm) {
		// The base class step runs first, then the allocator removes its own records for the same
		// oid.
		super.deleteRows(writer, sMapping, oid, sm);
		sqlGenerator.deleteRecords(writer, sMapping, oid, sm);
	}

	public boolean acceptsObject(Object object) {
		// Subclasses of the oid type are accepted too, and a null object throws
		// NullPointerException.
		return entityClass.isAssignableFrom(object.getClass());
	}
}
