/*
 * Loads rows for a list of object ids in batches and copies each row's columns into the supplied
 * field mappers and key descriptor. It builds one SELECT over the mapped columns and splits the
 * ids into full batches of the "sql-query-maxoid" size (default 30) plus one remainder batch, each
 * with its own WHERE clause. The constructor builds the SQL and runs the first batch. Each nextRow
 * reads one row, runs the next batch when the current one is used up, and closes the cursor after
 * the last expected row. Callers read a row's values from the mappers between calls.
 */
package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.sql.ResultSet;

import javax.jdo.JDOFatalDataStoreException;

public class BatchedResultIterator
{
    /**
     * The counters track progress through the ids: batches run so far, ids bound so far, rows
     * returned in total, and rows still expected from the open cursor.
     */
    private int fullBatchCount = 0;
    private int batchIndex = 0;
    private int remainderCount = 0;
    private int parameterIndex = 0;
    private int rowIndex = 0;
    private int rowsInBuffer = 0;
    private int batchSize;
    private SimpleFieldMapper[] fieldGroups;
    private ManyFieldMapper[] fieldHandlers;
    private Object[] parameterValues;
    private JdbcConnection connection;
    private MemberMapping table;
    private StringBuffer selectSql;
    private StringBuffer remainderWhereSql;
    private StringBuffer batchWhereSql;
    private StringBuffer sqlBuilder;
    private ResultValueReader currentResult;
    private StatementCache statementCache;
    private KeyFieldManager keyDescriptor;
    private FieldMapper[] keyFields;
    private BasePersistenceManager manager;

    public BatchedResultIterator(BasePersistenceManager manager,
                                 JdbcConnection session,
                                 MemberMapping table,
                                 SimpleFieldMapper[] groups,
                                 ManyFieldMapper[] handlers,
                                 Object[] params,
                                 KeyFieldManager targetTable)
    {
        this.fieldGroups = groups;
        this.fieldHandlers = handlers;
        this.parameterValues = params;
        this.connection = session;
        this.table = table;
        this.manager = manager;
        this.keyDescriptor = targetTable;
        this.keyFields = targetTable.getFields();
        this.statementCache = session.getStatementRecorder();

        // A zero or missing property falls back to the default, but the value read here sets how
        // many ids each full-batch statement binds.
        batchSize = table.getClassMapping().getMetadataContext().getIntProperty("sql-query-maxoid", 30);

        sqlBuilder = new StringBuffer();

        buildSql();
        executeBatch();
    }

    /**
     * The column list puts all columns of every field group in order. For example, groups with
     * columns A, B and C give "SELECT A, B, C FROM T", where T is the table mapping's column name.
     */
    private void buildSql()
    {
        String fieldName = "";
        selectSql = new StringBuffer("SELECT ");
        for (int i = 0; i < fieldGroups.length; ++i)
        {
            SimpleFieldMapper[] columns = fieldGroups[i].getColumns();

            for (int c = 0; c < columns.length; ++c)
            {
                selectSql.append(fieldName).append(((FieldMapper) columns[c]).getColumnName());
                fieldName = ", ";
            }
            fieldName = ", ";
        }
        selectSql.append(" FROM ").append(table.getColumnName());

        remainderWhereSql = null;

        int paramMax = parameterValues.length;

        // Example: 65 ids with a batch size of 30 give 2 full batches and a remainder of 5, so
        // three statements run in total.
        remainderCount = paramMax % batchSize;
        fullBatchCount = paramMax / batchSize;

        batchWhereSql = new StringBuffer(" WHERE ");

        // With a composite key, each id becomes a parenthesised AND of column equalities joined by
        // OR, for example "(A = ? AND B = ?) OR (A = ? AND B = ?)".
        if (keyFields.length > 1)
        {
            String keyExp = " = ?";
            String outerSep = "";
            String innerSep = "";

            if (fullBatchCount > 0)
            {
                // fullBatchCount > 0 implies at least batchSize ids, so this loop always writes
                // exactly batchSize terms.
                for (int keys = 0; keys < paramMax && keys < batchSize; ++keys)
                {
                    batchWhereSql.append(outerSep);

                    String sep = "(";
                    for (int i = 0; i < keyFields.length; ++i)
                    {
                        batchWhereSql.append(sep).append(keyFields[i].getColumnName()).append(keyExp);
                        sep = " AND ";
                    }
                    batchWhereSql.append(')');
                    outerSep = " OR ";
                }
            }

            if (remainderCount != 0)
            {
                remainderWhereSql = new StringBuffer(" WHERE ");
                for (int i = 0; i < remainderCount; ++i)
                {
                    remainderWhereSql.append(innerSep);
                    String sep = "(";
                    for (int j = 0; j < keyFields.length; ++j)
                    {
                        remainderWhereSql.append(sep).append(keyFields[j].getColumnName()).append(keyExp);
                        sep = " AND ";
                    }
                    remainderWhereSql.append(')');
                    innerSep = " OR ";
                }
            }
        }
        else
        {
            // With a single key column, the clause is an IN list holding one placeholder per id,
            // for example "WHERE ID IN (?, ?, ?)".
            String outerKeyExp = "?";
            if (fullBatchCount > 0)
            {
                String sep = "";
                batchWhereSql.append(keyFields[0].getColumnName()).append(" IN (");
                for (int j = 0; j < paramMax && j < batchSize; ++j)
                {
                    batchWhereSql.append(sep).append(outerKeyExp);
                    sep = ", ";
                }
                batchWhereSql.append(")");
            }

            if (remainderCount != 0)
            {
                remainderWhereSql = new StringBuffer(" WHERE ");
                String sep = "";
                remainderWhereSql.append(keyFields[0].getColumnName()).append(" IN (");
                for (int i = 0; i < remainderCount; ++i)
                {
                    remainderWhereSql.append(sep).append(outerKeyExp);
                    sep = ", ";
                }
                remainderWhereSql.append(")");
            }
        }
    }

    /**
     * parameterIndex carries across calls, so each batch binds the next slice of ids. Once the
     * full batches are done, the remainder batch runs. After that, or with no ids at all, the call
     * does nothing.
     */
    void executeBatch()
    {
        PreparedRequest psWrapper;
        Object value = null;

        sqlBuilder.delete(0, sqlBuilder.length());

        if (batchIndex < fullBatchCount)
        {   // We're in a full batch
            sqlBuilder.append(selectSql).append(batchWhereSql);

            String sql = sqlBuilder.toString();
            // The parameter count is ids per batch times key columns. For example, 30 ids with a
            // two-column key need 60 placeholders.
            int keyValues = batchSize * keyFields.length;
            psWrapper =
                    connection.prepareStatementWithKeys(sql, keyValues);

            int parameterOffset = 1;
            for (int i = 0; i < batchSize; ++i)
            {
                value = parameterValues[parameterIndex++];
                // Loads the id's key values into the key descriptor, and each key field then binds
                // its value from there. bindParameter returns the next free parameter position, so
                // placeholders fill in order.
                keyDescriptor.populateObjectId(value, table.getPersistable());

                for (int j = 0; j < keyFields.length; ++j)
                {
                    parameterOffset = keyFields[j +
                                                       0].bindParameter(psWrapper, parameterOffset,
                            keyDescriptor);
                }
            }

            closeResultSet();
            ResultSet batchBuffer = psWrapper.executeQuery();
            currentResult = connection.acquireCursor(batchBuffer, psWrapper);
            psWrapper.clearParameters();

            // Exactly one row is expected per requested id, so the expected row count equals the
            // number of ids bound.
            rowsInBuffer = batchSize;
            ++batchIndex;
        }
        else if (remainderCount > 0)
        {   // We're dealing with remainder
            sqlBuilder.append(selectSql).append(remainderWhereSql);
            String sql = sqlBuilder.toString();

            psWrapper =
                    connection.prepareStatementWithKeys(sql, remainderCount * keyFields.length);
            int parameterOffset = 1;
            for (int i = 0; i < remainderCount; ++i)
            {
                value = parameterValues[parameterIndex++];
                keyDescriptor.populateObjectId(value, table.getPersistable());

                for (int j = 0; j < keyFields.length; ++j)
                {
                    parameterOffset = keyFields[j +
                                                       0].bindParameter(psWrapper, parameterOffset,
                            keyDescriptor);
                }
            }

            ResultSet batchBuffer = psWrapper.executeQuery();
            closeResultSet();
            currentResult = connection.acquireCursor(batchBuffer, psWrapper);
            rowsInBuffer = remainderCount;
            psWrapper.clearParameters();
        }
    }

    /**
     * Ends only once rowIndex reaches the id count. With 65 ids and batches of 30, the first 65
     * calls return true and the 66th closes the cursor and returns false; with no ids, the first
     * call does so.
     */
    public boolean nextRow()
    {
        if (rowIndex == parameterValues.length)
        {
            closeResultSet();
            return false;
        }
        else if (rowsInBuffer == 0)
        {
            // A drained batch triggers the next query, and the recursive call then reads its first
            // row.
            executeBatch();
            return nextRow();
        }

        if (currentResult.next())
        {
            int mappingCount = fieldGroups.length;
            for (int fmi = 0; fmi < mappingCount; ++fmi)
            {
                FieldMapper mapping =
                        (FieldMapper) fieldGroups[fmi];
                // Field groups are read first, then key columns, then multi-valued handlers; the
                // key columns must be read for the caller to rebuild the row's id.
                mapping.readValue(connection, currentResult, keyDescriptor, manager);
            }
            SimpleFieldMapper[] columnTemp;
            columnTemp = keyDescriptor.getFields();
            for (int i = 0; i < columnTemp.length; ++i)
            {
                FieldMapper mapping =
                        (FieldMapper) columnTemp[i];
                mapping.readValue(connection, currentResult, keyDescriptor, manager);
            }

            ManyFieldMapper otherColumn;
            mappingCount = fieldHandlers.length;
            for (int mi = 0; mi < mappingCount; ++mi)
            {
                otherColumn = fieldHandlers[mi];
                otherColumn.readValue(connection, currentResult, keyDescriptor, manager);
            }

            ++rowIndex;
            --rowsInBuffer;
            return true;
        }
        else
        {
            // Fewer rows than ids, for example an id with no matching row, ends the iteration with
            // JDOFatalDataStoreException after the cursor is closed.
            closeResultSet();
            throw new JDOFatalDataStoreException("Unable to read next tuple");
        }
    }

    public void closeResultSet()
    {
        if (currentResult != null)
        {
            currentResult.close();
            // Clearing the reference makes repeated calls harmless and lets executeBatch close the
            // previous cursor before opening another.
            currentResult = null;
        }
    }
}
