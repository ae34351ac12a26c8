package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.core.ClassMapping;
import com.valbedor.lido.ds.core.access.RowAccessor;
import com.valbedor.lido.ds.core.field.Column;
import com.valbedor.lido.ds.core.field.ColumnRef;
import com.valbedor.lido.ds.core.field.FieldHandler;
import com.valbedor.lido.ds.core.field.MappedField;
import com.valbedor.lido.ds.core.key.KeyDescriptor;
import com.valbedor.lido.ds.jdbc.a.a.StatementConfig;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.PersistenceManagerImpl;

import java.sql.ResultSet;

import javax.jdo.JDOFatalDataStoreException;

/**
 * Reads rows for a fixed list of object ids, querying at most batchSize ids per statement. The
 * constructor already runs the first query, and nextRow expects exactly one row per id.
 */
public class BatchedResultIterator
{
    private int fullBatchCount = 0;
    private int batchIndex = 0;
    private int remainderCount = 0;
    private int parameterIndex = 0;
    private int rowIndex = 0;
    private int rowsInBuffer = 0;
    private int batchSize;
    private Column[] fieldGroups;
    private FieldHandler[] fieldHandlers;
    private Object[] parameterValues;
    private JdbcConnection connection;
    private ClassMapping table;
    private StringBuffer selectSql;
    private StringBuffer remainderWhereSql;
    private StringBuffer batchWhereSql;
    private StringBuffer sqlBuilder;
    private RowAccessor currentResult;
    private StatementConfig statementCache;
    private KeyDescriptor keyDescriptor;
    private ColumnRef[] keyFields;
    private PersistenceManagerImpl manager;

    public BatchedResultIterator(PersistenceManagerImpl manager,
                                 JdbcConnection session,
                                 ClassMapping table,
                                 Column[] groups,
                                 FieldHandler[] handlers,
                                 Object[] params,
                                 KeyDescriptor targetTable)
    {
        this.fieldGroups = groups;
        this.fieldHandlers = handlers;
        this.parameterValues = params;
        this.connection = session;
        this.table = table;
        this.manager = manager;
        this.keyDescriptor = targetTable;
        this.keyFields = targetTable.getKeyColumns();
        this.statementCache = session.getStatementRecorder();

        // A setting of 0 makes the modulo in buildSql throw ArithmeticException.
        batchSize = table.getOwner().getProperties().getInt("sql-query-maxoid", 30);

        sqlBuilder = new StringBuffer();

        buildSql();
        executeBatch();
    }

    /**
     * Builds three fragments once: the column list, a WHERE for a full batch and a WHERE for the
     * remainder. For 65 ids with batchSize 30, fullBatchCount is 2 and remainderCount is 5, so
     * there are two queries with 30 key slots and one with 5.
     */
    private void buildSql()
    {
        String fieldName = "";
        selectSql = new StringBuffer("SELECT ");
        // The select list holds only the fieldGroups columns, in array order.
        for (int i = 0; i < fieldGroups.length; ++i)
        {
            Column[] columns = fieldGroups[i].getColumns();

            for (int c = 0; c < columns.length; ++c)
            {
                selectSql.append(fieldName).append(((ColumnRef) columns[c]).getColumnName());
                fieldName = ", ";
            }
            fieldName = ", ";
        }
        selectSql.append(" FROM ").append(table.getTableName());

        remainderWhereSql = null;

        int paramMax = parameterValues.length;

        remainderCount = paramMax % batchSize;
        fullBatchCount = paramMax / batchSize;

        batchWhereSql = new StringBuffer(" WHERE ");

        // A composite key becomes (k1 = ? AND k2 = ?) OR (...) per id; a single key becomes k IN
        // (?, ?, ...). Placeholders follow id order, then key column order, which is the order
        // executeBatch binds them in.
        if (keyFields.length > 1)
        {
            String keyExp = " = ?";
            String outerSep = "";
            String innerSep = "";

            // With fewer ids than batchSize no full batch exists, and batchWhereSql stays a bare
            // WHERE that is never used.
            if (fullBatchCount > 0)
            {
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

    void executeBatch()
    {
        PreparedRequest psWrapper;
        Object value = null;

        sqlBuilder.delete(0, sqlBuilder.length());

        if (batchIndex < fullBatchCount)
        {   // We're in a full batch
            sqlBuilder.append(selectSql).append(batchWhereSql);

            String sql = sqlBuilder.toString();
            int keyValues = batchSize * keyFields.length;
            psWrapper =
                    connection.prepareStatementWithKeys(sql, keyValues);

            // bindParameter returns the next free parameter index, so the offset carries across
            // ids. Each id is first loaded into keyDescriptor through the prototype.
            int parameterOffset = 1;
            for (int i = 0; i < batchSize; ++i)
            {
                value = parameterValues[parameterIndex++];
                keyDescriptor.loadKey(value, table.getPrototype());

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

            // One row is expected per requested id; nextRow counts this down and refills when it
            // reaches 0.
            rowsInBuffer = batchSize;
            ++batchIndex;
        }
        else if (remainderCount > 0)
        {   // We're dealing with remainder
            sqlBuilder.append(selectSql).append(remainderWhereSql);
            String sql = sqlBuilder.toString();

            psWrapper =
                    connection.prepareStatementWithKeys(sql, remainderCount);
            int parameterOffset = 1;
            for (int i = 0; i < remainderCount; ++i)
            {
                value = parameterValues[parameterIndex++];
                keyDescriptor.loadKey(value, table.getPrototype());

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

    public boolean nextRow()
    {
        // Ends once a row has been read for every id; with no ids it returns false without running
        // a query.
        if (rowIndex == parameterValues.length)
        {
            closeResultSet();
            return false;
        }
        else if (rowsInBuffer == 0)
        {
            // Refill and retry. While ids remain, executeBatch always sets rowsInBuffer above 0,
            // so the recursion goes one level deep.
            executeBatch();
            return nextRow();
        }

        if (currentResult.next())
        {
            // Values are written into keyDescriptor in this order: field groups, key columns, then
            // other handlers. The caller then extracts the row's key from it.
            int mappingCount = fieldGroups.length;
            for (int fmi = 0; fmi < mappingCount; ++fmi)
            {
                MappedField mapping =
                        (MappedField) fieldGroups[fmi];
                mapping.readValue(connection, currentResult, keyDescriptor, manager);
            }
            Column[] columnTemp;
            columnTemp = keyDescriptor.getKeyColumns();
            for (int i = 0; i < columnTemp.length; ++i)
            {
                MappedField mapping =
                        (MappedField) columnTemp[i];
                mapping.readValue(connection, currentResult, keyDescriptor, manager);
            }

            FieldHandler otherColumn;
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
            // Fewer rows than requested ids, for instance an id with no row, ends the read with a
            // fatal error.
            closeResultSet();
            throw new JDOFatalDataStoreException("Unable to read next tuple");
        }
    }

    public void closeResultSet()
    {
        // Later calls do nothing once the cursor has been closed and cleared.
        if (currentResult != null)
        {
            currentResult.close();
            currentResult = null;
        }
    }
}
