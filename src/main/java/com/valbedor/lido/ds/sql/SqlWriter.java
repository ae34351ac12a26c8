package com.valbedor.lido.ds.sql;

import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.Collection;

/**
 * Issues SQL and schema commands for the mapping layer. Query results come back as
 * ResultValueReader instances.
 */
public interface SqlWriter {

	ResultValueReader executeQuery(String selectQ);

	void executeUpdate(String ddl);

	/**
	 * Allows creatings an index on a given table for a given column
	 */
	void addIndex(String indexName, String getTableName, String columnName,
			boolean indexUnique, boolean descending);

	/**
	 * Allows changing the value of a given sequence
	 * 
	 * @param sequenceName
	 * @param tableName
	 * @param forceValue
	 */
    void setSequenceValue(String sequenceName, String tableName, long forceValue);


	/**
	 * Commit the current transaction.
	 */
	void commit();

	/**
	 * Commit the sequence connection.
	 */
	void commitSequenceConnection();

	/**
	 * closes the current statement using it in this transaction.
	 */
	void closeStatement();

	/**
	 * Allows setting the auto commit mode.
	 * 
	 * @param commit
	 *            the new commit value.
	 */
	void setAutoCommit(boolean commit);

	/**
	 * Rolls back the main connection.
	 */
	void rollback();

	/**
	 * Allows resolving the command to create a table with the given columns.
	 */
	void createTable(String tableName, FieldMapper[] fields, boolean autoIncrement);

	/**
	 * Allows resolving the command to create an index on the given columns.
	 */
	public void createIndex(String indexName, String tableName,
			SimpleFieldMapper[] keyFieldValues, boolean indexUnique);

	/**
	 * The select variants differ in what they bind: field arrays only, a single pojo id with a
	 * collection, or an array of pojo ids for a join.
	 */
	public ResultValueReader selectRows(String query, FieldMapper[] keyFieldValues, FieldMapper[] declaredFields, BasePersistenceManager sm, boolean fullMode);

	public ResultValueReader selectWithCollection(String query, FieldMapper[] keyFieldValues, FieldMapper pojoId, Collection collection, BasePersistenceManager sm);
	
	public ResultValueReader selectJoined(String query, FieldMapper[] keyFieldValues, FieldMapper[] declaredFields, FieldMapper[] pojoId, BasePersistenceManager sm, boolean fullJoin);

	/**
	 * Insert several rows.
	 */
	public void insertRows(String insertSql, SimpleFieldMapper[] pojoFields, boolean batchInsert);
	
	/**
	 * Update all data from all rows.
	 */
	public void updateRows(String updateSql, FieldMapper[] keyFieldValues, FieldMapper pojoId, Collection collection, BasePersistenceManager sm);

	/**
	 * Insert a new row (rather than batch style).
	 * 
	 * @param tableName
	 * @param oidValues
	 */
	void insertRow(String tableName, SimpleFieldMapper[] oidValues);

	/**
	 * Update a single row.
	 * 
	 * @param insertSql
	 * @param declaredFields
	 * @param keyFieldValues
	 */
	void updateRow(String insertSql, SimpleFieldMapper[] declaredFields, SimpleFieldMapper[] keyFieldValues);

	/**
	 * Delete all data from all rows.
	 * 
	 * @return the number of deleted rows.
	 */
	public int deleteRows(String deleteSql, FieldMapper[] keyFieldValues);

	/**
	 * Delete single row.
	 * 
	 * @param deleteSql
	 */
	void deleteRow(String deleteSql, SimpleFieldMapper[] keyFieldValues);
}
