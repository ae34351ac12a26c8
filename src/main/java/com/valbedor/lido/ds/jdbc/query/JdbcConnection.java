/*
 * Wraps a main JDBC connection and a sequence connection behind the SqlWriter operations, handing
 * SQL text and field mappers to a StatementExecutor, which builds and prepares each statement
 * through the dictionary and statement factory. Each returned request is bound in order: a running
 * position starts at 1, and each mapper's bindParameter returns the position for the next value,
 * with null-valued columns skipped in most methods. Queries hand their result set to a stack of
 * reusable JdbcResultSet cursors, which releaseCursor fills and acquireCursor drains. DDL and
 * sequence work are delegated to the executor, while commit, rollback and close act on the
 * connections directly.
 */
package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.Reinitializable;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.jdo.JDOFatalDataStoreException;

public class JdbcConnection implements SqlWriter {

    /**
     * Receives every table, row and sequence statement here except those of executeQuery,
     * setSequenceValue and commitSequenceConnection, which use sequenceConnection.
     */
    private Connection mainConnection;
    private Connection sequenceConnection;
    private StatementExecutor executor;
    /**
     * Stack of released cursors, at most ten; cacheIndex points at the top entry and is -1 while
     * the stack is empty.
     */
    private JdbcResultSet[] statementCache;
    private int cacheIndex;
    private AbstractDictionary sqlBuilder;

    public JdbcConnection(StatementExecutor executor) {
        this.mainConnection = mainConnection;
        this.executor = executor;
        this.sqlBuilder = executor.getSqlBuilder();
        // Clears the executor's own commit-after-DDL flag, so its create and drop methods no
        // longer commit after each statement.
        this.executor.setAutoCommit(false);

        this.statementCache = new JdbcResultSet[10];
        this.cacheIndex = -1;
    }

    /**
     * Unlike the single-argument constructor, this leaves the executor's commit-after-DDL flag as
     * it is.
     */
    public JdbcConnection(StatementExecutor executor, Connection mainConnection, Connection sequenceConnection) {
        this.mainConnection = mainConnection;
        this.sequenceConnection = sequenceConnection;
        this.executor = executor;

        this.statementCache = new JdbcResultSet[10];
        this.cacheIndex = -1;

        this.sqlBuilder = executor.getSqlBuilder();
    }

    public void createTable(String tableName, FieldMapper[] _columns, boolean typeOnly) {
        this.executor.createTable(mainConnection, tableName, _columns, typeOnly);
    }

    public void createIndex(String tableName, String indexName, SimpleFieldMapper[] _columns, boolean unique) {
        this.executor.createIndex(mainConnection, indexName, tableName, _columns, unique);
    }

    public ResultValueReader selectRows(String dmlQuery, FieldMapper[] columns, FieldMapper[] lockingColumns, BasePersistenceManager generator, boolean queryAll) {
        KeyFieldManager result = null;
        ResultSet resultSet;
        PreparedRequest preparedStatement = this.executor.query(mainConnection, dmlQuery, columns, lockingColumns, queryAll);
        int j = 1;

        // Only the locking columns are bound, and a null array binds nothing; null-valued columns
        // are skipped to match the columns the builder leaves out of the statement.
        for (int i = 0; lockingColumns != null && i < lockingColumns.length; i++) {
            FieldMapper _column = lockingColumns[i];
            if (!_column.isNullValue()) {
                j = _column.bindParameter(preparedStatement, j, result);
            }
        }

        resultSet = preparedStatement.executeQuery();
        // The prepared request goes to the cursor together with its result set, so the cursor
        // holds both.
        return this.acquireCursor(resultSet, preparedStatement);
    }

    public ResultValueReader selectJoined(String lockingSqlStatement, FieldMapper[] columns, FieldMapper[] versionControl, FieldMapper[] lockingColumns, BasePersistenceManager generator, boolean queryAll) {
        KeyFieldManager result = null;
        PreparedRequest preparedStatement = this.executor.queryWithSubset(mainConnection, lockingSqlStatement, columns, versionControl, lockingColumns, queryAll);
        int j = 1;
        ResultSet resultSet;

        // Only versionControl values are bound here; there is no null check on the array, so it
        // must not be null.
        for (int i = 0; i < versionControl.length; i++) {
            FieldMapper _column = versionControl[i];
            if (!_column.isNullValue()) {
                j = _column.bindParameter(preparedStatement, j, result);
            }
        }

        resultSet = preparedStatement.executeQuery();
        return this.acquireCursor(resultSet, preparedStatement);
    }

    public int deleteRows(String sqlStatement, FieldMapper[] columns) {
        int queryResult = 0;
        PreparedRequest prep = this.executor.queryWithOrder(mainConnection, sqlStatement, columns);
        int j = 1;

        for (int i = 0; i < columns.length; i++) {
            FieldMapper _column = columns[i];
            if (!_column.isNullValue()) {
                j = _column.bindParameter(prep, j, null);
            }
        }

        try {
            Object result = null;
            // Runs the count statement built by the executor's queryWithOrder and returns column 1
            // of the first row, or 0 when no row comes back.
            ResultSet set = prep.executeQuery();

            if (set.next()) {
                queryResult = set.getInt(1);
            }
            // The request is released only after a successful read; an SQLException skips this and
            // is rethrown as a fatal datastore exception.
            prep.release();
            return queryResult;
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to execute read query with order clause SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public ResultValueReader selectWithCollection(String queryPrepareForEach, FieldMapper[] conditions, FieldMapper columnConstraint, Collection constraintArray, BasePersistenceManager generator) {

        Object constraint;
        ResultSet resultSet;
        // The statement is built for exactly collectionSize values, so the loop below binds one
        // per element; an empty collection binds nothing.
        int collectionSize = constraintArray.size();
        PreparedRequest preparedStatement = this.executor.queryBatch(mainConnection, queryPrepareForEach, conditions, columnConstraint, collectionSize);

        int j = 1;
        // The loop's update step binds after the body loads the element into the mapper: for three
        // elements, setObject then bindParameter run three times, each bind starting at the
        // position the previous one returned.
        for (Iterator i = constraintArray.iterator(); i.hasNext(); j = columnConstraint.bindParameter(preparedStatement, j, null)) {
            constraint = i.next();
            columnConstraint.setObject(constraint, generator);
        }

        resultSet = preparedStatement.executeQuery();
        return this.acquireCursor(resultSet, preparedStatement);
    }

    public void insertRow(String queryPrepareForAll, SimpleFieldMapper[] columns) {

        KeyFieldManager cacheLine = null;
        // The dictionary may drop columns or return null; a null result means no insert runs at
        // all.
        SimpleFieldMapper[] newColumnArray = this.sqlBuilder.filterColumns(this, queryPrepareForAll, columns);

        if (newColumnArray != null) {

            PreparedRequest preparedStatement = this.executor.updateRows(mainConnection, queryPrepareForAll, newColumnArray);
            int j = 1;

            // Every filtered column is bound, without the null-value check used elsewhere.
            for (int i = 0; i < newColumnArray.length; i++) {
                FieldMapper _column = newColumnArray[i];
                j = _column.bindParameter(preparedStatement, j, cacheLine);
            }

            preparedStatement.executeUpdate();
        }
    }

    public void updateRow(String lockingSqlStatement, SimpleFieldMapper[] updatedColumns, SimpleFieldMapper[] lockingColumns) {

        KeyFieldManager cacheLine = null;
        PreparedRequest preparedStatement;
        // Same filtering as insertRow: a null result skips the update entirely.
        SimpleFieldMapper[] newColumns = this.sqlBuilder.filterColumnsWith(this, lockingSqlStatement, updatedColumns, lockingColumns);
        if (newColumns != null) {
            preparedStatement = this.executor.queryWithParams(mainConnection, lockingSqlStatement, newColumns, lockingColumns);

            int j = 1;
            for (int i = 0; i < newColumns.length; i++) {
                FieldMapper _column = newColumns[i];
                j = _column.bindParameter(preparedStatement, j, cacheLine);
            }
            // The non-null locking columns continue the same position counter after the SET
            // values, so their order must follow the statement text.
            for (int i = 0; i < lockingColumns.length; i++) {
                FieldMapper _column = lockingColumns[i];
                if (!_column.isNullValue()) {
                    j = _column.bindParameter(preparedStatement, j, cacheLine);
                }
            }

            preparedStatement.executeUpdate();
        }
    }

    public void insertRows(String queryPrepareForEach, SimpleFieldMapper[] columns, boolean queryAll) {
        // The executor builds this statement with the dictionary's deleteQuery, sized for the
        // non-null columns, and passes queryAll on as the prepareUpdate flag.
        PreparedRequest preparedStatement = this.executor.updateWithFlag(mainConnection, queryPrepareForEach, columns, queryAll);
        int i = 1;

        for (int j = 0; j < columns.length; j++) {
            FieldMapper _column = columns[j];
            if (!_column.isNullValue()) {
                i = _column.bindParameter(preparedStatement, i, null);
            }
        }
        preparedStatement.executeUpdate();
    }

    public void updateRows(String sqlUpdateStatement, FieldMapper[] columns, FieldMapper value, Collection array, BasePersistenceManager generator) {
        PreparedRequest preparedStatement = this.executor.queryBatchUpdate(mainConnection, sqlUpdateStatement, columns, value, array.size());
        int j = 1;
        KeyFieldManager result = null;

        for (int i = 0; i < columns.length; i++) {
            FieldMapper _column = columns[i];
            if (!_column.isNullValue()) {
                j = _column.bindParameter(preparedStatement, j, result);
            }
        }

        // After the non-null columns, each collection element is loaded into the single value
        // mapper and bound; the statement was prepared for columns.length plus array.size() minus
        // the skipped columns.
        for (Iterator it = array.iterator(); it.hasNext(); j = value.bindParameter(preparedStatement, j, result)) {
            Object element = it.next();
            value.setObject(element, generator);
        }

        preparedStatement.executeUpdate();
    }

    public void deleteRow(String queryPrepareForAll, SimpleFieldMapper[] columns) {
        // columns[0] is used as the key column, so the array must hold at least one element.
        PreparedRequest preparedStatement = this.executor.updateWithKey(mainConnection, queryPrepareForAll, columns[0], columns);

        int j = 1;
        for (int i = 0; i < columns.length; i++) {
            FieldMapper _column = columns[i];
            if (!_column.isNullValue()) {
                j = _column.bindParameter(preparedStatement, j, null);
            }
        }

        try {
            // A select-for-update must return a row; the exception for a missing row is not an
            // SQLException, so it passes the catch unchanged.
            ResultSet set = preparedStatement.executeQuery();
            if (!set.next()) {
                throw new JDOFatalDataStoreException("No result for select for update");
            }
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable execute query to delete values SQLEXP :" + ex.getMessage(), ex);
        }
    }

    // reuses a released cursor when one is pooled, otherwise creates a new one
    public JdbcResultSet acquireCursor(ResultSet associatedSet, Reinitializable linkedStatement) {
        Object pending = null;
        JdbcResultSet cursor;

        // With three pooled cursors cacheIndex is 2: slot 2 is reset with the new result set and
        // request, cleared, and cacheIndex drops to 1.
        if (cacheIndex >= 0) {
            cursor = statementCache[cacheIndex];
            cursor.reset(associatedSet, linkedStatement);
            statementCache[cacheIndex] = null;
            cacheIndex--;

        } else {
            cursor = new JdbcResultSet(this, associatedSet, linkedStatement);
        }
        return cursor;
    }

    public void releaseCursor(JdbcResultSet resultSet) {

        // When all ten slots are taken the released cursor is not kept.
        if (cacheIndex == statementCache.length - 1) {
            return;
        }

        cacheIndex++;
        statementCache[cacheIndex] = resultSet;
    }

    public void createSequence(String name) {
        executor.createSequence(mainConnection, name);
    }

    public void dropSequence(String name) {
        executor.dropSequence(mainConnection, name);
    }

    /**
     * Both sequence reads use the main connection and return column 1 of the first row.
     */
    public int nextSequenceValue(String name) {
        PreparedRequest prep = executor.querySequenceNext(mainConnection, name);
        ResultSet set;
        try {
            set = prep.executeQuery();
            set.next();
            return set.getInt(1);
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to get a new sequence SQLEXC : " + ex.getMessage(), ex);
        }
    }

    public int currentSequenceValue(String name) {
        PreparedRequest prep = executor.querySequenceCurrent(mainConnection, name);
        ResultSet set;
        try {
            set = prep.executeQuery();
            set.next();
            return set.getInt(1);
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to get a new sequence SQLEXC : " + ex.getMessage(), ex);
        }
    }

    /**
     * Takes a table name, not SQL: the executor drops that table, and a failed drop is only
     * printed as a warning.
     */
    public void executeUpdate(String name) {
        executor.dropTable(mainConnection, name);
    }

    public void addIndex(String name, String tableName, String columnName, boolean unique, boolean typeOnly) {
        executor.createUniqueIndex(mainConnection, name, tableName, columnName, unique, typeOnly);
    }

    public ResultValueReader executeQuery(String name) {
        // Reads all rows of the named table through the sequence connection; the cursor returns to
        // the pool only through releaseCursor.
        PreparedRequest prep = executor.querySequenceValue(sequenceConnection, name);
        ResultSet rset = null;
        return acquireCursor(prep.executeQuery(), prep);
    }

    public void setSequenceValue(String sql, String className, long currentMax) {
        ResultSet result = null;
        // sql is the table name for the dictionary's increment statement; currentMax is bound as
        // parameter 1 and the update runs on the sequence connection.
        PreparedRequest prep = executor.queryWithName(sequenceConnection, sql, className);
        prep.setLong(1, currentMax);
        prep.executeUpdate();
    }

    public void commit() {
        try {
            if (mainConnection != null) {
                // The statement factory is told about the commit before the connection commits;
                // with no main connection nothing happens.
                executor.bindConnection(mainConnection);
                mainConnection.commit();
            }
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to commit main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void rollback() {
        try {
            // The factory's rollback runs before the connection's, and a failure of the connection
            // rollback becomes a fatal datastore exception.
            executor.releaseConnection();
            mainConnection.rollback();
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to rollback main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    /**
     * SqlWriter's commitSequenceConnection: TableOidAllocator calls it once it has reserved a block of ids through
     * the sequence connection, and this commits that reservation. rollback rolls back the main
     * connection.
     */
    public void commitSequenceConnection() {
        try {
            sequenceConnection.commit();
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to rollback main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void setAutoCommit(boolean bool) {
        try {
            // Changes the JDBC connection's own mode; the executor's separate commit-after-DDL
            // flag is not touched.
            mainConnection.setAutoCommit(bool);
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to set autoCommit to " + bool + " SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void closeStatement() {
        try {
            // The sequence connection is closed first; if that throws, the main connection stays
            // open and the exception is rethrown.
            sequenceConnection.close();
            mainConnection.close();
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to close main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public Connection getConnection() {
        return mainConnection;
    }

    public Statement createStatement() {
        return executor.createStatement(mainConnection);
    }

    public DirectPreparedRequest prepareQuery(String query) {
        return executor.prepareStatementFor(mainConnection, query);
    }

    public PreparedRequest prepareStatementWithKeys(String query, int derives) {
        return executor.prepareStatement(mainConnection, query);
    }

    public StatementCache getStatementRecorder() {
        return executor.getStatementCache();
    }

    public CallableStatement prepareCall(String query) throws SQLException {
        // Unlike the other prepare methods, this goes straight to the JDBC connection and lets
        // SQLException propagate.
        return mainConnection.prepareCall(query);
    }
}
